/*
 * Lets the user pick the location that a newly placed location widget shows. onCreate builds a
 * toolbar with an inline search field over a swipe-enabled list, and reports a cancelled result
 * until a choice is made, so the host can drop an unconfigured widget. The list is rebuilt from
 * the database on every text change: favourites first, then the locations returned for the typed
 * text. Tapping a row stores the widget-to-location link, reports success and starts
 * AppWidgetUpdateService, which draws the widget now that it has a location id.
 */
package eu.jalberio.pollenvorhersage.appwidget.location;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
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

public class LocationAppWidgetConfigurator extends AppCompatActivity{

    private PollenManager pollenManager;

    private RecyclerViewTouchActionGuardManager recyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager recyclerViewSwipeManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView recyclerView;

    private SwipeablePollenCtiyManagerAdapterNew swipeableAdapter;
    private CustomLayoutManager customLayoutManager;

    private RelativeLayout searchViewContainer;
    private ImageView searchViewCancel;
    private EditText searchViewEditText;
    private Toolbar toolbar;

    private Context context;
    /**
     * Read from the launch intent; it is INVALID_APPWIDGET_ID when the extra is absent.
     */
    private int appWidgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationappwidgetconfigurator);

        context = getApplicationContext();

        pollenManager = new PollenManager(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Clearing DISPLAY_SHOW_TITLE leaves the toolbar free for the search field that is added
        // below.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv1);

        customLayoutManager = new CustomLayoutManager(context, getDisplayHeight());

        recyclerViewSwipeManager  = new RecyclerViewSwipeManager();

        swipeableAdapter = new SwipeablePollenCtiyManagerAdapterNew(context);

        // The RecyclerView gets the swipe manager's wrapper, while new items are still pushed to
        // swipeableAdapter itself.
        wrappedAdapter = recyclerViewSwipeManager.createWrappedAdapter(swipeableAdapter);

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        recyclerView.setLayoutManager(customLayoutManager);

        recyclerView.setAdapter(wrappedAdapter); //swipe
        recyclerView.setItemAnimator(animator);


        // The guard and the swipe manager attach only after the layout manager and adapter are
        // set. The guard blocks vertical scrolling while a swipe animation runs.
        recyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();

        recyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        recyclerViewTouchActionGuardManager.setEnabled(true);
        recyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);
        recyclerViewSwipeManager.attachRecyclerView(recyclerView);


        LayoutInflater inflater = LayoutInflater.from(context);
        // The toolbar is passed only for layout params (attach is false); the container is added
        // to the toolbar by hand further down.
        searchViewContainer= (RelativeLayout) inflater.inflate(R.layout.toolbar_searchview, toolbar, false);

        //searchview edittext
        searchViewEditText = (EditText) searchViewContainer.findViewById(R.id.searchview_edittext);
        searchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit queries the database again. Typing "Ber", for example, rebuilds the
                // list as all favourites plus whatever getCursorLocationsForNameConstraint returns
                // for "Ber".
                swipeableAdapter.setItems(getItems(s.toString()));
            }
        });

        //searchview cancel icon
        searchViewCancel = (ImageView) searchViewContainer.findViewById(R.id.searchview_cancel);
        searchViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which reloads the list with an empty
                // constraint.
                searchViewEditText.setText("");
            }
        });

        IconicsDrawable iconicsCancel = new IconicsDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_clear)
                .color(getResources().getColor(R.color.primary_text_dark)).sizeDp(24).paddingDp(4);
        searchViewCancel.setImageDrawable(iconicsCancel );

        toolbar.addView(searchViewContainer);


        Bundle extras = getIntent().getExtras();
        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set up front so that back, the toolbar arrow and the menu items all report cancellation.
        // Only setupWidget replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultValue);


        // Initial fill with an empty constraint, the same list the cancel icon restores.
        swipeableAdapter.setItems(getItems(""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the framework home id and R.id.homeAsUp close the activity, leaving the cancelled
        // result in place.
        boolean retVal = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.homeAsUp:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    /**
     * Builds two sections, each with a header only when its cursor has rows. The favourites query
     * does not take the constraint, so favourites are listed in full on every call; only the
     * second query uses it. Each row's listener captures that row's _id.
     */
    private List<ViewItem> getItems(String constraint) {
        List<ViewItem> retList = new ArrayList<>();

        Cursor cursor = pollenManager.getCursorLocationsFavorite();

        if (cursor.getCount() > 0) {
            retList.add(new HeaderViewItem(getString(R.string.favorites)));

            // Moves before the first row so that the moveToNext loop visits every row, the first
            // included.
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("name"));
                final int locationId = cursor.getInt(cursor.getColumnIndex("_id"));

                retList.add(new LocationSuggestionViewItem(title, locationId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupWidget(locationId);
                    }
                }));
            }

        }

        cursor.close();

        // Unlike the favourites cursor, this one is null-checked before it is read and before it
        // is closed.
        cursor  = pollenManager.getCursorLocationsForNameConstraint(constraint);

        if (cursor != null && cursor.getCount() > 0) {
            retList.add(new HeaderViewItem(getString(R.string.moreLocations)));

            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("name"));
                final int locationId = cursor.getInt(cursor.getColumnIndex("_id"));

                retList.add(new LocationSuggestionViewItem(title, locationId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupWidget(locationId);
                    }
                }));
            }
        }

        if (cursor != null) cursor.close();

        return retList;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setupWidget(int locationId) {
        // The link is stored before the service starts, because the service skips any widget whose
        // lookup still returns -1.
        pollenManager.insertAppWidgetLocation(appWidgetId, locationId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        startService(new Intent(context, AppWidgetUpdateService.class));

        finish();
    }

    /**
     * Full display height in pixels, handed to CustomLayoutManager.
     */
    private int getDisplayHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
