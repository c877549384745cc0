/*
 * Holds the fixed vocabulary of the pollen API v1: load levels with German labels, DWD level
 * strings, region and partregion names, server status codes, push parameters and every server URL.
 * All URLs are joined by plain string concatenation when the class is initialized. They start from
 * URL_BASE, which takes the system property pollen.server if it is set at that moment and a
 * built-in default otherwise, so changing the property after PollenApi is loaded has no effect.
 * IOManager reads the forecast, static forecast, history and location URLs and compares server
 * replies with RESULT_OK and RESULT_ERROR.
 */
package eu.jalberio.pollenvorhersage.api.v1;

/**
 * PollenApi
 * Definitions for the pollen api v1
 */
public final class PollenApi {

    // Belastungsstufen und ihre Bezeichnungen
    public static final int LEVEL0 = 0;
    /**
     * Level 0 means no data and is kept apart from level 1, no load; levels 1 to 7 run from no
     * load to high load in half steps.
     */
    public static final String LEVEL0S = "keine Daten";
    public static final int LEVEL1 = 1;
    public static final String LEVEL1S = "keine Belastung";
    public static final int LEVEL2 = 2;
    public static final String LEVEL2S = "keine bis geringe Belastung";
    public static final int LEVEL3 = 3;
    public static final String LEVEL3S = "geringe Belastung";
    public static final int LEVEL4 = 4;
    public static final String LEVEL4S = "geringe bis mittlere Belastung";
    public static final int LEVEL5 = 5;
    public static final String LEVEL5S = "mittlere Belastung";
    public static final int LEVEL6 = 6;
    public static final String LEVEL6S = "mittlere bis hohe Belastung";
    public static final int LEVEL7 = 7;
    public static final String LEVEL7S = "hohe Belastung";

    // DWD levelnames for the data
    public static final String DWD_LVL_1 = "0";
    /**
     * The DWD values are text, not numbers: whole steps are "0" to "3" and in-between steps are
     * written as ranges such as "1-2", so seven strings cover the scale 0 to 3 in halves.
     */
    public static final String DWD_LVL_2 = "0-1";
    public static final String DWD_LVL_3 = "1";
    public static final String DWD_LVL_4 = "1-2";
    public static final String DWD_LVL_5 = "2";
    public static final String DWD_LVL_6 = "2-3";
    public static final String DWD_LVL_7 = "3";

    // Partregion names from DWD
    public static final String PR101 = "Rhein, Pfalz, Nahe und Mosel";
    /**
     * A partregion's number is its region's number plus one digit from 1 to 4, so R10 splits into
     * PR11 and PR12, R110 into PR111 to PR113 and R120 into PR121 to PR124; R20 and R50 have no
     * partregion constant here.
     */
    public static final String PR102 = "Mittelgebirgsbereich Rheinland-Pfalz";
    public static final String PR103 = "Saarland";
    public static final String PR11 = "Inseln und Marschen";
    public static final String PR111 = "Oberrhein und unteres Neckartal";
    public static final String PR112 = "Hohenlohe/mittlerer Neckar/Oberschwaben";
    public static final String PR113 = "Mittelgebirge Baden-Württemberg";
    public static final String PR12 = "Geest, Schleswig-Holstein und Hamburg";
    public static final String PR121 = "Allgäu/Oberbayern/Bay. Wald";
    public static final String PR122 = "Donauniederungen";
    public static final String PR123 = "Bayern n. der Donau, o. Bayr. Wald, o. Mainfranken";
    public static final String PR124 = "Mainfranken";
    public static final String PR31 = "Westl. Niedersachsen/Bremen";
    public static final String PR32 = "Östl. Niedersachsen";
    public static final String PR41 = "Rhein.-Westfäl. Tiefland";
    public static final String PR42 = "Ostwestfalen";
    public static final String PR43 = "Mittelgebirge NRW";
    public static final String PR61 = "Tiefland Sachsen-Anhalt";
    public static final String PR62 = "Harz";
    public static final String PR71 = "Tiefland Thüringen";
    public static final String PR72 = "Mittelgebirge Thüringen";
    public static final String PR81 = "Tiefland Sachsen";
    public static final String PR82 = "Mittelgebirge Sachsen";
    public static final String PR91 = "Nordhessen und hess. Mittelgebirge";
    public static final String PR92 = "Rhein-Main";

