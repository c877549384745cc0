package eu.jalberio.pollenvorhersage.gcm;

/**
 * IntentExtra, definition int constants used to identify the
 * push notification extra within a pending intent for push notifications
 */
@SuppressWarnings("WeakerAccess")
public class IntentExtra {

    // ---------------------------------------------------------------------------------------------
    //
    // Flags to identify pollen
    //
    public static final int POLLE_HASEL      = 0;
    public static final int POLLE_ERLE       = 1;
    public static final int POLLE_BIRKE      = 2;
    public static final int POLLE_GRAESER    = 3;
    public static final int POLLE_ROGGEN     = 4;
    public static final int POLLE_BEIFUSS    = 5;
    public static final int POLLE_AMBROSIA   = 6;
    public static final int POLLE_ESCHE      = 7;

    /**
     * Key of the extra that holds one of the POLLE_* values.
     */
    public static final String POLLE = "INTENT_EXTRA_POLLE";
    // ---------------------------------------------------------------------------------------------
    //
    // Flags to identify day
    //
    public static final int DAY_TODAY        = 0;
    /**
     * DAY_* values count days from today. They live under a different extra than the POLLE_*
     * values, so the overlapping numbers do not clash.
     */
    public static final int DAY_TOMORROW     = 1;
    public static final int DAY_DAYAFTERTO   = 2;

}
