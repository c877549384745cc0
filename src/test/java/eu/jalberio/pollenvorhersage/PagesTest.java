/*
 * Robolectric tests that open every page, activity, dialog and widget through the app's own
 * entries. A stub PollenServer runs once for the class. Before each test, AsyncTasks run inline,
 * Dexter is reset, and the coarse-location rationale is set to show. The static helpers do most of
 * the work: rows() lays a list out on a huge screen so that all rows bind, shows() and click()
 * walk view trees by text, page() and shown() switch the drawer page and idle, and
 * startWithFavourite() adds Aachen. widget() places and configures a home-screen widget, with
 * runUpdateService() draining the service starts that this queues.
 */
package eu.jalberio.pollenvorhersage;

import android.app.*;
import android.appwidget.*;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.*;
import com.karumi.dexter.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import eu.jalberio.pollenvorhersage.activities.*;
import eu.jalberio.pollenvorhersage.adapter.SwipeablePollenCtiyManagerAdapterNew;
import eu.jalberio.pollenvorhersage.appwidget.*;
import eu.jalberio.pollenvorhersage.appwidget.location.*;
import eu.jalberio.pollenvorhersage.appwidget.locationinfo.*;
import eu.jalberio.pollenvorhersage.appwidget.locationinfotomorrow.*;
import eu.jalberio.pollenvorhersage.fragments.*;
import eu.jalberio.pollenvorhersage.stubserver.PollenServer;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationViewItem;