    /**
     * Region numbers rise in steps of ten from 10 to 120, matching the prefixes of the partregion
     * constants above.
     */
    public final static String R10 = "Schleswig-Holstein und Hamburg";
    public final static String R20 = "Mecklenburg-Vorpommern";
    public final static String R30 = "Niedersachsen und Bremen";
    public final static String R40 = "Nordrhein-Westfalen";
    public final static String R50 = "Brandenburg und Berlin";
    public final static String R60 = "Sachsen-Anhalt";
    public final static String R70 = "Thüringen";
    public final static String R80 = "Sachsen";
    public final static String R90 = "Hessen";
    public final static String R100 = "Rheinland-Pfalz und Saarland";
    public final static String R110 = "Baden-Württemberg";
    public final static String R120 = "Bayern";

    /**
     * Sentinel far above every region and partregion number defined here;
     * IOManager.getRegionIDForLatLon returns 0, not this value, when its request or parse throws.
     */
    public final static int REGION_NOT_FOUND = 999999;

    // Server result status codes
    public static final int RESULT_OK = 200;
    /**
     * IOManager's push methods return true only when the reply status equals RESULT_OK;
     * RESULT_ERROR, any other status or a thrown exception all leave them returning false.
     */
    public static final int RESULT_ERROR = 500;

    // Push Service Request Parameters
    public static final String PUSH_DATA = "data";
    /**
     * The type values 0 and 1 tell the locations service from the calendar service, which also
     * have their own URL paths below.
     */
    public static final String PUSH_TYPE = "type";
    public static final int PUSH_TYPE_LOCATIONS = 0;
    public static final int PUSH_TYPE_CALENDAR = 1;

    // Server REST API v1 Url settings
    public static final String URL_BASE = System.getProperty("pollen.server", "http://api.pollen.example/");
    /**
     * Each part ends in a slash and has none in front, because parts are appended without
     * separators; the default base ends in a slash, and a value given through pollen.server needs
     * one too.
     */
    public static final String URL_BASE_FORECAST = "forecast/";
    public static final String URL_BASE_LOCATION = "location/";
    public static final String URL_BASE_HISTORY = "history/";
    public static final String URL_BASE_STATIC = "data/";
    public static final String URL_BASE_STATIC_FORECAST = "forecast.json";
    public static final String URL_BASE_PUSH = "push/";
    public static final String URL_BASE_PUSH_SERVICE_LOCATIONS = "locations/";
    public static final String URL_BASE_PUSH_SERVICE_CALENDAR = "calendar/";
    public static final String URL_BASE_PUSH_SUBSCRIBE = "subscribe/";
    public static final String URL_BASE_PUSH_UNSUBSCRIBE = "unsubscribe/";
    public static final String URL_BASE_PUSH_UPDATEREGID = "update/";

    // Server REST API v1 urls
    public final static String URL_FORECAST = URL_BASE + URL_BASE_FORECAST;
    /**
     * With any base, the forecast URL is URL_BASE followed by forecast/ and the static copy is
     * URL_BASE followed by data/forecast.json, which getStaticJPolleninfo fetches.
     */
    public final static String URL_STATIC_FORECAST = URL_BASE + URL_BASE_STATIC + URL_BASE_STATIC_FORECAST;
    /**
     * getJHistoryComplete uses this as is, while getJHistoryForTimestamp appends the timestamp
     * digits directly, e.g. 1400000000 gives URL_BASE followed by history/1400000000.
     */
    public final static String URL_HISTORY = URL_BASE + URL_BASE_HISTORY;
    /**
     * getRegionIDForLatLon appends lat, a slash and lon, so lat 52.5 and lon 13.4 give URL_BASE
     * followed by location/52.5/13.4.
     */
    public static final String URL_GETREGIONID = URL_BASE + URL_BASE_LOCATION;
    public static final String URL_PUSH_UPDATEREGID = URL_BASE + URL_BASE_PUSH + URL_BASE_PUSH_UPDATEREGID;
    /**
     * Push URLs are push/, then the service, then the action, so the locations service with the
     * unsubscribe action gives URL_BASE followed by push/locations/unsubscribe/.
     */
    public static final String URL_PUSH_SUBSCRIBE_LOCATIONS = URL_BASE + URL_BASE_PUSH + URL_BASE_PUSH_SERVICE_LOCATIONS + URL_BASE_PUSH_SUBSCRIBE;
    public static final String URL_PUSH_SUBSCRIBE_CALENDAR = URL_BASE + URL_BASE_PUSH + URL_BASE_PUSH_SERVICE_CALENDAR + URL_BASE_PUSH_SUBSCRIBE;
    public static final String URL_PUSH_UNSUBSCRIBE_LOCATIONS = URL_BASE + URL_BASE_PUSH + URL_BASE_PUSH_SERVICE_LOCATIONS + URL_BASE_PUSH_UNSUBSCRIBE;
    public static final String URL_PUSH_UNSUBSCRIBE_CALENDAR = URL_BASE + URL_BASE_PUSH + URL_BASE_PUSH_SERVICE_CALENDAR + URL_BASE_PUSH_UNSUBSCRIBE;


