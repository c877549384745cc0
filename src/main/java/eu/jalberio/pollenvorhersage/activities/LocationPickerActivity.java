/*
 * Lets the user pick a place on a map of Germany and save it as a new pollen location. Once the
 * map is ready it is centred and the region polygons load off the main thread; only after that are
 * map and marker clicks wired up, because each click looks up which polygon holds the point. A tap
 * drops or moves one marker, reverse geocodes it and offers a snackbar action that writes the
 * location through PollenManager and returns RESULT_OK. With coarse location granted, a Google API
 * client reads the last known position and places a second marker there, which is geocoded when
 * tapped.
 */
package eu.jalberio.pollenvorhersage.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder.JMapsGeocodeInfo;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygon;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygons;
import eu.jalberio.pollenvorhersage.utilities.AssetProvider;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;

import java.util.Locale;

public class LocationPickerActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    private static final String LOGTAG = LocationPickerActivity.class.getSimpleName();
    private Context context;
    private GoogleMap map;
    /**
     * Region shapes set by loadPolygons; the click handlers that read them are registered only
     * after they are set.
     */
    private JPollenPolygons jPollenPolygons;
    private SupportMapFragment mapFragment;
    /**
     * The single marker for a tapped point, created on the first map click and moved on later
     * ones.
     */
    private Marker currentMarker;
    /**
     * Marker at the device's last known position, created on the first onConnected that finds a
     * location.
     */
    private Marker currentLocationMarker;
    private Toolbar toolbar;
    private PollenManager pollenManager;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Stays null until location permission is granted, which is why onPause and onResume check it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Built once in onCreate so the pending-request call and the later permission check share one
     * listener.
     */
    private PermissionListener locationPermissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOGTAG, "test");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationpicker);
        this.context = getApplicationContext();
        this.pollenManager = new PollenManager(this.context);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl1);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.pickLocationAction);
        this.locationPermissionListener = getLocationPermissionListener();
        // Hands the listener to a permission request Dexter still has pending, so its answer
        // reaches this activity instance.
        Dexter.continuePendingRequestIfPossible(this.locationPermissionListener);
        this.mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        this.mapFragment.getMapAsync(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.googleApiClient != null)
            this.googleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects the client dropped in onPause again, so onConnected reads the location anew.
        if(this.googleApiClient != null)
            this.googleApiClient.connect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.homeAsUp:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onMapReady(GoogleMap googleMap){
        this.map = googleMap;
        // Centring comes first so the map opens on the area before polygons or the location
        // arrive.
        this.centerMap();
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The string argument is not read by the task; loading runs in the background and the
        // click listeners are registered when it finishes.
        loadPolygons().execute("");

        // Skips a new check while one is already running, such as one resumed in onCreate;
        // otherwise Dexter asks for coarse location and answers through the listener.
        if(!Dexter.isRequestOngoing())
            Dexter.checkPermission(this.locationPermissionListener, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private AsyncTask<String, String, Boolean> loadPolygons(){

        return new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Loading and setupPolygons both happen here off the main thread, before any click
                // can read the polygons' points.
                jPollenPolygons = AssetProvider.getInstance(getAssets()).getSimplifiedJPollenPolygons();
                jPollenPolygons.setupPolygons();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Registering the listeners only now means no click can start a lookup while
                // jPollenPolygons is still unset.
                map.setOnMapClickListener(LocationPickerActivity.this);
                map.setOnMarkerClickListener(LocationPickerActivity.this);
            }

        };
    }

    /**
     * Builds a task that finds the region holding the marker and, when geocode is true, names the
     * place; its result updates the marker and offers saving. The marker given here is what the
     * task uses, not the execute argument.
     */
    private AsyncTask<Marker, String, Boolean> getLocationInfoForMarker(Marker marker, boolean geocode) {

        return new AsyncTask<Marker, String, Boolean>() {

            LatLng latLng;
            int regionid;
            String locationName;

            {
                // The instance initializer runs when the task is built on the calling thread, so
                // the marker's position and title are read there rather than in doInBackground.
                this.latLng = marker.getPosition();
                // REGION_NOT_FOUND marks "no region found". onPostExecute tests for the same value.
                this.regionid = PollenApi.REGION_NOT_FOUND;
                this.locationName = marker.getTitle();
            }

            @Override
            protected Boolean doInBackground(Marker... markers) {

                // There is no break: when several polygons contain the point, the last one in the
                // list sets regionid; when none does, REGION_NOT_FOUND stays.
                for (JPollenPolygon jPollenPolygon : jPollenPolygons.getJPollenPolygons()) {
                    // The final true makes the test geodesic, following great-circle edges between
                    // the polygon's points.
                    if (PolyUtil.containsLocation(latLng, jPollenPolygon.getLatLngs(), true)) {
                        this.regionid = jPollenPolygon.getRegionId();
                    }
                }

                if (geocode) {

                    // The query is latitude and longitude joined by a space, so 50.1 and 8.7
                    // become "50.1 8.7".
                    JMapsGeocodeInfo result = IOManager.getLocationInfoFromGoogle(this.latLng.latitude + " " + this.latLng.longitude);
                    // OK takes the first result's formatted address and OVER_QUERY_LIMIT falls
                    // back to the platform Geocoder; any other status or a null result keeps the
                    // marker's current title as the name.
                    if (result != null && result.getStatus().equals("OK")) {
                        this.locationName = result.getResults().get(0).getFormatted_address();
                    } else if (result != null && result.getStatus().equals("OVER_QUERY_LIMIT")) {
                        // The platform Geocoder is asked in the German locale for one address, and
                        // that address's feature name becomes the title.
                        Geocoder geocoder = new Geocoder(context, Locale.GERMAN);
                        try {
                            Address address = geocoder.getFromLocation(this.latLng.latitude, this.latLng.longitude, 1).get(0);
                            this.locationName = address.getFeatureName();
                        } catch (Exception e) {
                            Log.d(LOGTAG, e.toString());
                            this.locationName = this.latLng.latitude + " " + this.latLng.longitude;
                        }
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread: the name found, or the unchanged title, shows in the
                // marker's info window and the camera moves to the marker.
                marker.setTitle(this.locationName);
                marker.showInfoWindow();
                map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                // A point outside every polygon can't be saved, so only a notice is shown.
                if(this.regionid == PollenApi.REGION_NOT_FOUND) {
                    Snackbar.make(coordinatorLayout, R.string.pickLocationInvalid, Snackbar.LENGTH_LONG).show();
                } else {
                    // The indefinite snackbar stays until replaced and offers to save the place
                    // under the marker's title.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, marker.getTitle(), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.pickLocationSnackbarAction, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Saving reads the marker again at click time, taking its position and
                            // title as they are then, with the regionid this task found.
                            LatLng latLng = marker.getPosition();
                            // The ID is taken first because the location insert, its push settings
                            // and the sort-order update all key on it.
                            int newLocationId = pollenManager.getNewLocationID();
                            pollenManager.insertLocation(newLocationId, marker.getTitle(), regionid, latLng.latitude, latLng.longitude, true);
                            pollenManager.insertPushLocationsForLocationID(newLocationId);
                            pollenManager.executeSqlStatement(pollenManager.getUpdateStatementLocationSortorder(newLocationId, pollenManager.getNewSortOrder()));
                            // RESULT_OK tells the caller a location was added; leaving through the
                            // back arrow or home finishes without setting it.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.accent));
                    snackbar.show();
                }
            }
        };
    }

    @Override
    public void onMapClick(LatLng latLng){
        // custom position marker
        if(this.currentMarker == null) {
            this.currentMarker = this.map.addMarker(new MarkerOptions()
                    .title(getString(R.string.determineLocationName)).position(latLng));
        } else {
            this.currentMarker.setTitle(getString(R.string.determineLocationName));
            this.currentMarker.setPosition(latLng);
        }

        // Tapped points are always geocoded.
        getLocationInfoForMarker(this.currentMarker, true).execute(this.currentMarker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only a marker still carrying the current-location title is geocoded; once geocoding
        // renames it, later taps on it, like taps on the tapped-point marker, only redo the region
        // lookup.
        if(marker.getTitle().equals(getString(R.string.currentLocation))) {
            getLocationInfoForMarker(marker, true).execute(marker);
        } else {
            getLocationInfoForMarker(marker, false).execute(marker);
        }
        // Returning false keeps the map's default marker handling, which opens the info window and
        // moves the camera to the marker.
        return false;
    }

    private PermissionListener getLocationPermissionListener(){

        return new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // The client is built only once permission is granted; onConnected, registered
                // here as its callback, then reads the last location.
                googleApiClient = new GoogleApiClient.Builder(LocationPickerActivity.this)
                        .addConnectionCallbacks(LocationPickerActivity.this)
                        .addApi(LocationServices.API)
                        .build();
                googleApiClient.connect();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Log.d(LOGTAG, "permissionDenied");
                // A plain denial only logs; a permanent one shows a snackbar whose OK action opens
                // this app's page in the system settings.
                if(response.isPermanentlyDenied()) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout,
                            R.string.permission_coarselocation_deniedpermanently_map,
                            Snackbar.LENGTH_SHORT);
                    snackbar.setAction(R.string.ok,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package: URI naming this app makes the details screen open
                                    // on this app's page.
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.accent));
                    snackbar.show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                Log.d(LOGTAG, "showRationale");
                Drawable drawable = new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_my_location).color(getResources().getColor(R.color.primary_dark));
                // Either button settles the token Dexter waits on: OK lets the system prompt
                // continue and deny cancels the request.
                new MaterialDialog.Builder(LocationPickerActivity.this)
                        .title(R.string.permission_coarselocation_title_map)
                        .content(R.string.permission_coarselocation_rationale_map)
                        .icon(drawable)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.permission_deny)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                token.continuePermissionRequest();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                token.cancelPermissionRequest();
                            }
                        })
                        .show();
            }
        };
    }

    /**
     * Fits the camera to the box spanned by four corner points with zero padding.
     */
    private void centerMap() {
        try {
            // center on germany
            this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                    .include(new LatLng(55.015425940562984, 5.25146484375))
                    .include(new LatLng(54.99022172004893, 15.46875))
                    .include(new LatLng(47.08508535995383, 15.4248046875))
                    .include(new LatLng(46.99524110694597, 5.33935546875))
                    .build(), 0));

        } catch (Exception e) {
            Log.d(LOGTAG, e.toString());
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(LOGTAG, "onConnected");
        // getLastLocation gives null when no position is known, in which case nothing changes.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if(lastLocation != null) {
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            // The marker is created on the first connection and moved on later ones, such as each
            // reconnect from onResume.
            if (this.currentLocationMarker == null) {
                this.currentLocationMarker = this.map.addMarker(new MarkerOptions()
                        .title(getString(R.string.currentLocation)).position(latLng));
            } else {
                this.currentLocationMarker.setPosition(latLng);
            }
            // Zooms to level 15 on the position, much closer than the country-wide view from
            // centerMap.
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.currentLocationMarker.getPosition(), 15.0f));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}