import static android.os.Looper.getMainLooper;
import static eu.jalberio.pollenvorhersage.MainActivity.*;
import static eu.jalberio.pollenvorhersage.activities.PollenGraphActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Every page, activity, dialog and widget opens through the app's own entries, with its resources. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Static, so one server serves every test here; it is started before the first test and
     * stopped after the last.
     */
    private static PollenServer server;
    private final List<Runnable> worker = new ArrayList<>();    // runs a service's task later

    @BeforeClass
    public static void startServer() throws Exception {
        server = PollenServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshApp() throws Exception {
        // Runnable::run executes AsyncTasks on the calling thread so that they finish inside the
        // call that started them; widgetUpdateReleasesItsWakeLock replaces this with the worker
        // list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MapJobsTest.dexterInstance().set(null, null);    // would outlive a test's app
        Dexter.initialize(getApplication());
        // The app is told to show its rationale for coarse location, so Dexter's screen brings up
        // the rationale dialog that rationale() declines.
        shadowOf(getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION", true);
    }

    /** Lays the list out on a tall screen: all rows get bound. */
    static int rows(RecyclerView list) {
        // 40000 px in both directions with EXACTLY, so the list has that size whatever its
        // content, e.g. a hundred rows of 300 px still fit; the child count is then the number of
        // bound rows.
        int size = View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 40000, 40000);
        return list.getChildCount();
    }

    /**
     * An exact text match on a TextView, otherwise a depth-first search of a ViewGroup's children;
     * any other view gives false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static boolean click(View view, String text) {
        // Matches by prefix, unlike shows(), so a longer text that starts with the wanted text is
        // also found; the TextView itself is not clicked.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // On the way back up, each ancestor with listeners performs a click; a handled click
            // returns false, so the ancestors above it don't click again and keep searching their
            // other children.
            if (click(((ViewGroup) view).getChildAt(i), text)) return !view.hasOnClickListeners() || !view.performClick();
        }
        return false;
    }

    /**
     * Laid out first, so the wanted row is a child that can be found; then a 1 s idle lets the
     * posted work of the click run.
     */
    static void tap(RecyclerView list, String text) {
        rows(list);
        click(list, text);
        idle(1000);
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Passing true fires the drawer's click handling; shown() then idles 1 s and returns the
     * fragment now in the content frame.
     */
    static Fragment page(MainActivity activity, int id) {
        activity.getDrawer().setSelection(id, true);
        return shown(activity);
    }

    static Fragment shown(MainActivity activity) {
        idle(1000);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame);
    }

    /**
     * Adds Aachen through the manager's search: typing fills the suggestions and tapping the row
     * adds the place, which later checks find by name in lists, dialogs and widgets.
     */
    static MainActivity startWithFavourite() {
        MainActivity activity = StartupTest.launch();
        RecyclerView list = page(activity, NAV_LOCATIONMANAGERNEW).getView().findViewById(R.id.rv1);
        activity.getFloatingActionButton().performClick();
        ((EditText) activity.findViewById(R.id.searchview_edittext)).setText("Aachen");
        tap(list, "Aachen");
        return activity;
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup drives the activity through create, start and resume; idle(0) then runs only the
        // messages that are already due, without moving the clock.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle(0);
        return started;
    }

    static void menu(Activity activity, int toolbar, int item) {
        // performIdentifierAction returns false when no item with that id handles it, so a missing
        // toolbar entry fails here.
        assertTrue(((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0));
        idle(0);
    }

    static MaterialDialog dialog() {
        // Takes the newest dialog, checks that it is showing, and dismisses it so that it does not
        // cover later steps; callers still read its views afterwards.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return dialog;
    }

    static int legendRows() {
        // Counts the bound rows of the dialog's custom list, using the tall layout from rows().
        return rows((RecyclerView) dialog().getCustomView().findViewById(R.id.rv1));
    }

    /** Dexter's screen comes up: the rationale dialog shows and is declined. */
    static String rationale() {
        Robolectric.buildActivity(DexterActivity.class).create();
        MaterialDialog dialog = dialog();
        // Declines the rationale; idle(0) lets the decline be handled before the title is read.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle(0);
        return dialog.getTitleView().getText().toString();
    }

    /**
     * Opens the graph for hasel in Rhein-Main with the given type, reading table
     * pollen_history_hasel and column p92.
     */
    static PollenGraphActivity graph(int type) {
        return start(PollenGraphActivity.class, new Intent().putExtra(INTENT_EXTRA_TYPE, type).putExtra(INTENT_EXTRA_TITLE, "Hasel")
                .putExtra(INTENT_EXTRA_POLLE, INTENT_EXTRA_POLLE_HASEL).putExtra(INTENT_EXTRA_POLLENREGIONTEXT, "Rhein-Main")
                .putExtra(INTENT_EXTRA_TABLEPOLLE, "pollen_history_hasel").putExtra(INTENT_EXTRA_COLUMNREGION, "p92"));
    }

    @Test
    public void everyPageOpensFromTheDrawer() {
        MainActivity activity = startWithFavourite();
        Class<?>[] pages = {PollenCityManagerFragmentNew.class, PollenCityFragmentNew.class, PollenRegionFragmentNew.class,
                PollenDwdMapsFragmentNew.class, PollenGoogleMapsFragment.class, PollenHistoryFragmentNew.class,
                PollenCalendarFragmentNew.class, PreferenceFragment.class};
        // Drawer ids 1 to 8 are taken to match the pages array in order, so pages[id - 1] is the
        // fragment expected for id.
        for (int id = 1; id <= 8; id++) {
            Fragment page = page(activity, id);
            assertEquals(pages[id - 1], page.getClass());
            // The maps page is checked through its right drawer, which must hold more than 8
            // entries, and the preferences through their list view instead of rv1.
            if (id == NAV_GOOGLEMAPS) assertTrue(activity.getRightDrawer().getDrawerItems().size() > 8);
            else assertTrue(rows(id == NAV_PREFERENCES ? ((PreferenceFragment) page).getListView()
                    : (RecyclerView) page.getView().findViewById(R.id.rv1)) > 0);
        }
        ((PreferenceFragment) page(activity, NAV_PREFERENCES)).findPreference("showPollenarten").performClick();
        // The pollen-type sub-page must list 8 rows.
        assertEquals(8, rows(((SubPreferenceFragment) shown(activity)).getListView()));
        page(activity, NAV_CONTACT);
        // The contact entry opens no page; it starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void everyActivityOpensWithItsDialogs() throws InterruptedException {
        StartupTest.launch();
        DwdMapZoomActivity zoom = start(DwdMapZoomActivity.class, new Intent().putExtra(DwdMapZoomActivity.INTENT_EXTRA_TITLE, "Hasel")
                .putExtra(DwdMapZoomActivity.INTENT_EXTRA_SUBTITLE, "heute")
                .putExtra(DwdMapZoomActivity.INTENT_EXTRA_URL, server.base() + "data/dwdmaps/10.png"));
        assertEquals("heute", zoom.getSupportActionBar().getSubtitle());
        ImageView map = zoom.findViewById(R.id.iv1);
        Drawable placeholder = map.getDrawable();
        for (int i = 0; i < 200 && map.getDrawable() == placeholder; i++) {    // Picasso loads the map on its threads
            Thread.sleep(50);
            idle(100);      // its batch waits on the clock
        }
        // The drawable's bounds are mapped through the image matrix; a larger-side ratio of 1
        // means the image fills one axis and fits within the other, e.g. a width ratio of 1 with a
        // height ratio of 0.8.
        RectF shown = new RectF(0, 0, map.getDrawable().getIntrinsicWidth(), map.getDrawable().getIntrinsicHeight());
        map.getImageMatrix().mapRect(shown);
        assertEquals(1, Math.max(shown.width() / map.getWidth(), shown.height() / map.getHeight()), 0.01);   // fitted in
        // Both graph types open their legend from the same toolbar entry.
        for (int type : new int[]{INTENT_EXTRA_TYPE_POLLENCALENDAR, INTENT_EXTRA_TYPE_POLLENHISTORY}) {
            menu(graph(type), R.id.toolbar_pollengraph, R.id.action_caption);      // the legend
            assertTrue(legendRows() > 5);
        }
        // Started with no intent; the rationale then shown must be the map's coarse-location one.
        LocationPickerActivity picker = start(LocationPickerActivity.class, null);
        assertEquals(picker.getString(R.string.pickLocationAction), picker.getSupportActionBar().getTitle());
        assertEquals(picker.getString(R.string.permission_coarselocation_title_map), rationale());
    }

    @Test
    public void everyDialogOfTheMainScreenOpens() {
        MainActivity activity = startWithFavourite();
        page(activity, NAV_GOOGLEMAPS);
        menu(activity, R.id.mPollenToolbar, R.id.action_caption);
        assertTrue(legendRows() > 8);
        // Tapping the favourite in the manager opens the rename dialog, prefilled with the place's
        // name.
        tap(page(activity, NAV_LOCATIONMANAGERNEW).getView().findViewById(R.id.rv1), "Aachen");
        assertEquals("Aachen", dialog().getInputEditText().getText().toString());      // rename
        // Turning on the current location for the locations page makes opening that page ask for
        // the location permission, which brings up the city rationale.
        PreferenceConnector.setPreferenceBooleanValue(activity, "currentLocationCityFragment", true);
        page(activity, NAV_LOCATIONSNEW);
        assertEquals(activity.getString(R.string.permission_coarselocation_title_city), rationale());

        PreferenceFragment preferences = (PreferenceFragment) page(activity, NAV_PREFERENCES);
        preferences.findPreference("changelog").performClick();
        assertTrue(legendRows() > 0);
        preferences.findPreference("licenses").performClick();
        assertTrue(legendRows() > 5);
        preferences.findPreference("deletedatabase").performClick();
        assertEquals(activity.getString(R.string.warningDeleteDatabase), dialog().getContentView().getText().toString());
        preferences.findPreference("reminderNotificationTimePicker").performClick();
        // The time picker is a framework DialogFragment, so it is looked up in getFragmentManager
        // and not in the support manager.
        idle(0);
        assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker")).getDialog().isShowing());
        assertEquals("1.0", preferences.findPreference("version").getSummary());
    }

    /** A swiped place leaves the manager list at once, and the snackbar's undo brings it back. */
    @Test
    public void swipedPlaceLeavesAndUndoBringsItBack() {
        MainActivity activity = startWithFavourite();
        RecyclerView list = page(activity, NAV_LOCATIONMANAGERNEW).getView().findViewById(R.id.rv1);
        SwipeablePollenCtiyManagerAdapterNew adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), SwipeablePollenCtiyManagerAdapterNew.class);
        // Skips the rows before the first place row, such as headers and suggestions.
        int position = 0;
        while (!(adapter.getItem(position) instanceof LocationViewItem)) position++;
        String title = ((LocationViewItem) adapter.getItem(position)).getTitle();
        // Delivers a left swipe result for that holder and runs its action, as the end of the
        // gesture would.
        adapter.onSwipeItem((AbstractDraggableSwipeableItemViewHolder) list.findViewHolderForAdapterPosition(position),
                position, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction();
        idle(1000);
        assertFalse(shows(list, title));
        for (int i = 0; i < 50 && !shows(activity.getWindow().getDecorView(), "entfernt: " + title); i++) idle(100);   // after earlier snackbars
        activity.findViewById(R.id.snackbar_action).performClick();
        idle(1000);
        assertTrue(shows(list, title));
    }

    /** Scrolling that stops with no row wholly on screen leaves the sectioned pages standing. */
    @Test
    public void scrollStopsWithNoWholeRowShown() {
        MainActivity activity = startWithFavourite();
        for (int id : new int[]{NAV_LOCATIONSNEW, NAV_REGIONSNEW, NAV_DWDMAPS, NAV_HISTORICALDATANEW, NAV_CALENDARNEW}) {
            RecyclerView list = page(activity, id).getView().findViewById(R.id.rv1);
            // In a list 1 px tall no row is wholly visible; a 1 px scroll that stops must leave
            // each sectioned page idle.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1);
            list.smoothScrollBy(0, 1);
            idle(1000);
            assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        }
    }

    /** A second start while the widgets update keeps one wake lock, which the service's end releases. */
    @Test
    public void widgetUpdateReleasesItsWakeLock() {
        StartupTest.launch();
        // From here on, AsyncTasks are only collected, so the second start arrives while the first
        // update is still pending; the tasks run later, one after another.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        ServiceController<AppWidgetUpdateService> service = Robolectric.buildService(AppWidgetUpdateService.class).create().startCommand(0, 1);
        // The lock taken by the first start; it must no longer be held once the service is
        // destroyed, even though a second start came in between.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);
        worker.forEach(Runnable::run);
        idle(0);
        service.destroy();
        assertFalse(first.isHeld());
    }

    @Test
    public void everyWidgetShows() {
        StartupTest.launch();
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplication());
        int location = widget(LocationAppWidgetProvider.class, LocationAppWidgetConfigurator.class);
        assertNotNull(shadowOf(manager).getViewFor(location).findViewById(R.id.lv1));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(LocationAppWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, location));
        // The list widget's rows come from its factory, and onDataSetChanged loads them before
        // they are counted.
        rows.onDataSetChanged();
        assertTrue(rows.getCount() > 8);
        // Every row is applied to real views, so a broken row layout fails here; only row 0 is
        // checked for the place name.
        for (int i = rows.getCount() - 1; i >= 0; i--) {
            View row = rows.getViewAt(i).apply(getApplication(), new FrameLayout(getApplication()));
            assertTrue(i > 0 || ((TextView) row.findViewById(R.id.tv1)).getText().equals("Aachen"));
        }
        for (int id : new int[]{widget(LocationInfoAppWidgetProvider.class, LocationInfoAppWidgetConfigurator.class),
                widget(LocationInfoTomorrowAppWidgetProvider.class, LocationInfoTomorrowAppWidgetConfigurator.class)}) {
            // Both info widgets must end their title with the configured place.
            assertTrue(((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.tv1)).getText().toString().endsWith(" in Aachen"));
        }
    }

    /**
     * Places a widget as the home screen does: its enable and update broadcasts start the update
     * service before the configurator has its place. Then configures it with Aachen.
     */
    int widget(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configurator) {
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplication());
        // Only the location widget uses the list layout; both info widgets use
        // widget_locationinfo.
        int id = shadowOf(manager).createWidget(provider, provider == LocationAppWidgetProvider.class
                ? R.layout.widget_location : R.layout.widget_locationinfo);
        // Runs the service starts that the placement's broadcasts have queued, before any place is
        // configured.
        runUpdateService();
        AdapterView<?> list = shadowOf(manager).getViewFor(id).findViewById(R.id.lv1);
        // Only when the views are built with a click listener on the list does the host bind the
        // rows, so the factory is created here as the host would create it.
        if (list != null && list.getOnItemClickListener() != null) {    // views built: the host binds their rows
            Robolectric.setupService(LocationAppWidgetService.class)
                    .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        }
        Activity activity = start(configurator, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        tap(activity.findViewById(R.id.rv1), "Aachen");
        // Runs the update again after configuring, so that the widget views show Aachen.
        runUpdateService();
        return id;
    }

    void runUpdateService() {
        // Drains every queued service start, each in a new service instance, idling after each one
        // so that a start queued by an earlier run is picked up too.
        for (Intent started; (started = shadowOf(getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(AppWidgetUpdateService.class, started).create().startCommand(0, 1);
            idle(0);
        }
    }
}
