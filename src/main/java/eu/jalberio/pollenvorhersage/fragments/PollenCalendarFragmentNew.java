/*
 * Android fragment that shows a pollen calendar as a RecyclerView list: a header row with a push
 * toggle and a bar-chart row for each pollen type enabled in preferences, then a legend and a
 * source link. onCreateView builds the adapter from getItems, which also rebuilds MainActivity's
 * right navigation drawer with one entry per header row, identified by that row's hashCode. Drawer
 * clicks scroll the list to the matching row, and the scroll listener maps the list position back
 * to a drawer selection, so the list and the drawer must come from the same getItems call. Push
 * state is kept in PollenManager; header clicks change one pollen, and the push service is only
 * called when the overall active flag flips. MainActivity calls back onOrientationChanged and
 * onPushServiceChanged to adjust the drawer layout and rebuild the list and menu.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.BarData;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.activities.PollenGraphActivity;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.gcm.GCMManager;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarGraphViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CaptionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both MainActivity callbacks and registers itself for them in onCreateView, so
 * MainActivity can push orientation and push-service changes into this fragment.
 */
public class PollenCalendarFragmentNew extends Fragment implements MainActivity.OnOrientationChanged, MainActivity.OnPushServiceChanged {

    /**
     * Request code passed to startActivityForResult when a graph row opens PollenGraphActivity.
     */
    public static final int ACTIVITY_REQUEST_POLLENGRAPH_NEW = 1;

    private Context context;
    private PollenManager pollenManager;
    private RecyclerView recyclerView;
    private PollenAdapter pollenAdapter;
    /**
     * Same object as context, cast to MainActivity; most drawer, menu-icon and push calls go
     * through it.
     */
    private MainActivity mainActivity;
    /**
     * Set in onCreateOptionsMenu; the header click listeners and the notification menu action
     * change its icon to match the overall push state.
     */
    private MenuItem menuItemNotification;
    /**
     * Kept as a field because the scroll listener queries it for the completely visible positions.
     */
    private CustomLayoutManager customLayoutManager;
    /**
     * True below Lollipop, where getItems wraps the legend captions in BORDERTOP and BORDERBOTTOM
     * items instead of relying on view elevation.
     */
    private boolean borders;


