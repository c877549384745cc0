/*
 * Shows the user's saved favorite locations in a drag- and swipe-enabled RecyclerView and lets
 * them add more through MainActivity's search view. Each keystroke in the search field rebuilds a
 * suggestion list: an online lookup run in an AsyncTask, the device's current location once
 * coarse-location permission is granted, a map picker activity, and matching stored locations.
 * Picking a suggestion writes to the database through PollenManager, then setRecyclerViewItems
 * re-reads the favorites and replaces the adapter's whole list. All fields are set in
 * onCreateView, so it must run before any other method here.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.activities.LocationPickerActivity;
import eu.jalberio.pollenvorhersage.adapter.SwipeablePollenCtiyManagerAdapterNew;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.api.v1.objects.maps.geocoder.JMapsGeocodeInfo;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPartregion;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.gcm.GCMManager;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationSuggestionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.TextViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * PollenCityManager Fragment
 * Displays a list of all saved Locations
 */
public class PollenCityManagerFragmentNew extends Fragment implements MainActivity.OnSearchViewChanged {


    /**
     * Tag for every Log.d call in this fragment, taken from the class's simple name.
     */
    private static final String LOGTAG = PollenCityManagerFragmentNew.class.getSimpleName();
    private Context mContext;
    private MainActivity mMainActivity;
    /**
     * Pollen data from MainActivity, used only to turn a looked-up region id into a JPartregion
     * before a location is stored.
     */
    private JPolleninfo mJPolleninfo;
    private PollenManager mPollenManager;
    private RecyclerView mRecyclerView;
    /**
     * Inner adapter whose item list is replaced wholesale by setItems. The RecyclerView itself
     * holds wrappedAdapter, which wraps this one.
     */
    private SwipeablePollenCtiyManagerAdapterNew swipeableAdapter;
    private CustomLayoutManager customLayoutManager;
    private PermissionListener locationPermissionListener;
    /**
     * Request code passed to startActivityForResult for the map picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_LOCATIONPICKER = 1;
    /**
     * Pull-to-refresh is disabled in onCreateView, so this layout serves only as a progress
     * spinner while the online lookup runs.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter after wrapping by the drag-and-drop manager and then by the swipe manager. This
     * is what the RecyclerView receives.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;


    /**
     * The host activity is cast to MainActivity, so any other host throws ClassCastException here.
     * Context, PollenManager and the adapter are set up before setRecyclerViewItems is called at
     * the end, because that method and the FAB listener depend on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mMainActivity = (MainActivity) getActivity();
        mMainActivity.setOnSearchViewChangedListener(this);
        mJPolleninfo = mMainActivity.getJPolleninfo();
        mPollenManager = new PollenManager(mContext);

        View rootView = inflater.inflate(R.layout.fragment_pollencitymanager_new, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv1);
        customLayoutManager = new CustomLayoutManager(mContext, mMainActivity.getDisplayHeight());

        //setup drag&Drop
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The shadow resource is cast to NinePatchDrawable, so it must be a nine-patch image or
        // the cast fails.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z3_ninepatch));
        //setup swiping
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        //setup adapter
        swipeableAdapter = new SwipeablePollenCtiyManagerAdapterNew(this, new ArrayList<ViewItem>());

        //wrap for Dragging
        wrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(swipeableAdapter);
        //Wrap for Swiping
        wrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(wrappedAdapter);

        //set animator
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        //apply to recyclerView
        mRecyclerView.setLayoutManager(customLayoutManager);
        // The doubly wrapped adapter goes to the RecyclerView. Content still changes only through
        // swipeableAdapter.setItems.
        mRecyclerView.setAdapter(wrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        //setup touchguard manager
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // While an item animation runs, vertical scroll gestures are intercepted, so the user
        // cannot scroll mid-animation.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        //attach managers to recyclerview
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        // init the swipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        // Pull-to-refresh stays off. getLocationInformation turns the spinner on and off through
        // setRefreshing.
        swipeRefreshLayout.setEnabled(false);

        // The FAB opens the search view. The text watcher is installed first, so the first
        // keystroke already updates the suggestions.
        mMainActivity.getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareSearchViewEditTextNew();
                mMainActivity.showSearchView(true);
                // An empty constraint leaves out the "search online" item. Only the fixed entries
                // and any stored locations matching "" are shown.
                swipeableAdapter.setItems(getLocationSuggestionItems(""));
            }
        });
        // Assumes View.GONE here hides the drawer toggle while this screen is shown; MainActivity
        // defines what resetDrawer does.
        mMainActivity.resetDrawer(View.GONE);

        // Builds the initial list only after the adapter and the FAB exist, because
        // setRecyclerViewItems uses both.
        setRecyclerViewItems();
        //get PermissionListener
        locationPermissionListener = getLocationPermissionListener();
        //continue pending permissionRequest
        Dexter.continuePendingRequestIfPossible(locationPermissionListener);

        // The listener is created before Dexter is asked to resume a pending request, so a result
        // from a request still pending is delivered to it.
        return rootView;
    }

    /**
     * replaces all items with new cursor content
     */
    public void setRecyclerViewItems() {
        //set Locations on List
        Cursor cursor = mPollenManager.getCursorLocationsFavorite();
        // The empty-state help is shown only when there are no favorites and the current-location
        // option is off. With zero favorites and the option on, the list holds just the
        // current-location row and the FAB stays visible.
        if (cursor.getCount() == 0 && !PreferenceConnector.getUseCurrentLocationCityFragment(mContext)) {
            //if list is empty...display help and hide FAB
            swipeableAdapter.setItems(getEmptyStateViewItems());
            mMainActivity.getFloatingActionButton().hide();
        } else {
            //display favorite locations and FAB
            swipeableAdapter.setItems(getFavoriteLocationsViewItems(cursor));
            mMainActivity.getFloatingActionButton().show();
        }
        // The items copy their name and id from the cursor while being built, so closing the
        // cursor here does not affect the list.
        cursor.close();
    }

