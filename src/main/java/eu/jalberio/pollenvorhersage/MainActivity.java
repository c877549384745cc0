/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer that swaps pages into one
 * content frame, a right drawer whose items fragments supply, and on tablets two fixed side panes
 * that mirror those drawers. On start the stored pollen forecast is restored; AsyncTasks fetch a
 * newer forecast or missing history over the network, and then the drawer header and a registered
 * fragment listener are refreshed. Fragments call back into the activity through public getters,
 * the drawer and search-view helpers, and five single-slot listener interfaces. startFragment
 * clears those listeners on every page change, so each page must register its listeners again.
 * Push subscription requests, and retries of failed unsubscriptions, also run here in the
 * background.
 */
package eu.jalberio.pollenvorhersage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistory;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;
import eu.jalberio.pollenvorhersage.fragments.PollenCalendarFragmentNew;
import eu.jalberio.pollenvorhersage.fragments.PollenCityFragmentNew;
import eu.jalberio.pollenvorhersage.fragments.PollenCityManagerFragmentNew;
import eu.jalberio.pollenvorhersage.fragments.PollenDwdMapsFragmentNew;
import eu.jalberio.pollenvorhersage.fragments.PollenGoogleMapsFragment;
import eu.jalberio.pollenvorhersage.fragments.PollenHistoryFragmentNew;
import eu.jalberio.pollenvorhersage.fragments.PollenRegionFragmentNew;
import eu.jalberio.pollenvorhersage.fragments.PreferenceFragment;
import eu.jalberio.pollenvorhersage.fragments.SubPreferenceFragment;
import eu.jalberio.pollenvorhersage.gcm.GCMManager;
import eu.jalberio.pollenvorhersage.service.ReminderService;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.model.NavHeaderItem;
import eu.jalberio.pollenvorhersage.viewItems.model.NavSpacerItem;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the preference callback so that nested preference screens open in the same content
 * frame instead of a new activity.
 */
