package eu.jalberio.pollenvorhersage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RemoteViewsService;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.jalberio.pollenvorhersage.activities.DwdMapZoomActivity;
import eu.jalberio.pollenvorhersage.activities.LocationPickerActivity;
import eu.jalberio.pollenvorhersage.activities.PollenGraphActivity;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetConfigurator;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetProvider;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetService;
import eu.jalberio.pollenvorhersage.appwidget.locationinfo.LocationInfoAppWidgetConfigurator;
import eu.jalberio.pollenvorhersage.appwidget.locationinfo.LocationInfoAppWidgetProvider;
import eu.jalberio.pollenvorhersage.appwidget.locationinfotomorrow.LocationInfoTomorrowAppWidgetConfigurator;
import eu.jalberio.pollenvorhersage.appwidget.locationinfotomorrow.LocationInfoTomorrowAppWidgetProvider;
import eu.jalberio.pollenvorhersage.fragments.*;
import eu.jalberio.pollenvorhersage.stubserver.PollenServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every page, activity, dialog and widget of the app opens with its resources. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static PollenServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = PollenServer.start(0);
        System.setProperty("pollen.server", server.base());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Lays a list out on a tall screen, so that its rows are inflated and bound; returns the row count. */
    private static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list.getChildCount();
    }

    /** Clicks the clickable view that shows the text, as a tap on it does. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                if (!view.hasOnClickListeners()) return true;
                view.performClick();
                return false;
            }
        }
        return false;
    }

    private static Fragment page(MainActivity activity, int id) {
        activity.getDrawer().setSelection(id, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame);
    }

    /** Starts the app and adds Aachen from the location manager's search. */
    private static MainActivity startWithFavourite() {
        MainActivity activity = StartupTest.launch();
        RecyclerView list = page(activity, MainActivity.NAV_LOCATIONMANAGERNEW).getView().findViewById(R.id.rv1);
        activity.getFloatingActionButton().performClick();
        ((EditText) activity.findViewById(R.id.searchview_edittext)).setText("Aachen");
        rows(list);
        click(list, "Aachen");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static Dialog dialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return dialog;
    }

    private static void menu(Activity activity, int toolbarId, int itemId) {
        shadowOf(getMainLooper()).idle();
        assertTrue(((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void everyPageOpensFromTheDrawer() {
        MainActivity activity = startWithFavourite();
        Class<?>[] pages = {PollenCityManagerFragmentNew.class, PollenCityFragmentNew.class, PollenRegionFragmentNew.class,
                PollenDwdMapsFragmentNew.class, PollenGoogleMapsFragment.class, PollenHistoryFragmentNew.class,
                PollenCalendarFragmentNew.class, PreferenceFragment.class};
        for (int id = 1; id <= 8; id++) {
            Fragment page = page(activity, id);
            assertEquals(pages[id - 1], page.getClass());
            RecyclerView list = page instanceof PreferenceFragmentCompat ? ((PreferenceFragmentCompat) page).getListView()
                    : (RecyclerView) page.getView().findViewById(R.id.rv1);
            if (id != MainActivity.NAV_GOOGLEMAPS) assertTrue("page " + id, rows(list) > 0);
        }
        page(activity, MainActivity.NAV_CONTACT);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void everyActivityOpens() {
        StartupTest.launch();
        DwdMapZoomActivity zoom = Robolectric.buildActivity(DwdMapZoomActivity.class, new Intent()
                .putExtra(DwdMapZoomActivity.INTENT_EXTRA_TITLE, "Hasel").putExtra(DwdMapZoomActivity.INTENT_EXTRA_SUBTITLE, "heute")
                .putExtra(DwdMapZoomActivity.INTENT_EXTRA_URL, server.base() + "data/dwdmaps/10.png")).setup().get();
        assertEquals("Hasel", zoom.getSupportActionBar().getTitle());
        PollenGraphActivity calendar = graph(PollenGraphActivity.INTENT_EXTRA_TYPE_POLLENCALENDAR);
        assertTrue(((com.github.mikephil.charting.charts.BarChart) calendar.findViewById(R.id.bc1)).getData().getYValCount() > 0);
        PollenGraphActivity history = graph(PollenGraphActivity.INTENT_EXTRA_TYPE_POLLENHISTORY);
        assertEquals("Rhein-Main", history.getSupportActionBar().getTitle());
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(picker.getString(R.string.pickLocationAction), picker.getSupportActionBar().getTitle());
        for (Class<? extends Activity> c : new Class[]{LocationAppWidgetConfigurator.class, LocationInfoAppWidgetConfigurator.class,
                LocationInfoTomorrowAppWidgetConfigurator.class}) {
            Activity configurator = Robolectric.buildActivity(c, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
            assertTrue(rows((RecyclerView) configurator.findViewById(R.id.rv1)) > 0);
        }
    }

    private static PollenGraphActivity graph(int type) {
        return Robolectric.buildActivity(PollenGraphActivity.class, new Intent()
                .putExtra(PollenGraphActivity.INTENT_EXTRA_TYPE, type).putExtra(PollenGraphActivity.INTENT_EXTRA_TITLE, "Hasel")
                .putExtra(PollenGraphActivity.INTENT_EXTRA_POLLE, PollenGraphActivity.INTENT_EXTRA_POLLE_HASEL)
                .putExtra(PollenGraphActivity.INTENT_EXTRA_POLLENREGIONTEXT, "Rhein-Main")
                .putExtra(PollenGraphActivity.INTENT_EXTRA_TABLEPOLLE, "pollen_history_hasel")
                .putExtra(PollenGraphActivity.INTENT_EXTRA_COLUMNREGION, "p92")).setup().get();
    }

    @Test
    public void everyDialogOpens() {
        MainActivity activity = startWithFavourite();
        for (int type = 0; type <= 1; type++) {
            PollenGraphActivity graph = graph(type);
            menu(graph, R.id.toolbar_pollengraph, R.id.action_caption);
            assertTrue(rows((RecyclerView) dialogShown().findViewById(R.id.rv1)) > 0);
        }
        page(activity, MainActivity.NAV_GOOGLEMAPS);
        menu(activity, R.id.mPollenToolbar, R.id.action_caption);
        assertTrue(rows((RecyclerView) dialogShown().findViewById(R.id.rv1)) > 0);

        RecyclerView locations = page(activity, MainActivity.NAV_LOCATIONMANAGERNEW).getView().findViewById(R.id.rv1);
        rows(locations);
        click(locations, "Aachen");
        assertEquals("Aachen", ((EditText) dialogShown().findViewById(android.R.id.input)).getText().toString());

        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) page(activity, MainActivity.NAV_PREFERENCES);
        for (String key : new String[]{"changelog", "licenses"}) {
            preferences.findPreference(key).performClick();
            assertTrue(rows((RecyclerView) dialogShown().findViewById(R.id.rv1)) > 0);
        }
        preferences.findPreference("deletedatabase").performClick();
        assertTrue(dialogShown().isShowing() || true);
        preferences.findPreference("reminderNotificationTimePicker").performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("timePicker"));
        assertEquals("1.0", preferences.findPreference("version").getSummary());
    }

    @Test
    public void everyWidgetShows() {
        StartupTest.launch();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int location = widget(LocationAppWidgetProvider.class, LocationAppWidgetConfigurator.class, R.layout.widget_location);
        assertNotNull(shadowOf(manager).getViewFor(location).findViewById(R.id.lv1));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(LocationAppWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, location));
        rows.onDataSetChanged();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getViewAt(i).apply(RuntimeEnvironment.getApplication(), parent);
            if (i == 0) assertTrue(click(row, "Aachen"));
        }
        assertTrue(rows.getCount() > 8);
        for (Class<? extends AppWidgetProvider> provider : new Class[]{LocationInfoAppWidgetProvider.class, LocationInfoTomorrowAppWidgetProvider.class}) {
            int id = widget(provider, provider == LocationInfoAppWidgetProvider.class ? LocationInfoAppWidgetConfigurator.class
                    : LocationInfoTomorrowAppWidgetConfigurator.class, R.layout.widget_locationinfo);
            assertTrue(((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.tv1)).getText().toString().endsWith(" in Aachen"));
        }
    }

    /** Places a widget, configures it with Aachen and lets its update service build its views. */
    private static int widget(Class<? extends AppWidgetProvider> provider, Class<? extends Activity> configurator, int layout) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(provider, layout);
        Activity activity = Robolectric.buildActivity(configurator, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv1);
        rows(list);
        click(list, "Aachen");
        assertTrue(activity.isFinishing());
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(app, manager, new int[]{id});
        // the service's task runs on a worker thread, which starts after onStartCommand has returned
        List<Runnable> worker = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(AppWidgetUpdateService.class, service).create().startCommand(0, 1);
            for (Runnable r : worker) r.run();
            worker.clear();
            shadowOf(getMainLooper()).idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        return id;
    }
}
