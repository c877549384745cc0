/*
 * Robolectric tests with native graphics that check the bar data, and for one chart the drawn
 * pixels, of the history charts and the pollen calendar. start() stores a favourite in region 92,
 * inserts the history, loads history and forecast and idles the main looper after each load.
 * list() switches the drawer page and returns its rv1 list, and chartAt() scrolls so that a row is
 * bound before its BarChart is read. The default time zone is set to Berlin before each test and
 * restored after it, so the app and the expected dates agree on which day is today.
 */
package eu.jalberio.pollenvorhersage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import eu.jalberio.pollenvorhersage.activities.PollenGraphActivity;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionInlineViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarGraphViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHistoryViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history charts and the pollen calendar draw bars from the database and the calendar data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartJobsTest {

    /**
     * Used both as the device zone and by day(), so the expected labels are computed for the same
     * calendar day that the app uses.
     */
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    private final TimeZone deviceZone = TimeZone.getDefault();

    /**
     * As a class rule, the server from StartupTest.localServer() is set up once before the first
     * test and torn down after the last.
     */
    @ClassRule
    public static final ExternalResource SERVER = StartupTest.localServer();

    /** A device in Germany: the forecast's day, read in the device's zone, starts at Berlin midnight. */
    @Before
    public void germanDevice() {
        TimeZone.setDefault(TimeZone.getTimeZone(BERLIN));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** The app with a favourite (region 92), the whole history archive (as after a long pause) and a fresh forecast. */
    private static MainActivity start() {
        PollenManager pm = new PollenManager(RuntimeEnvironment.getApplication());
        // Inserted before launch so the app starts with this favourite; region 92 is the region
        // the later assertions read through getRegionForRegionID(92).
        pm.insertLocation(pm.getNewLocationID(), "Frankfurt am Main", 92, 50.11, 8.68, true);
        MainActivity activity = StartupTest.launch();
        // The statement is built from the launched activity's forecast timestamp for today, so
        // this step can only run after launch.
        pm.insertHistoryPolle(pm.getDeleteStatementHistoryForTimestamp(activity.getJPolleninfo().getTimestampToday()));
        // Each load is followed by idling the main looper, so its posted results are applied
        // before the next step reads them.
        activity.loadJHistory(false);
        shadowOf(getMainLooper()).idle();
        activity.loadJPolleninfo();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity, int navId) {
        // Passing true fires the drawer's click handling, as a tap would, which swaps the page
        // shown in main_contentFrame.
        activity.getDrawer().setSelection(navId, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));     // the history page builds after 500 ms
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame).getView().findViewById(R.id.rv1);
    }

    private static BarChart chartAt(RecyclerView list, int position) {
        // Scrolling first makes the list bind a holder at that position; for an unbound row,
        // findViewHolderForAdapterPosition returns null and the lookup below throws.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bc1);
    }

    private static String day(int daysAgo, String pattern) {
        // "d" prints the day without a leading zero and "MM" the month with two digits, so for
        // example the ninth of a month is shown as 9 followed by the month.
        return LocalDate.now(BERLIN).minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void ortePageHistoryChartsShowStoredDays() {
        MainActivity activity = start();
        RecyclerView list = list(activity, MainActivity.NAV_LOCATIONSNEW);
        PollenAdapter adapter = (PollenAdapter) list.getAdapter();
        for (ViewItem item : adapter.getItems()) {
            // The charts enter the item list only after the action whose title is the history
            // string is clicked, so the index below is taken after the loop.
            if (item instanceof ActionInlineViewItem && ((ActionInlineViewItem) item).getTitle().equals(activity.getString(R.string.history))) {
                ((ActionInlineViewItem) item).getOnClickListener().onClick(null);      // unfold the history
                break;
            }
        }
        int first = firstOf(adapter.getItems(), PolleHistoryViewItem.class);
        BarData hasel = chartAt(list, first).getData();

        // With 15 bars, index 0 is 14 days back and index 14 is today, so the last bar must carry
        // exactly today's hasel value from the forecast.
        assertEquals(15, hasel.getYValCount());         // today and the 14 days before
        assertEquals(day(14, "d.MM"), hasel.getXVals().get(0));
        assertEquals(day(0, "d.MM"), hasel.getXVals().get(14));
        int today = activity.getJPolleninfo().getRegionForRegionID(92).getHasel().getToday();
        assertEquals(today, hasel.getDataSet().getYVals().get(14).getVal(), 0f);
    }

    @Test
    public void historyPageChartsShowStoredDaysOfEveryRegion() {
        MainActivity activity = start();
        RecyclerView list = list(activity, MainActivity.NAV_HISTORICALDATANEW);
        List<ViewItem> items = ((PollenAdapter) list.getAdapter()).getItems();
        int charts = 0;
        for (ViewItem item : items) {
            if (item instanceof PolleHistoryViewItem) {
                charts++;
                // Read from the item and not from a bound chart, so rows that are off screen are
                // counted as well.
                assertEquals(15, ((PolleHistoryViewItem) item).getBarData().getYValCount());
            }
        }
        assertEquals(27 * 8, charts);                   // 8 pollen in each of the 27 regions
    }

    @Test
    public void graphActivityDrawsHistoryForEachPeriod() {
        MainActivity activity = start();
        RecyclerView list = list(activity, MainActivity.NAV_HISTORICALDATANEW);
        List<ViewItem> items = ((PollenAdapter) list.getAdapter()).getItems();
        ((PolleHistoryViewItem) items.get(firstOf(items, PolleHistoryViewItem.class))).getOnClickListener().onClick(null);
        // The click only records the start request, so the intent is taken here and the graph
        // activity is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();

        PollenGraphActivity graph = Robolectric.buildActivity(PollenGraphActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        BarChart chart = graph.findViewById(R.id.bc1);
        assertEquals(366, chart.getData().getYValCount());       // opens with the last twelve months
        // Index 365 is the last of 366 bars, so the newest bar must be labelled with today in
        // d.MM.yy.
        assertEquals(day(0, "d.MM.yy"), chart.getData().getXVals().get(365));
        // Besides the data, checks that pixels in the first bar colour were actually drawn.
        assertTrue(barPixels(chart) > 0);

        int[] periods = {R.id.action_submenuperiodeOfTimeLastWeek, R.id.action_submenuperiodeOfTimeLastThirtyDays,
                R.id.action_submenuPeriodeOfTimeLastThreeMonths, R.id.action_submenuPeriodeOfTimeLastSixMonths};
        // A period of n days shows n + 1 bars, today included; for example, the last week gives 8.
        int[] days = {7, 30, 90, 180};
        for (int i = 0; i < periods.length; i++) {
            shadowOf(graph).clickMenuItem(periods[i]);
            assertEquals(days[i] + 1, chart.getData().getYValCount());
        }
        shadowOf(graph).clickMenuItem(R.id.action_submenuPeriodeOfTimeUnlimited);
        // Unlimited shows one bar per stored row for this pollen table and region column, so the
        // bar count is compared with the row count of the cursor built from the intent's extras.
        String table = intent.getStringExtra(PollenGraphActivity.INTENT_EXTRA_TABLEPOLLE);
        String column = intent.getStringExtra(PollenGraphActivity.INTENT_EXTRA_COLUMNREGION);
        assertEquals(new PollenManager(graph).getCursorHistoryForPolleRegion(table, column).getCount(), chart.getData().getYValCount());
    }

    @Test
    public void calendarPageShowsFloweringPhasesOfTheYear() {
        // Only a plain launch: this test inserts no favourite and no history.
        MainActivity activity = StartupTest.launch();
        RecyclerView list = list(activity, MainActivity.NAV_CALENDARNEW);
        BarData hasel = chartAt(list, firstOf(((PollenAdapter) list.getAdapter()).getItems(), CalendarGraphViewItem.class)).getData();

        LocalDate today = LocalDate.now(BERLIN);
        // One bar per day of the current year, so 366 in a leap year; the index dayOfYear - 1 maps
        // a date to its bar, e.g. the first of March in a leap year is index 60.
        assertEquals(today.lengthOfYear(), hasel.getYValCount());
        assertEquals(4f, hasel.getDataSet().getYVals().get(LocalDate.of(today.getYear(), 3, 1).getDayOfYear() - 1).getVal(), 0f);  // main bloom
        assertEquals(1f, hasel.getDataSet().getYVals().get(LocalDate.of(today.getYear(), 7, 1).getDayOfYear() - 1).getVal(), 0f);  // none
        assertEquals(5f, hasel.getDataSet().getYVals().get(today.getDayOfYear() - 1).getVal(), 0f);                                // today
    }

    /**
     * Returns the index of the first item of the given type, and fails the test with the type's
     * simple name when there is none.
     */
    private static int firstOf(List<ViewItem> items, Class<?> type) {
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.get(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Draws the chart and counts the pixels in the colour of its first bar. */
    private static int barPixels(BarChart chart) {
        // The chart is not attached to a window, so it is laid out at 600 by 300 to give draw a
        // real area.
        chart.layout(0, 0, 600, 300);
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int[] pixels = new int[600 * 300];
        bitmap.getPixels(pixels, 0, 600, 0, 0, 600, 300);
        int count = 0;
        for (int pixel : pixels) {
            // Only exact ARGB matches count, so blended edge pixels are left out; any positive
            // count shows that bars were drawn.
            count += pixel == chart.getData().getDataSet().getColor(0) ? 1 : 0;
        }
        return count;
    }
}
