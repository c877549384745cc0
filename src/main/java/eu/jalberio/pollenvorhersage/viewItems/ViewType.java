/*
 * Integer codes that identify each kind of list row; every ViewItem subclass shown passes one of
 * them to its super constructor. The codes run without gaps from HEADER = 0 to SPACERINLINE = 17.
 */
package eu.jalberio.pollenvorhersage.viewItems;

public class ViewType {

    public static final int HEADER = 0;
    public static final int SUBHEADER = 1;
    public static final int POLLEHEADER = 2;
    public static final int POLLE = 3;
    public static final int CALENDARHEADER = 4;
    public static final int CALENDARGRAPH = 5;
    public static final int POLLEHISTORY = 6;
    public static final int DWDMAP = 7;
    public static final int NOTIFICATION = 8;
    public static final int CAPTION = 9;
    public static final int ACTION = 10;
    public static final int ACTIONINLINE = 11;
    public static final int BORDERTOP = 12;
    public static final int BORDERBOTTOM = 13;
    public static final int TEXT = 14;
    public static final int LOCATION = 15;
    public static final int LOCATIONSUGGESTION = 16;
    public static final int SPACERINLINE = 17;

    /**
     * Equals the number of codes above, 0 through 17. This holds only while new codes continue the
     * sequence at 18.
     */
    public static final int COUNT = 18;
}
