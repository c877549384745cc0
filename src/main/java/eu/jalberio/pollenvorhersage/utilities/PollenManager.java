/*
 * Wraps the app's SQLite access, the conversion of forecasts into history rows, and chart building
 * behind one object created from a Context. Reads and writes pass through three content-provider
 * URIs: the query URI returns cursors, the update URI runs single statements, and the insert URI
 * runs a batch. Many public methods only return SQL strings, so callers can collect them into one
 * batch for executeSqlStatements. Forecasts arrive as JPolleninfo or JHistory and become
 * per-pollen, per-region rows in eight history tables. Those rows, or the fixed yearly phase
 * tables, become chart BarData, with every date taken as a Europe/Berlin midnight in seconds.
 */
package eu.jalberio.pollenvorhersage.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistory;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistoryPolle;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPartregion;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolle;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.api.v1.regions.DWDRegion;
import eu.jalberio.pollenvorhersage.contentprovider.DbHelper;
import eu.jalberio.pollenvorhersage.contentprovider.PollenContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Data manager of the app. All database traffic goes through the hacked query method of
 * PollenContentProvider; the statement builders only return SQL. The constructor touches no
 * database, because DbHelper creates a PollenManager while the database is being created.
 */
public class PollenManager {

    /**
     * Recipient placed after mailto: by getEmailContactIntent.
     */
    private static final String CONTACT_EMAIL = "kontakt@pollen.example";
    /**
     * All midnights, history timestamps and chart labels are computed in this zone, so stored
     * values do not shift with the device's own time zone.
     */
    private static final TimeZone TIMEZONE = TimeZone.getTimeZone("Europe/Berlin");

    // Days checked for missing history: today and the 14 days before it, as in the charts
    private static final int HISTORY_DAYS = 14;

    // appwidget.type
    private static final int APPWIDGET_TYPE_LOCATION = 0;
    private static final int APPWIDGET_TYPE_LOCATIONINFO = 1;
    private static final int APPWIDGET_TYPE_LOCATIONINFOTOMORROW = 2;

    // Region ids with a history column, in column order
    private static final int[] REGION_IDS = {11, 12, 20, 31, 32, 41, 42, 43, 50, 61, 62, 71, 72, 81, 82, 91, 92, 101, 102, 103, 111, 112, 113, 121, 122, 123, 124};

    // History tables in the order of the JHistory constructor
    private static final String[] HISTORY_TABLES = {DbHelper.TABLE_HISTORY_HASEL, DbHelper.TABLE_HISTORY_ERLE, DbHelper.TABLE_HISTORY_BIRKE, DbHelper.TABLE_HISTORY_GRAESER,
            DbHelper.TABLE_HISTORY_ROGGEN, DbHelper.TABLE_HISTORY_BEIFUSS, DbHelper.TABLE_HISTORY_AMBROSIA, DbHelper.TABLE_HISTORY_ESCHE};

    /**
     * The eight threshold columns of the push tables, in the same pollen order as HISTORY_TABLES;
     * getAnyPolleActiveCondition turns them into one OR condition.
     */
    private static final String[] PUSH_COLUMNS = {DbHelper.C_PUSH_HASEL, DbHelper.C_PUSH_ERLE, DbHelper.C_PUSH_BIRKE, DbHelper.C_PUSH_GRAESER,
            DbHelper.C_PUSH_ROGGEN, DbHelper.C_PUSH_BEIFUSS, DbHelper.C_PUSH_AMBROSIA, DbHelper.C_PUSH_ESCHE};

    /**
     * Colour per forecast level, indexed by the level itself from 0 to 7;
     * getBarDataForPollenHistoryCursor uses index 0 for any level outside that range.
     */
    private static final int[] LEVEL_COLORS = {R.color.dwd_lvl_0, R.color.dwd_lvl_1, R.color.dwd_lvl_2, R.color.dwd_lvl_3,
            R.color.dwd_lvl_4, R.color.dwd_lvl_5, R.color.dwd_lvl_6, R.color.dwd_lvl_7};

    // Pollen calendar: bar height per phase, and the legend colour of each phase
    private static final int KEIN = 1, MOEGLICH = 2, VORNACH = 3, HAUPT = 4, TODAY = 5;
    /**
     * Indexed by the phase constants above, so KEIN to HAUPT take entries 1 to 4 and TODAY takes
     * entry 5, and the bar height equals that same number.
     */
    private static final int[] PHASE_COLORS = {R.color.dwd_lvl_0, R.color.dwd_lvl_1, R.color.dwd_lvl_2, R.color.dwd_lvl_4, R.color.dwd_lvl_7, R.color.accent};

