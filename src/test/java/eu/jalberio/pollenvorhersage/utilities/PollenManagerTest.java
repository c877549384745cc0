/*
 * Exercises PollenManager against the app database under Robolectric in two groups. The jobs group
 * covers first start; adding, renaming, reordering, promoting and removing favourites; writing the
 * forecast into the history tables and charting it; filling gaps in the history; push settings;
 * and widgets. The rules group covers names with quotes and the pollen calendar. Each test gets a
 * new PollenManager, with the default zone forced to Europe/Berlin and restored afterwards, so
 * forecast dates and the Berlin history window fall on the same days. Helpers add locations as the
 * location manager does, read favourites in sort order, count and close cursors, and compute
 * Berlin midnights in Unix seconds with their "d.MM" chart labels.
 */
package eu.jalberio.pollenvorhersage.utilities;

import android.database.Cursor;

import com.github.mikephil.charting.data.BarData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistory;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistoryPolle;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PollenManagerTest {

    /**
     * Zone of the history window; the helpers below also use it for midnights and chart labels.
     */
    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    /**
     * Default zone as found before the test, put back in tearDown so later tests in the same JVM
     * see it unchanged.
     */
    private TimeZone defaultTimeZone;
    private PollenManager pm;

    @Before
    public void setUp() {
        // The forecast timestamps use the device zone, the history window uses Berlin.
        defaultTimeZone = TimeZone.getDefault();
        // Set before the manager is built, so every date the manager and the forecast JSON derive
        // from the default zone is a Berlin date.
        TimeZone.setDefault(BERLIN);
        pm = new PollenManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultTimeZone);
    }

    // ---- jobs

    @Test
    public void firstStartFillsTheDatabase() {
        assertTrue(pm.isFirstStart());
        // No forecast has been stored yet, so there is nothing to parse.
        assertNull(pm.getJPollenInfo());
        assertEquals(0, count(pm.getCursorLocationsFavorite()));
        // An unfiltered name search must already return rows, although this test inserted none.
        assertTrue(count(pm.getCursorLocationsForNameConstraint("")) > 0);

        // The flag is persisted; isFirstStart reads it back.
        pm.setFirstStart(false);
        assertFalse(pm.isFirstStart());
    }

    @Test
    public void locationIsAddedRenamedMovedAndRemoved() {
        // addLocation gives each new favourite the next sort order, so Köln is listed first.
        int koeln = addLocation("Köln", 41);
        int bonn = addLocation("Bonn", 41);
        assertEquals(Arrays.asList("Köln", "Bonn"), favoriteNames());
        // addLocation creates exactly one push row per location.
        assertEquals(1, count(pm.getCursorPushLocationsForLocationID(bonn)));

        pm.updateLocationName(bonn, "Bonn-Beuel");
        // drag Bonn to the top: the adapter rewrites all sort orders
        ArrayList<String> statements = new ArrayList<>();
        // Sort orders are built as SQL strings and run together; 0 for Bonn and 1 for Köln swap
        // the pair.
        statements.add(pm.getUpdateStatementLocationSortorder(bonn, 0));
        statements.add(pm.getUpdateStatementLocationSortorder(koeln, 1));
        pm.executeSqlStatements(statements);
        assertEquals(Arrays.asList("Bonn-Beuel", "Köln"), favoriteNames());

        // swipe away
        statements = new ArrayList<>();
        // Removing a favourite only clears its flag and deletes its push row. The location row
        // stays, so the name search below still finds it.
        statements.add(pm.getUpdateStatementLocationFavorite(bonn, false));
        statements.add(pm.getDeleteStatementPushLocationForLocationID(bonn));
        pm.executeSqlStatements(statements);
        assertEquals(Arrays.asList("Köln"), favoriteNames());
        assertEquals(0, count(pm.getCursorPushLocationsForLocationID(bonn)));
        // The search matches the new name by its prefix. It lists Bonn again now that it is no
        // longer a favourite; compare the promotion test, where a favourite drops out of the
        // search.
        assertEquals(1, count(pm.getCursorLocationsForNameConstraint("Bonn-B")));
    }

    @Test
    public void suggestedLocationIsMadeFavourite() {
        int id = pm.getNewLocationID();
        // The last argument false makes it a non-favourite, so it appears among the name
        // suggestions.
        pm.insertLocation(id, "Bad Tölz", 121, 47.76, 11.56, false);
        addLocation("Köln", 41);

        Cursor cursor = pm.getCursorLocationsForNameConstraint("Bad T");
        // The cursor is read without moveToFirst, so the name search must return it already on its
        // first row.
        assertEquals(id, cursor.getInt(cursor.getColumnIndex("_id")));
        cursor.close();
        // as a tap on the suggestion in the location manager
        ArrayList<String> statements = new ArrayList<>();
        statements.add(pm.getUpdateStatementLocationFavorite(id, true));
        statements.add(pm.getInsertStatementPushLocationsForLocationID(id));
        // getNewSortOrder is evaluated before the statements run, when only Köln is a favourite,
        // so Bad Tölz is placed after Köln.
        statements.add(pm.getUpdateStatementLocationSortorder(id, pm.getNewSortOrder()));
        pm.executeSqlStatements(statements);

        assertEquals(Arrays.asList("Köln", "Bad Tölz"), favoriteNames());
        // Once a favourite, the location no longer shows up as a suggestion.
        assertEquals(0, count(pm.getCursorLocationsForNameConstraint("Bad T")));
        assertEquals(1, count(pm.getCursorPushLocationsForLocationID(id)));
    }

    @Test
    public void todaysForecastIsWrittenIntoHistoryAndCharted() {
        pm.setPollenJson(forecastJson());
        // Parses the JSON just stored; before any setPollenJson this returns null, as the
        // first-start test shows.
        JPolleninfo info = pm.getJPollenInfo();
        info.setup(RuntimeEnvironment.getApplication());
        // as MainActivity.loadJPolleninfo
        pm.insertHistoryPolle(pm.getDeleteStatementHistoryForTimestamp(info.getTimestampToday()));
        pm.insertHistoryPolle(pm.getInsertStatementsHistoryPolle(pm.getJHistoryForJPolleninfo(info)));
        // a second refresh on the same day replaces the row
        pm.insertHistoryPolle(pm.getDeleteStatementHistoryForTimestamp(info.getTimestampToday()));
        pm.insertHistoryPolle(pm.getInsertStatementsHistoryPolle(pm.getJHistoryForJPolleninfo(info)));

        // each pollen lands in its own table (levels from forecastJson), as NotificationHelper reads it
        String[] tables = {"hasel", "erle", "esche", "birke", "graeser", "roggen", "beifuss", "ambrosia"};
        // Table index i holds level (i + 1) % 8: hasel 1, erle 2, esche 3, up to beifuss 7, and
        // ambrosia (7 + 1) % 8 = 0.
        for (int level = 0; level < tables.length; level++) {
            Cursor cursor = pm.getCursorHistoryForPolleForTimestamp("pollen_history_" + tables[level], info.getTimestampToday());
            assertEquals(tables[level], 1, cursor.getCount());
            // p92 comes from the part region and p20 from the region; both carry the same pollen
            // block.
            assertEquals(tables[level], (level + 1) % 8, cursor.getInt(cursor.getColumnIndex("p92")));
            assertEquals(tables[level], (level + 1) % 8, cursor.getInt(cursor.getColumnIndex("p20")));
            // Region 11 is not in the forecast, so its column stays 0.
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("p11")));
            cursor.close();
        }

        // Erle in part region 92 since 14 days ago. Only today's row exists, so there is one bar
        // with erle's level 2, labelled with today's Berlin date.
        BarData barData = pm.getBarDataForPollenHistoryCursor(
                pm.getCursorHistoryForPolleRegionSinceTimestamp("pollen_history_erle", "p92", berlinMidnight(-14)), "p92", "d.MM", 0f);
        assertEquals(1, barData.getYValCount());
        assertEquals(2f, barData.getDataSet().getYVals().get(0).getVal(), 0f);
        assertEquals(label(berlinMidnight(0)), barData.getXVals().get(0));
        // Today no longer counts as missing once its row is written.
        assertFalse(pm.getMissingHistoryTimestamps().contains(berlinMidnight(0)));
    }

    @Test
    public void missingHistoryDaysAreCountedAndLoaded() {
        // an old row outside the 15-day window does not count
        pm.insertHistoryPolle(pm.getInsertStatementsHistoryPolle(history(berlinMidnight(-20))));
        ArrayList<Long> missing = pm.getMissingHistoryTimestamps();
        assertEquals(15, missing.size());
        assertEquals(berlinMidnight(-14), (long) missing.get(0));
        assertEquals(berlinMidnight(0), (long) missing.get(14));

        // more than 14 missing: the whole history is replaced
        ArrayList<String> statements = new ArrayList<>(pm.getDropCreateStatementsTableHistoryPolle());
        for (Long timestamp : missing.subList(2, 15)) {
            statements.addAll(pm.getInsertStatementsHistoryPolle(history(timestamp)));
        }
        pm.insertHistoryPolle(statements);
        assertEquals(0, count(pm.getCursorHistoryForPolleForTimestamp("pollen_history_esche", berlinMidnight(-20))));
        assertEquals(missing.subList(0, 2), pm.getMissingHistoryTimestamps());
        // Two missing days are still enough for isHistoryMissing.
        assertTrue(pm.isHistoryMissing());

        // then single days
        statements = new ArrayList<>();
        // Filling the two remaining days empties the missing list.
        for (Long timestamp : pm.getMissingHistoryTimestamps()) {
            statements.addAll(pm.getInsertStatementsHistoryPolle(history(timestamp)));
        }
        pm.insertHistoryPolle(statements);
        assertEquals(0, pm.getMissingHistoryCount());
        assertFalse(pm.isHistoryMissing());
    }

    @Test
    public void pushSettingsAreStoredAndRead() {
        int koeln = addLocation("Köln", 41);
        int bonn = addLocation("Bonn", 41);
        // The push rows created by addLocation count as inactive.
        assertFalse(pm.isPushLocationsActive());

        // One level on one location turns the overall check on, for Bonn only.
        pm.updatePushLocationForLocationIDForPolle("birke", 4, bonn);
        assertTrue(pm.isPushLocationsActive());
        assertTrue(pm.isPushLocationsActiveForLocationID(bonn));
        assertFalse(pm.isPushLocationsActiveForLocationID(koeln));
        Cursor cursor = pm.getCursorPushLocationsForLocationID(bonn);
        assertEquals(4, cursor.getInt(cursor.getColumnIndex("birke")));
        cursor.close();
        // Resetting birke with no location id switches the only active setting off again.
        pm.updatePushLocationsForPolle("birke", 0);
        assertFalse(pm.isPushLocationsActive());

        assertFalse(pm.isPushPollencalendarActive());
        // Calendar pushes are kept per pollen, with no location.
        pm.updatePushPollencalendarForPolle("roggen", 1);
        assertTrue(pm.isPushPollencalendarActive());
        assertTrue(pm.isPushPollencalendarActiveForPolle("roggen"));
        assertFalse(pm.isPushPollencalendarActiveForPolle("hasel"));
        pm.updatePushPollencalendarForPolle("roggen", 0);
        assertFalse(pm.isPushPollencalendarActive());
    }

    @Test
    public void widgetsAreRecordedAndForgotten() {
        int koeln = addLocation("Köln", 41);
        int bonn = addLocation("Bonn", 41);
        assertFalse(pm.isAppWidgetsInUse());

        // Two widget kinds share the widget-to-location mapping: Köln on widget 7, and Bonn on
        // widget 8 through the tomorrow variant.
        pm.insertAppWidgetLocation(7, koeln);
        pm.insertAppWidgetLocationInfoTomorrow(8, bonn);
        assertTrue(pm.isAppWidgetsInUse());
        assertEquals(koeln, pm.getLocationIdForAppWidgetId(7));
        assertEquals(bonn, pm.getLocationIdForAppWidgetId(8));

        pm.deleteAppWidget(7);
        // An unknown widget id gives −1. Widgets stay in use until the last one is deleted.
        assertEquals(-1, pm.getLocationIdForAppWidgetId(7));
        assertTrue(pm.isAppWidgetsInUse());
        pm.deleteAppWidget(8);
        assertFalse(pm.isAppWidgetsInUse());
    }

    // ---- rules

    @Test
    public void namesWithQuotesAreStoredAndSearchedIntact() {
        // A name holding a single quote, double quotes and an umlaut.
        String name = "L'Isle \"Süd\"";
        int id = pm.getNewLocationID();
        pm.insertLocation(id, name, 20, 53.6, 11.4, false);
        // A search prefix that ends inside the quoted part must still match.
        Cursor cursor = pm.getCursorLocationsForNameConstraint("L'Is");
        assertEquals(1, cursor.getCount());
        assertEquals(name, cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        // The new name holds a quote, a parenthesis, a semicolon and a comment marker. The row
        // must come back with the name exactly as given, and the locations table must still be
        // readable.
        String rename = "O'Hara'); DROP TABLE locations; --";
        pm.updateLocationName(id, rename);
        cursor = pm.getCursorLocationsForLocationId(id);
        assertEquals(rename, cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
    }

    @Test
    public void pollenCalendarPhasesWrapOverNewYearAndMarkToday() {
        BarData barData = pm.getHaselBarData("d.MM", 0f);
        Calendar today = Calendar.getInstance(BERLIN);
        // One bar per day of the current Berlin year: 365 or 366.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_YEAR), barData.getYValCount());
        // Today's bar is marked with 5, whatever phase falls on it.
        assertEquals(5f, value(barData, label(berlinMidnight(0))), 0f);
        // Skipped on 1 January, when "1.01" is today and reads 5.
        if (today.get(Calendar.DAY_OF_YEAR) != 1) {
            // possible occurrence from 17 December on
            assertEquals(2f, value(barData, "1.01"), 0f);
        }
        // Likewise skipped when 20 February is today.
        if (!"20.02".equals(label(berlinMidnight(0)))) {
            assertEquals(4f, value(barData, "20.02"), 0f);
        }
    }

    // ---- helpers

    private int addLocation(String name, int regionId) {
        // as the location manager after an online search
        int id = pm.getNewLocationID();
        pm.insertLocation(id, name, regionId, 50.9, 6.9, true);
        pm.insertPushLocationsForLocationID(id);
        // Gives the favourite the value of getNewSortOrder, which puts it after the earlier ones
        // as the ordering tests show.
        pm.executeSqlStatement(pm.getUpdateStatementLocationSortorder(id, pm.getNewSortOrder()));
        return id;
    }

    private List<String> favoriteNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = pm.getCursorLocationsFavorite();
        // Rewinds first because cursors from the manager can come back already on their first row,
        // which moveToNext would otherwise skip.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    /**
     * Closes the cursor after counting, so callers can pass a query inline.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Berlin midnight shifted by whole days, in Unix seconds. add(DATE) after zeroing keeps the
     * wall time at 00:00 across clock changes; for example, −14 still gives a midnight where
     * subtracting 14 × 86400 s could land an hour off.
     */
    private static long berlinMidnight(int days) {
        Calendar calendar = Calendar.getInstance(BERLIN);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Same "d.MM" pattern as the chart calls use: day without a leading zero, month with one, e.g.
     * 1 January gives "1.01".
     */
    private static String label(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("d.MM", Locale.GERMANY);
        format.setTimeZone(BERLIN);
        return format.format(new Date(timestamp * 1000L));
    }

    private static float value(BarData barData, String label) {
        // A label not among the x values gives index −1, and get then throws.
        return barData.getDataSet().getYVals().get(barData.getXVals().indexOf(label)).getVal();
    }

    /**
     * One JHistoryPolle built from the timestamp alone for each of the eight pollen lists, each in
     * its own list.
     */
    private static JHistory history(long timestamp) {
        ArrayList<ArrayList<JHistoryPolle>> lists = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            lists.add(new ArrayList<>(Arrays.asList(new JHistoryPolle(timestamp))));
        }
        return new JHistory(lists.get(0), lists.get(1), lists.get(2), lists.get(3), lists.get(4), lists.get(5), lists.get(6), lists.get(7));
    }

    /**
     * Forecast issued today for region 20 and part region 92; today's level is 1 for hasel, 2 for
     * erle, 3 for esche, ... and 0 for ambrosia, in JSON key order h e s b g r f a.
     */
    private static String forecastJson() {
        // Formatted in the default zone, which setUp set to Berlin, so the forecast reads as
        // issued today.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        StringBuilder pollen = new StringBuilder();
        String[] keys = {"h", "e", "s", "b", "g", "r", "f", "a"};
        for (int level = 0; level < keys.length; level++) {
            // The pollen at index i has "t" set to (i + 1) % 8; for example key "s" at index 2
            // gets "t":3. "m" and "d" are fixed at 1 and 0.
            pollen.append(",\"").append(keys[level]).append("\":{\"t\":").append((level + 1) % 8).append(",\"m\":1,\"d\":0}");
        }
        // The same pollen block goes under region 20 and under part region 92 of region 90, which
        // is why the p20 and p92 columns match.
        return "{\"last_update\":\"" + day + " 11:00 Uhr\",\"next_update\":\"" + day + " 23:00 Uhr\",\"region\":["
                + "{\"i\":20,\"n\":\"Mecklenburg-Vorpommern\"" + pollen + "},"
                + "{\"i\":90,\"n\":\"Hessen\",\"partregion\":[{\"i\":92,\"n\":\"Rhein-Main\"" + pollen + "}]}]}";
    }
}