    /**
     * generates viewItems by given cursor
     *
     * @param cursor contents for row
     * @return viewItems
     */
    private List<ViewItem> getFavoriteLocationsViewItems(Cursor cursor) {
        // Row order is the current-location row, if enabled, followed by favorites in the cursor's
        // row order. Only the favorite rows get a rename click listener.
        List<ViewItem> viewItems = new ArrayList<>();
        if (PreferenceConnector.getUseCurrentLocationCityFragment(mContext)) {
            // The current-location row always comes first and uses a fixed id, the same
            // id as the current-location suggestion.
            viewItems.add(new LocationViewItem(
                    getString(R.string.currentLocation),
                    PreferenceConnector.LOCATIONID_CURRENTLOCATIONCITYFRAGMENT,
                    mContext));
        }
        // Rewinds to before the first row, so the loop reads every row whatever position the
        // cursor was left at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final LocationViewItem item = new LocationViewItem(
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    mContext);
            // A tap opens a text-input dialog prefilled with the current title. Confirming renames
            // the row in memory and in the database.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(mMainActivity)
                            .title(R.string.locationEdit)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(getString(R.string.locationHint), item.getTitle(), new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // The title is updated in place and the adapter notified,
                                    // without re-reading the cursor. The new name is then stored
                                    // under the row's _id.
                                    item.setTitle(input.toString());
                                    swipeableAdapter.notifyDataSetChanged();
                                    mPollenManager.updateLocationName(item.getLocationId(), item.getTitle());
                                }
                            })
                            .show();
                }
            });
            viewItems.add(item);

        }
        return viewItems;
    }

    /**
     * generates viewItems for empty list and set onClickListeners
     *
     * @return viewItems
     */
    private List<ViewItem> getEmptyStateViewItems() {
        List<ViewItem> viewItems = new ArrayList<>();
        // Evaluated once, so the top and bottom border items are either both added or both left
        // out.
        boolean hasElevation = supportsViewElevation();
        viewItems.add(new HeaderViewItem(getString(R.string.pollenCityManagerAddLocationHeader)));
        viewItems.add(new ActionViewItem(getString(R.string.pollenCityManagerAddLocationAction), GoogleMaterial.Icon.gmd_add_location, mContext, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing if the search view is already visible, so the text watcher is not
                // replaced and the current suggestions are not reset.
                if (mMainActivity.getSearchViewContainer().getVisibility() != View.VISIBLE) {
                    //show SearchView and set TextWatcher
                    prepareSearchViewEditTextNew();
                    mMainActivity.showSearchView(true);
                    swipeableAdapter.setItems(getLocationSuggestionItems(""));
                }
            }
        }));
        viewItems.add(new HeaderViewItem(getString(R.string.pollenCityManagerAddLocationTipsHeader)));
        // without view elevation the tips are wrapped in card start/end items
        if (!hasElevation) {
            viewItems.add(new ViewItem(ViewType.BORDERTOP));
        }
        viewItems.add(new TextViewItem(getString(R.string.pollenCityManagerAddLocationTipsContent1)));
        viewItems.add(new TextViewItem(getString(R.string.pollenCityManagerAddLocationTipsContent2)));
        viewItems.add(new TextViewItem(getString(R.string.pollenCityManagerAddLocationTipsContent3)));
        if (!hasElevation) {
            viewItems.add(new ViewItem(ViewType.BORDERBOTTOM));
        }
        return viewItems;
    }

    /**
     * Installs a watcher on MainActivity's search field. After each change it replaces the whole
     * list with suggestions for the full current text, so every keystroke runs a database query.
     */
    private void prepareSearchViewEditTextNew() {
        mMainActivity.setSearchViewEditTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the complete field text, not just the changed part. Deleting back to ""
                // removes the online-search item again.
                swipeableAdapter.setItems(getLocationSuggestionItems(editable.toString()));
            }
        });
    }

    /**
     * generates viewItems for suggestions if SearchViewContainer is opened
     *
     * @param constraint text to search
     * @return viewItems
     */
    private List<ViewItem> getLocationSuggestionItems(final String constraint) {
        List<ViewItem> viewItems = new ArrayList<>();
        // Suggestion order: online search (only for non-empty text), current location (only while
        // that option is off), map picker, then stored matches. With "Ber" and the option on, the
        // list is the online item, the map picker, then matching names.
        if (constraint.length() > 0) {
            viewItems.add(new LocationSuggestionViewItem(constraint + " online suchen", PreferenceConnector.LOCATIONID_SEARCHONLINE, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.showSearchView(false);
                    setRecyclerViewItems();
                    // The search view closes and the saved list is restored before the background
                    // lookup starts. The task rebuilds the list again when it finishes.
                    getLocationInformation(constraint);
                }
            }));
        }
        if (!PreferenceConnector.getUseCurrentLocationCityFragment(mContext)) {
            // Offered only while the current-location row is not yet enabled. Once permission is
            // granted, the preference is set and this suggestion no longer appears.
            viewItems.add(new LocationSuggestionViewItem(getString(R.string.currentLocation), PreferenceConnector.LOCATIONID_CURRENTLOCATIONCITYFRAGMENT, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GCMManager.checkPlayServicesWithDialog(mMainActivity, mMainActivity.getCoordinatorLayout())) {
                        // Play Services are checked first. A new Dexter request starts only if
                        // none is running, so repeated taps do not stack permission requests.
                        if (!Dexter.isRequestOngoing()) {
                            //check location permission
                            Dexter.checkPermission(locationPermissionListener, Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    }
                }
            }));
        }
        // The map picker suggestion uses id 0 rather than one of the PreferenceConnector
        // constants.
        viewItems.add(new LocationSuggestionViewItem(getString(R.string.pickLocationFromMap), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOGTAG, "start locationPicker");
                if (GCMManager.checkPlayServicesWithDialog(mMainActivity, mMainActivity.getCoordinatorLayout())) {
                    Intent pickerIntent = new Intent(mContext, LocationPickerActivity.class);
                    startActivityForResult(pickerIntent, REQUEST_LOCATIONPICKER);
                }
            }
        }));

        //find locations that match the constraint and add them as suggestionItems
        Cursor cursor = mPollenManager.getCursorLocationsForNameConstraint(constraint);
        // A null cursor and an empty cursor are both handled the same way, leaving only the fixed
        // suggestions.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Each click listener captures its own final locationId, so tapping a suggestion
                // acts on the row it was built from.
                final int locationId = cursor.getInt(cursor.getColumnIndex("_id"));
                LocationSuggestionViewItem suggestion = new LocationSuggestionViewItem(name, locationId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Three statements go to the database in one executeSqlStatements call:
                        // mark the location as a favorite, add its push-location rows, and put it
                        // at a new sort position.
                        ArrayList<String> statements = new ArrayList<>();
                        statements.add(mPollenManager.getUpdateStatementLocationFavorite(locationId, true));
                        statements.add(mPollenManager.getInsertStatementPushLocationsForLocationID(locationId));
                        // getNewSortOrder is evaluated while the statement is built, before any of
                        // the three statements run.
                        statements.add(mPollenManager.getUpdateStatementLocationSortorder(locationId, mPollenManager.getNewSortOrder()));
                        mPollenManager.executeSqlStatements(statements);
                        mMainActivity.showSearchView(false);
                        // Re-reads the favorites, so the chosen location appears and the FAB is
                        // shown even if the list was empty before.
                        setRecyclerViewItems();
                    }
                });
                viewItems.add(suggestion);
            }
        }
        if (cursor != null) cursor.close();

        return viewItems;
    }


    public PollenManager getPollenManager() {
        return mPollenManager;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Builds the listener used both for new current-location requests and for requests Dexter
     * resumes in onCreateView.
     */
    private PermissionListener getLocationPermissionListener() {
        return new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Log.d(LOGTAG, "permissionGranted");
                mMainActivity.showSearchView(false);
                // The preference is stored before the rebuild because setRecyclerViewItems and
                // getFavoriteLocationsViewItems read it to decide on the current-location row.
                PreferenceConnector.setPreferenceBooleanValue(mContext, PreferenceConnector.KEY_CURRENTLOCATIONCITYFRAGMENT, true);
                setRecyclerViewItems();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Log.d(LOGTAG, "permissionDenied");
                // An ordinary denial shows nothing. Only a permanent denial offers a way to the
                // system settings, since the app can no longer ask.
                if (response.isPermanentlyDenied()) {
                    // navigate user to app settings
                    Snackbar.make(mMainActivity.getCoordinatorLayout(), R.string.permission_coarselocation_deniedpermanently_city, Snackbar.LENGTH_LONG)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" URI with the app's own package name opens this
                                    // app's details page in the system settings.
                                    intent.setData(Uri.parse("package:" + mMainActivity.getApplicationContext().getPackageName()));
                                    startActivity(intent);
                                }
                            }).
                            setActionTextColor(mContext.getResources().getColor(R.color.accent)).
                            show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
                Log.d(LOGTAG, "showRationale");
                // Icon for the rationale dialog, tinted with the primary dark color.
                final IconicsDrawable icon = new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_my_location).color(getResources().getColor(R.color.primary_dark));
                new MaterialDialog.Builder(mMainActivity)
                        .title(R.string.permission_coarselocation_title_city)
                        .content(R.string.permission_coarselocation_rationale_city)
                        .icon(icon)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.permission_deny)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The dialog's buttons decide the request: positive lets Dexter
                                // show the system prompt, negative cancels it.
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
     * Resolves a typed name to coordinates in the background, maps them to a region and, if pollen
     * data exists for it, stores a new favorite location. The UI is refreshed on the main thread.
     * resultOk, resultError and resultRegionNotFound are compile-time constants, which lets
     * onPostExecute use them as case labels.
     */
    private void getLocationInformation(final String locationName) {
        AsyncTask<String, String, Integer> getLocationInformation = new AsyncTask<String, String, Integer>() {
            final int resultOk = 0;
            final int resultError = 1;    //if not connected OR error from search
            final int resultRegionNotFound = 2;  //if region is not in database
            // Starts as an error, so a null lookup or any status other than "OK" or
            // "OVER_QUERY_LIMIT" ends as resultError without further work.
            int result = resultError;

            private double latitude;
            private double longitude;
            private String name;
            private int regionID;
            private JPartregion jPartRegion;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Integer doInBackground(String... strings) {
                //try internet query for Location from google maps
                JMapsGeocodeInfo locationInfo = IOManager.getLocationInfoFromGoogle(locationName);
                // On "OK" only the first result is used, for coordinates and the formatted address
                // name.
                if (locationInfo != null && locationInfo.getStatus().equals("OK")) {
                    latitude = locationInfo.getResults().get(0).getGeometry().getLocation().getLat();
                    longitude = locationInfo.getResults().get(0).getGeometry().getLocation().getLng();
                    name = locationInfo.getResults().get(0).getFormatted_address();

                    result = resultOk;

                } else if (locationInfo != null && locationInfo.getStatus().equals("OVER_QUERY_LIMIT")) {
                    //try geocoder to get locationInfo
                    Geocoder geoCoder = new Geocoder(mContext, Locale.GERMAN);

                    try {
                        List<Address> returnedAddresses;
                        // The platform Geocoder is used only when the online lookup reports its
                        // query limit. It asks for at most one address with German locale
                        // settings.
                        returnedAddresses = geoCoder.getFromLocationName(locationName, 1);
                        latitude = returnedAddresses.get(0).getLatitude();
                        longitude = returnedAddresses.get(0).getLongitude();
                        name = returnedAddresses.get(0).getFeatureName();
                        result = resultOk;
                    } catch (Exception e) {
                        // An empty address list makes get(0) throw, and this catch turns that,
                        // like any other exception, into resultError.
                        Log.d(LOGTAG, e.toString());
                        result = resultError;
                    }
                }
                //if Success get regionID from latitude and longitude
                if (result == resultOk) {
                    // Runs only after one of the two lookups succeeded. The coordinates are sent
                    // to IOManager to get a region id.
                    regionID = IOManager.getRegionIDForLatLon(latitude, longitude);
                    // The code treats REGION_NOT_FOUND as "no region for these coordinates" and reports it
                    // with its own message.
                    if (regionID != PollenApi.REGION_NOT_FOUND) {

                        // A region id unknown to the loaded pollen data is reported as a general
                        // error, not as region-not-found.
                        jPartRegion = mJPolleninfo.getRegionForRegionID(regionID);
                        //if region is known insert Location and Push data in DB
                        if (jPartRegion != null) {
                            // Insert order: new location row (flagged true), its push-location
                            // rows, then a sort-order update placing it at getNewSortOrder.
                            int locationId = mPollenManager.getNewLocationID();
                            mPollenManager.insertLocation(locationId, name, regionID, latitude, longitude, true);
                            mPollenManager.insertPushLocationsForLocationID(locationId);
                            int currentSortOrder = mPollenManager.getNewSortOrder();
                            String updateSortOrder = mPollenManager.getUpdateStatementLocationSortorder(locationId, currentSortOrder);
                            mPollenManager.executeSqlStatement(updateSortOrder);
                        }
                        //no pollendata for this region is available
                        else {
                            //set result for error
                            result = resultError;
                        }

                    } else {
                        //region not found
                        result = resultRegionNotFound;
                    }


                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer backgroundResult) {
                super.onPostExecute(backgroundResult);
                // Every known result rebuilds the list from the database. Only the two error
                // results add a short Snackbar.
                switch (backgroundResult) {
                    case resultOk:
                        setRecyclerViewItems();
                        break;
                    case resultError:
                        setRecyclerViewItems();
                        Snackbar.make(mMainActivity.getCoordinatorLayout(), R.string.errorNoConnection, Snackbar.LENGTH_SHORT).show();
                        break;
                    case resultRegionNotFound:
                        setRecyclerViewItems();
                        Snackbar.make(mMainActivity.getCoordinatorLayout(), R.string.errorRegionNotFound, Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // The spinner is stopped after every result, including an unexpected value handled
                // by the default case.
                swipeRefreshLayout.setRefreshing(false);

            }

        };
        // Starts the background task. doInBackground reads locationName from the enclosing method,
        // not from the passed argument.
        getLocationInformation.execute("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATIONPICKER:
                // Only a successful map pick closes the search view and re-reads the favorites. A
                // cancelled pick leaves the search view and its suggestions as they were.
                if (resultCode == Activity.RESULT_OK) {
                    mMainActivity.showSearchView(false);
                    setRecyclerViewItems();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchViewClosed() {
        // Replaces any suggestions still on screen with the saved list, or the empty-state help,
        // once MainActivity reports that the search view closed.
        setRecyclerViewItems();
    }

    public boolean supportsViewElevation() {
        // True from API 21 (Lollipop) on. getEmptyStateViewItems adds border items around the tips
        // only when this is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