    // First day of each phase {month (0-based), day, phase}; the last phase lasts over New Year.
    // The dates are those of the calendar notifications in NotificationHelper.
    private static final int[][] HASEL = {{1, 6, VORNACH}, {1, 17, HAUPT}, {2, 18, VORNACH}, {3, 9, MOEGLICH}, {4, 18, KEIN}, {11, 17, MOEGLICH}};
    /**
     * Each phase table must list its starts in ascending date order, because
     * getPollenCalendarBarData lets the last start on or before a day win.
     */
    private static final int[][] ERLE = {{1, 4, VORNACH}, {1, 27, HAUPT}, {2, 17, VORNACH}, {3, 21, MOEGLICH}, {5, 28, KEIN}, {11, 15, MOEGLICH}};
    private static final int[][] BIRKE = {{1, 7, MOEGLICH}, {2, 25, VORNACH}, {3, 9, HAUPT}, {3, 24, VORNACH}, {5, 2, MOEGLICH}, {7, 28, KEIN}};
    private static final int[][] GRAESER = {{2, 5, MOEGLICH}, {3, 26, VORNACH}, {4, 25, HAUPT}, {6, 18, VORNACH}, {8, 23, MOEGLICH}, {10, 14, KEIN}};
    private static final int[][] ROGGEN = {{3, 22, MOEGLICH}, {4, 24, VORNACH}, {4, 28, HAUPT}, {5, 16, VORNACH}, {5, 24, MOEGLICH}, {8, 16, KEIN}};
    private static final int[][] BEIFUSS = {{4, 11, MOEGLICH}, {6, 9, VORNACH}, {6, 26, HAUPT}, {7, 23, VORNACH}, {8, 15, MOEGLICH}, {9, 10, KEIN}};
    private static final int[][] AMBROSIA = {{5, 9, MOEGLICH}, {7, 8, VORNACH}, {7, 10, HAUPT}, {8, 9, VORNACH}, {8, 16, MOEGLICH}, {9, 29, KEIN}};
    private static final int[][] ESCHE = {{0, 21, MOEGLICH}, {2, 19, VORNACH}, {3, 3, HAUPT}, {3, 24, VORNACH}, {4, 9, MOEGLICH}, {5, 17, KEIN}};

    /**
     * Used for the content resolver, the colour resources, the database file and new DbHelper
     * instances.
     */
    private Context mContext;

    public PollenManager(Context context) {
        this.mContext = context;
    }

    // ----------------------------------------------------------------------------------------
    // Content provider access

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    /**
     * Sends raw SQL through the provider's query URI: the statement travels as the selection and
     * the values for its ? placeholders as selection arguments. The caller owns the returned
     * cursor and must close it.
     */
    private Cursor query(String sql, String... args) {
        return getContentResolver().query(PollenContentProvider.URI_QUERY, null, sql, args, null);
    }

    /**
     * Same transport as query but on the update URI. The result of the call is discarded, so this
     * is meant for statements that return no rows.
     */
    private void update(String sql, String... args) {
        getContentResolver().query(PollenContentProvider.URI_UPDATE, null, sql, args, null);
    }

    /**
     * Runs all statements in one transaction.
     */
    public void executeSqlStatements(List<String> statements) {
        // The statements are handed over as the projection array of the insert URI, with no
        // selection; an empty list gives an empty array.
        getContentResolver().query(PollenContentProvider.URI_INSERT, statements.toArray(new String[0]), null, null, null);
    }

    public void executeSqlStatement(String statement) {
        // Runs one statement without bound arguments, so any values must already be written into
        // the SQL text.
        update(statement);
    }

    private int queryInt(String sql, int defaultValue) {
        Cursor cursor = query(sql);
        // Reads column 0 of the result. No row, or an SQL NULL such as MAX returns on an empty
        // table, yields the default. Example: on an empty locations table MAX(id) is NULL, so
        // getNewLocationID gets 0 + 1 = 1.
        int value = cursor.getCount() > 0 && !cursor.isNull(0) ? cursor.getInt(0) : defaultValue;
        // Closed here, so callers of the count and flag methods never hold this cursor.
        cursor.close();
        return value;
    }

    // ----------------------------------------------------------------------------------------
    // First start and stored forecast

    public String getInsertStatementFirstStart(boolean firstStart) {
        // The boolean is written as the text 'true' or 'false', which isFirstStart reads back with
        // Boolean.parseBoolean; the statement is only returned, for a batch run by the caller.
        return String.format(Locale.US, "INSERT INTO %s (%s, %s) VALUES (%d, '%s');", DbHelper.TABLE_PREFERENCES, DbHelper.C_PREFKEY,
                DbHelper.C_PREFVALUESTRING, DbHelper.PREF_ID_FIRSTSTART, String.valueOf(firstStart));
    }

    /**
     * A missing row counts as a first start. The first call creates the database.
     */
    public boolean isFirstStart() {
        String value = getPrefValue(DbHelper.PREF_ID_FIRSTSTART);
        // parseBoolean accepts 'true' in any letter case and reads every other text as false, so
        // only a missing row or a true value counts as a first start.
        return value == null || Boolean.parseBoolean(value);
    }

    public void setFirstStart(boolean firstStart) {
        setPrefValue(DbHelper.PREF_ID_FIRSTSTART, String.valueOf(firstStart));
    }

    public void setPollenJson(String json) {
        // The JSON text is stored unchanged; getJPollenInfo parses it again on every read.
        setPrefValue(DbHelper.PREF_ID_POLLENJSON, json);
    }

    /**
     * The stored forecast, not set up yet; null when none is stored.
     */
    public JPolleninfo getJPollenInfo() {
        String json = getPrefValue(DbHelper.PREF_ID_POLLENJSON);
        return json == null ? null : new Gson().fromJson(json, JPolleninfo.class);
    }

    private String getPrefValue(int id) {
        // The numeric key is formatted with Locale.US so its digits stay ASCII in the SQL.
        Cursor cursor = query(String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;", DbHelper.C_PREFVALUESTRING, DbHelper.TABLE_PREFERENCES,
                DbHelper.C_PREFKEY, id));
        // No matching row gives null, which callers read as nothing stored.
        String value = cursor.getCount() > 0 ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private void setPrefValue(int id, String value) {
        // The key is written into the SQL, but the value is bound to the ? placeholder, so JSON
        // with quotes needs no escaping. INSERT OR REPLACE replaces a row that conflicts on a
        // unique key instead of failing.
        update(String.format(Locale.US, "INSERT OR REPLACE INTO %s (%s, %s) VALUES (%d, ?);", DbHelper.TABLE_PREFERENCES, DbHelper.C_PREFKEY,
                DbHelper.C_PREFVALUESTRING, id), value);
    }

