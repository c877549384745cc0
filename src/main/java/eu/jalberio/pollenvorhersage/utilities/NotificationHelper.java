/*
 * Turns stored pollen data into Android notifications along two independent paths.
 * handleNotificationLocations reads one day's intensity for each of eight pollen types from their
 * history tables, walks the favorite locations, and compares each location's region value with
 * that location's per-pollen threshold, posting one notification for each threshold that is
 * reached. handleNotificationsCalendar parses a JSON payload for the current day's timestamp and,
 * when calendar pushes are enabled both globally and for a pollen, posts a bloom-phase message if
 * that timestamp equals one of six fixed dates listed for that pollen. Both paths end in
 * sendNotification, which creates a NotificationManager and a NotificationCompat.Builder on first
 * use, keeps them in fields, and posts each notification under a title and id pair.
 */
package eu.jalberio.pollenvorhersage.utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPushCalendar;

/**
 * Holds only the context passed in at construction; the manager and builder fields stay null until
 * the first sendNotification call and are then reused for every later notification posted through
 * the same instance.
 */
public class NotificationHelper {

    /**
     * Instance of the NotificationManager
     */
    private NotificationManager notificationManager;

    /**
     * Builder for the notifications
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Context
     */
    private Context context;

    /**
     * The context is used for PollenManager database access, for resource strings and colors, and
     * for the notification system service, so it has to stay valid for as long as the helper is
     * used.
     */
    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * The timestamp selects the row read from each history table, the date is only inserted into
     * the message text, and push_id becomes the trailing digits of every notification id. When
     * there are no favorite locations or no threshold is reached, nothing is posted, but every
     * cursor opened here is still closed at the end.
     */
    public void handleNotificationLocations(long timestamp, String date, int push_id) {
        // A new PollenManager is created on each call rather than being kept in a field, so no
        // database state is carried over between calls.
        PollenManager pollenManager = new PollenManager(context);
        /**
         * Get all favorite locations
         */
        Cursor cursorLocations = pollenManager.getCursorLocationsFavorite();

        /**
         * Get all pollen history for one day
         */
        Cursor cursorHistoryHasel = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_hasel", timestamp);
        // Each history table is queried with the same timestamp; the expected result is a single
        // row whose columns hold the intensity of each region, and these columns are later looked
        // up by the name built from a location's region id.
        Cursor cursorHistoryErle = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_erle", timestamp);
        Cursor cursorHistoryBirke = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_birke", timestamp);
        Cursor cursorHistoryGraeser = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_graeser", timestamp);
        Cursor cursorHistoryRoggen = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_roggen", timestamp);
        Cursor cursorHistoryBeifuss = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_beifuss", timestamp);
        Cursor cursorHistoryAmbrosia = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_ambrosia", timestamp);
        Cursor cursorHistoryEsche = pollenManager.getCursorHistoryForPolleForTimestamp("pollen_history_esche", timestamp);
        // Positions every history cursor on its first row before the loop; all later reads take
        // values from that row, so if a query returns more than one row for the timestamp, only
        // the first row is used.
        cursorHistoryHasel.moveToFirst();
        cursorHistoryErle.moveToFirst();
        cursorHistoryBirke.moveToFirst();
        cursorHistoryGraeser.moveToFirst();
        cursorHistoryRoggen.moveToFirst();
        cursorHistoryBeifuss.moveToFirst();
        cursorHistoryAmbrosia.moveToFirst();
        cursorHistoryEsche.moveToFirst();

        // Sets the cursor before its first row; the loop then moves to each row explicitly by
        // index, and that same index i later becomes the leading digits of the notification ids.
        cursorLocations.moveToPosition(-1);

        /**
         * For every location
         */
        for (int i = 0; i < cursorLocations.getCount(); i++) {
            cursorLocations.moveToPosition(i);

            // The history column name is "p" followed by the region id, so a location with region
            // id 41 reads column "p41" from all eight history cursors.
            String idRegion = "p" + cursorLocations.getInt(cursorLocations.getColumnIndex("regionid"));

            /**
             * Push settings of the current location
             */
            Cursor cursorPushLocation = pollenManager.getCursorPushLocationsForLocationID(cursorLocations.getInt(cursorLocations.getColumnIndex("_id")));
            // The push settings are fetched with the location's _id and only their first row is
            // read; each pollen has its own threshold column. The cursor is opened once per
            // location and closed at the end of the iteration.
            cursorPushLocation.moveToFirst();

            /**
             * Set the haselnut
             */
            int intensityHasel = cursorHistoryHasel.getInt(cursorHistoryHasel.getColumnIndex(idRegion));
            // Worked case: with a stored threshold of 2, an intensity of 3 posts a notification
            // and an intensity of 1 does not. A threshold of 0 disables this pollen for the
            // location whatever the intensity is.
            int verifyHasel = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("hasel"));

            /**
             * If a threshold is set (larger than zero) and the intensity reaches it,
             * the push notification will be sent to the user
             */
            if ((verifyHasel > 0) && intensityHasel >= verifyHasel) {
                // The location name serves as the notification title and, through
                // sendNotification, also as its tag, so every notification for one location shares
                // the same tag.
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityHasel);
                // replaceFirst uses the first character as its pattern, and its leftmost match is
                // that character itself at index 0, so only the first letter is changed to upper
                // case.
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                // String.replace substitutes every occurrence of "Belastung". For an intensity
                // text of "hohe Belastung", the two steps produce "Hohe Hasel Belastung für <date>
                // in <name>.".
                msg = msg.replace("Belastung", "Hasel Belastung für " + date + " in " + title + ".");

                /**
                 * The notification id is built from the location index, the polle index
                 * ("0" for hasel) and the given push id
                 */
                int notificationID = Integer.valueOf("" + i + "0" + push_id);
                // Worked id: location index 2 with push_id 5 gives the string "205", which parses
                // to the id 205; the erle check at that same location would give "215".
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the erle
             */
            int intensityErle = cursorHistoryErle.getInt(cursorHistoryErle.getColumnIndex(idRegion));
            int verifyErle = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("erle"));
            // Uses the same threshold rule and message steps as hasel, reading the "erle" column
            // and using "1" as the pollen digit in the id.
            if ((verifyErle > 0) && intensityErle >= verifyErle) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityErle);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Erle Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "1" + push_id);
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the birke
             */
            int intensityBirke = cursorHistoryBirke.getInt(cursorHistoryBirke.getColumnIndex(idRegion));
            // The birke threshold is read from the "birke" column; its pollen digit in the id is
            // "2".
            int verifyBirke = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("birke"));
            if ((verifyBirke > 0) && intensityBirke >= verifyBirke) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityBirke);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Birke Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "2" + push_id);
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the graeser
             */
            int intensityGraeser = cursorHistoryGraeser.getInt(cursorHistoryGraeser.getColumnIndex(idRegion));
            // The graeser threshold is read from the "graeser" column; its pollen digit is "3",
            // and the message uses the spelling "Gräser".
            int verifyGraeser = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("graeser"));
            if ((verifyGraeser > 0) && intensityGraeser >= verifyGraeser) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityGraeser);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Gräser Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "3" + push_id);
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the roggen
             */
            int intensityRoggen = cursorHistoryRoggen.getInt(cursorHistoryRoggen.getColumnIndex(idRegion));
            // The roggen threshold is read from the "roggen" column; its pollen digit in the id is
            // "4".
            int verifyRoggen = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("roggen"));
            if ((verifyRoggen > 0) && intensityRoggen >= verifyRoggen) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityRoggen);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Roggen Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "4" + push_id);
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the beifuss
             */
            int intensityBeifuss = cursorHistoryBeifuss.getInt(cursorHistoryBeifuss.getColumnIndex(idRegion));
            // The beifuss threshold is read from the "beifuss" column; its pollen digit is "5",
            // and the message uses the spelling "Beifuß".
            int verifyBeifuss = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("beifuss"));
            if ((verifyBeifuss > 0) && intensityBeifuss >= verifyBeifuss) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityBeifuss);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Beifuß Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "5" + push_id);
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the ambrosia
             */
            int intensityAmbrosia = cursorHistoryAmbrosia.getInt(cursorHistoryAmbrosia.getColumnIndex(idRegion));
            // The ambrosia threshold is read from the "ambrosia" column; its pollen digit in the
            // id is "6".
            int verifyAmbrosia = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("ambrosia"));
            if ((verifyAmbrosia > 0) && intensityAmbrosia >= verifyAmbrosia) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityAmbrosia);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Ambrosia Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "6" + push_id);
                sendNotification(notificationID, title, msg);
            }

            /**
             * Set the esche
             */
            int intensityEsche = cursorHistoryEsche.getInt(cursorHistoryEsche.getColumnIndex(idRegion));
            // The esche threshold is read from the "esche" column; its pollen digit is "7", the
            // last of the eight checks made for each location.
            int verifyEsche = cursorPushLocation.getInt(cursorPushLocation.getColumnIndex("esche"));
            if ((verifyEsche > 0) && intensityEsche >= verifyEsche) {
                String title = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                String msg = pollenManager.getIntensityString(intensityEsche);
                msg = msg.replaceFirst(msg.substring(0, 1), msg.substring(0, 1).toUpperCase());
                msg = msg.replace("Belastung", "Esche Belastung für " + date + " in " + title + ".");

                int notificationID = Integer.valueOf("" + i + "7" + push_id);
                sendNotification(notificationID, title, msg);
            }
            // Closing inside the loop keeps at most one push-settings cursor open at a time,
            // however many favorite locations there are.
            cursorPushLocation.close();
        }

        /**
         * Close the cursor
         */
        cursorLocations.close();
        // The history cursors are closed only after the loop because every location reads from the
        // same positioned rows.
        cursorHistoryHasel.close();
        cursorHistoryErle.close();
        cursorHistoryBirke.close();
        cursorHistoryGraeser.close();
        cursorHistoryRoggen.close();
        cursorHistoryBeifuss.close();
        cursorHistoryAmbrosia.close();
        cursorHistoryEsche.close();
    }

    /**
     * The json string is parsed with Gson into JPushCalendar, of which only the timestamp is used.
     * All eight pollen blocks are checked one after another on every call, so a single call can
     * post notifications for several pollen.
     */
    public void handleNotificationsCalendar(String json) {
        PollenManager pollenManager = new PollenManager(context);

        // When the global calendar flag is off, the JSON is not parsed at all and the method
        // returns without posting anything.
        if (pollenManager.isPushPollencalendarActive()) {
            /* Create GSON */
            Gson gson  = new Gson();

            /* Parse JSON */
            JPushCalendar jPushCalendar = gson.fromJson(json, JPushCalendar.class);

            /* Contains the timestamp for the current day */
            long timestamp = jPushCalendar.getTimestamp();

            /* Messages for different actions */
            String msgVorbluete = context.getResources().getString(R.string.notificationMessageVorbluete);
            // The five templates are loaded once per call and shared by every pollen block; each
            // is personalised by getMessageCalendarNotification just before it is sent.
            String msgHauptbluete = context.getResources().getString(R.string.notificationMessageHauptbluete);
            String msgNachbluete = context.getResources().getString(R.string.notificationMessageNachbluete);
            String msgMoeglichesVorkommen = context.getResources().getString(R.string.notificationMessageMoeglichesVorkommen);
            String msgKeinVorkommen = context.getResources().getString(R.string.notificationMessageKeinVorkommen);

            /**
             * Check if push polle hasel is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("hasel")) {
                // The localized pollen name is used both as the notification title, which is also
                // the tag, and as the text substituted for POLLE, so calendar notifications for
                // different pollen on the same day do not replace each other.
                String polle = context.getResources().getString(R.string.polle_hasel);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 1, 6))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                // The checks are separate if statements with no else, and the six date arguments
                // for each pollen are all different. The cast (int) keeps the low 32 bits of the
                // long timestamp, so every calendar notification from one call gets the same id.
                if (timestamp == pollenManager.getTimestampForDate(2014, 1, 17))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 2, 18))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                // The same date appears for birke further below. When both are active on that day,
                // both are sent with the same id (the timestamp) but their own title, so both stay.
                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 9))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 4, 18))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 11, 17))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));
            }

            /**
             * Check if push polle erle is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("erle")) {
                // Erle uses its own six dates; the timestamp is compared with each of them,
                // exactly as in the hasel block.
                String polle = context.getResources().getString(R.string.polle_erle);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 1, 4))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 1, 27))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 2, 17))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 21))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 5, 28))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 11, 15))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));
            }

            /**
             * Check if push polle birke is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("birke")) {
                // Birke's dates are checked the same way; its first match posts the
                // possible-occurrence message rather than the pre-bloom one.
                String polle = context.getResources().getString(R.string.polle_birke);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 1, 7))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 2, 25))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 9))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                // The same date arguments appear for esche further below; when both are active
                // that day, both notifications are posted with the same id but different titles,
                // so both stay visible.
                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 24))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 5, 2))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 7, 28))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));
            }

            /**
             * Check if push polle graeser is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("graeser")) {
                // Graeser follows the same six-step sequence of messages as birke: possible
                // occurrence, pre-bloom, main bloom, post-bloom, possible occurrence, none.
                String polle = context.getResources().getString(R.string.polle_graeser);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 2, 5))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 26))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 4, 25))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 6, 18))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 8, 23))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 10, 14))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));
            }

            /**
             * Check if push polle roggen is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("roggen")) {
                // Roggen is checked against its own six dates, which are gated by the "roggen"
                // calendar flag.
                String polle = context.getResources().getString(R.string.polle_roggen);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 22))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 4, 24))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 4, 28))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 5, 16))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 5, 24))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                // The same date arguments appear for ambrosia further below, so when both pollen
                // are active on that day, two notifications with the same id and different titles
                // are posted.
                if (timestamp == pollenManager.getTimestampForDate(2014, 8, 16))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));
            }

            /**
             * Check if push polle beifuss is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("beifuss")) {
                // Beifuss is checked against its own six dates, which are gated by the "beifuss"
                // calendar flag.
                String polle = context.getResources().getString(R.string.polle_beifuss);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 4, 11))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 6, 9))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 6, 26))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 7, 23))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 8, 15))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 9, 10))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));
            }

            /**
             * Check if push polle ambrosia is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("ambrosia")) {
                // Ambrosia is checked against its own six dates, which are gated by the "ambrosia"
                // calendar flag.
                String polle = context.getResources().getString(R.string.polle_ambrosia);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 5, 9))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 7, 8))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 7, 10))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 8, 9))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 8, 16))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 9, 29))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));
            }

            /**
             * Check if push polle esche is active
             */
            if (pollenManager.isPushPollencalendarActiveForPolle("esche")) {
                // Esche is the last block checked; its dates follow the same template order as
                // birke, graeser and the others.
                String polle = context.getResources().getString(R.string.polle_esche);

                /**
                 * Send push notifications only for the specific dates in the year
                 */
                if (timestamp == pollenManager.getTimestampForDate(2014, 0, 21))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 2, 19))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgVorbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 3))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgHauptbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 3, 24))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgNachbluete, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 4, 9))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgMoeglichesVorkommen, polle));

                if (timestamp == pollenManager.getTimestampForDate(2014, 5, 17))
                    sendNotification((int) timestamp, polle, getMessageCalendarNotification(msgKeinVorkommen, polle));
            }
        }
    }

    /**
     * Replace 'POLLE' inside of the message
     * @param msg the message
     * @param polle the polle name which will replace the 'POLLE' inside the message
     * @return the message containing the polle name
     */
    private String getMessageCalendarNotification(String msg, String polle) {
        // String.replace treats "POLLE" as a literal rather than a regex and replaces every
        // occurrence; a template without it is returned unchanged.
        return msg.replace("POLLE", polle);
    }

    /**
     * Send the push notifications to the user smartphone
     * @param push_id unique id for the push notification
     * @param title the title for the push notification
     * @param msg the message for the push notification
     */
    private void sendNotification(int push_id, String title, String msg) {

        /**
         * Create a notification manager if it isn't initialized yet
         */
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        /**
         * Create a notification builder if it isn't initialized yet
         */
        if (notificationBuilder == null)
            notificationBuilder = new NotificationCompat.Builder(context);

        // The intent opens MainActivity. With request code 0 and flags 0,
        // PendingIntent.getActivity returns the existing PendingIntent when an equal one is
        // already registered, so all notifications from this helper open the app the same way.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // The builder is shared across calls, so each property set here overwrites the value left
        // by the previous notification. BigTextStyle shows the full message when the notification
        // is expanded, setContentText gives the collapsed line, and setAutoCancel removes the
        // notification when it is tapped.
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.primary))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setSound(PreferenceConnector.getNotificationSound(context))
                .setAutoCancel(true);
        // The content intent is set again on every call, so each posted notification carries the
        // tap action that opens MainActivity.
        notificationBuilder.setContentIntent(notificationIntent);
        // Posting with a title and id that are already shown replaces that notification instead of
        // adding a second one. For this reason, distinct title and id pairs decide how many
        // notifications stay visible; calendar alerts share the id and differ by pollen name.
        notificationManager.notify(title, push_id, notificationBuilder.build());
    }
}
