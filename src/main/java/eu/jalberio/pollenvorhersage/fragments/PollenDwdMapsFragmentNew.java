/*
 * Shows pollen forecast map images in a RecyclerView, with one section for each pollen type
 * enabled in the preferences. Each section is a header followed by a date subheader and a map item
 * for each forecast day, two or three days depending on the current JPolleninfo. getItems builds
 * the flat list and also rebuilds the activity's right drawer with one entry per header, keyed by
 * that header's hashCode. Tapping an entry scrolls to its header, and the scroll listener selects
 * the entry for the section on screen. The fragment registers with MainActivity for orientation
 * and data changes, and onPollenDataChanged regenerates the list from the new data.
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
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.DwdMapViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class PollenDwdMapsFragmentNew extends Fragment implements MainActivity.OnOrientationChanged,
                                                                  MainActivity.OnPollenDataChanged {
	
	private Context context;
	private MainActivity mainActivity;
	/**
	 * Read by every item builder, so it must be set before getItems runs; onPollenDataChanged
	 * replaces it.
	 */
	private JPolleninfo jPolleninfo;
	private RecyclerView recyclerView;
	/**
	 * Kept as a field so the scroll listener can ask it for the completely visible positions.
	 */
	private CustomLayoutManager customLayoutManager;
	private PollenAdapter pollenAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = getActivity();
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		mainActivity = (MainActivity) getActivity();
		// Must come before getItems below, which dereferences jPolleninfo for every section and
		// date.
		jPolleninfo = mainActivity.getJPolleninfo();
		mainActivity.setOnOrientationChangedListener(this);
		mainActivity.setOnPollenDataChangedListener(this);
		setHasOptionsMenu(true);
		
		View rootView = inflater.inflate(R.layout.fragment_dwdmaps_new, container, false);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv1);
		recyclerView.setItemViewCacheSize(4);
		customLayoutManager = new CustomLayoutManager(context, mainActivity.getDisplayHeight());
		recyclerView.setLayoutManager(customLayoutManager);
		// getItems also installs the right drawer, whose click listener reads recyclerView and
		// pollenAdapter when clicked rather than now, so it works once this assignment finishes.
		pollenAdapter = new PollenAdapter(mainActivity, getItems(), jPolleninfo.isThreeDayForecast());
		recyclerView.setAdapter(pollenAdapter);
		recyclerView.addOnScrollListener(getOnScrollListener());
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the drawer and pane layout on every resume, since the orientation may have
		// changed while the fragment was paused.
		onOrientationChanged(mainActivity.getDisplayOrientation());
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// In tablet landscape the right pane is shown permanently (see onOrientationChanged), so
		// the toggle menu is not offered.
		if (mainActivity.isTabletLandscape())
			menu.clear();
		else {
			inflater.inflate(R.menu.dwdmaps, menu);
			menu.findItem(R.id.togglerightnavdrawer).setIcon(mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_menu));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.togglerightnavdrawer:
				// The left drawer is closed before the right one opens, so both are never open
				// together.
				if (!mainActivity.isOpenDrawerViewRight()) {
					mainActivity.closeDrawerViewLeft();
					mainActivity.openDrawerViewRight();
				} else mainActivity.closeDrawerViewRight();
				break;
			default:
				// Unknown items go to the superclass, and its result is returned instead of true.
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	private List<ViewItem> getItems() {
		
		List<ViewItem> items = new ArrayList<>();
		
		// Both branches visit the same eight pollen types in the same order, each gated by its
		// preference. If none is enabled, the list and the drawer entries are both empty.
		if (!jPolleninfo.isThreeDayForecast()) {
			if (PreferenceConnector.getShowHasel(context))
				items.addAll(getTwoDayViewItems(R.string.polle_hasel,
						PollenApi.URL_HASEL_TODAY,
						PollenApi.URL_HASEL_TOMORROW
				));
			
			if (PreferenceConnector.getShowErle(context))
				items.addAll(getTwoDayViewItems(R.string.polle_erle,
						PollenApi.URL_ERLE_TODAY,
						PollenApi.URL_ERLE_TOMORROW
				));
			
			if (PreferenceConnector.getShowBirke(context))
				items.addAll(getTwoDayViewItems(R.string.polle_birke,
						PollenApi.URL_BIRKE_TODAY,
						PollenApi.URL_BIRKE_TOMORROW
				));
			
			if (PreferenceConnector.getShowGraeser(context))
				items.addAll(getTwoDayViewItems(R.string.polle_graeser,
						PollenApi.URL_GRAESER_TODAY,
						PollenApi.URL_GRAESER_TOMORROW
				));
			
			if (PreferenceConnector.getShowRoggen(context))
				items.addAll(getTwoDayViewItems(R.string.polle_roggen,
						PollenApi.URL_ROGGEN_TODAY,
						PollenApi.URL_ROGGEN_TOMORROW
				));
			
			if (PreferenceConnector.getShowBeifuss(context))
				items.addAll(getTwoDayViewItems(R.string.polle_beifuss,
						PollenApi.URL_BEIFUSS_TODAY,
						PollenApi.URL_BEIFUSS_TOMORROW
				));
			
			if (PreferenceConnector.getShowAmbrosia(context))
				items.addAll(getTwoDayViewItems(R.string.polle_ambrosia,
						PollenApi.URL_AMBROSIA_TODAY,
						PollenApi.URL_AMBROSIA_TOMORROW
				));
			
			if (PreferenceConnector.getShowEsche(context))
				items.addAll(getTwoDayViewItems(R.string.polle_esche,
						PollenApi.URL_ESCHE_TODAY,
						PollenApi.URL_ESCHE_TOMORROW
				));
			
			
		} else {
			
			if (PreferenceConnector.getShowHasel(context))
				items.addAll(getThreeDayViewItems(R.string.polle_hasel,
						PollenApi.URL_HASEL_TODAY,
						PollenApi.URL_HASEL_TOMORROW,
						PollenApi.URL_HASEL_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowErle(context))
				items.addAll(getThreeDayViewItems(R.string.polle_erle,
						PollenApi.URL_ERLE_TODAY,
						PollenApi.URL_ERLE_TOMORROW,
						PollenApi.URL_ERLE_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowBirke(context))
				items.addAll(getThreeDayViewItems(R.string.polle_birke,
						PollenApi.URL_BIRKE_TODAY,
						PollenApi.URL_BIRKE_TOMORROW,
						PollenApi.URL_BIRKE_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowGraeser(context))
				items.addAll(getThreeDayViewItems(R.string.polle_graeser,
						PollenApi.URL_GRAESER_TODAY,
						PollenApi.URL_GRAESER_TOMORROW,
						PollenApi.URL_GRAESER_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowRoggen(context))
				items.addAll(getThreeDayViewItems(R.string.polle_roggen,
						PollenApi.URL_ROGGEN_TODAY,
						PollenApi.URL_ROGGEN_TOMORROW,
						PollenApi.URL_ROGGEN_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowBeifuss(context))
				items.addAll(getThreeDayViewItems(R.string.polle_beifuss,
						PollenApi.URL_BEIFUSS_TODAY,
						PollenApi.URL_BEIFUSS_TOMORROW,
						PollenApi.URL_BEIFUSS_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowAmbrosia(context))
				items.addAll(getThreeDayViewItems(R.string.polle_ambrosia,
						PollenApi.URL_AMBROSIA_TODAY,
						PollenApi.URL_AMBROSIA_TOMORROW,
						PollenApi.URL_AMBROSIA_DAYAFTERTO
				));
			
			if (PreferenceConnector.getShowEsche(context))
				items.addAll(getThreeDayViewItems(R.string.polle_esche,
						PollenApi.URL_ESCHE_TODAY,
						PollenApi.URL_ESCHE_TOMORROW,
						PollenApi.URL_ESCHE_DAYAFTERTO
				));
			
		}
		
		// Only HEADER items become drawer entries. The header's hashCode is the shared key: the
		// click listener passes it to getItemPosition, and the scroll listener selects by it.
		List<IDrawerItem> iDrawerItems = new ArrayList<>();
		for (ViewItem viewItem : items) {
			if (viewItem.getViewType()==ViewType.HEADER) {
				iDrawerItems.add(new PrimaryDrawerItem()
						.withName(((HeaderViewItem) viewItem).getTitle())
						.withIdentifier(viewItem.hashCode()));
			}
		}
		
		mainActivity.setRightDrawer(new Drawer.OnDrawerItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				recyclerView.smoothScrollToPosition(pollenAdapter.getItemPosition(drawerItem.getIdentifier()));
				return false;
			}
		}, iDrawerItems);
		
		return items;
	}
	
	/**
	 * Returns five items: header, then a subheader and map for today and for tomorrow. For
	 * example, with Hasel and Birke enabled, headers land at positions 0 and 5.
	 */
	private List<ViewItem> getTwoDayViewItems(final int polle, final String urlToday, final String urlTomorrow) {
		List<ViewItem> items = new ArrayList<>();
		
		items.add(getHeaderViewItem(polle));
		items.add(getSubHeaderViewItem(jPolleninfo.getDateCompleteToday()));
		// The map item's title is the pollen name and its subtitle the same date as the subheader
		// above it.
		items.add(getDwdMapViewItem(getString(polle),
				jPolleninfo.getDateCompleteToday(),
				urlToday));
		items.add(getSubHeaderViewItem(jPolleninfo.getDateCompleteTomorrow()));
		items.add(getDwdMapViewItem(getString(polle),
				jPolleninfo.getDateCompleteTomorrow(),
				urlTomorrow));
		
		return items;
	}
	
	/**
	 * Returns seven items, adding the day after tomorrow. In the example above, headers sit at
	 * positions 0 and 7.
	 */
	private List<ViewItem> getThreeDayViewItems(final int polle, final String urlToday, final String urlTomorrow, final String urlDayAfterTo) {
		List<ViewItem> items = new ArrayList<>();
		
		items.add(getHeaderViewItem(polle));
		items.add(getSubHeaderViewItem(jPolleninfo.getDateCompleteToday()));
		items.add(getDwdMapViewItem(getString(polle),
				jPolleninfo.getDateCompleteToday(),
				urlToday));
		items.add(getSubHeaderViewItem(jPolleninfo.getDateCompleteTomorrow()));
		items.add(getDwdMapViewItem(getString(polle),
				jPolleninfo.getDateCompleteTomorrow(),
				urlTomorrow));
		items.add(getSubHeaderViewItem(jPolleninfo.getDateCompleteDayAfterTo()));
		items.add(getDwdMapViewItem(getString(polle),
				jPolleninfo.getDateCompleteDayAfterTo(),
				urlDayAfterTo));
		
		return items;
	}
	
	private HeaderViewItem getHeaderViewItem(int title) {
		return new HeaderViewItem(getString(title));
	}
	
	private SubHeaderViewItem getSubHeaderViewItem(String subheaderTitle) {
		return new SubHeaderViewItem(subheaderTitle);
	}
	
	private DwdMapViewItem getDwdMapViewItem(String title, String subtitle, String imageUri) {
		return new DwdMapViewItem(title, subtitle, imageUri);
	}
	
	// Keeps the right drawer selection in sync with the header of the section currently on screen
	private RecyclerView.OnScrollListener getOnScrollListener() {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Works only once scrolling has stopped and there is at least one item to inspect.
				if (newState== RecyclerView.SCROLL_STATE_IDLE && pollenAdapter.getItemCount() > 0) {
					// Either position can be RecyclerView.NO_POSITION (-1) when no item is fully
					// visible.
					int firstVisibleItem = customLayoutManager.findFirstCompletelyVisibleItemPosition();
					int lastVisibleItem = customLayoutManager.findLastCompletelyVisibleItemPosition();
					
					List<ViewItem> visibleItems = new ArrayList<>();
					
					// Math.max guards a -1 start. A -1 end skips the loop entirely.
					for (int i = Math.max(firstVisibleItem, 0); i <= lastVisibleItem; i++) {
						if (pollenAdapter.getItem(i).getViewType() == ViewType.HEADER)
							visibleItems.add(pollenAdapter.getItem(i));
					}
					
					// When several headers are fully visible, the last one, lowest on screen, is
					// selected.
					if (visibleItems.size() > 0) {
						mainActivity.getRightDrawer()
								.setSelection(visibleItems.get(visibleItems.size() - 1).hashCode(), false);
						// Tablets have a second right drawer, which gets the same selection.
						if (mainActivity.isTablet())
							mainActivity.getTabletRightDrawer()
									.setSelection(visibleItems.get(visibleItems.size() - 1).hashCode(), false);
					} else {
						// With no header in view, the search walks back from the item above the
						// first fully visible one to the header of the section it belongs to. For
						// example, in the two-day list with first visible item 7, it checks 6,
						// then 5, and selects the header at 5. With a first position of -1 the
						// loop does not run.
						for (int i = firstVisibleItem - 1; i >= 0; i--) {
							if (pollenAdapter.getItem(i).getViewType() == ViewType.HEADER) {
								mainActivity.getRightDrawer()
										.setSelection(pollenAdapter.getItem(i).hashCode(), false);
								if (mainActivity.isTablet())
									mainActivity.getTabletRightDrawer()
											.setSelection(pollenAdapter.getItem(i).hashCode(), false);
								return;
							}
						}
					}
				}
			}
		};
	}
	
	
	@Override
	public void onOrientationChanged(int newOrientation) {
		// Phones keep the right drawer unlocked. Tablet landscape locks the drawer closed and
		// shows the fixed right pane instead. Other tablet states unlock the drawer and hide the
		// pane. The choice rests on MainActivity's queries, not on the argument.
		if (!mainActivity.isTablet()) mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
		else if (mainActivity.isTabletLandscape()) {
			mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mainActivity.setRightPaneVisibility(View.VISIBLE);
		} else if (mainActivity.isTablet()) {
			mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
			mainActivity.setRightPaneVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPollenDataChanged(JPolleninfo jPolleninfo) {
		// Must be assigned first, because getItems reads this field. The call also rebuilds the
		// right drawer entries and passes the new day-count flag to the adapter.
		this.jPolleninfo = jPolleninfo;
		pollenAdapter.setItems(getItems(), this.jPolleninfo.isThreeDayForecast());
	}
}