    public void deleteDatabase() {
        // Removes the database file by name; run prepareDatabase afterwards so the tables exist
        // again before any query.
        mContext.deleteDatabase(DbHelper.DB_NAME);
    }

    /**
     * Creates the database again (tables, first rows and the preset locations).
     */
    public void prepareDatabase() {
        // Opening a writable database through SQLiteOpenHelper creates the schema when the file is
        // missing. The handle is closed at once, because every later access in this class goes
        // through the content provider.
        new DbHelper(mContext).getWritableDatabase().close();
    }

    // ----------------------------------------------------------------------------------------
    // Locations

    public String getQueryStatementLocationsFavorite() {
        return String.format(Locale.US, "SELECT * FROM %s WHERE %s = 1 ORDER BY %s ASC;", DbHelper.TABLE_LOCATIONS, DbHelper.C_LOCATIONS_FAVORITE,
                DbHelper.C_LOCATIONS_SORTORDER);
    }

    public Cursor getCursorLocationsFavorite() {
        return query(getQueryStatementLocationsFavorite());
    }

    public Cursor getCursorLocationsForLocationId(int locationId) {
        // The caller closes the returned cursor.
        return query(String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d;", DbHelper.TABLE_LOCATIONS, DbHelper.C_LOCATIONS_ID, locationId));
    }

    /**
     * Locations that are no favourite yet and whose name starts with the constraint, by name.
     * An empty constraint gives all of them.
     */
    public Cursor getCursorLocationsForNameConstraint(String constraint) {
        // The constraint is bound with % appended, so 'Ber' matches every name starting with
        // 'Ber'. SQLite's LIKE ignores ASCII letter case, and a % or _ in the constraint acts as a
        // wildcard.
        return query(String.format(Locale.US, "SELECT * FROM %s WHERE %s = 0 AND %s LIKE ? ORDER BY %s ASC;", DbHelper.TABLE_LOCATIONS,
                DbHelper.C_LOCATIONS_FAVORITE, DbHelper.C_LOCATIONS_NAME, DbHelper.C_LOCATIONS_NAME), constraint + "%");
    }

    public int getNewLocationID() {
        // The next id is one above the highest stored, so gaps are not reused: with ids 1, 2 and 7
        // it returns 8.
        return queryInt(String.format(Locale.US, "SELECT MAX(%s) FROM %s;", DbHelper.C_LOCATIONS_ID, DbHelper.TABLE_LOCATIONS), 0) + 1;
    }

    /**
     * The sort order after the last favourite.
     */
    public int getNewSortOrder() {
        // The default -1 gives the first favourite sort order 0, and with favourites sorted 0 to 3
        // the next gets 4. Non-favourites are left out of the MAX.
        return queryInt(String.format(Locale.US, "SELECT MAX(%s) FROM %s WHERE %s = 1;", DbHelper.C_LOCATIONS_SORTORDER, DbHelper.TABLE_LOCATIONS,
                DbHelper.C_LOCATIONS_FAVORITE), -1) + 1;
    }

    public void insertLocation(int locationId, String name, int regionId, double lat, double lng, boolean favorite) {
        // Only the name is bound. lat and lng go through Double.toString, so the decimal separator
        // is always a point, and every new location starts with sort order 0.
        update(String.format(Locale.US, "INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (%d, ?, %d, %s, %s, %d, 0);", DbHelper.TABLE_LOCATIONS,
                DbHelper.C_LOCATIONS_ID, DbHelper.C_LOCATIONS_NAME, DbHelper.C_LOCATIONS_REGIONID, DbHelper.C_LOCATIONS_LAT, DbHelper.C_LOCATIONS_LNG,
                DbHelper.C_LOCATIONS_FAVORITE, DbHelper.C_LOCATIONS_SORTORDER, locationId, regionId, Double.toString(lat), Double.toString(lng),
                favorite ? 1 : 0), name);
    }

    public void updateLocationName(int locationId, String name) {
        // The name is bound as an argument, so quotes in it need no escaping.
        update(String.format(Locale.US, "UPDATE %s SET %s = ? WHERE %s = %d;", DbHelper.TABLE_LOCATIONS, DbHelper.C_LOCATIONS_NAME,
                DbHelper.C_LOCATIONS_ID, locationId), name);
    }

    public String getUpdateStatementLocationFavorite(int locationId, boolean favorite) {
        // Returned for a batch. The flag is stored as 1 or 0, matching the = 1 and = 0 filters of
        // the location cursors.
        return String.format(Locale.US, "UPDATE %s SET %s = %d WHERE %s = %d;", DbHelper.TABLE_LOCATIONS, DbHelper.C_LOCATIONS_FAVORITE,
                favorite ? 1 : 0, DbHelper.C_LOCATIONS_ID, locationId);
    }

    public String getUpdateStatementLocationSortorder(int locationId, int sortorder) {
        return String.format(Locale.US, "UPDATE %s SET %s = %d WHERE %s = %d;", DbHelper.TABLE_LOCATIONS, DbHelper.C_LOCATIONS_SORTORDER,
                sortorder, DbHelper.C_LOCATIONS_ID, locationId);
    }

    // ----------------------------------------------------------------------------------------
    // Push thresholds per location and push pollen calendar

    public String getInsertStatementPushLocationsForLocationID(int locationId) {
        // Creates the threshold row of a location from its id alone; every column not named takes
        // the table's default.
        return String.format(Locale.US, "INSERT INTO %s (%s) VALUES (%d);", DbHelper.TABLE_PUSH_LOCATIONS, DbHelper.C_PUSH_LOCATIONS_LOCATIONID,
                locationId);
    }

    public void insertPushLocationsForLocationID(int locationId) {
        update(getInsertStatementPushLocationsForLocationID(locationId));
    }

    public String getDeleteStatementPushLocationForLocationID(int locationId) {
        return String.format(Locale.US, "DELETE FROM %s WHERE %s = %d;", DbHelper.TABLE_PUSH_LOCATIONS, DbHelper.C_PUSH_LOCATIONS_LOCATIONID,
                locationId);
    }

    public Cursor getCursorPushLocationsForLocationID(int locationId) {
        // The caller closes the returned cursor.
        return query(String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d;", DbHelper.TABLE_PUSH_LOCATIONS, DbHelper.C_PUSH_LOCATIONS_LOCATIONID,
                locationId));
    }

