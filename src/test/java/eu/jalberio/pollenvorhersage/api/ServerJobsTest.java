/*
 * Robolectric tests that run the app's server jobs against a local PollenServer: location search,
 * history download, push subscriptions for locations and the calendar, token refresh, map images,
 * and failing replies. One server is started for the whole class. Its port is kept so that
 * whileServerDown and the error-reply test can free that port and then start a server again at the
 * same address. AsyncTasks run inline before each test, and results posted to the main looper are
 * drained with idle(), so each assertion sees the finished job. Some tests go through pages opened
 * from the drawer; others call IOManager or GCMManager directly.
 */
package eu.jalberio.pollenvorhersage.api;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;

import javax.imageio.ImageIO;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.adapter.SwipeablePollenCtiyManagerAdapterNew;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.gcm.GCMManager;
import eu.jalberio.pollenvorhersage.stubserver.PollenServer;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.DwdMapViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationSuggestionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's server jobs against the local server (stubs/server), through the app's own pages and IOManager. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * History day timestamps are built as midnight in this zone.
     */
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    private static PollenServer server;
    /**
     * Held so that a server can be restarted at the address the app has already read.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws IOException {
        server = PollenServer.startForApp();     // sets pollen.server before app classes read PollenApi.URL_BASE
        // The port is parsed from the server's base URL.
        port = URI.create(server.base()).getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runAsyncTasksInline() {
        // Each AsyncTask runs on the calling thread as soon as it is submitted, so only its
        // results posted to the main looper still need an idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Runs the step with the server down, then starts it again at its port. */
    private static void whileServerDown(Runnable step) throws IOException {
        server.stop();
        try {
            step.run();
        } finally {
            // The restart sits in finally, so a step that throws still leaves a server for later
            // tests; the field then refers to the new instance, and isRegistered queries that
            // instance.
            server = PollenServer.start(port);
        }
    }

    /**
     * No executor is set here, because runAsyncTasksInline has already set it before each test.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * The drawer switch is queued, so the looper is idled before the content frame's fragment is
     * read.
     */
    private static Fragment page(MainActivity activity, int navId) {
        activity.getDrawer().setSelection(navId, true);
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame);
    }

    @Test
    public void locationIsFoundThroughGeocoderAndAdded() {
        MainActivity activity = start();
        RecyclerView list = page(activity, MainActivity.NAV_LOCATIONMANAGERNEW).getView().findViewById(R.id.rv1);
        activity.getFloatingActionButton().performClick();
        ((EditText) activity.findViewById(R.id.searchview_edittext)).setText("Frankfurt am Main");
        // The list's adapter is wrapped by the recycler-view library; findWrappedAdapter reaches
        // the app's own adapter so that its first item can be clicked.
        SwipeablePollenCtiyManagerAdapterNew adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), SwipeablePollenCtiyManagerAdapterNew.class);
        ((LocationSuggestionViewItem) adapter.getItem(0)).getOnClickListener().onClick(null);   // "... online suchen"
        shadowOf(getMainLooper()).idle();

        Cursor c = new PollenManager(activity).getCursorLocationsFavorite();
        boolean added = false;
        // Resets the cursor to before the first row, so the loop visits every row whatever
        // position the cursor was handed at.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            // OR-ing means a matching row anywhere counts; region id 92 is the region that
            // StartupTest reads as Rhein-Main.
            added |= c.getString(c.getColumnIndex("name")).equals("Frankfurt am Main, Deutschland") && c.getInt(c.getColumnIndex("regionid")) == 92;
        }
        c.close();
        assertTrue(added);
    }

    @Test
    public void missingHistoryLoads() {
        MainActivity activity = start();
        PollenManager pm = new PollenManager(activity);
        // Many days must be missing, so that the first load takes the whole-archive request noted
        // beside it.
        assertTrue(pm.getMissingHistoryCount() > 14);
        activity.loadJHistory(false);                   // whole archive: history/
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pm.getMissingHistoryCount());

        // Midnight in Berlin three days back, in epoch seconds, is the key for one history day.
        long day = LocalDate.now(BERLIN).minusDays(3).atStartOfDay(BERLIN).toEpochSecond();
        // The delete statement for that day removes it again, so the next load has to fetch just
        // that single day.
        pm.insertHistoryPolle(pm.getDeleteStatementHistoryForTimestamp(day));
        assertTrue(pm.getMissingHistoryTimestamps().contains(day));
        activity.loadJHistory(false);                   // single days: history/<timestamp>
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pm.getMissingHistoryCount());
    }

    @Test
    public void locationPushSubscribesAndUnsubscribes() {
        MainActivity activity = start();
        // The token is read first because the server's registrations are checked by this value.
        String token = GCMManager.getGcmToken(activity);
        activity.updatePushServiceSubscription(PollenApi.URL_PUSH_SUBSCRIBE_LOCATIONS);
        shadowOf(getMainLooper()).idle();
        assertTrue(server.isRegistered("locations", token));
        activity.updatePushServiceSubscription(PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS);
        shadowOf(getMainLooper()).idle();
        assertFalse(server.isRegistered("locations", token));
        // A successful unsubscribe leaves no pending flag for the next start to retry.
        assertFalse(PreferenceConnector.getPushPendingUnsubscription(activity));
    }

    @Test
    public void calendarPageSubscribesAndUnsubscribesPush() {
        MainActivity activity = start();
        RecyclerView list = page(activity, MainActivity.NAV_CALENDARNEW).getView().findViewById(R.id.rv1);
        CalendarHeaderViewItem header = null;
        // Only the first calendar header is kept; its listener toggles the bell on and then off.
        for (ViewItem item : ((PollenAdapter) list.getAdapter()).getItems()) {
            if (header == null && item instanceof CalendarHeaderViewItem) header = (CalendarHeaderViewItem) item;
        }
        String token = GCMManager.getGcmToken(activity);
        header.getOnClickListener().onClick(null);      // bell on
        shadowOf(getMainLooper()).idle();
        assertTrue(server.isRegistered("calendar", token));
        header.getOnClickListener().onClick(null);      // bell off
        shadowOf(getMainLooper()).idle();
        assertFalse(server.isRegistered("calendar", token));
    }

    @Test
    public void tokenRefreshMovesTheRegistration() throws IOException {
        // The application context is used and no activity is built, so only the calls below talk
        // to the server.
        Context activity = RuntimeEnvironment.getApplication();
        // Seeds an old stored token, so the next getGcmToken call has a registration to move.
        PreferenceConnector.setPreferenceStringValue(activity, "pushRegistrationID", "old-token");
        whileServerDown(() -> GCMManager.getGcmToken(activity));       // the update can't reach the server
        assertEquals("old-token", PreferenceConnector.getPushRegistrationID(activity));     // kept for the next try
        // Registers the old token directly, so the server holds a registration for the update to
        // move.
        IOManager.updatePushServiceSubscription(activity, PollenApi.URL_PUSH_SUBSCRIBE_CALENDAR, "old-token");
        String token = GCMManager.getGcmToken(activity);      // posts push/update/
        assertTrue(server.isRegistered("calendar", token));
        assertFalse(server.isRegistered("calendar", "old-token"));
    }

    @Test
    public void dwdMapsPageShowsServerMaps() throws IOException {
        MainActivity activity = start();
        RecyclerView list = page(activity, MainActivity.NAV_DWDMAPS).getView().findViewById(R.id.rv1);
        int maps = 0;
        for (ViewItem item : ((PollenAdapter) list.getAdapter()).getItems()) {
            if (item instanceof DwdMapViewItem) {
                maps++;
                assertNotNull(ImageIO.read(new URL(((DwdMapViewItem) item).getUrl())));   // a PNG from the server
            }
        }
        // The count ties the test to the map list the stub server serves.
        assertEquals(8 * 3, maps);
    }

    @Test
    public void forecastErrorReplyKeepsStoredForecast() throws IOException {
        MainActivity activity = start();
        // The normal server is stopped to free its port for a server that answers every path with
        // 503 and a JSON error body.
        server.stop();
        // Bound to loopback at the same port, so the app's stored address reaches it.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", ex -> {
            byte[] body = "{\"error\":\"unavailable\"}".getBytes();
            // The declared length is the body's byte count, so the client receives a complete
            // error reply.
            ex.sendResponseHeaders(503, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            // A 503 reply must make getJPolleninfo return null rather than a parsed forecast.
            assertNull(IOManager.getJPolleninfo(activity));
        } finally {
            failing.stop(0);
            // Restored in finally, so later tests get the normal server again.
            server = PollenServer.start(port);
        }
        assertNotNull(new PollenManager(activity).getJPollenInfo().getRegion());      // still the forecast
    }

    @Test
    public void serverErrorStatusIsAFailedSubscription() {
        // With the server up and a null token, the server's error status must come back as false.
        assertFalse(IOManager.updatePushServiceSubscription(RuntimeEnvironment.getApplication(), PollenApi.URL_PUSH_SUBSCRIBE_CALENDAR, null));
    }

    @Test
    public void failedSubscribeResetsPushSettings() throws IOException {
        MainActivity activity = start();
        PollenManager pm = new PollenManager(activity);
        // Switches on the birke calendar push, so there is a setting for the failed subscribe to
        // reset.
        pm.updatePushPollencalendarForPolle("birke", 1);
        whileServerDown(() -> {
            activity.updatePushServiceSubscription(PollenApi.URL_PUSH_SUBSCRIBE_CALENDAR);
            shadowOf(getMainLooper()).idle();
        });
        // After the failed subscribe, no calendar push may remain marked active.
        assertFalse(pm.isPushPollencalendarActive());
    }

    @Test
    public void failedUnsubscribeIsRetriedAtNextStart() throws IOException {
        MainActivity activity = start();
        String token = GCMManager.getGcmToken(activity);
        whileServerDown(() -> {
            activity.updatePushServiceSubscription(PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS);
            shadowOf(getMainLooper()).idle();
        });
        // The failed unsubscribe must be remembered as pending.
        assertTrue(PreferenceConnector.getPushPendingUnsubscription(activity));
        IOManager.updatePushServiceSubscription(activity, PollenApi.URL_PUSH_SUBSCRIBE_LOCATIONS, token);   // still held by the server

        // A fresh start must run the pending unsubscription; the result is checked both in the
        // stored flag and at the server.
        start();
        assertFalse(PreferenceConnector.getPushPendingUnsubscription(activity));
        assertFalse(server.isRegistered("locations", token));
    }
}
