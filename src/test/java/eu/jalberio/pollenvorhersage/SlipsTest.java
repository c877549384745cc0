/*
 * Robolectric tests that drive MainActivity against the local server, which the class rule shares
 * across all tests. Most tests open a page through the navigation drawer with the list helper,
 * read the items its PollenAdapter holds, and check a date or a count carried by those items. The
 * helper needs an activity whose start tasks have already settled, as launch provides. One test
 * instead parses a small JSON forecast with Gson and checks it without any activity.
 */
package eu.jalberio.pollenvorhersage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import eu.jalberio.pollenvorhersage.activities.PollenGraphActivity;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHistoryViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Slips in the forecast and history rules, each seen where it showed. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    /**
     * The class rule starts the server once before the first test and stops it after the last, so
     * every test here talks to the same server.
     */
    @ClassRule
    public static final ExternalResource SERVER = StartupTest.localServer();

    private static RecyclerView list(MainActivity activity, int navId) {
        // Selecting the entry queues the page change on the main looper, so the looper must be
        // advanced before the fragment is looked up.
        activity.getDrawer().setSelection(navId, true);
        // Idling for a second of looper time also runs messages posted with delays up to that
        // second, not only those already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the rv1 list of whatever fragment now fills main_contentFrame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame).getView().findViewById(R.id.rv1);
    }

    /** The last week starts with the row stored at midnight seven days ago (it was dropped in Berlin afternoons). */
    @Test
    public void graphLastWeekStartsAtMidnightSevenDaysAgo() {
        MainActivity activity = StartupTest.launch();
        // The history download finishes inline, and the idle delivers its posted result before the
        // history page is built from it.
        activity.loadJHistory(false);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = list(activity, MainActivity.NAV_HISTORICALDATANEW);
        // Only the first history row is clicked; its listener is expected to start the graph
        // activity, whose intent is then read back as the next started activity.
        for (ViewItem item : ((PollenAdapter) list.getAdapter()).getItems()) {
            if (item instanceof PolleHistoryViewItem) {
                ((PolleHistoryViewItem) item).getOnClickListener().onClick(null);
                break;
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PollenGraphActivity graph = Robolectric.buildActivity(PollenGraphActivity.class, intent).setup().get();
        // Switches the graph to the last-week period, which rebuilds the chart data checked below.
        shadowOf(graph).clickMenuItem(R.id.action_submenuperiodeOfTimeLastWeek);

        // Berlin's zone is used rather than the JVM default, so the expected day is right wherever
        // the test runs. In d.MM the day has no leading zero but the month has one, so the eighth
        // day of the sixth month reads 8.06.
        String weekAgo = LocalDate.now(ZoneId.of("Europe/Berlin")).minusDays(7).format(DateTimeFormatter.ofPattern("d.MM"));
        // Only the first x label is checked: the week must begin with the row for that day.
        assertEquals(weekAgo, ((BarChart) graph.findViewById(R.id.bc1)).getData().getXVals().get(0));
    }

    /** A first region with an empty partregion list is checked through its own values. */
    @Test
    public void emptyPartregionListReadsRegionsOwnDays() {
        // The first region has an empty partregion array and its own h object, so the check can
        // pass only if the region's own values are read.
        JPolleninfo info = new Gson().fromJson("{\"region\":[{\"i\":20,\"n\":\"Mecklenburg-Vorpommern\",\"partregion\":[],"
                + "\"h\":{\"t\":1,\"m\":2,\"d\":3}}]}", JPolleninfo.class);
        // The forecast counts as three-day only if the h object of that region was found.
        assertTrue(info.isThreeDayForecast());
    }

    /** A freshly downloaded forecast hands the regions page list headers with its dates. */
    @Test
    public void downloadedForecastGivesRegionHeadersDates() {
        MainActivity activity = StartupTest.launch();
        // The regions page is opened before the download, so the list already on screen must take
        // up the new forecast's dates.
        RecyclerView list = list(activity, MainActivity.NAV_REGIONSNEW);
        activity.loadJPolleninfo();
        shadowOf(getMainLooper()).idle();

        int headers = 0;
        for (ViewItem item : ((PollenAdapter) list.getAdapter()).getItems()) {
            if (item instanceof PolleHeaderViewItem) {
                headers++;
                // Every header must carry the same today and tomorrow dates as the forecast the
                // activity now holds.
                assertEquals(activity.getJPolleninfo().getDateToday(), ((PolleHeaderViewItem) item).getDateToday());
                assertEquals(activity.getJPolleninfo().getDateTomorrow(), ((PolleHeaderViewItem) item).getDateTomorrow());
            }
        }
        // The exact header count ties this test to the forecast the stub server serves.
        assertEquals(27, headers);
    }
}