    /**
     * Sets the threshold of one pollen for all locations.
     */
    public void updatePushLocationsForPolle(String polleColumn, int value) {
        // polleColumn is written into the SQL as a column name, so it must name a push column such
        // as those in PUSH_COLUMNS.
        update(String.format(Locale.US, "UPDATE %s SET %s = %d;", DbHelper.TABLE_PUSH_LOCATIONS, polleColumn, value));
    }

    public void updatePushLocationForLocationIDForPolle(String polleColumn, int value, int locationId) {
        // Limited to the row of locationId; a location without a threshold row stays unchanged.
        update(String.format(Locale.US, "UPDATE %s SET %s = %d WHERE %s = %d;", DbHelper.TABLE_PUSH_LOCATIONS, polleColumn, value,
                DbHelper.C_PUSH_LOCATIONS_LOCATIONID, locationId));
    }

    /**
     * True when any location has a threshold for any pollen.
     */
    public boolean isPushLocationsActive() {
        // Counts rows with at least one positive threshold, so 0 or a negative value counts as
        // off.
        return queryInt(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s;", DbHelper.TABLE_PUSH_LOCATIONS, getAnyPolleActiveCondition()), 0) > 0;
    }

    public boolean isPushLocationsActiveForLocationID(int locationId) {
        // The OR chain sits in parentheses because AND binds tighter than OR. Without them the
        // location filter would cover only the first pollen, and other locations' thresholds would
        // count.
        return queryInt(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s = %d AND (%s);", DbHelper.TABLE_PUSH_LOCATIONS,
                DbHelper.C_PUSH_LOCATIONS_LOCATIONID, locationId, getAnyPolleActiveCondition()), 0) > 0;
    }

    public String getInsertStatementPushIdPollencalendar() {
        // The pollen-calendar settings are one row with the fixed id PUSH_ID_POLLENCALENDAR. This
        // statement creates that row, and the other calendar methods address only it.
        return String.format(Locale.US, "INSERT INTO %s (%s) VALUES (%d);", DbHelper.TABLE_PUSH_POLLENCALENDAR, DbHelper.C_PUSH_POLLENCALENDAR_ID,
                DbHelper.PUSH_ID_POLLENCALENDAR);
    }

    public void updatePushPollencalendarForPolle(String polleColumn, int value) {
        // If that row has not been inserted yet, this update changes nothing.
        update(String.format(Locale.US, "UPDATE %s SET %s = %d WHERE %s = %d;", DbHelper.TABLE_PUSH_POLLENCALENDAR, polleColumn, value,
                DbHelper.C_PUSH_POLLENCALENDAR_ID, DbHelper.PUSH_ID_POLLENCALENDAR));
    }