    /**
     * Order matters: pollenManager and borders must be set before getItems runs inside the
     * PollenAdapter constructor, because getItems reads both. The drawer click listener built
     * there reads recyclerView and pollenAdapter only when clicked, after both fields are
     * assigned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The cast requires the hosting activity to be MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        // After these two calls MainActivity can call onOrientationChanged and
        // onPushServiceChanged on this fragment.
        mainActivity.setOnOrientationChangedListener(this);
        mainActivity.setOnPushServiceDataChangedListener(this);

        pollenManager = new PollenManager(context);

        // set hasoptionsmenu to true
        setHasOptionsMenu(true);

        this.borders = !supportsViewElevation();
        View rootView = inflater
                .inflate(R.layout.fragment_pollencalendar_new, container, false);

        // setup recyclerview
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv1);

        // use the custom layout manager
        customLayoutManager = new CustomLayoutManager(context, mainActivity.getDisplayHeight());
        recyclerView.setLayoutManager(customLayoutManager);

        // specify an adapter
        pollenAdapter = new PollenAdapter(context, getItems());
        recyclerView.setAdapter(pollenAdapter);

        // set on scrollchangedlistener
        recyclerView.addOnScrollListener(getOnScrollListener());

        return rootView;
    }

    /**
     * Reapplies the drawer lock mode and right-pane visibility for the current orientation each
     * time the fragment returns to the foreground.
     */
    public void onResume() {
        super.onResume();
        onOrientationChanged(mainActivity.getDisplayOrientation());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs again whenever onPushServiceChanged invalidates the menu, so the bell icon is
        // recomputed from PollenManager each time.
        inflater.inflate(R.menu.city, menu);

        menuItemNotification = menu.findItem(R.id.notification);
        // The adapter is null if the menu is built before onCreateView; in that case it is not
        // handed the menu item here.
        if (pollenAdapter != null) {
            pollenAdapter.setMenuItemNotification(menuItemNotification);
        }
        // Active bell when calendar push is on overall, plain bell otherwise.
        if (pollenManager.isPushPollencalendarActive()) {
            menuItemNotification.setIcon(
                    mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_notifications_active));
        } else {
            menuItemNotification
                    .setIcon(mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_notifications));
        }

        // hide menu item rightNavdrawer in tablet landscape mode
        if (mainActivity.isTabletLandscape()) {
            menu.findItem(R.id.togglerightnavdrawer).setVisible(false);
        } else {
            menu.findItem(R.id.togglerightnavdrawer).setIcon(
                    mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_menu)).setVisible(true);
        }
    }

    /**
     * Returns true for the two items handled here and defers every other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.notification:
                // The icon is switched to the inactive bell before the check, so it shows inactive
                // after either branch.
                menuItemNotification.setIcon(
                        mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_notifications));
                // wenn Push aktiv ist, alle Pollen abmelden
                if (pollenManager.isPushPollencalendarActive()) {
                    // These eight keys must match the columnPolle strings passed to
                    // getCalendarHeaderViewItem in getItems, or a pollen would stay subscribed
                    // locally.
                    pollenManager.updatePushPollencalendarForPolle("hasel", 0);
                    pollenManager.updatePushPollencalendarForPolle("erle", 0);
                    pollenManager.updatePushPollencalendarForPolle("birke", 0);
                    pollenManager.updatePushPollencalendarForPolle("graeser", 0);
                    pollenManager.updatePushPollencalendarForPolle("roggen", 0);
                    pollenManager.updatePushPollencalendarForPolle("beifuss", 0);
                    pollenManager.updatePushPollencalendarForPolle("ambrosia", 0);
                    pollenManager.updatePushPollencalendarForPolle("esche", 0);
                    // Unsubscribes once after all pollen are cleared; onPushServiceChanged then
                    // rebuilds the rows so every header shows push off, and refreshes the menu.
                    mainActivity.updatePushServiceSubscription(
                            PollenApi.URL_PUSH_UNSUBSCRIBE_CALENDAR);
                    onPushServiceChanged();
                } else {
                    Snackbar
                            .make(mainActivity.getCoordinatorLayout(), R.string.alreadyunsubscribed,
                                  Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.togglerightnavdrawer:
                // The left drawer is closed before the right one opens, so the two are never open
                // together.
                if (!mainActivity.isOpenDrawerViewRight()) {
                    mainActivity.closeDrawerViewLeft();
                    mainActivity.openDrawerViewRight();
                } else {
                    mainActivity.closeDrawerViewRight();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds the full row list and, as a side effect, replaces the right drawer's entries and
     * click handling. For each enabled pollen the header is added first and the graph second,
     * because the graph takes its header from the last list slot. Example: with only hazel and
     * birch enabled, positions are header hazel 0, graph 1, header birch 2, graph 3, legend header
     * 4, followed by the optional border, five captions and the source action.
     */
    private List<ViewItem> getItems() {
        List<ViewItem> items = new ArrayList<>();
        // collect view items
        if (PreferenceConnector.getShowHasel(context)) {
            // The int passed here is the polle index; the graph view later sends it to
            // PollenGraphActivity as INTENT_EXTRA_POLLE. The string is the key used for push
            // settings in PollenManager.
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_hasel), PollenGraphActivity.INTENT_EXTRA_POLLE_HASEL,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "hasel"), "hasel"));
            // items.get(items.size() - 1) is the header added just above, so each graph row opens
            // its own pollen.
            items.add(getCalendarGraphViewItem(pollenManager.getHaselBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowErle(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_erle), PollenGraphActivity.INTENT_EXTRA_POLLE_ERLE,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "erle"), "erle"));
            items.add(getCalendarGraphViewItem(pollenManager.getErleBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowBirke(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_birke), PollenGraphActivity.INTENT_EXTRA_POLLE_BIRKE,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "birke"), "birke"));
            items.add(getCalendarGraphViewItem(pollenManager.getBirkeBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowGraeser(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_graeser), PollenGraphActivity.INTENT_EXTRA_POLLE_GRAESER,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "graeser"), "graeser"));
            items.add(getCalendarGraphViewItem(pollenManager.getGraeserBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowRoggen(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_roggen), PollenGraphActivity.INTENT_EXTRA_POLLE_ROGGEN,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "roggen"), "roggen"));
            items.add(getCalendarGraphViewItem(pollenManager.getRoggenBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowBeifuss(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_beifuss), PollenGraphActivity.INTENT_EXTRA_POLLE_BEIFUSS,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "beifuss"), "beifuss"));
            items.add(getCalendarGraphViewItem(pollenManager.getBeifussBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowAmbrosia(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_ambrosia), PollenGraphActivity.INTENT_EXTRA_POLLE_AMBROSIA,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "ambrosia"), "ambrosia"));
            items.add(getCalendarGraphViewItem(pollenManager.getAmbrosiaBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        if (PreferenceConnector.getShowEsche(context)) {
            items.add(
                    getCalendarHeaderViewItem(getString(R.string.polle_esche), PollenGraphActivity.INTENT_EXTRA_POLLE_ESCHE,
                                              pollenManager.isPushPollencalendarActiveForPolle(
                                                      "esche"), "esche"));
            items.add(getCalendarGraphViewItem(pollenManager.getEscheBarData("MMM", 0f),
                                               (CalendarHeaderViewItem) items
                                                       .get(items.size() - 1)));
        }
        // The legend header is a HEADER row and therefore also gets a drawer entry in the loop
        // below.
        items.add(new HeaderViewItem(getString(R.string.legende)));
        // Border rows are added only before Lollipop, and only around the caption block.
        if (borders) {
            items.add(new ViewItem(ViewType.BORDERTOP));
        }
        // Each caption pairs a label with the circle drawable used for that level in the charts.
        items.add(new CaptionViewItem(getString(R.string.today), R.drawable.circlelvltoday));
        items.add(new CaptionViewItem(getString(R.string.pollenflugkalender_kein_vorkommen),
                                      R.drawable.circlelvl1));
        items.add(
                new CaptionViewItem(getString(R.string.pollenflugkalender_moegliches_vorkommen),
                                    R.drawable.circlelvl2));
        items.add(new CaptionViewItem(getString(R.string.pollenflugkalender_vornachbleute),
                                      R.drawable.circlelvl4));
        items.add(new CaptionViewItem(getString(R.string.pollenflugkalender_hauptbluete),
                                      R.drawable.circlelvl7));
        if (borders) {
            items.add(new ViewItem(ViewType.BORDERBOTTOM));
        }
        // Last row of the list; a tap opens the source page through the intent built by
        // PollenManager.getUrlIntent.
        items.add(
                new ActionViewItem(getString(R.string.sourcePollenCalendarFragment),
                                   GoogleMaterial.Icon.gmd_open_in_new, context,
                                   new View.OnClickListener() {
                                       public void onClick(View v) {
                                           startActivity(PollenManager.getUrlIntent(
                                                   "http://de.wikipedia.org/wiki/Pollenkalender"));
                                       }
                                   }));

        // create navdrawer list from calendar headers (type 4) and headers (type 0)
        final List<IDrawerItem> iDrawerItems = new ArrayList<>();
        // Only CALENDARHEADER and HEADER rows become drawer entries. Each entry's identifier is
        // the row's hashCode, which the drawer click handler and the scroll listener both use to
        // find the row again.
        for (ViewItem viewItem : items) {
            if (viewItem.getViewType() == ViewType.CALENDARHEADER) {
                iDrawerItems.add(new PrimaryDrawerItem()
                                         .withName(((CalendarHeaderViewItem) viewItem).getTitle())
                                         .withIdentifier(viewItem.hashCode()));
            } else if (viewItem.getViewType() == ViewType.HEADER) {
                iDrawerItems.add(new PrimaryDrawerItem()
                                         .withName(((HeaderViewItem) viewItem).getTitle())
                                         .withIdentifier(viewItem.hashCode()));
            }
        }
        // Replaces the drawer contents each time getItems runs, so after onPushServiceChanged the
        // drawer identifiers match the new row objects.
        mainActivity.setRightDrawer(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // PollenAdapter.getItemPosition turns the identifier, the row's hashCode, back
                // into a list position.
                recyclerView.smoothScrollToPosition(
                        pollenAdapter.getItemPosition(drawerItem.getIdentifier()));

                // The phone drawer and, on tablets, the side-pane drawer are given the same
                // selection so both show the same section.
                mainActivity.getRightDrawer().setSelectionAtPosition(position, false);
                if (mainActivity.isTablet()) {
                    mainActivity.getTabletRightDrawer().setSelectionAtPosition(position, false);
                }
                return false;
            }
        }, iDrawerItems);

        // return items
        return items;
    }

    /**
     * Creates one header row whose click toggles push for its pollen. Nothing happens unless the
     * Play Services check passes. The overall flag is read before and after the per-pollen update,
     * and only a change triggers a subscription call and an icon change. Example: flag false
     * before and true after leads to subscribe and the active bell; true and true means no network
     * call.
     */
    private CalendarHeaderViewItem getCalendarHeaderViewItem(final String title, final int polle,
                                                             final boolean isPushActive,
                                                             final String columnPolle) {
        final CalendarHeaderViewItem item =
                new CalendarHeaderViewItem(title, polle, isPushActive, columnPolle);

        // toggle push notifications for this polle on click
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GCMManager.checkPlayServicesWithDialog(mainActivity,
                                                           mainActivity.getCoordinatorLayout())) {
                    // flag to check active push state before changing
                    boolean isPushPollencalendarActive =
                            pollenManager.isPushPollencalendarActive();
                    // (de-)activate push for selected polle
                    if (item.isPushActive()) {
                        // Writes 0 to turn this pollen off and 1 to turn it on, under its
                        // columnPolle key, and mirrors the change in the row so the adapter
                        // redraws it.
                        pollenManager.updatePushPollencalendarForPolle(item
                                                                               .getColumnPolle(), 0);
                        item.setPushActive(false);
                    } else {
                        pollenManager.updatePushPollencalendarForPolle(item
                                                                               .getColumnPolle(), 1);
                        item.setPushActive(true);
                    }
                    // refresh data
                    pollenAdapter.notifyDataSetChanged();
                    // flag to check new active push state after changing
                    boolean isPushPollencalendarActiveNow = pollenManager.isPushPollencalendarActive();
                    // Calling the push service only when the overall flag flips avoids a subscribe
                    // or unsubscribe for every single pollen toggle.
                    if (isPushPollencalendarActive != isPushPollencalendarActiveNow) {
                        if (isPushPollencalendarActiveNow) {
                            menuItemNotification.setIcon(mainActivity.getMenuIcon(
                                    GoogleMaterial.Icon.gmd_notifications_active));
                            mainActivity.updatePushServiceSubscription(
                                    PollenApi.URL_PUSH_SUBSCRIBE_CALENDAR);
                        } else {
                            menuItemNotification.setIcon(mainActivity.getMenuIcon(
                                    GoogleMaterial.Icon.gmd_notifications));
                            mainActivity.updatePushServiceSubscription(
                                    PollenApi.URL_PUSH_UNSUBSCRIBE_CALENDAR);
                        }
                    }
                }
            }
        });
        return item;
    }

    /**
     * Wraps chart data in a graph row whose click opens PollenGraphActivity. It reads title and
     * pollen index from the header captured at creation, so a graph must be built with its own
     * header.
     */
    private CalendarGraphViewItem getCalendarGraphViewItem(
            BarData bardata, final CalendarHeaderViewItem calendarHeaderViewItem) {
        return new CalendarGraphViewItem(bardata, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open graph in new activity
                Intent intent = new Intent(context, PollenGraphActivity.class);
                // The header title is reused as the title of the detail screen.
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TITLE, calendarHeaderViewItem.getTitle());
                // The calendar type is sent with the polle index of the header this graph belongs to.
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TYPE, PollenGraphActivity.INTENT_EXTRA_TYPE_POLLENCALENDAR);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_POLLE, calendarHeaderViewItem.getPolle());
                startActivityForResult(intent, ACTIVITY_REQUEST_POLLENGRAPH_NEW);
            }
        });
    }

    /**
     * Keeps the right drawer selection in step with the list, updating only when scrolling has
     * stopped.
     */
    private RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // update navdrawer selection once scrolling has stopped
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both calls can return -1 when no row is completely visible. Math.max below
                    // keeps the forward loop from starting at -1; with last at -1 it does not run.
                    int firstVisibleItem =
                            customLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem =
                            customLayoutManager.findLastCompletelyVisibleItemPosition();

                    // check if any calendar header or header is currently visible
                    List<ViewItem> visibleItems = new ArrayList<>();
                    // Collects the header rows among the completely visible positions; the first
                    // one found is selected.
                    for (int i = Math.max(firstVisibleItem, 0); i <= lastVisibleItem; i++) {
                        if (pollenAdapter.getItem(i).getViewType() == ViewType.CALENDARHEADER
                            || pollenAdapter.getItem(
                                i).getViewType() == ViewType.HEADER) {
                            visibleItems.add(pollenAdapter.getItem(i));
                        }
                    }
                    // With no header fully visible, the list shows the middle of a section, so the
                    // scan walks up from just above the first visible row to the nearest header.
                    // Example: rows 3 to 5 visible with no header, a header at 2 is found first
                    // and selected. If first is -1, the scan starts at -2 and does nothing.
                    if (visibleItems.size() <= 0) {
                        for (int i = firstVisibleItem - 1; i >= 0; i--) {
                            if (pollenAdapter.getItem(
                                    i).getViewType() == ViewType.CALENDARHEADER
                                || pollenAdapter.getItem(
                                    i).getViewType() == ViewType.HEADER) {

                                // hashCode is the identifier given to the drawer entries in
                                // getItems, so the same row is selected in the drawer.
                                mainActivity.getRightDrawer()
                                            .setSelection(pollenAdapter.getItem(i).hashCode(),
                                                    false);
                                if (mainActivity.isTablet()) {
                                    mainActivity.getTabletRightDrawer()
                                                .setSelection(pollenAdapter.getItem(i).hashCode(),
                                                        false);
                                }
                                break;
                            }
                        }
                    } else {
                        // set selection for right navdrawer
                        mainActivity.getRightDrawer()
                                    .setSelection(visibleItems.get(0).hashCode(), false);
                        // Tablets keep a second drawer in the side pane, which receives the same
                        // selection.
                        if (mainActivity.isTablet()) {
                            mainActivity.getTabletRightDrawer()
                                        .setSelection(visibleItems.get(0).hashCode(), false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Decides from MainActivity's device queries, not from newOrientation. Phones keep the right
     * drawer unlocked; tablets in landscape lock it closed and show the right pane instead;
     * tablets in portrait unlock it and hide the pane.
     */
    @Override
    public void onOrientationChanged(int newOrientation) {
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

    /**
     * Rebuilding the whole list also rebuilds the drawer, so identifiers stay consistent.
     * Invalidating the options menu reruns onCreateOptionsMenu to refresh the bell icon.
     */
    @Override
    public void onPushServiceChanged() {
        pollenAdapter.setItems(getItems());
        mainActivity.supportInvalidateOptionsMenu();
    }

    /**
     * View elevation needs API 21 (Lollipop) or later; the result decides whether border rows are
     * added.
     */
    public boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
