/*
 * Builds the scrolling pollen screen: an optional block for the device's current region, then for
 * each favorite location its pollen rows and foldable history and notification sections, closed by
 * a caption and a source link. onCreateView registers the fragment with MainActivity, builds the
 * list once through getItems and binds it to PollenAdapter. Every later change (new forecast,
 * history, push state, resolved location) rebuilds the whole list through getItems, which also
 * refills the right drawer with one entry per header and, through synchronizeItemFolding, reopens
 * sections that were open. The current region is resolved in a chain: getItems asks for the
 * coarse-location permission, a grant connects a GoogleApiClient, onConnected reads the last fix,
 * and a background task maps it to a region id. That id is stored in preferences, where the next
 * getItems reads it.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.data.BarData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.activities.PollenGraphActivity;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPartregion;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolle;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygon;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygons;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.gcm.GCMManager;
import eu.jalberio.pollenvorhersage.utilities.AssetProvider;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionInlineViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.NotificationViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHistoryViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves as MainActivity's listener for forecast, history, push and orientation changes, as the
 * swipe-to-refresh handler, and as the connection callback of the location client it creates
 * itself.
 */
public class PollenCityFragmentNew extends Fragment implements MainActivity.OnPollenDataChanged, MainActivity.OnHistoryDataChanged, MainActivity.OnPushServiceChanged, MainActivity.OnOrientationChanged, SwipeRefreshLayout.OnRefreshListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code passed to startActivityForResult when a history chart row opens
     * PollenGraphActivity.
     */
    public static final int ACTIVITY_REQUEST_POLLENGRAPH_NEW = 1;
    private static final String LOGTAG = PollenCityFragmentNew.class.getSimpleName();
    private Context mContext;
    private MainActivity mMainActivity;

    private PollenAdapter mPollenAdapter;
    private CustomLayoutManager mCustomLayoutManager;

    /**
     * Taken from MainActivity at creation and replaced in onPollenDataChanged; every getItems call
     * reads region rows and the caption from it, so it must be non-null before the first build.
     */
    private JPolleninfo mJPollenInfo;
    private PollenManager mPollenManager;
    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeToRefreshLayout;
    private PermissionListener locationPermissionListener;
    private GoogleApiClient googleApiClient;
    /**
     * Set in onConnected; once true, getItems stops asking for the location permission, so later
     * rebuilds reuse the stored region instead of requesting a new fix.
     */
    private boolean currentLocationLoaded;

    /**
     * Null until onCreateOptionsMenu runs; onCreateView passes the current value to the adapter,
     * and onCreateOptionsMenu hands over the real item afterwards.
     */
    private MenuItem mMenuItemNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The host must be MainActivity; with any other activity this cast throws
        // ClassCastException.
        mMainActivity = (MainActivity) getActivity();
        // Registration lets MainActivity call onPollenDataChanged, onHistoryDataChanged,
        // onPushServiceChanged and onOrientationChanged on this instance.
        mMainActivity.setOnPollenDataChangedListener(this);
        mMainActivity.setOnHistoryDataChangedListener(this);
        mMainActivity.setOnPushServiceDataChangedListener(this);
        mMainActivity.setOnOrientationChangedListener(this);

        this.setHasOptionsMenu(true);
        mJPollenInfo = mMainActivity.getJPolleninfo();
        mPollenManager = new PollenManager(mContext);
        View rootView = inflater.inflate(R.layout.fragment_pollencity_new, container, false);

        // RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv1);
        // Keeps up to four off-screen item views cached before they go back to the recycled pool.
        mRecyclerView.setItemViewCacheSize(4);

        mCustomLayoutManager = new CustomLayoutManager(mContext, mMainActivity.getDisplayHeight());
        mRecyclerView.setLayoutManager(mCustomLayoutManager);

        // getItems runs before mPollenAdapter is assigned, so its folding sync is skipped on this
        // first build and every section starts closed.
        mPollenAdapter = new PollenAdapter(mMainActivity, getItems(), mPollenManager, mMenuItemNotification, mJPollenInfo.isThreeDayForecast());
        mRecyclerView.setAdapter(mPollenAdapter);

        // Keeps the right drawer's selected entry in line with the header in view once scrolling
        // stops.
        mRecyclerView.addOnScrollListener(getOnScrollListener());

        // SwipeToRefresh
        mSwipeToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeToRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        mSwipeToRefreshLayout.setOnRefreshListener(this);

        locationPermissionListener = getLocationPermissionListener();
        // Dexter can resume a permission request still pending from an earlier listener and report
        // its result to this new listener.
        Dexter.continuePendingRequestIfPossible(locationPermissionListener);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the right drawer lock mode and right pane visibility each time the fragment
        // becomes visible.
        onOrientationChanged(mMainActivity.getDisplayOrientation());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client exists only after a permission grant, hence the null check.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.city, menu);
        // The adapter also receives this item because it was created with a null one in
        // onCreateView.
        mMenuItemNotification = menu.findItem(R.id.notification);
        if (mPollenAdapter != null) {
            mPollenAdapter.setMenuItemNotification(mMenuItemNotification);
        }

        // The bell shows the active icon when any push location is active.
        if (mPollenManager.isPushLocationsActive()) {
            mMenuItemNotification.setIcon(mMainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_notifications_active));
        } else {
            mMenuItemNotification.setIcon(mMainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_notifications));
        }

        // In tablet landscape the right pane is shown permanently (see onOrientationChanged), so
        // the drawer toggle is hidden.
        if (mMainActivity.isTabletLandscape()) {
            menu.findItem(R.id.togglerightnavdrawer).setVisible(false);
        } else {
            menu.findItem(R.id.togglerightnavdrawer).setIcon(mMainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_menu)).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.notification:
                // The icon is reset first; in the else branch nothing was subscribed, so it was
                // already the inactive icon.
                mMenuItemNotification.setIcon(mMainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_notifications));

                if (mPollenManager.isPushLocationsActive()) {
                    // Writes 0 for each of the eight pollen keys, the same keys
                    // getNotificationItems reads as columns.
                    mPollenManager.updatePushLocationsForPolle("hasel", 0);
                    mPollenManager.updatePushLocationsForPolle("erle", 0);
                    mPollenManager.updatePushLocationsForPolle("birke", 0);
                    mPollenManager.updatePushLocationsForPolle("graeser", 0);
                    mPollenManager.updatePushLocationsForPolle("roggen", 0);
                    mPollenManager.updatePushLocationsForPolle("beifuss", 0);
                    mPollenManager.updatePushLocationsForPolle("ambrosia", 0);
                    mPollenManager.updatePushLocationsForPolle("esche", 0);
                    // After the unsubscribe request, onPushServiceChanged rebuilds the list and
                    // invalidates the menu so the bell and the per-location icons are recomputed.
                    mMainActivity.updatePushServiceSubscription(PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS);
                    this.onPushServiceChanged();
                } else {
                    Snackbar.make(mMainActivity.getCoordinatorLayout(), R.string.alreadyunsubscribed, Snackbar.LENGTH_SHORT).show();
                }
                return true;
            case R.id.togglerightnavdrawer:
                // Opening the right drawer closes the left one first, so both are never open
                // together.
                if (!mMainActivity.isOpenDrawerViewRight()) {
                    mMainActivity.closeDrawerViewLeft();
                    mMainActivity.openDrawerViewRight();
                } else {
                    mMainActivity.closeDrawerViewRight();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Order of the result: current-location header, subheader and pollen rows if enabled; then per
     * favorite a header, pollen rows and the history and notification actions, each between a top
     * and bottom border; then caption and source link. Section children are not in the list unless
     * folding sync reinserts them.
     */
    private List<ViewItem> getItems() {
        final boolean isHistoryMissing = mPollenManager.isHistoryMissing();
        final int missingHistoryCount = mPollenManager.getMissingHistoryCount();

        Cursor locations = mPollenManager.getCursorLocationsFavorite();
        if (locations.getCount() == 0 && !PreferenceConnector.getUseCurrentLocationCityFragment(mContext)) {
            locations.close();
            // No favorites and no current-location block leaves nothing to show, so the main
            // drawer switches to the location manager entry.
            mMainActivity.getDrawer().setSelection(MainActivity.NAV_LOCATIONMANAGERNEW, true);
        }
        List<ViewItem> items = new ArrayList<ViewItem>();

        if (PreferenceConnector.getUseCurrentLocationCityFragment(mContext)) {
            // Region id stored by onConnected or by the region lookup task; REGION_NOT_FOUND until
            // a fix has been mapped.
            int currentRegionId = PreferenceConnector.getLastKnownLocation(mContext);
            JPartregion region;
            // REGION_NOT_FOUND is the value written when no fix is available or no polygon contains the fix.
            // A region with empty JPolle values keeps the same header, subheader and pollen rows,
            // showing the "no data" name.
            if (currentRegionId == PollenApi.REGION_NOT_FOUND) {
                region = new JPartregion(PollenApi.REGION_NOT_FOUND, getString(R.string.currentLocationNoData), new JPolle(), new JPolle(), new JPolle(), new JPolle(), new JPolle(), new JPolle(), new JPolle(), new JPolle());
                items.add(new HeaderViewItem(getString(R.string.currentLocation)));
                items.add(new SubHeaderViewItem(region.getRegionname()));
                items = mJPollenInfo.addPollenForRegionNew(items, region);
            } else {
                region = mJPollenInfo.getRegionForRegionID(currentRegionId);
                items.add(new HeaderViewItem(getString(R.string.currentLocation)));
                items.add(new SubHeaderViewItem(region.getRegionname()));
                items = mJPollenInfo.addPollenForRegionNew(items, region);
            }

            // The permission check runs only until a location has been read, and not while Dexter
            // is still handling a request, so a rebuild during the dialog starts no second
            // request.
            if (!currentLocationLoaded && !Dexter.isRequestOngoing()) {
                Dexter.checkPermission(locationPermissionListener, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        // Turn back to first row
        locations.moveToPosition(-1);

        // Add the items for every favorite location
        for (int i = 0; i < locations.getCount(); i++) {
            locations.moveToPosition(i);

            // Columns of the favorites cursor: display name, forecast region id and row id; the
            // row id keys the push settings.
            final String locationName = locations.getString(locations.getColumnIndex("name"));
            final int regionID = locations.getInt(locations.getColumnIndex("regionid"));
            final int locationID = locations.getInt(locations.getColumnIndex("_id"));

            // Its hashCode later becomes the drawer entry identifier, which is how drawer clicks
            // and scrolling find this row again.
            items.add(new HeaderViewItem(locationName));
            items = mJPollenInfo.addPollenForRegionNew(items, mJPollenInfo.getRegionForRegionID(regionID));

            // The chart rows live only inside the action item; they are added to the adapter when
            // the section is opened.
            final ActionInlineViewItem historyActionItem = new ActionInlineViewItem(
                    getString(R.string.history),
                    GoogleMaterial.Icon.gmd_history,
                    mContext,
                    setupHistoryItems(isHistoryMissing, missingHistoryCount, locationName, regionID));
            // Toggles the section in place: the action's current position is looked up by hashCode
            // and the children are inserted or removed right after it, e.g. action at 12 with
            // three charts puts them at 13, 14 and 15.
            historyActionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyActionItem.isActive()) {
                        int itemPosition = mPollenAdapter.getItemPosition(historyActionItem.hashCode());
                        mPollenAdapter.removeItems(itemPosition + 1, historyActionItem.getItems());
                        historyActionItem.setActive(false);
                    } else {
                        int itemPosition = mPollenAdapter.getItemPosition(historyActionItem.hashCode());
                        mPollenAdapter.addItems(itemPosition + 1, historyActionItem.getItems());
                        historyActionItem.setActive(true);
                    }
                }
            });
            items.add(new ViewItem(ViewType.BORDERTOP));
            items.add(historyActionItem);
            items.add(new ViewItem(ViewType.BORDERBOTTOM));

            // Icon and color show whether push is active for this location id.
            final ActionInlineViewItem notificationActionItem = new ActionInlineViewItem(
                    getString(R.string.notification),
                    mContext,
                    getNotificationItems(locationID));
            notificationActionItem.setIconDrawable(getInitialNotificationIcon(locationID), getInitialNotificationIconColor(locationID));

            // getNotificationItems only creates NotificationViewItem objects, so this cast holds;
            // each child gets a reference to its parent action item.
            for (ViewItem item : notificationActionItem.getItems()) {
                NotificationViewItem polleNotificationViewItem = (NotificationViewItem) item;
                polleNotificationViewItem.setActionInlineViewItem(notificationActionItem);
            }

            notificationActionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section only opens or closes when GCMManager.checkPlayServicesWithDialog
                    // returns true; otherwise the click does nothing here.
                    if (GCMManager.checkPlayServicesWithDialog(mMainActivity, mMainActivity.getCoordinatorLayout())) {
                        if (notificationActionItem.isActive()) {
                            int itemPosition = mPollenAdapter.getItemPosition(notificationActionItem.hashCode());
                            mPollenAdapter.removeItems(itemPosition + 1, notificationActionItem.getItems());
                            notificationActionItem.setActive(false);
                        } else {
                            int itemPosition = mPollenAdapter.getItemPosition(notificationActionItem.hashCode());
                            mPollenAdapter.addItems(itemPosition + 1, notificationActionItem.getItems());
                            notificationActionItem.setActive(true);
                        }
                    }
                }
            });
            items.add(new ViewItem(ViewType.BORDERTOP));
            items.add(notificationActionItem);
            items.add(new ViewItem(ViewType.BORDERBOTTOM));
        }

        locations.close();

        // Caption rows follow the last location, with the source link as the final row.
        items = mJPollenInfo.addPollenCaptionNew(items);
        items.add(new ActionViewItem(getString(R.string.sourceDwdPollencityFragment), GoogleMaterial.Icon.gmd_open_in_new, mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forecast source web page through the intent built by
                // PollenManager.getUrlIntent.
                startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
            }
        }));

        // One drawer entry per HEADER item, identified by the header's hashCode, which the click
        // handler below and the scroll listener use to match drawer and list.
        List<IDrawerItem> iDrawerItems = new ArrayList<IDrawerItem>();
        for (ViewItem viewItem : items) {
            if (viewItem.getViewType() == ViewType.HEADER) {
                iDrawerItems.add(new PrimaryDrawerItem().withName(((HeaderViewItem) viewItem).getTitle()).withIdentifier(viewItem.hashCode()));
            }
        }
        // Each rebuild replaces the right drawer content, so its entries always match the headers
        // of the list just built.
        mMainActivity.setRightDrawer(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // setSelectionAtPosition is called with false, so the selection does not fire the
                // click listener again.
                mRecyclerView.smoothScrollToPosition(mPollenAdapter.getItemPosition(drawerItem.getIdentifier()));
                mMainActivity.getRightDrawer().setSelectionAtPosition(position, false);
                // On tablets the separate right pane mirrors the same selection.
                if (mMainActivity.isTablet()) {
                    mMainActivity.getTabletRightDrawer().setSelectionAtPosition(position, false);
                }
                return false;
            }
        }, iDrawerItems);

        // Only rebuilds after the first have an adapter list to copy folding state from.
        if (mPollenAdapter != null && mPollenAdapter.getItems() != null) {
            items = synchronizeItemFolding(items);
        }

        return items;
    }

    /**
     * Copies open/closed state from the adapter's current list by order: the nth ACTIONINLINE item
     * in the new list takes the state of the nth in the old one, and open ones get their children
     * inserted right after them. Example: old list has location A's history open and notifications
     * closed; in the new list A's history is set active with its charts inserted, and
     * notifications stay folded. The match is by position only, so a changed number or order of
     * locations shifts which section takes which state.
     */
    public List<ViewItem> synchronizeItemFolding(List<ViewItem> newItems) {
        List<ActionInlineViewItem> oldActionItems = new ArrayList<ActionInlineViewItem>();

        for (ViewItem item : mPollenAdapter.getItems()) {
            if (item.getViewType() == ViewType.ACTIONINLINE) {
                oldActionItems.add((ActionInlineViewItem) item);
            }
        }
        int counterActionItem = 0;
        // Children are inserted just after i, so the loop walks over them next; because the old
        // list also held the children of open sections, the counts on both sides stay aligned.
        for (int i = 0; i < newItems.size(); i++) {
            ViewItem item = newItems.get(i);

            if (item.getViewType() == ViewType.ACTIONINLINE) {
                ActionInlineViewItem actionInlineViewItem = (ActionInlineViewItem) item;

                // An action without children never expands, but still advances the counter below.
                if (actionInlineViewItem.getItems() != null && counterActionItem < oldActionItems.size()) {
                    if (oldActionItems.get(counterActionItem).isActive()) {
                        actionInlineViewItem.setActive(true);
                        newItems.addAll(i + 1, actionInlineViewItem.getItems());
                    }
                }
                counterActionItem++;
            }
        }

        return newItems;
    }

    /**
     * More than 14 missing history days gives only the download action; 1 to 14 give the action
     * plus the charts; none missing gives only the charts. Example: 20 missing days gives a single
     * download row. The 14 matches the two-week window in getHistoryItems.
     */
    private List<ViewItem> setupHistoryItems(boolean isHistoryMissing, int missingHistoryCount, String locationName, int regionID) {
        final List<ViewItem> items = new ArrayList<ViewItem>();

        if (isHistoryMissing) {
            if (missingHistoryCount > 14) {
                items.add(getLoadMissingHistoryItem());
            } else {
                items.add(getLoadMissingHistoryItem());
                items.addAll(getHistoryItems(locationName, regionID));
            }
        } else {
            items.addAll(getHistoryItems(locationName, regionID));
        }

        return items;
    }

    /**
     * Action item built without children; synchronizeItemFolding never expands it.
     */
    private ActionInlineViewItem getLoadMissingHistoryItem() {
        return new ActionInlineViewItem(
                getString(R.string.pollenHistoryLoadDataAction),
                GoogleMaterial.Icon.gmd_file_download,
                mContext,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guard stops repeated taps from starting parallel history loads;
                        // onHistoryDataChanged hides the spinner when the load reports back.
                        if (!mSwipeToRefreshLayout.isRefreshing()) {
                            mSwipeToRefreshLayout.setRefreshing(true);
                            mMainActivity.loadJHistory(false);
                        }
                    }
                }
        );
    }

    /**
     * One chart per pollen type enabled in the preferences, in the same order as the notification
     * rows, each reading its own history table for the last two weeks.
     */
    private List<PolleHistoryViewItem> getHistoryItems(final String locationName, final int regionID) {
        List<PolleHistoryViewItem> items = new ArrayList<PolleHistoryViewItem>();
        // Region column
        final String columnRegion = "p" + regionID;
        // Nowadays
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        // Today's midnight in Europe/Berlin; milliseconds are not cleared, but the division by
        // 1000 below drops them.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // 2 weeks ago
        calendar.add(Calendar.DATE, (-14));
        // Timestamp
        long timestamp = calendar.getTimeInMillis() / 1000;

        // Hasel
        if (PreferenceConnector.getShowHasel(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_hasel), "pollen_history_hasel", columnRegion, timestamp, locationName));
        }

        // Erle
        if (PreferenceConnector.getShowErle(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_erle), "pollen_history_erle", columnRegion, timestamp, locationName));
        }

        // Birke
        if (PreferenceConnector.getShowBirke(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_birke), "pollen_history_birke", columnRegion, timestamp, locationName));
        }

        // Graeser
        if (PreferenceConnector.getShowGraeser(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_graeser), "pollen_history_graeser", columnRegion, timestamp, locationName));
        }

        // Roggen
        if (PreferenceConnector.getShowRoggen(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_roggen), "pollen_history_roggen", columnRegion, timestamp, locationName));
        }

        // Beifuss
        if (PreferenceConnector.getShowBeifuss(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_beifuss), "pollen_history_beifuss", columnRegion, timestamp, locationName));
        }

        // Ambrosia
        if (PreferenceConnector.getShowAmbrosia(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_ambrosia), "pollen_history_ambrosia", columnRegion, timestamp, locationName));
        }

        // Esche
        if (PreferenceConnector.getShowEsche(mContext)) {
            items.add(getPolleHistoryViewItem(getString(R.string.polle_esche), "pollen_history_esche", columnRegion, timestamp, locationName));
        }

        return items;
    }

    private PolleHistoryViewItem getPolleHistoryViewItem(final String polle, final String dbTable, final String columnRegion, final long timestamp, final String locationName) {
        // The cursor holds this pollen type's rows for the region column since the timestamp and
        // is turned into bar data for the inline chart.
        BarData barData = mPollenManager.getBarDataForPollenHistoryCursor(mPollenManager.getCursorHistoryForPolleRegionSinceTimestamp(dbTable, columnRegion, timestamp), columnRegion, "d.MM", 0.0F);
        // view model
        return new PolleHistoryViewItem(polle, barData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PollenGraphActivity.class);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TYPE, PollenGraphActivity.INTENT_EXTRA_TYPE_POLLENHISTORY);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TITLE, polle);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_POLLENREGIONTEXT, locationName);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TABLEPOLLE, dbTable);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_COLUMNREGION, columnRegion);
                startActivityForResult(intent, ACTIVITY_REQUEST_POLLENGRAPH_NEW);
            }
        });
    }

    private IIcon getInitialNotificationIcon(int locationId) {
        // Same query as the color below, so icon and color always agree.
        return mPollenManager.isPushLocationsActiveForLocationID(locationId) ? GoogleMaterial.Icon.gmd_notifications_active : GoogleMaterial.Icon.gmd_notifications;
    }

    private int getInitialNotificationIconColor(int locationId) {
        return mPollenManager.isPushLocationsActiveForLocationID(locationId) ? getResources().getColor(R.color.accent_dark) : getResources().getColor(R.color.secondary_text);
    }

    /**
     * One NotificationViewItem per enabled pollen type, each holding the int stored under that
     * type's column in the location's push row. Any exception during the read yields an empty
     * list, so the section then has no rows.
     */
    private List<ViewItem> getNotificationItems(int locationId) {
        List<ViewItem> list;
        try {
            list = new ArrayList<ViewItem>();
            Cursor cursor = mPollenManager.getCursorPushLocationsForLocationID(locationId);

            if (PreferenceConnector.getShowHasel(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_hasel), "hasel", cursor.getInt(cursor.getColumnIndex("hasel")), locationId));

            if (PreferenceConnector.getShowErle(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_erle), "erle", cursor.getInt(cursor.getColumnIndex("erle")), locationId));

            if (PreferenceConnector.getShowBirke(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_birke), "birke", cursor.getInt(cursor.getColumnIndex("birke")), locationId));

            if (PreferenceConnector.getShowGraeser(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_graeser), "graeser", cursor.getInt(cursor.getColumnIndex("graeser")), locationId));

            if (PreferenceConnector.getShowRoggen(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_roggen), "roggen", cursor.getInt(cursor.getColumnIndex("roggen")), locationId));

            if (PreferenceConnector.getShowBeifuss(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_beifuss), "beifuss", cursor.getInt(cursor.getColumnIndex("beifuss")), locationId));

            if (PreferenceConnector.getShowAmbrosia(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_ambrosia), "ambrosia", cursor.getInt(cursor.getColumnIndex("ambrosia")), locationId));

            if (PreferenceConnector.getShowEsche(mContext))
                list.add(new NotificationViewItem(getString(R.string.polle_esche), "esche", cursor.getInt(cursor.getColumnIndex("esche")), locationId));

            // Closed only after all enabled columns have been read.
            cursor.close();
        } catch (Exception e) {
            list = new ArrayList<ViewItem>();
        }

        return list;
    }

    /**
     * On idle, the drawer selects the last header that is fully visible; if none is, it walks back
     * from the first visible row to the nearest header above. Example: rows 10 to 18 visible with
     * headers at 11 and 16 selects 16; rows 20 to 25 with the nearest header at 16 also selects
     * 16.
     */
    private RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = mCustomLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = mCustomLayoutManager.findLastCompletelyVisibleItemPosition();

                    List<ViewItem> visibleItems = new ArrayList<ViewItem>();
                    // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully
                    // visible, so the start is clamped to 0.
                    for (int i = Math.max(firstVisibleItem, 0); i <= lastVisibleItem; i++) {
                        if (mPollenAdapter.getItem(i).getViewType() == ViewType.HEADER) {
                            visibleItems.add(mPollenAdapter.getItem(i));
                        }
                    }

                    if (visibleItems.size() <= 0) {
                        for (int i = firstVisibleItem - 1; i >= 0; i--) {
                            if (mPollenAdapter.getItem(i).getViewType() == ViewType.HEADER) {
                                // false keeps the selection from firing the drawer click listener,
                                // which would scroll the list again.
                                mMainActivity.getRightDrawer().setSelection(mPollenAdapter.getItem(i).hashCode(), false);
                                if (mMainActivity.isTablet()) {
                                    mMainActivity.getTabletRightDrawer().setSelection(mPollenAdapter.getItem(i).hashCode(), false);
                                }
                                return;
                            }
                        }
                    } else {
                        mMainActivity.getRightDrawer().setSelection(visibleItems.get(visibleItems.size() - 1).hashCode(), false);
                        if (mMainActivity.isTablet()) {
                            mMainActivity.getTabletRightDrawer().setSelection(visibleItems.get(visibleItems.size() - 1).hashCode(), false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Maps a position to a region id by testing the simplified region polygons in order. The first
     * polygon containing the point wins, and REGION_NOT_FOUND is returned when none does.
     */
    private AsyncTask<LatLng, String, Integer> getRegionIdForLatLng() {
        return new AsyncTask<LatLng, String, Integer>() {
            @Override
            protected Integer doInBackground(LatLng... params) {
                LatLng location = params[0];

                // Polygons come from the app's assets and must be set up before their points are
                // read.
                JPollenPolygons jPollenPolygons = AssetProvider.getInstance(mMainActivity.getAssets()).getSimplifiedJPollenPolygons();
                jPollenPolygons.setupPolygons();

                for (JPollenPolygon jPollenPolygon : jPollenPolygons.getJPollenPolygons()) {
                    // Geodesic containment test against each region outline.
                    boolean containsLocation = PolyUtil.containsLocation(location, jPollenPolygon.getLatLngs(), true);
                    if (containsLocation) {
                        return jPollenPolygon.getRegionId();
                    }
                }

                return PollenApi.REGION_NOT_FOUND;
            }

            @Override
            protected void onPostExecute(Integer regionId) {
                // Runs on the main thread: the old id is read before storing the new one, and the
                // list is rebuilt only when the region changed.
                int lastKnownLocation = PreferenceConnector.getLastKnownLocation(mContext);
                PreferenceConnector.setPreferenceIntValue(mContext, PreferenceConnector.KEY_LASTKNOWNLOCATION, regionId);
                if (lastKnownLocation != regionId) {
                    mPollenAdapter.setItems(getItems(), mJPollenInfo.isThreeDayForecast());
                }
            }
        };
    }

    /**
     * ACCESS_COARSE_LOCATION permission listener.
     * If the permission is granted, the last known location is requested via the GoogleApiClient.
     * If it is denied permanently, a Snackbar offers to open the app settings.
     * If a rationale should be shown, a dialog lets the user continue or cancel the request.
     */
    private PermissionListener getLocationPermissionListener() {
        return new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Log.d(LOGTAG, "permissionGranted");
                // The client is built only after the permission is granted. onConnected then reads
                // the last known location through it. A client from an earlier grant is released.
                if (googleApiClient != null) googleApiClient.disconnect();
                googleApiClient = new GoogleApiClient.Builder(mMainActivity)
                        .addConnectionCallbacks(PollenCityFragmentNew.this)
                        .addApi(LocationServices.API)
                        .build();
                googleApiClient.connect();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Log.d(LOGTAG, "permissionDenied");
                // Only a permanent denial shows the settings snackbar; a plain denial is just
                // logged.
                if (response.isPermanentlyDenied()) {
                    Snackbar.make(mMainActivity.getCoordinatorLayout(), R.string.permission_coarselocation_deniedpermanently_city, Snackbar.LENGTH_LONG)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" URI makes the settings screen open on this
                                    // app's own details page.
                                    intent.setData(Uri.parse("package:" + mMainActivity.getApplicationContext().getPackageName()));
                                    startActivity(intent);
                                }
                            })
                            .setActionTextColor(mContext.getResources().getColor(R.color.accent))
                            .show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                Log.d(LOGTAG, "showRationale");
                Drawable icon = new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_my_location).color(getResources().getColor(R.color.primary_dark));
                new MaterialDialog.Builder(mMainActivity)
                        .title(R.string.permission_coarselocation_title_city)
                        .content(R.string.permission_coarselocation_rationale_city)
                        .icon(icon)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.permission_deny)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Hands the decision back to Dexter, which then shows the system
                                // permission dialog.
                                token.continuePermissionRequest();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Ends the request without asking, which Dexter then reports as a
                                // denial.
                                token.cancelPermissionRequest();
                            }
                        })
                        .show();
            }
        };
    }

    @Override
    public void onPollenDataChanged(JPolleninfo jPolleninfo) {
        // The new data must be stored before getItems, which reads region rows from this field.
        mJPollenInfo = jPolleninfo;
        mPollenAdapter.setItems(getItems(), mJPollenInfo.isThreeDayForecast());
        // Hides the spinner started by a swipe or by the history download action.
        mSwipeToRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onHistoryDataChanged() {
        // Overload without the forecast flag; the three-day setting is left as it was.
        mPollenAdapter.setItems(getItems());
        mSwipeToRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPushServiceChanged() {
        mPollenAdapter.setItems(getItems());
        // Invalidating the menu reruns onCreateOptionsMenu, which picks the bell icon from the new
        // push state.
        mMainActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onRefresh() {
        // The forecast is loaded only while the spinner shows; onPollenDataChanged hides it when
        // the data arrives.
        if (mSwipeToRefreshLayout.isRefreshing()) {
            mMainActivity.loadJPolleninfo();
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Phones get a right drawer users can open; tablets in landscape lock it closed and show
        // the right pane instead; tablets in portrait unlock the drawer and hide the pane.
        if (!mMainActivity.isTablet()) {
            mMainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (mMainActivity.isTabletLandscape()) {
            mMainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mMainActivity.setRightPaneVisibility(View.VISIBLE);
        } else if (mMainActivity.isTablet()) {
            mMainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
            mMainActivity.setRightPaneVisibility(View.GONE);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(LOGTAG, "onConnected");
        // Returns the fused provider's most recent fix, which can be null, for example when no fix
        // has been obtained yet.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        currentLocationLoaded = true;
        // Without a last known fix, REGION_NOT_FOUND is stored, as in getRegionIdForLatLng.
        // Storing comes before getItems for the same reason.
        if (location == null) {
            int lastKnownLocation = PreferenceConnector.getLastKnownLocation(mContext);
            PreferenceConnector.setPreferenceIntValue(mContext, PreferenceConnector.KEY_LASTKNOWNLOCATION, PollenApi.REGION_NOT_FOUND);
            if (lastKnownLocation != PollenApi.REGION_NOT_FOUND) {
                mPollenAdapter.setItems(getItems(), mJPollenInfo.isThreeDayForecast());
            }
        } else {
            // Polygon matching runs in the background task; its onPostExecute stores the id and
            // rebuilds the list if it changed.
            getRegionIdForLatLng().execute(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