public class MainActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Drawer item identifiers. The left drawer items are built with these ids, and setSelection
     * and the click switch refer to them, so each value must stay unique.
     */
    public static final int NAV_LOCATIONMANAGERNEW = 1;
    public static final int NAV_LOCATIONSNEW = 2;
    public static final int NAV_REGIONSNEW = 3;
    public static final int NAV_DWDMAPS = 4;
    public static final int NAV_GOOGLEMAPS = 5;
    public static final int NAV_HISTORICALDATANEW = 6;
    public static final int NAV_CALENDARNEW = 7;
    public static final int NAV_PREFERENCES = 8;
    public static final int NAV_CONTACT = 9;
    private static final String LOGTAG = MainActivity.class.getSimpleName();
    /**
     * Application context rather than the activity; it is passed to PollenManager, the icon
     * drawables and every IOManager and GCMManager call.
     */
    private Context mContext;
    /**
     * Current forecast. It is null until the start-up task or getJPolleninfo fills it, and each
     * successful loadJPolleninfo replaces it.
     */
    private JPolleninfo mJPolleninfo;
    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout mDrawerLeftPane;
    private FrameLayout mDrawerRightPane;
    /**
     * mLeftDrawer and mRightDrawer slide over the content on every device. The tablet pair are
     * built as plain views and placed into the fixed side panes, so selection and item changes
     * have to be applied to both members of a pair.
     */
    private Drawer mLeftDrawer;
    private Drawer mRightDrawer;
    private Drawer mTabletLeftDrawer;
    private Drawer mTabletRightDrawer;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Toolbar titles for the drawer-open and drawer-closed states. setTitle keeps both equal, and
     * the drawer listener switches the toolbar between them.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mActionBarTitle;
    /**
     * Filled from the isTablet boolean resource in setTablet. It must be set before any call to
     * isTabletLandscape.
     */
    private boolean mTablet = false;
    /**
     * Last known Configuration orientation. It is set in onCreate, updated in
     * onConfigurationChanged, and it is what isLandscape compares against.
     */
    private int mOrientation;
    private PollenManager mPollenManager;
    /**
     * True while a forecast or history task is running. loadJHistory does not start a new task
     * while it is set.
     */
    private boolean mUpdating = false;
    /**
     * Set by the first back press and cleared 5 seconds later. A second press while it is set
     * finishes the activity.
     */
    private boolean mBackPressed = false;
    /**
     * Single-slot callbacks registered by the current fragment. resetInterfaceListener nulls all
     * five on every startFragment, so each one is null-checked before use.
     */
    private OnOrientationChanged mOnOrientationChangedListener;
    private OnPollenDataChanged mOnPollenDataChangedListener;
    private OnHistoryDataChanged mOnHistoryDataChangedListener;
    private OnPushServiceChanged mOnPushServiceChangedListener;
    /**
     * True while a nested preference screen is shown. The back key and the navigation button then
     * return to the top-level preferences instead of doing their usual action.
     */
    private boolean innerPreferenceScreen = false;
    /**
     * One header item and one spacer item are shared by the phone and tablet drawers. Updating
     * them and then calling updateItem on each drawer keeps both copies in step.
     */
    private NavHeaderItem mDrawerNavHeaderItem;
    private NavSpacerItem mDrawerNavSpacerItem;
    private RelativeLayout mSearchViewContainer;
    private EditText mSearchViewEditText;
    private ImageView mSearchViewCancel;
    /**
     * The watcher currently attached to the search field. It is kept so it can be removed before a
     * new one is set, and when the search view closes.
     */
    private TextWatcher mSearchViewEditTextWatcher;
    private OnSearchViewChanged mOnSearchViewChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setTablet and the orientation must come first, because isTabletLandscape is read when
        // the header and spacer items are created below.
        setTablet();
        mOrientation = getResources().getConfiguration().orientation;
        // mContext must be assigned before PollenManager and setupSearchView run, since both use
        // it.
        mContext = getApplicationContext();
        mPollenManager = new PollenManager(mContext);

        mDrawerLeftPane = (FrameLayout) findViewById(R.id.drawerLeft);
        mDrawerRightPane = (FrameLayout) findViewById(R.id.drawerRight);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl1);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden. startFragment hides it again on every page change except the
        // location manager, and fragments reach it through getFloatingActionButton.
        floatingActionButton.hide();

        floatingActionButton.setImageDrawable(
                new IconicsDrawable(mContext)
                        .icon(GoogleMaterial.Icon.gmd_add_location)
                        .color(getResources().getColor(R.color.primary_text_dark))
                        .sizeDp(24)
        );

        mToolbar = (Toolbar) findViewById(R.id.mPollenToolbar);
        // The toolbar must become the action bar before the search view is inflated into it and
        // before the drawers that bind to it are built.
        setSupportActionBar(mToolbar);

        setupSearchView();

        mActionBarTitle = mDrawerTitle = getTitle();

        // The header shows "-" for both update times until updateDrawerUpdateInformation writes
        // real values after the forecast is available.
        mDrawerNavHeaderItem = new NavHeaderItem(isTabletLandscape(), "-", "-");
        mDrawerNavSpacerItem = new NavSpacerItem(isTabletLandscape());

        // The phone drawer is built with its own DrawerLayout. Its listener swaps the toolbar
        // title and closes an open search view, so the search field and the open drawer are never
        // shown together.
        mLeftDrawer = prepareDrawerBuilder(false).build();
        mLeftDrawer.getDrawerLayout().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mToolbar.setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu();

                if (mSearchViewContainer.getVisibility() == View.VISIBLE) {
                    showSearchView(false);
                    if (mOnSearchViewChangedListener != null) {
                        mOnSearchViewChangedListener.onSearchViewClosed();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mToolbar.setTitle(mActionBarTitle);
                supportInvalidateOptionsMenu();
            }
        });
        // Sets the top padding of the item list to zero and keeps its bottom padding.
        mLeftDrawer.getRecyclerView().setPadding(0, 0, 0, mLeftDrawer.getRecyclerView().getPaddingBottom());
        mDrawerToggle = mLeftDrawer.getActionBarDrawerToggle();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mLeftDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();
        // The right drawer has no items yet. append attaches it to the left drawer's layout, so
        // both drawers slide over the same content.
        mRightDrawer = prepareDrawerBuilderRight(false).append(mLeftDrawer);

        // On tablets a second, view-only copy of each drawer is built with buildView and added to
        // the fixed side panes. resetDrawer hides these panes outside landscape.
        if (mTablet) {
            mTabletLeftDrawer = prepareDrawerBuilder(true).buildView();
            mDrawerLeftPane.addView(mTabletLeftDrawer.getSlider());
            mTabletRightDrawer = prepareDrawerBuilderRight(true).buildView();
            mDrawerRightPane.addView(mTabletRightDrawer.getSlider());
        }

        // Applies the lock modes and pane visibilities for the current device and orientation
        // before any page is shown.
        resetDrawer(View.GONE);

        // Replaces the toggle's own click handling. The checks run in priority order: close the
        // search view, leave a nested preference screen, close an open drawer, or open the drawer
        // only when it is unlocked. On a landscape tablet the left drawer is locked closed, so a
        // tap there does nothing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchViewContainer.getVisibility() == View.VISIBLE) {
                    showSearchView(false);
                    if (mOnSearchViewChangedListener != null) {
                        mOnSearchViewChangedListener.onSearchViewClosed();
                    }
                } else if (innerPreferenceScreen) {
                    showPreferenceFragment();
                } else if (isOpenDrawerViewLeft()) {
                    closeDrawerViewLeft();
                } else if (getLeftDrawerLockMode() == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    openDrawerViewLeft();
                }
            }
        });

        AsyncTask<String, String, Boolean> dbPreparation = new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Reads the first-start state off the main thread; restoring the forecast happens
                // afterwards in onPostExecute on the main thread.
                return mPollenManager.isFirstStart();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                try {
                    // Restores the stored forecast. If none is stored or setup throws, the catch
                    // falls back to a network load, and when that load completes it selects the
                    // locations page if the content frame is still empty.
                    mJPolleninfo = mPollenManager.getJPollenInfo();
                    mJPolleninfo.setup(mContext);
                    updateDrawerUpdateInformation();

                    // Selecting with fire set to true runs the click listener, which starts the
                    // locations fragment as the first page.
                    mLeftDrawer.setSelection(NAV_LOCATIONSNEW, true);
                    // A network refresh starts only when the stored data reports that an update is
                    // due and the refresh preference is enabled.
                    if (mJPolleninfo.isUpdateAvailable() && PreferenceConnector.getRefreshPolleninfo(mContext)) {
                        loadJPolleninfo();
                    }

                } catch (Exception e) {
                    Log.d(LOGTAG, e.toString());
                    loadJPolleninfo();

                }
            }

        };
        dbPreparation.execute("");
        // Retries any push unsubscription that an earlier failed request left pending.
        checkPendingPushUnsubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cancel all Notification
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Returning to the screen clears every notification this app has posted.
        mNotificationManager.cancelAll();

        // This check is skipped while mJPolleninfo is still null, which is the case until the
        // start-up task finishes.
        if (mJPolleninfo != null && mJPolleninfo.isUpdateAvailable() && PreferenceConnector.getRefreshPolleninfo(mContext)) {
            loadJPolleninfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // update WidgetService
        if (mPollenManager.isAppWidgetsInUse()) {
            startService(new Intent(mContext, AppWidgetUpdateService.class));
        }

        // start ReminderService
        ReminderService.setAlarm(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its configured fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the navigation drawer. forTablet changes only the status bar setting, so the phone
     * and tablet copies have the same items at the same positions. The click listener relies on
     * this when it copies a selection to the other drawer by position.
     */
    private DrawerBuilder prepareDrawerBuilder(boolean forTablet) {
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withHasStableIds(true)
                .addDrawerItems(
                        mDrawerNavHeaderItem,
                        new PrimaryDrawerItem().withName(R.string.locations).withIcon(GoogleMaterial.Icon.gmd_place).withIdentifier(NAV_LOCATIONSNEW),
                        new PrimaryDrawerItem().withName(R.string.locationManager).withIcon(GoogleMaterial.Icon.gmd_edit_location).withIdentifier(NAV_LOCATIONMANAGERNEW),
                        new PrimaryDrawerItem().withName(R.string.regions).withIcon(GoogleMaterial.Icon.gmd_language).withIdentifier(NAV_REGIONSNEW),
                        new PrimaryDrawerItem().withName(R.string.forecastmapsdwd).withIcon(GoogleMaterial.Icon.gmd_map).withIdentifier(NAV_DWDMAPS),
                        new PrimaryDrawerItem().withName(R.string.forecastmapsgoogle).withIcon(GoogleMaterial.Icon.gmd_map).withIdentifier(NAV_GOOGLEMAPS),
                        new PrimaryDrawerItem().withName(R.string.historicaldata).withIcon(GoogleMaterial.Icon.gmd_history).withIdentifier(NAV_HISTORICALDATANEW),
                        new PrimaryDrawerItem().withName(R.string.pollencalendar).withIcon(GoogleMaterial.Icon.gmd_today).withIdentifier(NAV_CALENDARNEW),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.preference).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(NAV_PREFERENCES),
                        new PrimaryDrawerItem().withName(R.string.prefItemContactTitle).withIcon(GoogleMaterial.Icon.gmd_email).withIdentifier(NAV_CONTACT).withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // next is the listener's return value. False lets the library close the
                        // drawer after the click. True, returned only for an unknown identifier,
                        // marks the click as consumed, so the drawer stays open.
                        boolean next;

                        if (mSearchViewContainer.getVisibility() == View.VISIBLE) {
                            // search view is showed so only hide search view and drawer
                            showSearchView(false);
                            if (mOnSearchViewChangedListener != null) {
                                mOnSearchViewChangedListener.onSearchViewClosed();
                            }
                            // Moves the selection back to the location manager item without firing
                            // its listener, so this click only dismisses the search view and
                            // starts no page.
                            mLeftDrawer.setSelection(NAV_LOCATIONMANAGERNEW, false);
                            if (isTablet()) {
                                mTabletLeftDrawer.setSelection(NAV_LOCATIONMANAGERNEW, false);
                            }
                            next = false;
                        } else {
                            // The contact item only opens a mail chooser, so the selection stays
                            // on the current page. Every other item's selection is copied to the
                            // tablet drawer at the same position.
                            if (drawerItem.getIdentifier() != NAV_CONTACT) {

                                mLeftDrawer.setSelectionAtPosition(position, false);
                                if (isTablet()) {
                                    mTabletLeftDrawer.setSelectionAtPosition(position, false);
                                }
                            }
                            next = false;
                            switch (drawerItem.getIdentifier()) {
                                case NAV_LOCATIONMANAGERNEW:
                                    // The location manager is the only page that passes hideFab as
                                    // false, keeping the floating button, and it also hides the
                                    // right tablet pane.
                                    startFragment(new PollenCityManagerFragmentNew(), R.string.locationManager, false, View.GONE);
                                    break;
                                case NAV_LOCATIONSNEW:
                                    startFragment(new PollenCityFragmentNew(), R.string.locations, View.VISIBLE);
                                    break;
                                case NAV_REGIONSNEW:
                                    startFragment(new PollenRegionFragmentNew(), R.string.regions, View.VISIBLE);
                                    break;
                                case NAV_DWDMAPS:
                                    startFragment(new PollenDwdMapsFragmentNew(), R.string.forecastmapsdwd, View.VISIBLE);
                                    break;
                                case NAV_GOOGLEMAPS:
                                    // The map page starts only when the Play services check
                                    // passes; otherwise the current fragment stays in the content
                                    // frame.
                                    if (GCMManager.checkPlayServicesWithDialog(MainActivity.this, getCoordinatorLayout())) {
                                        startFragment(new PollenGoogleMapsFragment(), R.string.forecastmapsgoogle, View.VISIBLE);
                                    }
                                    break;
                                case NAV_HISTORICALDATANEW:
                                    startFragment(new PollenHistoryFragmentNew(), R.string.historicaldata, View.VISIBLE);
                                    break;
                                case NAV_CALENDARNEW:
                                    startFragment(new PollenCalendarFragmentNew(), R.string.pollencalendar, View.VISIBLE);
                                    break;
                                case NAV_PREFERENCES:
                                    startFragment(new PreferenceFragment(), R.string.preference, View.GONE);
                                    break;
                                case NAV_CONTACT:
                                    // Wraps the contact email intent in a chooser so the user can
                                    // pick a mail app; the content frame does not change.
                                    startActivity(Intent.createChooser(PollenManager.getEmailContactIntent(),
                                            getResources().getString(R.string.sendmail)));
                                    break;
                                default:
                                    next = true;
                                    break;
                            }
                        }
                        return next;
                    }
                })
                .withDelayOnDrawerClose(100)
                .withSelectedItem(NAV_LOCATIONSNEW)
                .withActionBarDrawerToggleAnimated(true);

        // Only the overlay phone drawer uses a translucent status bar; the tablet copy embedded in
        // a pane does not.
        if (forTablet) {
            drawerBuilder.withTranslucentStatusBar(false);
        } else {
            drawerBuilder.withTranslucentStatusBar(true);
        }

        return drawerBuilder;
    }

    /**
     * Builds an empty drawer on the end edge. Its items are supplied later through setRightDrawer.
     */
    private DrawerBuilder prepareDrawerBuilderRight(boolean forTablet) {
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withHasStableIds(true)
                .withDrawerGravity(Gravity.END)
                .withDelayOnDrawerClose(100);
        if (forTablet) {
            drawerBuilder.withTranslucentStatusBar(false);
        } else {
            drawerBuilder.withTranslucentStatusBar(true);
        }

        return drawerBuilder;
    }

    private void updateDrawerUpdateInformation() {
        // Writes the last and next update times into the shared header item and pushes it to the
        // phone drawer. It passes isTabletLandscape so the header and spacer match the current
        // layout. mJPolleninfo must be set before this is called.
        mLeftDrawer.updateItem(mDrawerNavHeaderItem.updateInformation(
                isTabletLandscape(),
                mJPolleninfo.getLastUpdateFormatted(),
                mJPolleninfo.getNextUpdateFormatted()));
        mRightDrawer.updateItem(mDrawerNavSpacerItem.updateInformation(isTabletLandscape()));

        if (mTablet) {
            // The same updated item objects are pushed to the tablet copies so that both drawers
            // show identical information.
            mTabletLeftDrawer.updateItem(mDrawerNavHeaderItem.updateInformation(
                    isTabletLandscape(),
                    mJPolleninfo.getLastUpdateFormatted(),
                    mJPolleninfo.getNextUpdateFormatted()));
            mTabletRightDrawer.updateItem(mDrawerNavSpacerItem.updateInformation(isTabletLandscape()));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shortcut used by most pages; it always hides the floating button.
     */
    private void startFragment(Fragment fragment, int title, int rightPaneLandscapeVisibility) {
        startFragment(fragment, title, true, rightPaneLandscapeVisibility);
    }

    /**
     * Every page change goes through here. It leaves any nested preference state, animating the
     * arrow back to the burger icon, and drops the previous page's listeners. It then reapplies
     * drawer locks and pane visibility and replaces the content frame without adding a back stack
     * entry.
     */
    private void startFragment(Fragment fragment, int title, boolean hideFab, int rightPaneLandscapeVisibility) {
        if (innerPreferenceScreen) {
            toggleActionBarIcon(ActionDrawableState.BURGER, mDrawerToggle, true);
        }
        innerPreferenceScreen = false;
        // Listeners are cleared before the replace, so a task that finishes later finds no
        // listener from the outgoing page. The new fragment has to register its own listeners.
        resetInterfaceListener();
        resetDrawer(rightPaneLandscapeVisibility);
        if (hideFab) {
            floatingActionButton.hide();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.main_contentFrame, fragment).commit();
        setTitle(getString(title));
        // Clears any subtitle the previous page set.
        getSupportActionBar().setSubtitle("");
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        // Called by the preference library when a nested PreferenceScreen is tapped. The screen's
        // key becomes the root of a SubPreferenceFragment in the same frame, and the flag plus the
        // arrow icon make back and navigation return through showPreferenceFragment. Returning
        // true tells the library the screen was handled.
        innerPreferenceScreen = true;
        SubPreferenceFragment fragment = new SubPreferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_contentFrame, fragment).commit();
        toggleActionBarIcon(ActionDrawableState.ARROW, mDrawerToggle, true);
        return true;
    }

    public void showPreferenceFragment() {
        // The flag is cleared first so startFragment skips its own icon animation; the burger
        // animation then runs here exactly once.
        innerPreferenceScreen = false;
        startFragment(new PreferenceFragment(), R.string.preference, View.GONE);
        toggleActionBarIcon(ActionDrawableState.BURGER, mDrawerToggle, true);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title in both saved fields, so the drawer listener shows the page title
        // whether the drawer is open or closed.
        mDrawerTitle = title;
        mActionBarTitle = title;
        mToolbar.setTitle(title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's state after the activity has restored its state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs for configuration changes this activity handles itself. On tablets, landscape locks
        // the overlay drawer and shows the fixed left pane, and portrait does the reverse. The
        // header is then rebuilt for the new layout mode, and the current page's listener receives
        // the new orientation.
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

        mOrientation = newConfig.orientation;
        if (isTablet()) {
            if (isTabletLandscape()) {
                // setDrawerLockModeDrawerViewLeft passes no gravity, so this lock applies to both
                // edges of the drawer layout.
                setDrawerLockModeDrawerViewLeft(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setLeftPaneVisibility(View.VISIBLE);
            } else if (isTablet()) {
                setDrawerLockModeDrawerViewLeft(DrawerLayout.LOCK_MODE_UNLOCKED);
                setLeftPaneVisibility(View.GONE);
            }
        }

        updateDrawerUpdateInformation();
        if (mOnOrientationChangedListener != null) {
            mOnOrientationChangedListener.onOrientationChanged(mOrientation);
        }
        if (mTablet) {
            // The options menu is rebuilt on tablets so that it reflects the new orientation.
            supportInvalidateOptionsMenu();
        }
    }

    private void setupSearchView() {
        // Inflated with the toolbar as parent but attachToRoot set to false, so it gets toolbar
        // layout params, and then added explicitly. It stays hidden until showSearchView(true).
        mSearchViewContainer = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.toolbar_searchview, mToolbar, false);
        mSearchViewEditText = (EditText) mSearchViewContainer.findViewById(R.id.searchview_edittext);
        mSearchViewCancel = (ImageView) mSearchViewContainer.findViewById(R.id.searchview_cancel);
        mSearchViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear icon only empties the text. Closing the search view is left to the
                // navigation button, the drawer or the back key.
                mSearchViewEditText.setText("");
            }
        });
        mSearchViewCancel.setImageDrawable(
                new IconicsDrawable(mContext)
                        .icon(GoogleMaterial.Icon.gmd_clear)
                        .color(getResources().getColor(R.color.primary_text_dark))
                        .sizeDp(24)
                        .paddingDp(4)
        );

        mSearchViewContainer.setVisibility(View.GONE);
        mToolbar.addView(mSearchViewContainer);
    }

    public RelativeLayout getSearchViewContainer() {
        return mSearchViewContainer;
    }

    public void setSearchViewEditTextWatcher(TextWatcher watcher) {
        // Keeps at most one watcher on the field. Closing the search view removes the watcher, so
        // a caller must set it again before the next search.
        if (mSearchViewEditTextWatcher != null) {
            mSearchViewEditText.removeTextChangedListener(mSearchViewEditTextWatcher);
        }
        mSearchViewEditTextWatcher = watcher;
        mSearchViewEditText.addTextChangedListener(mSearchViewEditTextWatcher);
    }

    public void showSearchView(boolean visible) {
        // Opening switches the toggle to the arrow, hides the floating button and focuses the
        // field. Closing hides the keyboard at once and animates back to the burger icon.
        if (visible) {
            mSearchViewContainer.setVisibility(View.VISIBLE);
            toggleActionBarIcon(ActionDrawableState.ARROW, mDrawerToggle, true);
            floatingActionButton.hide();
            mSearchViewEditText.requestFocus();

            // simulate a tap on the edit text to bring up the keyboard
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    // A synthetic down and up touch at (0,0), sent 200 ms after opening, makes the
                    // field raise the soft keyboard as if tapped.
                    mSearchViewEditText.dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_DOWN, 0, 0, 0)
                    );
                    mSearchViewEditText.dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP, 0, 0, 0)
                    );
                }
            };
            handler.postDelayed(r, 200);
        } else {
            mSearchViewEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The watcher is removed before the text is cleared, so clearing does not
                    // reach it. The container is hidden 200 ms after the close request.
                    mSearchViewEditText.removeTextChangedListener(mSearchViewEditTextWatcher);
                    mSearchViewEditText.setText("");
                    mSearchViewContainer.setVisibility(View.GONE);
                }
            }, 200);
            toggleActionBarIcon(ActionDrawableState.BURGER, mDrawerToggle, true);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchViewEditText.getWindowToken(), 0);
        }
    }

    public Drawer getDrawer() {
        return mLeftDrawer;
    }

    public Drawer getRightDrawer() {
        return mRightDrawer;
    }

    public Drawer getTabletRightDrawer() {
        return mTabletRightDrawer;
    }

    public void openDrawerViewRight() {
        mRightDrawer.openDrawer();
    }

    public void closeDrawerViewRight() {
        mRightDrawer.closeDrawer();
    }

    public boolean isOpenDrawerViewLeft() {
        return mLeftDrawer.isDrawerOpen();
    }

    public boolean isOpenDrawerViewRight() {
        return mRightDrawer.isDrawerOpen();
    }

    public void openDrawerViewLeft() {
        mLeftDrawer.openDrawer();
    }

    public void closeDrawerViewLeft() {
        mLeftDrawer.closeDrawer();
    }

    public int getLeftDrawerLockMode() {
        // Reads the mode of the start edge, which the navigation click checks before opening the
        // drawer.
        return mLeftDrawer.getDrawerLayout().getDrawerLockMode(Gravity.START);
    }

    public void setDrawerLockModeDrawerViewLeft(int lockMode) {
        // Uses the overload without gravity, which sets both edges of the layout that the right
        // drawer is appended to. Callers that also need the right drawer locked set it afterwards,
        // as resetDrawer does.
        mLeftDrawer.getDrawerLayout().setDrawerLockMode(lockMode);
    }

    public void setDrawerLockModeDrawerViewRight(int lockMode) {
        // Changes only the end edge.
        mRightDrawer.getDrawerLayout().setDrawerLockMode(lockMode, Gravity.END);
    }

    public void setRightDrawer(Drawer.OnDrawerItemClickListener onDrawerItemClickListener, List<IDrawerItem> items) {
        // Replaces the right drawer's content with the spacer, followed by the items, and installs
        // the given listener. Null items leave only the spacer. On tablets the pane copy is
        // rebuilt from a new builder with the same items and swapped into the pane. The overlay
        // right drawer is unlocked, and the pane is shown in landscape.
        mRightDrawer.removeAllItems();
        mRightDrawer.setOnDrawerItemClickListener(onDrawerItemClickListener);
        mRightDrawer.addItem(mDrawerNavSpacerItem);
        if (items != null) {
            for (IDrawerItem iDrawerItem : items) {
                mRightDrawer.addItem(iDrawerItem);
            }
        }
        // Copies the left drawer's bottom padding with a top padding of zero, as onCreate does for
        // the left drawer.
        mRightDrawer.getRecyclerView().setPadding(0, 0, 0, mLeftDrawer.getRecyclerView().getPaddingBottom());

        if (isTablet()) {
            DrawerBuilder drawerBuilder = prepareDrawerBuilderRight(true);

            drawerBuilder.addDrawerItems(mDrawerNavSpacerItem);
            if (items != null) {
                for (IDrawerItem iDrawerItem : items) {
                    drawerBuilder.addDrawerItems(iDrawerItem);
                }
            }

            //Set the Click Listener
            drawerBuilder.withOnDrawerItemClickListener(onDrawerItemClickListener);

            //build the Drawer
            mDrawerRightPane.removeAllViews();
            mTabletRightDrawer = drawerBuilder.buildView();

            mDrawerRightPane.addView(mTabletRightDrawer.getSlider());
            setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (isLandscape()) {
                mDrawerRightPane.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLeftPaneVisibility(int visibility) {
        mDrawerLeftPane.setVisibility(visibility);
    }

    public void setRightPaneVisibility(int visibility) {
        mDrawerRightPane.setVisibility(visibility);
    }

    public JPolleninfo getJPolleninfo() {
        // Loads and sets up the stored forecast on first use. Later calls only rerun
        // setupShowPollenarten on the existing object before returning it.
        if (mJPolleninfo == null) {
            mJPolleninfo = mPollenManager.getJPollenInfo();
            mJPolleninfo.setup(mContext);
        } else {
            mJPolleninfo.setupShowPollenarten();
        }
        return mJPolleninfo;
    }

    private void resetInterfaceListener() {
        // Called from startFragment so that the outgoing page's callbacks are never invoked after
        // it is replaced.
        mOnOrientationChangedListener = null;
        mOnPollenDataChangedListener = null;
        mOnHistoryDataChangedListener = null;
        mOnPushServiceChangedListener = null;
        mOnSearchViewChangedListener = null;
    }

    /**
     * Handles three cases. On a phone, the right overlay drawer is locked. On a landscape tablet,
     * both overlays are locked, the left pane is shown, the right pane gets the requested
     * visibility, and the tablet right drawer is emptied when that pane will show. On a portrait
     * tablet, the left overlay is unlocked, the right is locked and both panes are hidden.
     */
    public void resetDrawer(int rightPaneLandscapeVisibility) {
        if (!mTablet) {
            setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (isTabletLandscape()) {
            // The left call comes first because it sets both edges, and the right lock that
            // follows overrides the end edge.
            setDrawerLockModeDrawerViewLeft(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setLeftPaneVisibility(View.VISIBLE);
            setRightPaneVisibility(rightPaneLandscapeVisibility);
            if (rightPaneLandscapeVisibility == View.VISIBLE) {
                mTabletRightDrawer.removeAllItems();
            }
        } else if (!isTabletLandscape()) {
            setDrawerLockModeDrawerViewLeft(DrawerLayout.LOCK_MODE_UNLOCKED);
            setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setLeftPaneVisibility(View.GONE);
            setRightPaneVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back is handled in priority order. With nothing open, the first press sets mBackPressed
        // and shows a notice. A second press within 5000 ms finishes the activity; after that time
        // the runnable clears the flag, so the next press shows the notice again.
        if (mSearchViewContainer.getVisibility() == View.VISIBLE) {
            showSearchView(false);
            if (mOnSearchViewChangedListener != null) {
                mOnSearchViewChangedListener.onSearchViewClosed();
            }
        } else if (isOpenDrawerViewLeft()) {
            closeDrawerViewLeft();
        } else if (isOpenDrawerViewRight()) {
            closeDrawerViewRight();
        } else if (innerPreferenceScreen) {
            showPreferenceFragment();
        } else if (mBackPressed) {
            finish();
        } else {
            mBackPressed = true;
            Snackbar.make(getCoordinatorLayout(), R.string.action_closeAppNotice, Snackbar.LENGTH_LONG).show();
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mBackPressed = false;
                }
            };

            handler.postDelayed(runnable, 5000);
        }
    }

    public Drawable getMenuIcon(IIcon icon) {

        // Tints the icon with the dark primary text color at 20 dp.
        return new IconicsDrawable(mContext).icon(icon).color(getResources().getColor(R.color.primary_text_dark)).sizeDp(20);

    }

    /**
     * Get Display Orientation (Landscape or Portrait)
     *
     * @return Integer with Orientation
     */
    public int getDisplayOrientation() {
        // Returns the cached value rather than querying the resources again.
        return mOrientation;
    }

    /**
     * Checks if Tablet and Landscape
     *
     * @return Boolean
     */
    public boolean isTabletLandscape() {
        return mTablet && isLandscape();
    }

    /**
     * Check the orientation of the screen
     */
    public boolean isLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Get Display Height
     *
     * @return Integer with Display Height
     */
    public int getDisplayHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the default display's metrics on each call; heightPixels is a pixel count, not dp.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public void setTablet() {
        // The value comes from a boolean resource, so it depends on which resource qualifiers the
        // device matches.
        mTablet = getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTablet() {
        return mTablet;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public void setOnOrientationChangedListener(OnOrientationChanged onOrientationChangedListener) {
        mOnOrientationChangedListener = onOrientationChangedListener;
    }

    public void setOnPollenDataChangedListener(OnPollenDataChanged onPollenDataChangedListener) {
        mOnPollenDataChangedListener = onPollenDataChangedListener;
    }

    public void setOnHistoryDataChangedListener(OnHistoryDataChanged onHistoryChangedListener) {
        mOnHistoryDataChangedListener = onHistoryChangedListener;
    }

    public void setOnPushServiceDataChangedListener(OnPushServiceChanged onPushServiceChangedListener) {
        mOnPushServiceChangedListener = onPushServiceChangedListener;
    }

    public void setOnSearchViewChangedListener(OnSearchViewChanged onSearchViewChangedListener) {
        mOnSearchViewChangedListener = onSearchViewChangedListener;
    }

    public void loadJPolleninfo() {
        // Downloads the forecast. On success the background step replaces mJPolleninfo and
        // rewrites today's history rows. The main thread then shows the next update time,
        // refreshes the header, notifies the listener and updates the widgets.
        AsyncTask<String, String, Boolean> loadJPolleninfo = new AsyncTask<String, String, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The spinner and mUpdating are set on the main thread before the background step
                // starts, so a loadJHistory call made in the meantime is skipped.
                setSupportProgressBarIndeterminateVisibility(true);
                mUpdating = true;
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result;
                JPolleninfo tmpJPolleninfo = IOManager.getStaticJPolleninfo(mContext);
                if (tmpJPolleninfo != null) {
                    // Set up before it is shared, so the main thread never reads a half-prepared info.
                    tmpJPolleninfo.setup(mContext);
                    mJPolleninfo = tmpJPolleninfo;
                    // Any successful download ends the first-start state.
                    mPollenManager.setFirstStart(false);

                    // update history in DB
                    mPollenManager.insertHistoryPolle(mPollenManager.getDeleteStatementHistoryForTimestamp(mJPolleninfo.getTimestampToday()));
                    mPollenManager.insertHistoryPolle(mPollenManager.getInsertStatementsHistoryPolle(mPollenManager.getJHistoryForJPolleninfo(mJPolleninfo)));

                    result = true;
                } else {
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mUpdating = false;
                setSupportProgressBarIndeterminateVisibility(false);

                if (result) {
                    if (isTablet()) {
                        Snackbar.make(getCoordinatorLayout(), getResources().getString(R.string.okPollenDataRecievedTablet)
                                + " " + mJPolleninfo.getNextUpdateFormatted(), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(getCoordinatorLayout(), getResources().getString(R.string.okPollenDataRecieved)
                                + " " + mJPolleninfo.getNextUpdateFormatted(), Snackbar.LENGTH_SHORT).show();
                    }

                    updateDrawerUpdateInformation();
                    if (mOnPollenDataChangedListener != null) {
                        mOnPollenDataChangedListener.onPollenDataChanged(mJPolleninfo);
                    }
                    // On the first start no page could open before the forecast was there.
                    if (getSupportFragmentManager().findFragmentById(R.id.main_contentFrame) == null) {
                        mLeftDrawer.setSelection(NAV_LOCATIONSNEW, true);
                    }

                    if (mPollenManager.isAppWidgetsInUse()) {
                        startService(new Intent(mContext, AppWidgetUpdateService.class));
                    }
                } else {
                    // A null download is reported as a connection error, and the previous forecast
                    // stays in place.
                    Snackbar.make(getCoordinatorLayout(), R.string.errorNoConnection, Snackbar.LENGTH_SHORT).show();
                }
            }
        };
        loadJPolleninfo.execute("");
    }

    /**
     * Fills in missing history and notifies the history listener when anything was written.
     * showSpinner controls only the progress indicator; mUpdating is set in either case.
     */
    public void loadJHistory(final boolean showSpinner) {
        AsyncTask<String, String, Boolean> loadJHistory = new AsyncTask<String, String, Boolean>() {
            JHistory jHistory = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showSpinner) {
                    setSupportProgressBarIndeterminateVisibility(true);
                }
                mUpdating = true;
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result;
                // More than 14 missing days triggers a full reload: the table is dropped and
                // recreated, and every returned row is inserted in one batch. For example, 15
                // missing days cause a full reload, while 14 are fetched one timestamp at a time.
                if (mPollenManager.getMissingHistoryCount() > 14) {
                    Log.d(LOGTAG, "reload all history data");
                    jHistory = IOManager.getJHistoryComplete(mContext);
                    if (jHistory != null) {
                        ArrayList<String> statements = new ArrayList<>();
                        statements.addAll(mPollenManager.getDropCreateStatementsTableHistoryPolle());
                        statements.addAll(mPollenManager.getInsertStatementsHistoryPolle(jHistory));
                        mPollenManager.insertHistoryPolle(statements);
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    Log.d(LOGTAG, "reload specific history data");
                    ArrayList<JHistory> loadedHistories = new ArrayList<>();
                    ArrayList<Long> missingTimestamps = mPollenManager.getMissingHistoryTimestamps();
                    // Fetches each missing timestamp separately and skips failed fetches. For
                    // example, with three missing days and one failure, two days are inserted and
                    // the result is still true.
                    for (Long timestamp : missingTimestamps
                    ) {
                        Log.d(LOGTAG, "missing Timestamp: " + timestamp);
                        jHistory = IOManager.getJHistoryForTimestamp(mContext, timestamp);
                        if (jHistory != null) {
                            loadedHistories.add(jHistory);
                        }
                        jHistory = null;
                    }

                    // The result is false only when nothing was fetched at all, and in that case
                    // the listener is not notified.
                    if (loadedHistories.size() > 0) {
                        ArrayList<String> statements = new ArrayList<>();
                        for (JHistory loadedHistory : loadedHistories
                        ) {
                            statements.addAll(mPollenManager.getInsertStatementsHistoryPolle(loadedHistory));
                        }
                        mPollenManager.insertHistoryPolle(statements);
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (showSpinner) {
                    setSupportProgressBarIndeterminateVisibility(false);
                }
                mUpdating = false;

                if (result) {
                    if (mOnHistoryDataChangedListener != null) {
                        mOnHistoryDataChangedListener.onHistoryDataChanged();
                    }
                }
            }


        };
        // The task starts only when no other load is running; a skipped call is not retried here.
        if (!mUpdating) {
            loadJHistory.execute("");
        }
    }

    public void updatePushServiceSubscription(final String url) {
        // Sends a subscribe or unsubscribe request for url with the device token. An empty token
        // counts as a failure, and no request is sent.
        AsyncTask<String, String, Boolean> updatePushServiceSubscription = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                String token = GCMManager.getGcmToken(mContext);
                boolean result = !token.equals("");

                if (result) {
                    result = IOManager.updatePushServiceSubscription(mContext, url, token);
                }

                // Any successful request, subscribe or unsubscribe, clears the
                // pending-unsubscription flag.
                if (result) {

                    //Unsubscribe ok
                    PreferenceConnector.setPreferenceBooleanValue(mContext, PreferenceConnector.KEY_PUSH_PENDINGUNSUBSCRIPTION, false);
                } else {

                    // A failed unsubscribe is stored as pending for checkPendingPushUnsubscription
                    // and reported as success, so no error is shown.
                    if (url.equals(PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS) ||
                            url.equals(PollenApi.URL_PUSH_UNSUBSCRIBE_CALENDAR)) {

                        //Unsubscribe failed (will retry later)
                        PreferenceConnector.setPreferenceBooleanValue(mContext, PreferenceConnector.KEY_PUSH_PENDINGUNSUBSCRIPTION, true);
                        result = true;
                    } else {

                        //Subscribe failed
                        if (url.equals(PollenApi.URL_PUSH_SUBSCRIBE_LOCATIONS)) {
                            mPollenManager.updatePushLocationsForPolle("hasel", 0);
                            mPollenManager.updatePushLocationsForPolle("erle", 0);
                            mPollenManager.updatePushLocationsForPolle("birke", 0);
                            mPollenManager.updatePushLocationsForPolle("graeser", 0);
                            mPollenManager.updatePushLocationsForPolle("roggen", 0);
                            mPollenManager.updatePushLocationsForPolle("beifuss", 0);
                            mPollenManager.updatePushLocationsForPolle("ambrosia", 0);
                            mPollenManager.updatePushLocationsForPolle("esche", 0);
                        }
                        if (url.equals(PollenApi.URL_PUSH_SUBSCRIBE_CALENDAR)) {
                            mPollenManager.updatePushPollencalendarForPolle("hasel", 0);
                            mPollenManager.updatePushPollencalendarForPolle("erle", 0);
                            mPollenManager.updatePushPollencalendarForPolle("birke", 0);
                            mPollenManager.updatePushPollencalendarForPolle("graeser", 0);
                            mPollenManager.updatePushPollencalendarForPolle("roggen", 0);
                            mPollenManager.updatePushPollencalendarForPolle("beifuss", 0);
                            mPollenManager.updatePushPollencalendarForPolle("ambrosia", 0);
                            mPollenManager.updatePushPollencalendarForPolle("esche", 0);
                        }
                        result = false;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only failures are reported. The listener lets the current page react to the
                // settings that were just reset.
                if (!result) {
                    Snackbar.make(getCoordinatorLayout(), R.string.errorSubscribePushService, Snackbar.LENGTH_SHORT).show();
                    if (mOnPushServiceChangedListener != null) {
                        mOnPushServiceChangedListener.onPushServiceChanged();
                    }
                }
            }
        };

        updatePushServiceSubscription.execute("");
    }

    public void checkPendingPushUnsubscription() {
        // Runs at start-up. When an unsubscribe is pending, each channel whose push is no longer
        // active is unsubscribed again, and a channel that is still active counts as done. The
        // flag is cleared only when both parts succeed. For example, if locations are inactive and
        // the request fails while the calendar is active, the flag stays set for the next start.
        AsyncTask<String, String, Boolean> checkPendingUnsubscription = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                boolean result;

                if (PreferenceConnector.getPushPendingUnsubscription(mContext)) {
                    boolean unsubscribeLocations;
                    boolean unsubscribePollencalendar;

                    if (!mPollenManager.isPushLocationsActive()) {
                        unsubscribeLocations = IOManager.updatePushServiceSubscription(mContext, PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS, GCMManager.getGcmToken(mContext));
                    } else {
                        unsubscribeLocations = true;
                    }

                    if (!mPollenManager.isPushPollencalendarActive()) {
                        unsubscribePollencalendar = IOManager.updatePushServiceSubscription(mContext, PollenApi.URL_PUSH_UNSUBSCRIBE_CALENDAR, GCMManager.getGcmToken(mContext));
                    } else {
                        unsubscribePollencalendar = true;
                    }

                    if (unsubscribeLocations && unsubscribePollencalendar) {
                        PreferenceConnector.setPreferenceBooleanValue(mContext, PreferenceConnector.KEY_PUSH_PENDINGUNSUBSCRIPTION, false);
                        result = true;
                    } else {
                        result = false;
                    }

                } else {
                    result = false;
                }
                return result;
            }
        };
        checkPendingUnsubscription.execute("");
    }

    public boolean supportsViewElevation() {
        // True on API 21 and later.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Animates the passed toggle's icon by feeding it slide offsets, where 0 draws the burger and
     * 1 draws the arrow. BURGER starts at 1 and ends at |1 - 1| = 0; ARROW runs from 0 to |0 - 1|
     * = 1, over 300 ms. Below Honeycomb an animated call changes nothing. Without animation, the
     * toggle's closed or opened callback jumps straight to the end state.
     */
    private void toggleActionBarIcon(final ActionDrawableState mActionBarDrawableState, final ActionBarDrawerToggle mDrawerToggle, boolean animate) {
        if (animate) {
            final float mStartFraction = mActionBarDrawableState == ActionDrawableState.BURGER ? 1f : 0f;
            float mEndFraction = Math.abs(mStartFraction - 1f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final ValueAnimator offsetAnimator = ValueAnimator.ofFloat(mStartFraction, mEndFraction);
                offsetAnimator.setDuration(300);
                offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float offset = (Float) valueAnimator.getAnimatedValue();
                        // The listener passes a null drawer view, so only the toggle's icon
                        // progress changes and no real drawer moves.
                        mDrawerToggle.onDrawerSlide(null, offset);
                    }
                });
                offsetAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                offsetAnimator.start();
            }
        } else {
            if (mActionBarDrawableState == ActionDrawableState.BURGER) {
                mDrawerToggle.onDrawerClosed(null);
            } else {
                mDrawerToggle.onDrawerOpened(null);
            }
        }
    }

    private enum ActionDrawableState {
        /**
         * Target icon for toggleActionBarIcon.
         */
        BURGER, ARROW
    }

    // ----------------------------------- INTERFACE

    public interface OnOrientationChanged {
        /**
         * Receives the new Configuration orientation after the locks, panes and header have been
         * updated.
         */
        void onOrientationChanged(int orientation);
    }

    public interface OnPollenDataChanged {
        /**
         * Receives the new forecast after a successful loadJPolleninfo.
         */
        void onPollenDataChanged(JPolleninfo mJPolleninfo);
    }

    public interface OnHistoryDataChanged {
        /**
         * Called after loadJHistory has written at least one history entry.
         */
        void onHistoryDataChanged();
    }

    public interface OnPushServiceChanged {
        /**
         * Called only when a subscribe request fails, or its token is empty; a failed unsubscribe
         * does not trigger it.
         */
        void onPushServiceChanged();
    }

    public interface OnSearchViewChanged {
        /**
         * Called when the search view is closed from the navigation button, the drawer or the back
         * key; a direct call to showSearchView(false) does not trigger it.
         */
        void onSearchViewClosed();
    }
}
