/*
 * Draws pollen-forecast regions as coloured polygons on a Google map, lets the user choose a
 * pollen type and forecast day from the right navigation drawer, shows the tapped region's level
 * in a snackbar and marks the device's last known location. Control runs in a chain: onCreateView
 * asks for the map asynchronously, onMapReady centres it and starts loading the polygons in the
 * background, and the load's onPostExecute adds the polygons, builds the drawer, selects its first
 * forecast entry and then checks the coarse location permission. A granted permission creates the
 * GoogleApiClient, whose onConnected callback places or moves the location marker. The fields map,
 * jPollenPolygons and googleApiClient are shared across these callbacks, and each is null until
 * its step in the chain has run.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygon;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygons;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.utilities.AssetProvider;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CaptionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.NavMapsDrawerItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the map-ready callback, the Google API connection callback and the activity's
 * orientation listener, so all three flows report back to this one instance.
 */
public class PollenGoogleMapsFragment extends Fragment implements
		OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, MainActivity.OnOrientationChanged {

	private static final String LOGTAG = PollenGoogleMapsFragment.class
			.getSimpleName();
	private LatLng currentLocation;
	/**
	 * Created on the first non-null fix and only moved afterwards, so repeated connections (one
	 * per onResume) never stack duplicate markers.
	 */
	private Marker currentMarker;
	private AssetProvider assetProvider;
	/**
	 * Assigned on the background thread in loadJPollenPolygons and set up again for every drawer
	 * selection through updateJPollenPolygons.
	 */
	private JPollenPolygons jPollenPolygons;
	/**
	 * Stays null until the location permission is granted, which is why onResume and onPause check
	 * it before connecting or disconnecting.
	 */
	private GoogleApiClient googleApiClient;
	private PermissionListener locationPermissionListener;
	private Context context;
	private MainActivity mainActivity;
	private SupportMapFragment mapFragment;
	/**
	 * Null until onMapReady runs; centerMap and onConnected both dereference it.
	 */
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		this.context = getActivity();
		this.mainActivity = (MainActivity) getActivity();
		// Registers for orientation changes so the right drawer's lock mode and pane visibility
		// can follow the screen layout.
		mainActivity.setOnOrientationChangedListener(this);
		assetProvider = AssetProvider.getInstance(mainActivity.getAssets());
		// The listener has to exist before the next call, which passes any pending Dexter
		// permission request on to this fragment's listener.
		locationPermissionListener = getLocationPermissionListener();
		Dexter.continuePendingRequestIfPossible(locationPermissionListener);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_googlemaps,
				container, false);

		// The map is a child fragment of the inflated layout, and getMapAsync answers later
		// through onMapReady rather than returning the map here.
		mapFragment = (SupportMapFragment) getChildFragmentManager().
				findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reconnecting on resume fires onConnected again, which refreshes the marker position from
		// the latest known location.
		if (googleApiClient != null)
			googleApiClient.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (googleApiClient != null)
			googleApiClient.disconnect();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.googlemaps, menu);
		menu.findItem(R.id.action_centermap).setIcon(
				mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_center_focus_strong));
		menu.findItem(R.id.action_caption).setIcon(
				mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_info_outline));
		// On a tablet in landscape the right pane is kept visible (see onOrientationChanged), so
		// the drawer toggle is hidden there.
		if (mainActivity.isTabletLandscape()) {
			menu.findItem(R.id.togglerightnavdrawer).setVisible(false);
		} else {
			menu.findItem(R.id.togglerightnavdrawer).setIcon(
					mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_menu)).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.togglerightnavdrawer:
				// The left drawer is closed before the right one opens, so the two are never open
				// together.
				if (!mainActivity.isOpenDrawerViewRight()) {
					mainActivity.closeDrawerViewLeft();
					mainActivity.openDrawerViewRight();
				} else {
					mainActivity.closeDrawerViewRight();
				}
				return true;
			case R.id.action_centermap:
				centerMap();
				return true;
			case R.id.action_caption:

				boolean shouldElevate = mainActivity.supportsViewElevation();

				// The dialog content is a RecyclerView legend built from ViewItems and shown
				// through PollenAdapter.
				View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_caption, null);
				final RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv1);
				final List<ViewItem> data = new ArrayList<>();
				// BORDERTOP and BORDERBOTTOM items are added only when the device cannot elevate
				// views, and they bracket the caption rows.
				data.add(new HeaderViewItem(getString(R.string.legende)));
				// spacer items where the views cannot use elevation
				if (!shouldElevate)
					data.add(new ViewItem(ViewType.BORDERTOP));

				// Eight caption rows follow, paired in order with the drawables circlelvl0 to
				// circlelvl7, lowest level first.
				data.add(new CaptionViewItem("keine Daten",
						R.drawable.circlelvl0));
				data.add(new CaptionViewItem("keine Belastung",
						R.drawable.circlelvl1));
				data.add(new CaptionViewItem("keine bis geringe Belastung",
						R.drawable.circlelvl2));
				data.add(new CaptionViewItem("geringe Belastung",
						R.drawable.circlelvl3));
				data.add(new CaptionViewItem("geringe bis mittlere Belastung",
						R.drawable.circlelvl4));
				data.add(new CaptionViewItem("mittlere Belastung",
						R.drawable.circlelvl5));
				data.add(new CaptionViewItem("mittlere bis hohe Belastung",
						R.drawable.circlelvl6));
				data.add(new CaptionViewItem("hohe Belastung",
						R.drawable.circlelvl7));

				if (!shouldElevate)
					data.add(new ViewItem(ViewType.BORDERBOTTOM));

				// The last row opens the data source's web page through the intent built by
				// PollenManager.getUrlIntent.
				data.add(new ActionViewItem(getString(R.string.sourcePollenHistoryFragment), GoogleMaterial.Icon.gmd_open_in_new, context,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
							}
						}));

				CustomLayoutManager layoutManager = new CustomLayoutManager(
						context);
				recyclerView.setLayoutManager(layoutManager);
				PollenAdapter adapter = new PollenAdapter(context, data);
				recyclerView.setAdapter(adapter);

				// The RecyclerView scrolls by itself, so the custom view is not wrapped in a
				// scroll view.
				new MaterialDialog.Builder(mainActivity)
						.customView(dialogView, false)
						.positiveText(R.string.ok)
						.show();


				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map has to be stored before centerMap, which moves its camera.
		map = googleMap;
		centerMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {

				// A fresh AsyncTask is created for every click because a single AsyncTask instance
				// can be executed only once.
				getRegionIdForLatLng().execute(latLng);

			}
		});

		// Start async loading of JPollenPolygons
		loadJPollenPolygons().execute("");
	}

	private void centerMap() {
		// Builds a bounding box from four corner points; a padding of 0 fits the box right to the
		// map's edges.
		LatLngBounds germany = new LatLngBounds.Builder()
				.include(new LatLng(55.015425940562984, 5.25146484375))
				.include(new LatLng(54.99022172004893, 15.46875))
				.include(new LatLng(47.08508535995383, 15.4248046875))
				.include(new LatLng(46.99524110694597, 5.33935546875)).build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(
				germany, 0));
	}

	private void setupNavDrawer() {
		// Applies the current orientation's drawer lock and pane state before the drawer is
		// filled.
		onOrientationChanged(mainActivity.getDisplayOrientation());
		List<IDrawerItem> iDrawerItems = new ArrayList<>();
		// Each enabled pollen type contributes one header plus one entry per forecast day, and its
		// fixed index 0 to 7 is the polle value later handed to jPollenPolygons.setup. For
		// example, with only Birke and Esche enabled and a three-day forecast, the drawer gets 2 ×
		// 4 = 8 items.
		if (PreferenceConnector.getShowHasel(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_hasel, 0, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowErle(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_erle, 1, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowBirke(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_birke, 2, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowGraeser(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_graeser, 3, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowRoggen(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_roggen, 4, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowBeifuss(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_beifuss, 5, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowAmbrosia(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_ambrosia, 6, mainActivity.getJPolleninfo()));
		if (PreferenceConnector.getShowEsche(context))
			iDrawerItems.addAll(getNavMapsItems(R.string.polle_esche, 7, mainActivity.getJPolleninfo()));
		mainActivity.setRightDrawer(new Drawer.OnDrawerItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				// Only forecast entries react; the pollen headers are disabled and not selectable.
				if (drawerItem instanceof NavMapsDrawerItem) {
					NavMapsDrawerItem item = ((NavMapsDrawerItem) drawerItem);

					mainActivity.setTitle(item.getPolleName());
					mainActivity.getSupportActionBar().setSubtitle(
							item.getName().getText());
					// Restyles the polygons for the chosen pollen and day, then mirrors the
					// selection into the tablet's right drawer without firing its listener again.
					updateJPollenPolygons(item.getPolle(), item.getDay());
					mainActivity.getRightDrawer().setSelectionAtPosition(position,
							false);
					if (mainActivity.isTablet()) {
						mainActivity.getTabletRightDrawer().setSelectionAtPosition(position, false);
					}
				}
				// Returning false leaves the default click handling to the drawer.
				return false;
			}
		}, iDrawerItems);
		// The options menu is enabled only here, so its items appear only after the polygons are
		// loaded and the drawer exists.
		setHasOptionsMenu(true);
	}

	/**
	 * Returns a header followed by day entries 0 (today) and 1 (tomorrow), plus day 2 only when
	 * the forecast covers three days, each named by its date.
	 */
	private List<IDrawerItem> getNavMapsItems(int name, int polle, JPolleninfo jPolleninfo) {
		List<IDrawerItem> items = new ArrayList<>();
		items.add(new PrimaryDrawerItem().withName(name).withEnabled(false).withSelectable(false));
		items.add(new NavMapsDrawerItem(name, polle, 0).withName(jPolleninfo.getDateCompleteToday()));
		items.add(new NavMapsDrawerItem(name, polle, 1).withName(jPolleninfo.getDateCompleteTomorrow()));
		if (jPolleninfo.isThreeDayForecast()) {
			items.add(new NavMapsDrawerItem(name, polle, 2).withName(jPolleninfo.getDateCompleteDayAfterTo()));
		}
		return items;
	}

	/**
	 * Reads the simplified polygons from assets off the UI thread and sets them up with polle and
	 * day -1, because nothing has been selected yet.
	 */
	private AsyncTask<String, String, Boolean> loadJPollenPolygons() {
		return new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				jPollenPolygons = assetProvider
						.getSimplifiedJPollenPolygons();
				jPollenPolygons.setup(
						context,
						-1,
						-1,
						mainActivity.getJPolleninfo());
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, where map.addPolygon has to be called; each
				// JPollenPolygon keeps the Polygon that the map returns.
				for (JPollenPolygon jPollenPolygon : jPollenPolygons.getJPollenPolygons()) {
					jPollenPolygon.setPolygon(map.addPolygon(jPollenPolygon
							.getPolygonOptions()));
				}

				setupNavDrawer();
				// Selects the first forecast entry, which is today for the first enabled pollen
				// type. If no type is enabled, the loop finds nothing and the title and polygons
				// stay as they are.
				for (IDrawerItem drawerItem : mainActivity.getRightDrawer().getDrawerItems()) {
					if (drawerItem instanceof NavMapsDrawerItem) {
						NavMapsDrawerItem item = ((NavMapsDrawerItem) drawerItem);

						mainActivity.setTitle(item.getPolleName());
						mainActivity.getSupportActionBar().setSubtitle(
								item.getName().getText());
						updateJPollenPolygons(item.getPolle(), item.getDay());
						mainActivity.getRightDrawer().setSelection(drawerItem,
								false);
						if (mainActivity.isTablet()) {
							mainActivity.getTabletRightDrawer().setSelection(drawerItem, false);
						}
						break;
					}
				}

				// The location permission is checked only after the map content is ready, and only
				// when Dexter is not already handling a request, such as one continued in
				// onCreateView.
				if (!Dexter.isRequestOngoing()) {
					Dexter.checkPermission(locationPermissionListener,
							Manifest.permission.ACCESS_COARSE_LOCATION);
				}
			}
		};

	}

	private AsyncTask<LatLng, String, JPollenPolygon> getRegionIdForLatLng() {
		return new AsyncTask<LatLng, String, JPollenPolygon>() {

			// Saved in doInBackground so that onPostExecute can log the tapped coordinates.
			LatLng location;

			@Override
			protected JPollenPolygon doInBackground(LatLng... params) {
				location = params[0];
				// A linear scan in which the first polygon containing the point wins; the true
				// argument makes the test follow geodesic edges.
				for (JPollenPolygon jPollenPolygon : jPollenPolygons
						.getJPollenPolygons()) {
					boolean isInsideRegion = PolyUtil.containsLocation(
							location, jPollenPolygon.getPolygonOptions()
									.getPoints(), true);

					if (isInsideRegion)
						return jPollenPolygon;
				}
				// When no region contains the tap, a placeholder polygon is returned with the
				// level-0 colour, the "region not found" text and the id REGION_NOT_FOUND, so
				// onPostExecute never receives null.
				return new JPollenPolygon()
						.setupEmpty(
								getResources().getColor(R.color.dwd_lvl_0),
								getResources().getColor(R.color.primary_text),
								"",
								getResources().getString(
										R.string.snackbar_regionnotfound))
						.setRegionId(PollenApi.REGION_NOT_FOUND);
			}

			@Override
			protected void onPostExecute(JPollenPolygon jPollenPolygon) {
				Log.d(LOGTAG, "regionId: " + jPollenPolygon.getRegionId()
						+ " // lat: " + location.latitude + " lng: "
						+ location.longitude);

				String snackbarText;
				// Tablets show the region and intensity on one line; phones split them across two
				// lines.
				if (mainActivity.isTablet()) {
					snackbarText = jPollenPolygon.getRegionName() + " - " + jPollenPolygon.getIntensityString();
				} else {
					snackbarText = jPollenPolygon.getRegionName() + "\n" + jPollenPolygon.getIntensityString();
				}

				Snackbar snackbar = Snackbar.make(mainActivity.getCoordinatorLayout(), snackbarText,
						Snackbar.LENGTH_SHORT);
				View snView = snackbar.getView();
				// The snackbar takes the region's fill and text colours, so it matches the polygon
				// that was tapped.
				snView.setBackgroundColor(jPollenPolygon.getFillColor());
				TextView tv = (TextView) snView
						.findViewById(R.id.snackbar_text);
				tv.setTextColor(jPollenPolygon.getTextColor());
				tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				snackbar.show();
			}
		};

	}

	private void updateJPollenPolygons(int polle, int day) {
		// Called on every drawer selection; polle is the index 0 to 7 and day is 0 to 2 from
		// NavMapsDrawerItem.
		jPollenPolygons.setup(context, polle, day, mainActivity.getJPolleninfo());
	}

	@Override
	public void onOrientationChanged(int newOrientation) {
		// There are three cases: a phone leaves the drawer unlocked, a tablet in landscape locks
		// the drawer closed and shows the fixed right pane, and any other tablet unlocks the
		// drawer and hides the pane. The last isTablet() check is always true when reached.
		if (!mainActivity.isTablet()) {
			mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else if (mainActivity.isTabletLandscape()) {
			mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mainActivity.setRightPaneVisibility(View.VISIBLE);
		} else if (mainActivity.isTablet()) {
			mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
			mainActivity.setRightPaneVisibility(View.GONE);
		}
	}

	private PermissionListener getLocationPermissionListener() {
		return new PermissionListener() {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				// callback onConnected will get triggered
				Log.d(LOGTAG, "permissionGranted");
				// The client is built only after the permission is granted; connect() then leads
				// to onConnected, and later reconnections come from onResume.
				googleApiClient = new GoogleApiClient.Builder(mainActivity)
						.addConnectionCallbacks(PollenGoogleMapsFragment.this)
						.addApi(LocationServices.API).build();

				googleApiClient.connect();
			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {
				Log.d(LOGTAG, "permissionDenied");
				// Only a permanent denial shows a snackbar, whose action opens this app's system
				// settings page; an ordinary denial is just logged.
				if (response.isPermanentlyDenied()) {
					Snackbar
							.make(
									mainActivity.getCoordinatorLayout(),
									R.string.permission_coarselocation_deniedpermanently_map,
									Snackbar.LENGTH_SHORT)
							.setAction(R.string.ok, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									// The settings screen finds the app through a "package:" URI
									// built from its package name.
									Uri uri = Uri.parse("package:"
											+ mainActivity
											.getApplicationContext()
											.getPackageName());
									intent.setData(uri);
									startActivity(intent);
								}
							})
							.setActionTextColor(
									context.getResources().getColor(
											R.color.accent)).show();
				}

			}

			@Override
			public void onPermissionRationaleShouldBeShown(
					PermissionRequest permission, final PermissionToken token) {
				Log.d(LOGTAG, "showRationale");
				Drawable drawable = new IconicsDrawable(context)
						.icon(GoogleMaterial.Icon.gmd_my_location)
						.color(getResources().getColor(R.color.primary_dark));
				// The rationale dialog continues the pending request on OK and cancels it on deny,
				// so the token is settled by whichever button is pressed.
				new MaterialDialog.Builder(mainActivity)
						.title(R.string.permission_coarselocation_title_map)
						.content(
								R.string.permission_coarselocation_rationale_map)
						.icon(drawable)
						.positiveText(R.string.ok)
						.negativeText(R.string.permission_deny)
						.onPositive(
								new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
										token.continuePermissionRequest();
									}
								})
						.onNegative(
								new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
										token.cancelPermissionRequest();
									}
								}).show();
			}
		};
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(LOGTAG, "onConnected");
		// The last known location can be null when no fix is available, and in that case no marker
		// is placed or moved.
		final Location location = LocationServices.FusedLocationApi.getLastLocation(
				googleApiClient);
		if (location != null) {

			currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			Log.d(LOGTAG, "currentLocation: " + currentLocation);
			if (currentMarker == null) {
				currentMarker = map.addMarker(new MarkerOptions().title(getString(R.string.currentLocation)).position(currentLocation));
			} else {
				currentMarker.setPosition(currentLocation);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}


}
