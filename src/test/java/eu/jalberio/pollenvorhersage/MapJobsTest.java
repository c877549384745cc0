/*
 * Tests of the forecast map, the location picker and the current-location block, driven through
 * the app's drawer, floating button and suggestion rows. Each test launches through StartupTest,
 * picks a drawer page with page(), finds a suggestion item in the manager's wrapped adapter with
 * suggestion() and calls its listener. map() obtains a GoogleMap through getMapAsync and a looper
 * idle. Before each test, Dexter's singleton is replaced through reflection and AsyncTasks are
 * made to run inline; after each test, the singleton is cleared.
 */
package eu.jalberio.pollenvorhersage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

import eu.jalberio.pollenvorhersage.activities.LocationPickerActivity;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.adapter.SwipeablePollenCtiyManagerAdapterNew;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygon;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.utilities.AssetProvider;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationSuggestionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forecast map page, the location picker and the current-location block, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private static final LatLng FRANKFURT = new LatLng(50.11, 8.68);   // region 92, Rhein-Main

    /**
     * As a class rule, the local server from StartupTest is set up once for all tests here and
     * torn down after the last one.
     */
    @ClassRule
    public static final ExternalResource SERVER = StartupTest.localServer();

    /** Dexter keeps one instance per JVM; each test gets a fresh one, as each app process would have. */
    @Before
    public void freshDexter() throws Exception {
        // The receiver is null because the field is static; clearing it lets initialize build a
        // new instance bound to this test's application.
        dexterInstance().set(null, null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
        // AsyncTasks then run at once on the calling thread, so their results exist as soon as the
        // call that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void dropDexter() throws Exception {
        // Cleared again so that a later test class does not find an instance bound to this test's
        // application.
        dexterInstance().set(null, null);
    }

    /**
     * Package-private so that PagesTest resets Dexter the same way; the field is found by its
     * name, so the lookup depends on the library's private field being called instance.
     */
    static Field dexterInstance() throws Exception {
        Field field = Dexter.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void forecastMapShowsRegionPolygonsColouredByLevel() {
        MainActivity activity = StartupTest.launch();
        Fragment page = page(activity, MainActivity.NAV_GOOGLEMAPS);
        GoogleMap map = map((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map));

        // the first pollen of the right drawer (hasel, today) is shown
        JPolleninfo info = activity.getJPolleninfo();
        // The loop pairs map polygon i with region i of this asset list, so the map must add its
        // polygons in the order of this list.
        List<JPollenPolygon> regions = AssetProvider.getInstance(activity.getAssets()).getSimplifiedJPollenPolygons().getJPollenPolygons();
        assertEquals(27, map.getPolygons().size());
        for (int i = 0; i < regions.size(); i++) {
            // getFillColorToday gives a colour resource id, which is resolved through the
            // resources before it is compared with the polygon's ARGB fill.
            int level = info.getRegionForRegionID(regions.get(i).getRegionId()).getHasel().getFillColorToday();
            assertEquals(activity.getResources().getColor(level), map.getPolygons().get(i).getFillColor());
        }
    }

    @Test
    public void locationPickerMapClickPicksPlace() {
        MainActivity activity = StartupTest.launch();
        Fragment manager = page(activity, MainActivity.NAV_LOCATIONMANAGERNEW);
        // The floating button is tapped first, as in the app; then the suggestion titled with the
        // pick-from-map string is found in the manager's adapter and its listener is called.
        activity.getFloatingActionButton().performClick();
        suggestion(manager, activity.getString(R.string.pickLocationFromMap)).getOnClickListener().onClick(null);
        // The picker's start is only recorded, so its intent is taken and built into an activity
        // here.
        Intent pick = shadowOf(activity).getNextStartedActivity();

        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, pick).setup().get();
        shadowOf(getMainLooper()).idle();
        GoogleMap map = map((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map));
        // Calls the map's click listener directly with Frankfurt's coordinates, as a tap at that
        // spot would.
        map.getOnMapClickListener().onMapClick(FRANKFURT);
        shadowOf(getMainLooper()).idle();
        picker.findViewById(R.id.snackbar_action).performClick();      // "save" on the place's snackbar

        // The picker must finish with RESULT_OK and must have saved a favourite in region 92 at
        // the tapped latitude; the 1e-9 delta allows only rounding error of a double.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Cursor c = new PollenManager(activity).getCursorLocationsFavorite();
        assertTrue(c.moveToFirst());
        assertEquals(92, c.getInt(c.getColumnIndex("regionid")));
        assertEquals(FRANKFURT.latitude, c.getDouble(c.getColumnIndex("lat")), 1e-9);
        c.close();
    }

    @Test
    public void currentLocationBlockFindsRegionOfDeviceLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(FRANKFURT.latitude);
        here.setLongitude(FRANKFURT.longitude);
        // Set before launch, so a last known network location is already there when the app asks
        // for one.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainActivity activity = StartupTest.launch();
        Fragment manager = page(activity, MainActivity.NAV_LOCATIONMANAGERNEW);
        activity.getFloatingActionButton().performClick();
        suggestion(manager, activity.getString(R.string.currentLocation)).getOnClickListener().onClick(null);
        answerPermissionRequest(true);                                 // the user allows the location

        // Opening the locations page goes through Dexter again; because the permission was granted
        // above, no dialog is expected this time.
        RecyclerView list = page(activity, MainActivity.NAV_LOCATIONSNEW).getView().findViewById(R.id.rv1);
        answerPermissionRequest(false);                                // already allowed: no dialog
        List<ViewItem> items = ((PollenAdapter) list.getAdapter()).getItems();
        // The current-location block leads the list: a header titled with the current-location
        // string, then a subheader with the region found for Frankfurt.
        assertEquals(activity.getString(R.string.currentLocation), ((HeaderViewItem) items.get(0)).getTitle());
        assertEquals("Rhein-Main", ((SubHeaderViewItem) items.get(1)).getTitle());
    }

    /** Dexter's transparent activity, started as the system would start it; the user answers its permission dialog. */
    private static void answerPermissionRequest(boolean dialogExpected) {
        Application app = RuntimeEnvironment.getApplication();
        // The application's next started activity must be Dexter's; it is not started
        // automatically here, so it is built by hand from the intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // A request exists only when a dialog would show; with the permission already granted
        // there is none.
        assertEquals(dialogExpected, asked != null);
        if (asked != null) {
            // The shadow grants the permission first, so later permission checks pass; then Dexter
            // receives a granted result for the same request code.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment page(MainActivity activity, int navId) {
        activity.getDrawer().setSelection(navId, true);
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contentFrame);
    }

    private static GoogleMap map(SupportMapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        // The callback is delivered on the main looper; without the idle below, the array would
        // still hold null.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    private static LocationSuggestionViewItem suggestion(Fragment manager, String title) {
        RecyclerView list = manager.getView().findViewById(R.id.rv1);
        // The list's adapter is a wrapper, and findWrappedAdapter unwraps it to the manager
        // adapter so that getItem can be read.
        SwipeablePollenCtiyManagerAdapterNew adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), SwipeablePollenCtiyManagerAdapterNew.class);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof LocationSuggestionViewItem && ((LocationSuggestionViewItem) adapter.getItem(i)).getTitle().equals(title)) {
                return (LocationSuggestionViewItem) adapter.getItem(i);
            }
        }
        // Fails with the missing title, so a changed string resource shows up by name.
        throw new AssertionError("no suggestion " + title);
    }
}
