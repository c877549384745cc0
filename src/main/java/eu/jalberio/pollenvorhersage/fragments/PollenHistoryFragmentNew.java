/*
 * Shows a scrollable list of pollen history bar charts for each region and part region, and
 * mirrors the list's region headers as entries in the right navigation drawer. The list is built
 * in a background task that reads history from the database through PollenManager, using species
 * filters loaded from preferences. That task is started 500 ms after the view is created and again
 * whenever MainActivity reports changed history data. Drawer clicks scroll the list to a header,
 * and scrolling moves the drawer selection back to the matching header. Both directions rely on
 * each header's hashCode serving as its drawer identifier.
 */
package eu.jalberio.pollenvorhersage.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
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
import eu.jalberio.pollenvorhersage.api.v1.regions.DWDPartRegion;
import eu.jalberio.pollenvorhersage.api.v1.regions.DWDRegion;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionInlineViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHistoryViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.TextViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Registers itself with MainActivity for orientation and history-data callbacks, and relies on
 * MainActivity for drawer control, display metrics and history loading.
 */
public class PollenHistoryFragmentNew extends Fragment implements MainActivity.OnOrientationChanged,
MainActivity.OnHistoryDataChanged
{
    // Frontent - Nutzer Interface
    private  Context context;
    /**
     * Created with the display height from MainActivity; the scroll listener also asks it for the
     * completely visible positions.
     */
    private CustomLayoutManager customLayoutManager;
    /**
     * Starts with an empty list; setItems in onPostExecute replaces its contents after each
     * background build.
     */
    private PollenAdapter pollenAdapter;
    private RecyclerView recyclerView;
    /**
     * Used only as a loading indicator: pulling is disabled, and the spinner is switched on and
     * off in code.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    // Hintergrund - Daten Interface
    private PollenManager pollenManager;
    /**
     * The same object as context, cast to MainActivity; onCreateView fails with a
     * ClassCastException if the host is another activity.
     */
    private MainActivity mainActivity;

    // Einstellungen
    private boolean borders = false;
    /**
     * The eight species flags are read from preferences once, in onCreateView, and decide which
     * charts getHistoryItems adds for every region.
     */
    private boolean showHasel = true;
    private boolean showErle = true;
    private boolean showBirke = true;
    private boolean showGraeser = true;
    private boolean showRoggen = true;
    private boolean showBeifuss = true;
    private boolean showAmbrosia = true;
    private boolean showEsche = true;


    // Activity requests codes
    public static final int ACTIVITY_REQUEST_POLLENGRAPH_NEW = 1;

    /**
     * The order here matters: context must be set before PollenManager and the preference reads
     * use it, and the show flags must be loaded before the delayed list build runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Init
        context = getActivity();
        pollenManager = new PollenManager(context);
        mainActivity = (MainActivity) getActivity();
        // Registering here means MainActivity can call onOrientationChanged and
        // onHistoryDataChanged on this fragment from now on.
        mainActivity.setOnOrientationChangedListener(this);
        mainActivity.setOnHistoryDataChangedListener(this);
        setupShowPollenarten();

        // Fragment layout inflaten
        View rootView = inflater.inflate(R.layout.fragment_pollenhistory_new, container, false);

        // RecyclerView Adapter
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv1);
        // Until the delayed build finishes, the adapter holds an empty list.
        customLayoutManager = new CustomLayoutManager(context, mainActivity.getDisplayHeight());
        recyclerView.setLayoutManager(customLayoutManager);
        pollenAdapter = new PollenAdapter(context, new ArrayList<ViewItem>());
        recyclerView.setAdapter(pollenAdapter);
        // Keeps the drawer selection in step with the list position after each scroll.
        recyclerView.addOnScrollListener(getOnScrollListener());

        // Swipe2Refresh
        this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        // Pull-to-refresh stays off; the layout only shows the spinner while data is loading.
        this.swipeRefreshLayout.setEnabled(false);


        // Setup der Liste nach einer halben Sekunde verzoegern
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the main thread after 500 ms and starts the AsyncTask, so the view is
                // already returned and shown (empty) by then.
                setRecyclerViewItems();
            }
        }, 500);

        return rootView;
    }



    /**
     * Wird aufgerufen wenn sich die Activity vordergrund/Fragment sichtbar wird
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * On a landscape tablet the menu is emptied, because onOrientationChanged makes the right pane
     * permanently visible in that mode. Otherwise a single toggle for the right drawer is
     * inflated, with its icon supplied by MainActivity.
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        if(mainActivity.isTabletLandscape())
            menu.clear();
        else
        {
            inflater.inflate(R.menu.dwdmaps, menu);
            menu.findItem(R.id.togglerightnavdrawer).setIcon(mainActivity.getMenuIcon(GoogleMaterial.Icon.gmd_menu));
        }
    }

    /**
     * The toggle closes the left drawer before opening the right one, so both are never open at
     * once; if the right drawer is already open, it is only closed. Other items go to the default
     * handling, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            // R::id Menu Rechtes Infofenster
            case R.id.togglerightnavdrawer:
                if(!mainActivity.isOpenDrawerViewRight())
                {
                    mainActivity.closeDrawerViewLeft();
                    mainActivity.openDrawerViewRight();
                }
                else
                    mainActivity.closeDrawerViewRight();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Listen Items und rechte Nav Drawer Items setzen
     */
    private void setRecyclerViewItems()
    {
        // onPreExecute and onPostExecute run on the main thread, while doInBackground does the
        // database work. The anonymous task's fields carry results from the background step to
        // onPostExecute.
        new AsyncTask<Void, Void, List<ViewItem>>()
        {
            // These two values are set and read only inside doInBackground.
            boolean isHistoryMissing;
            int missingHistoryCount;
            // Filled in doInBackground with one entry per header and handed to MainActivity in
            // onPostExecute to build the right drawer.
            List<IDrawerItem> iDrawerItems = new ArrayList<>();

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // While the list is being built, the spinner shows, the right drawer is locked
                // closed and the options menu is hidden; onPostExecute undoes all three.
                swipeRefreshLayout.setRefreshing(true);
                mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                setHasOptionsMenu(false);
            }

            @Override
            protected List<ViewItem> doInBackground(Void... params)
            {
                List<ViewItem> items;

                try
                {
                    isHistoryMissing = pollenManager.isHistoryMissing();
                    missingHistoryCount = pollenManager.getMissingHistoryCount();
                    // Three outcomes. If history is missing and the missing count is above 14,
                    // only a download prompt is shown and no charts. If some history is missing
                    // but the count is 14 or less, an incomplete-data notice comes before the
                    // charts. If nothing is missing, only the charts are shown. For example, a
                    // count of 20 gives the prompt alone, while a count of 3 gives the notice plus
                    // all charts.
                    items = new ArrayList<>();

                    // Check for History Data
                    if(isHistoryMissing && missingHistoryCount > 14) // Historiescount > 14 == TAGE
                    {
                        items.add(new HeaderViewItem(getString(R.string.pollenHistoryLoadDataHeader)));
                        items.add(new ViewItem(ViewType.BORDERTOP));
                        items.add(new TextViewItem(getString(R.string.pollenHistoryLoadDataContent)));
                        items.add(new ActionInlineViewItem(getString(R.string.pollenHistoryLoadDataAction),
                                GoogleMaterial.Icon.gmd_file_download, context, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Asks MainActivity to load the history and turns the
                                        // spinner on. Only onPostExecute turns it off again, so it
                                        // keeps spinning until a later run of
                                        // setRecyclerViewItems, such as one started by
                                        // onHistoryDataChanged.
                                        mainActivity.loadJHistory(false);
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                }));
                        // The prompt block holds a single header, so the drawer built from it has
                        // one entry.
                        items.add(new ViewItem(ViewType.BORDERBOTTOM));


                        // Header (ViewType 0) als Nav Drawer Items uebernehmen
                        for(ViewItem item : items)
                            if(item.getViewType() == ViewType.HEADER)
                                iDrawerItems.add((new PrimaryDrawerItem().withName(((HeaderViewItem) item).getTitle())).withIdentifier(item.hashCode()));
                    }
                    else // Daten sind vorhanden
                    {
                        // Erstelle das Calendar Object für Tage
                        Calendar calendar;
                        // The start time is today's midnight in Berlin time minus 14 days, in Unix
                        // seconds. Milliseconds are never reset, but the division by 1000 drops
                        // them. Called at 10:30 on any day, the result is 00:00:00 of the day
                        // fourteen days earlier.
                        calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));                                                                                  // TimeZone auf Pollen Daten setzen
                        calendar.set(Calendar.HOUR_OF_DAY, 0);                                                                                                                          // Setze den Stundenwert auf 00
                        calendar.set(Calendar.MINUTE, 0);                                                                                                                               // Setze den Minutenwert auf 00
                        calendar.set(Calendar.SECOND, 0);                                                                                                                               // Setze den Sekundenwert auf 00
                        calendar.add(Calendar.DATE, -14); // 14 Tage zurueck

                        // Start-Unix-Timestamp
                        long timestamp = calendar.getTimeInMillis() / 1000; // in seconds

                        // Lokale Variable gefuellt mit Region Daten und Partregionen
                        ArrayList<DWDRegion> regionInformations = pollenManager.getRegionInformations(); // ALLE Regionen holen

                        // The notice and download action take only one header and no border items,
                        // unlike the full prompt block above.
                        if(isHistoryMissing)
                        {
                            items.add(new HeaderViewItem(getString(R.string.pollenHistoryIncompleteData)));
                            items.add(new ActionViewItem(getString(R.string.pollenHistoryLoadDataAction),
                                    GoogleMaterial.Icon.gmd_file_download, context, new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Same reload action as in the full prompt block,
                                            // placed here above the existing charts.
                                            mainActivity.loadJHistory(false);
                                            swipeRefreshLayout.setRefreshing(true);
                                        }
                                    }));
                        }

                        // Regions are added in the order the list is returned. Each region gets a
                        // header. If it has part regions, each part region gets a subheader
                        // followed by its charts. If it has none, the charts are keyed to the
                        // region's own name and column.
                        for(int i = 0; i < regionInformations.size(); i++)
                        {
                            DWDRegion dwdRegion = regionInformations.get(i);
                            ArrayList<DWDPartRegion> dwdPartRegions = dwdRegion.getPartRegions();

                            // Header
                            items.add(new HeaderViewItem(dwdRegion.getRegionName()));

                            // The part region's DB column name selects the data column, and its
                            // display name goes into the chart item for the graph activity.
                            if(dwdPartRegions.size() > 0)
                            {
                                for(int z = 0; z<dwdPartRegions.size(); z++)
                                {
                                    DWDPartRegion dwdPartRegion = dwdPartRegions.get(z);

                                    // SubHeader
                                    items.add(new SubHeaderViewItem(dwdPartRegion.getPartRegionName()));

                                    items.addAll(getHistoryItems(dwdPartRegion.getPartRegionName(), dwdPartRegion.getDBColumnName(), timestamp));
                                }
                            }
                            else // Region ohne Partregionen
                                items.addAll(getHistoryItems(dwdRegion.getRegionName(), dwdRegion.getDBColumnName(), timestamp));
                        }

                        // The list returned by addPollenCaptionNew replaces items, so the source
                        // action below is added to that returned list.
                        items = mainActivity.getJPolleninfo().addPollenCaptionNew(items);
                        items.add(new ActionViewItem(getString(R.string.sourcePollenHistoryFragment),
                                GoogleMaterial.Icon.gmd_open_in_new, context, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        startActivity(PollenManager.getUrlIntent("http://www.dwd.de/pollenflug"));
                                    }
                                }));

                        // Header (ViewType 0) als Nav Drawer Items uebernehmen
                        for(ViewItem item : items)
                            if(item.getViewType() == ViewType.HEADER)
                                iDrawerItems.add((new PrimaryDrawerItem().withName(((HeaderViewItem) item).getTitle())).withIdentifier(item.hashCode()));
                    }
                }
                catch(Exception e)
                {
                    // Any exception during the build gives an empty list, so the adapter is
                    // cleared rather than left with the old items.
                    items = new ArrayList<>();
                }

                return items;
            }

            // The drawer is rebuilt on every run, so its entries always come from the same list
            // instance that the adapter receives next, and the hashCode identifiers match.
            @Override
            protected void onPostExecute(List<ViewItem> viewItems)
            {
                // Nav Drawer fuellen
                mainActivity.setRightDrawer(new Drawer.OnDrawerItemClickListener()
                {
                    // Click Listener: Aktuell auswaehlte Region Details anzeigen
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
                    {
                        // Scroll zu der ausgewaehlten Position
                        recyclerView.smoothScrollToPosition(pollenAdapter.getItemPosition(drawerItem.getIdentifier()));
                        // The item position is selected without firing the listener again. On
                        // tablets the right pane's drawer gets the same position so the two stay
                        // in step. Returning false lets the drawer library handle the click as it
                        // normally would.
                        mainActivity.getRightDrawer().setSelectionAtPosition(position, false);

                        if(mainActivity.isTablet())
                            mainActivity.getTabletRightDrawer().setSelectionAtPosition(position, false);
                        return false;
                    }
                }, iDrawerItems);

                //Adapter fuellen
                pollenAdapter.setItems(viewItems);
                // Called to reset the right drawer lock from LOCKED_CLOSED to the mode that fits
                // the current device and orientation, as set in onPreExecute.
                onOrientationChanged(mainActivity.getDisplayOrientation());
                setHasOptionsMenu(true);
                swipeRefreshLayout.setRefreshing(false);
            }


        }.execute();

    }


    /**
     * Builds one region's block: an optional top border, then up to eight charts in fixed order
     * for the enabled species, then an optional bottom border. With borders on and all species
     * enabled, that is ten items. With every species off and borders off, the list is empty.
     */
    private List<ViewItem> getHistoryItems(String region, String dbRegion, long timestamp)
    {
        List<ViewItem> viewItems = new ArrayList<>();
        if(borders)
            viewItems.add(new ViewItem(ViewType.BORDERTOP));

        if(showHasel)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_hasel),   "pollen_history_hasel", dbRegion,   timestamp, region));
        if(showErle)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_erle),    "pollen_history_erle", dbRegion,    timestamp, region));
        if(showBirke)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_birke),   "pollen_history_birke", dbRegion,   timestamp, region));
        if(showGraeser)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_graeser), "pollen_history_graeser", dbRegion, timestamp, region));
        if(showRoggen)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_roggen),  "pollen_history_roggen", dbRegion,  timestamp, region));
        if(showBeifuss)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_beifuss), "pollen_history_beifuss", dbRegion, timestamp, region));
        if(showAmbrosia)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_ambrosia),"pollen_history_ambrosia", dbRegion,timestamp, region));
        if(showEsche)
            viewItems.add(getPolleHistoryViewItem(getString(R.string.polle_esche),   "pollen_history_esche", dbRegion,   timestamp,  region));

        if(borders)
            viewItems.add(new ViewItem(ViewType.BORDERBOTTOM));

        return viewItems;
    }

    /**
     * Runs the database query and builds the bar data right away on the calling thread, which is
     * the background task here. The click handler only captures the final parameters and does not
     * query again.
     */
    private PolleHistoryViewItem getPolleHistoryViewItem(final String polle, final String dbTable, final String columnRegion, long timestamp, final String locationName)
    {
        // Historie aus der Datenbank holen und als Balkendiagramm aufbereiten
        Cursor cursor = pollenManager.getCursorHistoryForPolleRegionSinceTimestamp(dbTable, columnRegion, timestamp);
        // Bars are labelled with the day-month pattern "d.MM"; the meaning of the last argument is
        // defined in PollenManager.
        BarData barData = pollenManager.getBarDataForPollenHistoryCursor(cursor, columnRegion, "d.MM", 0.0f);

        return new PolleHistoryViewItem(polle, barData, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Info an den intent weitegeben für die GraphActivity
                Intent intent = new Intent(context, PollenGraphActivity.class);
                // These keys and the type value are what PollenGraphActivity receives, so they
                // must match what it reads.
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TYPE, PollenGraphActivity.INTENT_EXTRA_TYPE_POLLENHISTORY);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TITLE, polle);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_POLLENREGIONTEXT, locationName);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_TABLEPOLLE, dbTable);
                intent.putExtra(PollenGraphActivity.INTENT_EXTRA_COLUMNREGION, columnRegion);

                // The graph activity is opened with ACTIVITY_REQUEST_POLLENGRAPH_NEW as its
                // request code.
                startActivityForResult(intent, ACTIVITY_REQUEST_POLLENGRAPH_NEW);
            }
        });
    }

    /**
     * Works only when scrolling stops, so the drawer selection is not changed for every frame of a
     * scroll.
     */
    private RecyclerView.OnScrollListener getOnScrollListener()
    {
        return new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // A negative first position is clamped to 0 in the loop below. A negative last
                    // position skips the loop, so no header is collected.
                    int firstVisibleItem = customLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = customLayoutManager.findLastCompletelyVisibleItemPosition();
                    List<ViewItem> viewItems = new ArrayList<>();

                    // Sichtbare Header (ViewType 0) sammeln
                    for(int i = Math.max(firstVisibleItem, 0); i <= lastVisibleItem; i++)
                        if(pollenAdapter.getItem(i).getViewType() == ViewType.HEADER)
                            viewItems.add(pollenAdapter.getItem(i));

                    // With no header on screen, the search walks upward from just above the first
                    // visible item and selects the nearest header found. If none exists above,
                    // nothing is selected.
                    if(viewItems.size() <= 0)
                    {
                        // Kein Header sichtbar: naechsten Header oberhalb auswaehlen
                        for(int i = firstVisibleItem - 1; i >= 0; i--)
                        {
                            if(pollenAdapter.getItem(i).getViewType() == ViewType.HEADER)
                            {
                                mainActivity.getRightDrawer().setSelection(pollenAdapter.getItem(i).hashCode(), false);
                                if(mainActivity.isTablet())
                                    mainActivity.getTabletRightDrawer().setSelection(pollenAdapter.getItem(i).hashCode(), false);
                                return;
                            }
                        }
                    }
                    else
                    {
                        // If several headers are visible, the lowest one wins. For example, with
                        // headers at positions 3 and 10 in the visible range 0 to 12, the drawer
                        // selects the header at 10.
                        mainActivity.getRightDrawer().setSelection(viewItems.get(viewItems.size() - 1).hashCode(), false);
                        if(mainActivity.isTablet())
                            mainActivity.getTabletRightDrawer().setSelection(viewItems.get(viewItems.size() - 1).hashCode(), false);
                    }
                }
            }
        };
    }


    /**
     * Borders are added only before Lollipop, where view elevation is not supported. The species
     * flags come straight from PreferenceConnector and are not read again until onCreateView runs
     * next.
     */
    private void setupShowPollenarten()
    {
        borders = !supportsViewElevation();
        showHasel = PreferenceConnector.getShowHasel(context);
        showErle = PreferenceConnector.getShowErle(context);
        showBirke = PreferenceConnector.getShowBirke(context);
        showGraeser = PreferenceConnector.getShowGraeser(context);
        showRoggen = PreferenceConnector.getShowRoggen(context);
        showBeifuss = PreferenceConnector.getShowBeifuss(context);
        showAmbrosia = PreferenceConnector.getShowAmbrosia(context);
        showEsche = PreferenceConnector.getShowEsche(context);
    }


    /**
     * PUBLIC Functions
     */

    @Override
    public void onHistoryDataChanged()
    {
        // Builds the whole list and drawer again from the database, replacing what was shown
        // before.
        setRecyclerViewItems();
    }

    @Override
    public void onOrientationChanged(int newOrientation)
    {
        // The newOrientation argument is not used; the decision comes from MainActivity's tablet
        // checks. Phones keep a swipeable right drawer. Landscape tablets lock the drawer closed
        // and show the fixed right pane instead. Other tablets unlock the drawer and hide the
        // pane.
        if(!mainActivity.isTablet())
            mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
        else if(mainActivity.isTabletLandscape())
        {
            mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.setRightPaneVisibility(View.VISIBLE);
        }
        else if(mainActivity.isTablet())
        {
            mainActivity.setDrawerLockModeDrawerViewRight(DrawerLayout.LOCK_MODE_UNLOCKED);
            mainActivity.setRightPaneVisibility(View.GONE);
        }
    }

    private boolean supportsViewElevation()
    {
        // True from API 21 on; setupShowPollenarten inverts it into the borders flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
