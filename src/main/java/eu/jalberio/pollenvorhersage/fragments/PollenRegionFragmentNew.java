/*
 * Shows the pollen region forecast from MainActivity's JPolleninfo as a RecyclerView list, and
 * builds a right navigation drawer with one entry per header item so the user can jump between
 * sections. Tapping a drawer entry scrolls the list to its header, and when scrolling stops the
 * drawer selection follows the visible header. The fragment registers itself with MainActivity for
 * data and orientation callbacks: new data rebuilds both the list and the drawer, and an
 * orientation change sets the drawer lock mode and the tablet's right pane. The callbacks rely on
 * the fields set in onCreateView, so that method has to run first.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing pollenregion data
 */
public class PollenRegionFragmentNew extends Fragment implements MainActivity.OnPollenDataChanged,
        MainActivity.OnOrientationChanged {

    private Context mContext;
    private MainActivity mMainActivity;
    private PollenAdapter mPollenAdapter;
    /**
     * Replaced on each data change; getItems reads it to build both the list and the drawer
     * entries.
     */
    private JPolleninfo mJPollenInfo;
    private RecyclerView mRecyclerView;
    private CustomLayoutManager mCustomLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mMainActivity = (MainActivity) getActivity();
        // From here on MainActivity calls back into this fragment; both callbacks use
        // mMainActivity and mPollenAdapter.
        mMainActivity.setOnPollenDataChangedListener(this);
        mMainActivity.setOnOrientationChangedListener(this);
        // Must be set before getItems runs in the adapter setup below, because getItems reads it.
        mJPollenInfo = mMainActivity.getJPolleninfo();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pollenregion_new, container, false);

        // find recyclerview
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv1);
        // setup caching
        mRecyclerView.setItemViewCacheSize(4);

        // setup layoutmanager
        mCustomLayoutManager = new CustomLayoutManager(mContext, mMainActivity.getDisplayHeight());
        // Kept in a field because the scroll listener asks it for the first and last completely
        // visible positions.
        mRecyclerView.setLayoutManager(mCustomLayoutManager);

        // setup adapter
        mPollenAdapter = new PollenAdapter(mMainActivity, getItems(), mJPollenInfo.isThreeDayForecast());
        mRecyclerView.setAdapter(mPollenAdapter);

        // Add scroll listener
        mRecyclerView.addOnScrollListener(getOnScrollListener());

        // enable for options Menu
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the drawer lock mode and right pane visibility always match the
        // current orientation.
        onOrientationChanged(mMainActivity.getDisplayOrientation());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In tablet landscape the right pane is kept visible (see onOrientationChanged), so no
        // toggle is needed; clear also removes any other menu items.
        if (mMainActivity.isTabletLandscape()) {
            // for tablet in landscape mode remove all other options menu stuff,
            // we dont need a toggle
            menu.clear();
        } else {
            inflater.inflate(R.menu.dwdmaps, menu);
            menu.findItem(R.id.togglerightnavdrawer).setIcon(mMainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_menu));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            case R.id.togglerightnavdrawer:
                // check for correct mode
                if (!mMainActivity.isOpenDrawerViewRight()) {
                    // The left drawer is closed first so both drawers are never open at the same
                    // time.
                    mMainActivity.closeDrawerViewLeft();
                    mMainActivity.openDrawerViewRight();
                } else {
                    mMainActivity.closeDrawerViewRight();
                }

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Create and setup views info passed in jPolleninfo
     *
     * @return List of ViewItems
     */
    private List<ViewItem> getItems() {

        // The region items come first and the source action item is always last; the drawer below
        // only picks up header items, so the action item gets no drawer entry.
        List<ViewItem> items = new ArrayList<>();
        // add pollen region information
        items.addAll(mJPollenInfo.getPollenRegionItemsNew());

        // -----------------------------------------------------------------------------------------
        // ADD ACTION BUTTON for source
        // -----------------------------------------------------------------------------------------

        items.add(new ActionViewItem(getString(R.string.sourceDwdPollenregionFragment),
                GoogleMaterial.Icon.gmd_open_in_new, mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
                    }
                }));

        // prepare items for right navdrawer
        List<IDrawerItem> drawerItems = new ArrayList<>();

        // Each header's hashCode becomes its drawer identifier. The click handler maps it back
        // through getItemPosition, and the scroll listener selects by the same hashCode, so
        // headers need distinct and stable hash codes.
        for (ViewItem viewItem : items) {
            // view type 0 marks a header item
            if (viewItem.getViewType() == ViewType.HEADER) {
                drawerItems.add(new PrimaryDrawerItem().withName(((HeaderViewItem) viewItem).getTitle()).withIdentifier(viewItem.hashCode()));
            }
        }

        /**
         * Add the drawer view items to the right navDrawer
         */
        mMainActivity.setRightDrawer(new Drawer.OnDrawerItemClickListener() {
                                                 @Override
                                                 public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                                     mRecyclerView.smoothScrollToPosition(mPollenAdapter.getItemPosition(drawerItem.getIdentifier()));
                                                     // Keeps the phone drawer and, on tablets, the right
                                                     // pane drawer on the same row; false stops the
                                                     // selection from firing the click listener again.
                                                     mMainActivity.getRightDrawer().setSelectionAtPosition(position, false);
                                                     if (mMainActivity.isTablet()) {
                                                         mMainActivity.getTabletRightDrawer().setSelectionAtPosition(position, false);
                                                     }
                                                     // Returning false leaves the click unconsumed, so
                                                     // the drawer keeps its default handling.
                                                     return false;
                                                 }
                                             }

                , drawerItems);

        return items;
    }

    /**
     * Define on scroll listener for recyclerview
     *
     */
    private RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Only the idle state is handled, so the drawer selection updates once per scroll
                // and not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // Both calls return RecyclerView.NO_POSITION (-1) when no item is completely
                    // visible. Max clamps the start to 0, and with lastItem at -1 the loop does
                    // not run.
                    int firstItem = mCustomLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastItem = mCustomLayoutManager.findLastCompletelyVisibleItemPosition();

                    // collect the visible header items
                    List<ViewItem> items = new ArrayList<>();
                    int x = Math.max(firstItem, 0);
                    while (x <= lastItem) {
                        if (mPollenAdapter.getItem(x).getViewType() == ViewType.HEADER) {
                            items.add(mPollenAdapter.getItem(x));
                        }
                        x++;
                    }
                    // The lowest visible header wins. For example, if positions 3 to 7 are fully
                    // visible and headers sit at 4 and 6, the header at 6 is selected.
                    if (items.size() > 0) {
                        // set drawer accordingly
                        mMainActivity.getRightDrawer().setSelection(items.get(items.size() - 1).hashCode(), false);

                        if (mMainActivity.isTablet()) {
                            mMainActivity.getTabletRightDrawer().setSelection(items.get(items.size() - 1).hashCode(), false);
                        }
                    } else {
                        // no header visible, select the previous header instead
                        int y = firstItem - 1;
                        while (y >= 0) {
                            if (mPollenAdapter.getItem(y).getViewType() == ViewType.HEADER) {

                                mMainActivity.getRightDrawer().setSelection(mPollenAdapter.getItem(y).hashCode(), false);

                                if (mMainActivity.isTablet()) {
                                    mMainActivity.getTabletRightDrawer().setSelection(mPollenAdapter.getItem(y).hashCode(), false);
                                }
                                break;
                            }
                            y--;
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onPollenDataChanged(JPolleninfo jPolleninfo) {
        mJPollenInfo = jPolleninfo;

        // getItems rebuilds the right drawer as well, so the list and the drawer stay in step with
        // the new data.
        mPollenAdapter.setItems(getItems(), mJPollenInfo.isThreeDayForecast());
    }

    @Override
    public void onOrientationChanged(int newOrientation) {

        // Phones always keep the right drawer unlocked. Tablets in landscape lock it closed and
        // show the fixed right pane instead. Tablets in portrait unlock it and hide the pane.
        if (!mMainActivity.isTablet()) {
            mMainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (mMainActivity.isTabletLandscape()) {

            // lock the drawer
            mMainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mMainActivity.setRightPaneVisibility(View.VISIBLE);

        } else if (mMainActivity.isTablet()) {
            mMainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
            mMainActivity.setRightPaneVisibility(View.GONE);
        }
    }
}
