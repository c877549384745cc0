/*
 * Lets the user choose the location shown by a "location info tomorrow" widget that the host has
 * just placed. The toolbar holds a search field, and every edit rebuilds the list: a favorites
 * section, then locations whose names match the text, both read from PollenManager cursors. The
 * activity reports RESULT_CANCELED to the host from the start. Tapping a location stores the
 * widget-to-location mapping, switches the result to RESULT_OK, starts AppWidgetUpdateService and
 * closes the screen.
 */
package eu.jalberio.pollenvorhersage.appwidget.locationinfotomorrow;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.SwipeablePollenCtiyManagerAdapterNew;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.CustomLayoutManager;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationSuggestionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Launched with the id of the widget being configured in the EXTRA_APPWIDGET_ID extra.
 */
public class LocationInfoTomorrowAppWidgetConfigurator extends AppCompatActivity {

    private Toolbar toolbar;
    private RelativeLayout searchViewContainer;
    private ImageView searchViewCancel;
    private EditText searchViewEditText;

    private RecyclerView recyclerView;
    private CustomLayoutManager customLayoutManager;
    private RecyclerViewSwipeManager recyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager recyclerViewTouchActionGuardManager;
    private SwipeablePollenCtiyManagerAdapterNew swipeableAdapter;
    /**
     * The swipe manager's wrapper around swipeableAdapter, which is what the RecyclerView holds;
     * items are still replaced through swipeableAdapter.
     */
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Taken from the launching intent, or INVALID_APPWIDGET_ID if the extra is absent; it goes
     * into both results and the stored mapping.
     */
    private int appWidgetId;

    private Context context;
    private PollenManager pollenManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationappwidgetconfigurator);

        // The application context is used for the manager, the adapter, inflation and the update
        // service intent.
        context = getApplicationContext();
        pollenManager = new PollenManager(context);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Clearing DISPLAY_SHOW_TITLE hides the title so the search field added below fills the
        // toolbar.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rv1);
        // The layout manager receives the display height in pixels from getDisplayHeight.
        customLayoutManager = new CustomLayoutManager(context, getDisplayHeight());
        recyclerViewSwipeManager = new RecyclerViewSwipeManager();

        swipeableAdapter = new SwipeablePollenCtiyManagerAdapterNew(context);

        // The RecyclerView gets this wrapped adapter, not swipeableAdapter itself, so swiping goes
        // through the swipe manager.
        wrappedAdapter = recyclerViewSwipeManager.createWrappedAdapter(swipeableAdapter);
        GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        recyclerView.setLayoutManager(customLayoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        recyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // While an item animation runs, vertical scroll gestures are held back.
        recyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        recyclerViewTouchActionGuardManager.setEnabled(true);

        recyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        recyclerViewSwipeManager.attachRecyclerView(recyclerView);

        //Views
        searchViewContainer = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.toolbar_searchview, toolbar, false);

        searchViewEditText = searchViewContainer.findViewById(R.id.searchview_edittext);
        searchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the whole list; only the second section is filtered, so
                // favorites stay listed whatever is typed.
                swipeableAdapter.setItems(getItems(s.toString()));
            }
        });

        searchViewCancel = 	searchViewContainer.findViewById(R.id.searchview_cancel);
        searchViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field runs afterTextChanged with "", which reloads the unfiltered
                // list.
                searchViewEditText.setText("");
            }
        });
        searchViewCancel.setImageDrawable(
                new IconicsDrawable(context)
                        .icon(GoogleMaterial.Icon.gmd_clear)
                        .color(getResources().getColor(R.color.primary_text_dark))
                        .sizeDp(24)
                        .paddingDp(4));
        toolbar.addView(searchViewContainer);

        Bundle extras = getIntent().getExtras();
        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // A canceled result is set first, so leaving by back or the toolbar arrow tells the host
        // the widget was not configured.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);
        // Fills the list before any typing, with an empty constraint.
        swipeableAdapter.setItems(getItems(""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both home ids only finish, so the canceled result set in onCreate stands.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.homeAsUp:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each section gets its header only when its cursor has rows; with no favorites and no matches
     * the list is empty. Every row captures its own final locationId, so a tap configures that
     * exact location.
     */
    private List<ViewItem> getItems(String constraint){
        List<ViewItem> items = new ArrayList<>();

        Cursor cursorFavoriteLocations = pollenManager.getCursorLocationsFavorite();
        if(cursorFavoriteLocations.getCount()>0) {
            items.add(new HeaderViewItem(getString(R.string.favorites)));
            // Rewinds to before the first row so the moveToNext loop starts at row 0.
            cursorFavoriteLocations.moveToPosition(-1);
            while (cursorFavoriteLocations.moveToNext()) {
                String name = cursorFavoriteLocations.getString(cursorFavoriteLocations.getColumnIndex("name"));
                final int locationId = cursorFavoriteLocations.getInt(cursorFavoriteLocations.getColumnIndex("_id"));
                items.add(new LocationSuggestionViewItem(name, locationId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupWidget(locationId);
                    }
                }));
            }
        }
        cursorFavoriteLocations.close();
        Cursor cursorLocations = pollenManager.getCursorLocationsForNameConstraint(constraint);
        // Only this cursor is null-checked; a null or empty result leaves out the whole "more
        // locations" section.
        if (cursorLocations!=null && cursorLocations.getCount()>0) {
            items.add(new HeaderViewItem(getString(R.string.moreLocations)));
            cursorLocations.moveToPosition(-1);
            while (cursorLocations.moveToNext()){
                String name = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                final int locationId = cursorLocations.getInt(cursorLocations.getColumnIndex("_id"));
                items.add(new LocationSuggestionViewItem(name, locationId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupWidget(locationId);
                    }
                }));
            }
        }
        if (cursorLocations != null) {
            cursorLocations.close();
        }
        return items;
    }

    /**
     * The mapping is stored before the update service starts, because getRemoteViews finds the
     * widget's location through it.
     */
    private void setupWidget(int locationId){
        pollenManager.insertAppWidgetLocationInfoTomorrow(appWidgetId, locationId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Replaces the canceled result set in onCreate; without it the host would drop the new
        // widget.
        setResult(RESULT_OK, resultValue);

        startService(new Intent(context, AppWidgetUpdateService.class));

        finish();
    }

    /**
     * Height in pixels of the default display, for CustomLayoutManager.
     */
    private int getDisplayHeight(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