    // URI Parts
    public static final String URL_PART_DAYAFTERTO = "3";
    /**
     * Day parts 1 to 3 and pollen parts 0 to 7 are single characters, so every day and pollen pair
     * yields its own two-character map file name.
     */
    public static final String URL_PART_TODAY = "1";
    public static final String URL_PART_TOMORROW = "2";
    public static final String URL_PART_ERLE = "1";
    public static final String URL_PART_BIRKE = "2";
    public static final String URL_PART_GRAESER = "3";
    public static final String URL_PART_ROGGEN = "4";
    public static final String URL_PART_BEIFUSS = "5";
    public static final String URL_PART_AMBROSIA = "6";
    public static final String URL_PART_ESCHE = "7";
    public static final String URL_PART_HASEL = "0";
    /**
     * Kept private so the map paths are only reachable through the finished constants below.
     */
    private static final String URL_PART_DWDMAP = "data/dwdmaps/";
    private static final String URL_PART_PNG = ".png";

    // Server DWD Maps (day part first, then pollen part)
    public static final String URL_ERLE_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_ERLE+URL_PART_PNG;
    public static final String URL_ERLE_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_ERLE+URL_PART_PNG;
    public static final String URL_ERLE_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_ERLE+URL_PART_PNG;
    public static final String URL_BIRKE_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_BIRKE+URL_PART_PNG;
    public static final String URL_BIRKE_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_BIRKE+URL_PART_PNG;
    public static final String URL_BIRKE_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_BIRKE+URL_PART_PNG;

    /**
     * Graeser is pollen part 3, giving the files 13.png, 23.png and 33.png.
     */
    public static final String URL_GRAESER_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_GRAESER+URL_PART_PNG;
    public static final String URL_GRAESER_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_GRAESER+URL_PART_PNG;
    public static final String URL_GRAESER_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_GRAESER+URL_PART_PNG;

    public static final String URL_ROGGEN_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_ROGGEN+URL_PART_PNG;
    public static final String URL_ROGGEN_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_ROGGEN+URL_PART_PNG;
    public static final String URL_ROGGEN_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_ROGGEN+URL_PART_PNG;

    /**
     * Beifuss is pollen part 5, giving 15.png, 25.png and 35.png.
     */
    public static final String URL_BEIFUSS_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_BEIFUSS+URL_PART_PNG;
    public static final String URL_BEIFUSS_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_BEIFUSS+URL_PART_PNG;
    public static final String URL_BEIFUSS_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_BEIFUSS+URL_PART_PNG;

    /**
     * Ambrosia is pollen part 6, giving 16.png, 26.png and 36.png.
     */
    public static final String URL_AMBROSIA_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_AMBROSIA+URL_PART_PNG;
    public static final String URL_AMBROSIA_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_AMBROSIA+URL_PART_PNG;
    public static final String URL_AMBROSIA_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_AMBROSIA+URL_PART_PNG;

    /**
     * Esche is pollen part 7, giving 17.png, 27.png and 37.png.
     */
    public static final String URL_ESCHE_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_ESCHE+URL_PART_PNG;
    public static final String URL_ESCHE_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_ESCHE+URL_PART_PNG;
    public static final String URL_ESCHE_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_ESCHE+URL_PART_PNG;

    /**
     * Hasel uses pollen part 0, so its files are 10.png, 20.png and 30.png; they cannot clash with
     * Erle's 11.png because the second character differs.
     */
    public static final String URL_HASEL_TODAY = URL_BASE +URL_PART_DWDMAP+URL_PART_TODAY+URL_PART_HASEL+URL_PART_PNG;
    public static final String URL_HASEL_TOMORROW = URL_BASE +URL_PART_DWDMAP+URL_PART_TOMORROW+URL_PART_HASEL+URL_PART_PNG;
    public static final String URL_HASEL_DAYAFTERTO = URL_BASE +URL_PART_DWDMAP+URL_PART_DAYAFTERTO+URL_PART_HASEL+URL_PART_PNG;

}