    public boolean isPushPollencalendarActiveForPolle(String polleColumn) {
        // Reads one pollen's column of the calendar row; a missing row or NULL gives 0 and
        // therefore false.
        return queryInt(String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;", polleColumn, DbHelper.TABLE_PUSH_POLLENCALENDAR,
                DbHelper.C_PUSH_POLLENCALENDAR_ID, DbHelper.PUSH_ID_POLLENCALENDAR), 0) > 0;
    }

    public boolean isPushPollencalendarActive() {
        // Same parenthesised OR chain as for locations, limited to the calendar row.
        return queryInt(String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s = %d AND (%s);", DbHelper.TABLE_PUSH_POLLENCALENDAR,
                DbHelper.C_PUSH_POLLENCALENDAR_ID, DbHelper.PUSH_ID_POLLENCALENDAR, getAnyPolleActiveCondition()), 0) > 0;
    }

    private String getAnyPolleActiveCondition() {
        StringBuilder condition = new StringBuilder();
        for (String column : PUSH_COLUMNS) {
            // The separator is added from the second column on, so the result reads 'a > 0 OR b >
            // 0 OR ...' over the eight columns.
            condition.append(condition.length() > 0 ? " OR " : "").append(column).append(" > 0");
        }
        return condition.toString();
    }

    // ----------------------------------------------------------------------------------------
    // App widgets

    public void insertAppWidgetLocation(int appWidgetId, int locationId) {
        insertAppWidget(appWidgetId, APPWIDGET_TYPE_LOCATION, locationId);
    }

    public void insertAppWidgetLocationInfo(int appWidgetId, int locationId) {
        insertAppWidget(appWidgetId, APPWIDGET_TYPE_LOCATIONINFO, locationId);
    }

    public void insertAppWidgetLocationInfoTomorrow(int appWidgetId, int locationId) {
        insertAppWidget(appWidgetId, APPWIDGET_TYPE_LOCATIONINFOTOMORROW, locationId);
    }

    private void insertAppWidget(int appWidgetId, int type, int locationId) {
        // INSERT OR REPLACE replaces a row that conflicts on a unique key instead of failing. type
        // is the APPWIDGET_TYPE constant chosen by the three public wrappers.
        update(String.format(Locale.US, "INSERT OR REPLACE INTO %s (%s, %s, %s) VALUES (%d, %d, %d);", DbHelper.TABLE_APPWIDGET,
                DbHelper.C_APPWIDGET_WIDGETID, DbHelper.C_APPWIDGET_TYPE, DbHelper.C_APPWIDGET_LOCATIONID, appWidgetId, type, locationId));
    }

    public void deleteAppWidget(int appWidgetId) {
        update(String.format(Locale.US, "DELETE FROM %s WHERE %s = %d;", DbHelper.TABLE_APPWIDGET, DbHelper.C_APPWIDGET_WIDGETID, appWidgetId));
    }

    /**
     * -1 when the widget is not recorded.
     */
    public int getLocationIdForAppWidgetId(int appWidgetId) {
        return queryInt(String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;", DbHelper.C_APPWIDGET_LOCATIONID, DbHelper.TABLE_APPWIDGET,
                DbHelper.C_APPWIDGET_WIDGETID, appWidgetId), -1);
    }

    public boolean isAppWidgetsInUse() {
        // True as soon as one widget row exists.
        return queryInt(String.format(Locale.US, "SELECT COUNT(*) FROM %s;", DbHelper.TABLE_APPWIDGET), 0) > 0;
    }

    // ----------------------------------------------------------------------------------------
    // History

    /**
     * Runs all statements in one transaction (deletes, drops and creates as well).
     */
    public void insertHistoryPolle(ArrayList<String> statements) {
        executeSqlStatements(statements);
    }

    public ArrayList<String> getDeleteStatementHistoryForTimestamp(long timestamp) {
        ArrayList<String> statements = new ArrayList<>();
        for (String table : HISTORY_TABLES) {
            // One delete per history table for the same midnight, so a day can be cleared from all
            // eight tables before new rows for it are inserted.
            statements.add(String.format(Locale.US, "DELETE FROM %s WHERE %s = %d;", table, DbHelper.C_HISTORY_TIMESTAMP, timestamp));
        }
        return statements;
    }

    public ArrayList<String> getDropCreateStatementsTableHistoryPolle() {
        ArrayList<String> statements = new ArrayList<>();
        for (String table : HISTORY_TABLES) {
            // IF EXISTS lets the drop run when the table is absent. Each drop is followed directly
            // by its create, so the batch leaves all eight tables present and empty.
            statements.add(String.format("DROP TABLE IF EXISTS %s;", table));
            statements.add(DbHelper.getCreateStatementTableHistoryPolle(table));
        }
        return statements;
    }

    /**
     * One insert per entry; a pollen list missing from the JSON is skipped.
     */
    public ArrayList<String> getInsertStatementsHistoryPolle(JHistory jHistory) {
        List<ArrayList<JHistoryPolle>> lists = getHistoryLists(jHistory);
        // The column list is the timestamp column followed by p plus each region id, as in p11,
        // p12, p20, in REGION_IDS order.
        StringBuilder columns = new StringBuilder(DbHelper.C_HISTORY_TIMESTAMP);
        for (int regionId : REGION_IDS) {
            columns.append(", p").append(regionId);
        }
        ArrayList<String> statements = new ArrayList<>();
        for (int i = 0; i < HISTORY_TABLES.length; i++) {
            // Index i pairs HISTORY_TABLES[i] with the i-th list from getHistoryLists, so both
            // must keep the same pollen order.
            if (lists.get(i) == null) {
                continue;
            }
            for (JHistoryPolle e : lists.get(i)) {
                StringBuilder values = new StringBuilder(Long.toString(e.getTimestamp()));
                // Values follow getHistoryValues in REGION_IDS order, so column p11 gets getP11().
                // With 27 regions, each statement carries 28 values.
                for (int value : getHistoryValues(e)) {
                    values.append(", ").append(value);
                }
                // The values are plain numbers from Long.toString and int appends, so the
                // locale-free String.format leaves them as they are.
                statements.add(String.format("INSERT INTO %s (%s) VALUES (%s);", HISTORY_TABLES[i], columns, values));
            }
        }
        return statements;
    }

    private List<ArrayList<JHistoryPolle>> getHistoryLists(JHistory jHistory) {
        List<ArrayList<JHistoryPolle>> lists = new ArrayList<>();
        // The order must match HISTORY_TABLES, because callers index this list by position.
        lists.add(jHistory.getHasel());
        lists.add(jHistory.getErle());
        lists.add(jHistory.getBirke());
        lists.add(jHistory.getGraeser());
        lists.add(jHistory.getRoggen());
        lists.add(jHistory.getBeifuss());
        lists.add(jHistory.getAmbrosia());
        lists.add(jHistory.getEsche());
        return lists;
    }

    // Values in the order of REGION_IDS
    private int[] getHistoryValues(JHistoryPolle e) {
        return new int[]{e.getP11(), e.getP12(), e.getP20(), e.getP31(), e.getP32(), e.getP41(), e.getP42(), e.getP43(), e.getP50(), e.getP61(),
                e.getP62(), e.getP71(), e.getP72(), e.getP81(), e.getP82(), e.getP91(), e.getP92(), e.getP101(), e.getP102(), e.getP103(), e.getP111(),
                e.getP112(), e.getP113(), e.getP121(), e.getP122(), e.getP123(), e.getP124()};
    }

    public JHistory getJHistoryForJPolleninfo(JPolleninfo jPolleninfo) {
        // Day 0 selects each pollen's today value; the timestamp comes from the forecast itself.
        return getJHistoryForDay(jPolleninfo, 0, jPolleninfo.getTimestampToday());
    }

    public JHistory getJHistoryTomorrowForJPolleninfo(JPolleninfo jPolleninfo) {
        return getJHistoryForDay(jPolleninfo, 1, jPolleninfo.getTimestampTomorrow());
    }

    public JHistory getJHistoryDayafterToForJPolleninfo(JPolleninfo jPolleninfo) {
        return getJHistoryForDay(jPolleninfo, 2, jPolleninfo.getTimestampDayafterTo());
    }

    /**
     * One history entry per pollen with the forecast level of the given day (0 today, 1 tomorrow,
     * 2 the day after) for every region; a region missing from the forecast gives 0.
     */
    private JHistory getJHistoryForDay(JPolleninfo jPolleninfo, int day, long timestamp) {
        List<ArrayList<JHistoryPolle>> lists = new ArrayList<>();
        // The outer loop follows HISTORY_TABLES order, and getPolle maps the same index to a
        // region's pollen.
        for (int polle = 0; polle < HISTORY_TABLES.length; polle++) {
            // A new array starts at 0, which stays as the level for any region or pollen absent
            // from the forecast.
            int[] p = new int[REGION_IDS.length];
            for (int i = 0; i < REGION_IDS.length; i++) {
                JPartregion region = jPolleninfo.getRegionForRegionID(REGION_IDS[i]);
                JPolle jPolle = region == null ? null : getPolle(region, polle);
                if (jPolle != null) {
                    // Any day other than 0 or 1 reads the day-after value, so a day of 5 acts like
                    // 2.
                    p[i] = day == 0 ? jPolle.getToday() : day == 1 ? jPolle.getTomorrow() : jPolle.getDayafter_to();
                }
            }
            ArrayList<JHistoryPolle> list = new ArrayList<>();
            // p[0] to p[26] follow REGION_IDS, and that order must match this constructor's region
            // order; each pollen list holds exactly one entry.
            list.add(new JHistoryPolle(timestamp, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12], p[13], p[14],
                    p[15], p[16], p[17], p[18], p[19], p[20], p[21], p[22], p[23], p[24], p[25], p[26]));
            lists.add(list);
        }
        // esche is the last argument here (third in JPartregion)
        return new JHistory(lists.get(0), lists.get(1), lists.get(2), lists.get(3), lists.get(4), lists.get(5), lists.get(6), lists.get(7));
    }

    // Pollen in the order of HISTORY_TABLES
    private JPolle getPolle(JPartregion region, int polle) {
        // Index 7 and every value above it fall to the default and give esche.
        switch (polle) {
            case 0:
                return region.getHasel();
            case 1:
                return region.getErle();
            case 2:
                return region.getBirke();
            case 3:
                return region.getGraeser();
            case 4:
                return region.getRoggen();
            case 5:
                return region.getBeifuss();
            case 6:
                return region.getAmbrosia();
            default:
                return region.getEsche();
        }
    }

    public Cursor getCursorHistoryForPolleForTimestamp(String table, long timestamp) {
        // All region columns of one pollen table for one day; the caller closes the cursor.
        return query(String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d;", table, DbHelper.C_HISTORY_TIMESTAMP, timestamp));
    }

    public Cursor getCursorHistoryForPolleRegionSinceTimestamp(String table, String columnRegion, long timestamp) {
        // columnRegion is inserted as a column name such as p11. Rows come oldest first, which
        // becomes the left-to-right order of the history chart.
        return query(String.format(Locale.US, "SELECT %s, %s FROM %s WHERE %s >= %d ORDER BY %s ASC;", DbHelper.C_HISTORY_TIMESTAMP, columnRegion, table,
                DbHelper.C_HISTORY_TIMESTAMP, timestamp, DbHelper.C_HISTORY_TIMESTAMP));
    }

    public Cursor getCursorHistoryForPolleRegion(String table, String columnRegion) {
        // Same as the variant above, but over the whole table.
        return query(String.format(Locale.US, "SELECT %s, %s FROM %s ORDER BY %s ASC;", DbHelper.C_HISTORY_TIMESTAMP, columnRegion, table,
                DbHelper.C_HISTORY_TIMESTAMP));
    }

    /**
     * Midnights (Europe/Berlin, in seconds) of today and the 14 days before it that have no history
     * row. All history tables are written together, so the hasel table stands for all.
     */
    public ArrayList<Long> getMissingHistoryTimestamps() {
        // Set to today's midnight in Berlin, then step back HISTORY_DAYS days to the first day
        // checked.
        Calendar calendar = Calendar.getInstance(TIMEZONE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.add moves by calendar days, so across a DST switch two midnights are 23 or 25
        // hours apart rather than a fixed 86400 seconds. They still match the stored midnights
        // exactly.
        calendar.add(Calendar.DATE, -HISTORY_DAYS);

        HashSet<Long> stored = new HashSet<>();
        // Timestamps are compared exactly in seconds, so stored rows must hold exact midnights; a
        // row at any other hour never matches.
        Cursor cursor = query(String.format(Locale.US, "SELECT %s FROM %s WHERE %s >= %d;", DbHelper.C_HISTORY_TIMESTAMP, DbHelper.TABLE_HISTORY_HASEL,
                DbHelper.C_HISTORY_TIMESTAMP, calendar.getTimeInMillis() / 1000));
        // Rewinds before the loop so the first row is read whatever position the cursor starts at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            stored.add(cursor.getLong(0));
        }
        cursor.close();

        ArrayList<Long> missing = new ArrayList<>();
        // The loop runs HISTORY_DAYS + 1 times (i from 0 to 14), so with nothing stored the result
        // holds 15 timestamps, oldest first.
        for (int i = 0; i <= HISTORY_DAYS; i++) {
            long timestamp = calendar.getTimeInMillis() / 1000;
            if (!stored.contains(timestamp)) {
                missing.add(timestamp);
            }
            calendar.add(Calendar.DATE, 1);
        }
        return missing;
    }

    public int getMissingHistoryCount() {
        return getMissingHistoryTimestamps().size();
    }

    public boolean isHistoryMissing() {
        return getMissingHistoryCount() > 0;
    }

    // ----------------------------------------------------------------------------------------
    // Charts

    /**
     * One bar per history row: the level of the region column, coloured like the level icons,
     * labelled with the date. The cursor is closed.
     */
    public BarData getBarDataForPollenHistoryCursor(Cursor cursor, String columnRegion, String labelFormat, float barSpacePercent) {
        // Labels use the Berlin zone, matching the stored midnights.
        SimpleDateFormat format = getDateFormat(labelFormat);
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the cursor must contain columnRegion and the
            // timestamp column, as the two history region cursors do.
            int level = cursor.getInt(cursor.getColumnIndex(columnRegion));
            // The x index is taken before the label is added, so bar n and label n share index n,
            // counting from 0.
            yVals.add(new BarEntry(level, xVals.size()));
            // Stored seconds are turned into milliseconds for Date.
            xVals.add(format.format(new Date(cursor.getLong(cursor.getColumnIndex(DbHelper.C_HISTORY_TIMESTAMP)) * 1000L)));
            // A level of 8 or -1 gets the level-0 colour, while its bar height stays the raw
            // value.
            colors.add(getColor(level >= 0 && level < LEVEL_COLORS.length ? LEVEL_COLORS[level] : LEVEL_COLORS[0]));
        }
        cursor.close();

        return getBarData(xVals, yVals, colors, barSpacePercent);
    }

    public BarData getHaselBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(HASEL, labelFormat, barSpacePercent);
    }

    public BarData getErleBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(ERLE, labelFormat, barSpacePercent);
    }

    public BarData getBirkeBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(BIRKE, labelFormat, barSpacePercent);
    }

    public BarData getGraeserBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(GRAESER, labelFormat, barSpacePercent);
    }

    public BarData getRoggenBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(ROGGEN, labelFormat, barSpacePercent);
    }

    public BarData getBeifussBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(BEIFUSS, labelFormat, barSpacePercent);
    }

    public BarData getAmbrosiaBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(AMBROSIA, labelFormat, barSpacePercent);
    }

    public BarData getEscheBarData(String labelFormat, float barSpacePercent) {
        return getPollenCalendarBarData(ESCHE, labelFormat, barSpacePercent);
    }

    /**
     * One bar per day of the current year, its height and colour given by the flowering phase;
     * today is a full bar in the today colour.
     */
    private BarData getPollenCalendarBarData(int[][] phases, String labelFormat, float barSpacePercent) {
        SimpleDateFormat format = getDateFormat(labelFormat);
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // today fixes the year and the highlighted day, while calendar walks from January 1 of
        // that year.
        Calendar today = Calendar.getInstance(TIMEZONE);
        Calendar calendar = Calendar.getInstance(TIMEZONE);
        // clear() zeroes the time fields, so every step lands on midnight after set() picks
        // January 1.
        calendar.clear();
        calendar.set(today.get(Calendar.YEAR), Calendar.JANUARY, 1);

        // Stops once adding a day enters the next year, which gives 365 or 366 bars.
        while (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            // Starting from the last phase covers the days before the first start, which carry
            // over from the previous year. Example for HASEL: January 10 matches no start and
            // stays MOEGLICH; February 20 matches {1,6} and then {1,17}, so it ends at HAUPT.
            int phase = phases[phases.length - 1][2];
            for (int[] start : phases) {
                // A start counts when its month is earlier, or when the month is the same and its
                // day is on or before the current day; months are 0-based like Calendar.MONTH.
                if (start[0] < calendar.get(Calendar.MONTH) || (start[0] == calendar.get(Calendar.MONTH) && start[1] <= calendar.get(Calendar.DAY_OF_MONTH))) {
                    phase = start[2];
                }
            }
            // Comparing day of year is enough because both calendars are in the same year.
            if (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                phase = TODAY;
            }
            // The phase number is both the bar height (1 to 5) and the index into PHASE_COLORS.
            yVals.add(new BarEntry(phase, xVals.size()));
            xVals.add(format.format(calendar.getTime()));
            colors.add(getColor(PHASE_COLORS[phase]));
            calendar.add(Calendar.DATE, 1);
        }

        return getBarData(xVals, yVals, colors, barSpacePercent);
    }

    private BarData getBarData(ArrayList<String> xVals, ArrayList<BarEntry> yVals, ArrayList<Integer> colors, float barSpacePercent) {
        // The data set label is empty, and setupBarChart turns the legend off.
        BarDataSet dataSet = new BarDataSet(yVals, "");
        // colors needs one entry per bar, in the same order as yVals, which both builders provide.
        dataSet.setColors(colors);
        dataSet.setBarSpacePercent(barSpacePercent);
        dataSet.setDrawValues(false);
        return new BarData(xVals, dataSet);
    }

    private SimpleDateFormat getDateFormat(String labelFormat) {
        // The German locale gives German month and day names in the label pattern. The Berlin zone
        // keeps a stored midnight on its own date, because 00:00 in Berlin is still the previous
        // day in UTC.
        SimpleDateFormat format = new SimpleDateFormat(labelFormat, Locale.GERMANY);
        format.setTimeZone(TIMEZONE);
        return format;
    }

    private int getColor(int colorId) {
        // Resolves a colour resource id to the packed ARGB value the chart expects.
        return mContext.getResources().getColor(colorId);
    }

    /**
     * Pollen calendar chart (axis 0 to 5), zoomable along x only where it takes touch.
     */
    public BarChart setupBarChartPollenCalendar(BarChart chart) {
        // The axis top is TODAY, the tallest calendar bar, so the today bar reaches the top of the
        // chart.
        return setupBarChart(chart, TODAY);
    }

    /**
     * History chart (axis 0 to 8), zoomable along x only where it takes touch.
     */
    public BarChart setupBarChartPollenHistory(BarChart chart) {
        // 8 is one above 7, the highest level with its own colour.
        return setupBarChart(chart, 8);
    }

    private BarChart setupBarChart(BarChart chart, int axisMaxValue) {
        chart.setDrawValueAboveBar(false);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        // With Y scaling off, zoom gestures change only the x scale.
        chart.setScaleYEnabled(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Fixed bounds keep bar heights comparable between charts instead of scaling to each data
        // set.
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisLeft().setAxisMaxValue(axisMaxValue);
        return chart;
    }

    // ----------------------------------------------------------------------------------------
    // Misc

    /**
     * Midnight (Europe/Berlin, in seconds) of the given day in the current year: the pollen calendar
     * repeats every year, so the year of the fixed dates is not used.
     */
    public long getTimestampForDate(int year, int month, int day) {
        // The instance only supplies the current Berlin year, and clear() then zeroes the time so
        // the result is midnight. Example: month 2 and day 18 give midnight of March 18 of this
        // year.
        Calendar calendar = Calendar.getInstance(TIMEZONE);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(currentYear, month, day);
        return calendar.getTimeInMillis() / 1000;
    }

    public String getIntensityString(int level) {
        // Delegates to JPolle's level text, using a new JPolle just for this call.
        return new JPolle().getIntensityString(level);
    }

    /**
     * The regions with their part regions; regions without part regions keep their own column.
     */
    public ArrayList<DWDRegion> getRegionInformations() {
        ArrayList<DWDRegion> regions = new ArrayList<>();
        // Parent ids are multiples of 10, and their part regions add 1 to 4. Regions 20 and 50
        // have no part regions, matching their own entries in REGION_IDS.
        DWDRegion region = new DWDRegion(10, PollenApi.R10);
        region.setPartRegion(11, PollenApi.PR11);
        region.setPartRegion(12, PollenApi.PR12);
        regions.add(region);
        regions.add(new DWDRegion(20, PollenApi.R20));
        region = new DWDRegion(30, PollenApi.R30);
        region.setPartRegion(31, PollenApi.PR31);
        region.setPartRegion(32, PollenApi.PR32);
        regions.add(region);
        region = new DWDRegion(40, PollenApi.R40);
        region.setPartRegion(41, PollenApi.PR41);
        region.setPartRegion(42, PollenApi.PR42);
        region.setPartRegion(43, PollenApi.PR43);
        regions.add(region);
        regions.add(new DWDRegion(50, PollenApi.R50));
        region = new DWDRegion(60, PollenApi.R60);
        region.setPartRegion(61, PollenApi.PR61);
        region.setPartRegion(62, PollenApi.PR62);
        regions.add(region);
        region = new DWDRegion(70, PollenApi.R70);
        region.setPartRegion(71, PollenApi.PR71);
        region.setPartRegion(72, PollenApi.PR72);
        regions.add(region);
        region = new DWDRegion(80, PollenApi.R80);
        region.setPartRegion(81, PollenApi.PR81);
        region.setPartRegion(82, PollenApi.PR82);
        regions.add(region);
        region = new DWDRegion(90, PollenApi.R90);
        region.setPartRegion(91, PollenApi.PR91);
        region.setPartRegion(92, PollenApi.PR92);
        regions.add(region);
        region = new DWDRegion(100, PollenApi.R100);
        region.setPartRegion(101, PollenApi.PR101);
        region.setPartRegion(102, PollenApi.PR102);
        region.setPartRegion(103, PollenApi.PR103);
        regions.add(region);
        region = new DWDRegion(110, PollenApi.R110);
        region.setPartRegion(111, PollenApi.PR111);
        region.setPartRegion(112, PollenApi.PR112);
        region.setPartRegion(113, PollenApi.PR113);
        regions.add(region);
        region = new DWDRegion(120, PollenApi.R120);
        region.setPartRegion(121, PollenApi.PR121);
        region.setPartRegion(122, PollenApi.PR122);
        region.setPartRegion(123, PollenApi.PR123);
        region.setPartRegion(124, PollenApi.PR124);
        regions.add(region);
        return regions;
    }

    public static Intent getUrlIntent(String url) {
        // Lets whichever app handles ACTION_VIEW for this URI open it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent getEmailContactIntent() {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail addresses; no subject
        // or body is set.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CONTACT_EMAIL));
    }
}
