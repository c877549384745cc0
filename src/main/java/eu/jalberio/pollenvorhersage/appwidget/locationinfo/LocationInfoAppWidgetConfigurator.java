/*
 * Lets the user pick the location an app widget will show, acting as that widget's configuration
 * screen. onCreate wires a swipe-enabled RecyclerView and a search field placed inside the
 * toolbar, then fills the list. Every edit of the search text rebuilds the list through getItems,
 * which turns favorite locations and locations matching the text into rows. A click on any row
 * calls setupWidget with that row's location ID. setupWidget stores the widget-to-location link,
 * reports success to the widget host, starts the update service and closes the screen; leaving any
 * other way keeps the canceled result set in onCreate.
 */
package eu.jalberio.pollenvorhersage.appwidget.locationinfo;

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

public class LocationInfoAppWidgetConfigurator extends AppCompatActivity {
    /**
     * Application context rather than the activity, shared by the manager, adapter, inflater, icon
     * and service start.
     */
    private Context context;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CustomLayoutManager customLayoutManager;

    /**
     * Wrapper produced by the swipe manager around swipeableAdapter; the RecyclerView holds this
     * wrapper, while new rows are always handed to swipeableAdapter.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewTouchActionGuardManager recyclerViewTouchActionGuardManager;
    private RecyclerViewSwipeManager recyclerViewSwipeManager;

    private SwipeablePollenCtiyManagerAdapterNew swipeableAdapter;

    private RelativeLayout searchViewContainer;
    private EditText searchViewEditText;
    private ImageView searchViewCancel;

    private PollenManager pollenManager;
    /**
     * Widget being configured, read from the launching intent, or INVALID_APPWIDGET_ID when the
     * extra is missing; both result intents and the stored location link use it.
     */
    private int appWidgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_locationappwidgetconfigurator);

        this.context = this.getApplicationContext();
        this.pollenManager = new PollenManager(this.context);

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationInfoAppWidgetConfigurator.this.finish();
            }
        });
        this.setSupportActionBar(this.toolbar);
        final ActionBar ab = this.getSupportActionBar();
        // Clears only the show-title flag (mask DISPLAY_SHOW_TITLE, value 0), leaving other
        // display options as they are, so no title sits beside the search field added later.
        ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        ab.setDisplayHomeAsUpEnabled(true);

        this.recyclerView = (RecyclerView) this.findViewById(R.id.rv1);

        // Passes the full display height in pixels from getDisplayHeight.
        this.customLayoutManager = new CustomLayoutManager(this.context, this.getDisplayHeight());

        this.recyclerViewSwipeManager = new RecyclerViewSwipeManager();

        this.swipeableAdapter = new SwipeablePollenCtiyManagerAdapterNew(this.context);
        // The RecyclerView is given this wrapped adapter below, not swipeableAdapter itself.
        this.wrappedAdapter = this.recyclerViewSwipeManager.createWrappedAdapter(this.swipeableAdapter);

        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        this.recyclerView.setLayoutManager(this.customLayoutManager);

        this.recyclerView.setAdapter(this.wrappedAdapter);
        this.recyclerView.setItemAnimator(animator);

        this.recyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while an item animation, such as a swipe-dismiss from the
        // SwipeDismissItemAnimator, is still running.
        this.recyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        this.recyclerViewTouchActionGuardManager.setEnabled(true);

        // Both managers attach to the same RecyclerView after its layout manager, adapter and
        // animator are set.
        this.recyclerViewTouchActionGuardManager.attachRecyclerView(this.recyclerView);
        this.recyclerViewSwipeManager.attachRecyclerView(this.recyclerView);

        // Inflated with the toolbar as parent but not attached, so its layout params suit the
        // toolbar; it is added by hand once its listeners and icon are in place.
        this.searchViewContainer = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.toolbar_searchview, this.toolbar, false);
        this.searchViewEditText = (EditText) this.searchViewContainer.findViewById(R.id.searchview_edittext);
        this.searchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the whole list from fresh database queries, using the current
                // text as the name filter.
                LocationInfoAppWidgetConfigurator.this.swipeableAdapter.setItems(LocationInfoAppWidgetConfigurator.this.getItems(s.toString()));
            }
        });
        this.searchViewCancel = (ImageView) this.searchViewContainer.findViewById(R.id.searchview_cancel);
        this.searchViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads the list with an empty
                // filter.
                LocationInfoAppWidgetConfigurator.this.searchViewEditText.setText("");
            }
        });
        // A 24 dp clear icon with 4 dp padding, tinted with the dark primary text color.
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this.context)
                .icon(GoogleMaterial.Icon.gmd_clear)
                .color(this.getResources().getColor(R.color.primary_text_dark))
                .sizeDp(24).paddingDp(4);
        this.searchViewCancel.setImageDrawable(iconicsDrawable);
        this.toolbar.addView(this.searchViewContainer);


        this.appWidgetId = this.getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Set the result to CANCELED if user does not complete action
        Intent cancelResultValue = new Intent();
        cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        this.setResult(RESULT_CANCELED, cancelResultValue);

        // The initial list uses an empty name filter, the same state as after the cancel button is
        // pressed.
        this.swipeableAdapter.setItems(this.getItems(""));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // true marks the item as handled here; any other item gets the superclass's answer.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Both home IDs close the screen, which leaves the canceled result in place.
            case R.id.homeAsUp:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Builds two sections: favorites, which ignore the search text, then locations matching it,
     * each with a header only if its cursor has rows. With 2 favorites and 3 matches the list
     * holds 7 items: header, 2 rows, header, 3 rows. Both cursors are closed before returning.
     */
    private List<ViewItem> getItems(final String searchViewContent) {
        final List<ViewItem> items = new ArrayList<>();

        final Cursor cursorFavoriteLocations = this.pollenManager.getCursorLocationsFavorite();
        if (cursorFavoriteLocations.getCount() > 0) {
            items.add(new HeaderViewItem(this.getString(R.string.favorites)));
            // Resets to before the first row so the moveToNext loop starts at row 0 whatever
            // position the cursor had.
            cursorFavoriteLocations.moveToPosition(-1);
            while (cursorFavoriteLocations.moveToNext()) {
                final String name = cursorFavoriteLocations.getString(cursorFavoriteLocations.getColumnIndex("name"));
                final int locationID = cursorFavoriteLocations.getInt(cursorFavoriteLocations.getColumnIndex("_id"));
                // locationID is a fresh final on each loop pass, so every row's listener keeps its
                // own ID.
                items.add(new LocationSuggestionViewItem(name, locationID, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LocationInfoAppWidgetConfigurator.this.setupWidget(locationID);
                    }
                }));
            }
        }
        cursorFavoriteLocations.close();

        final Cursor cursorLocations = this.pollenManager.getCursorLocationsForNameConstraint(searchViewContent);
        // A null cursor from the name lookup counts as no matches, and the section is left out.
        if (cursorLocations != null && cursorLocations.getCount() > 0) {
            items.add(new HeaderViewItem(this.getString(R.string.moreLocations)));
            cursorLocations.moveToPosition(-1);
            while (cursorLocations.moveToNext()) {
                final String name = cursorLocations.getString(cursorLocations.getColumnIndex("name"));
                final int locationID = cursorLocations.getInt(cursorLocations.getColumnIndex("_id"));
                items.add(new LocationSuggestionViewItem(name, locationID, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LocationInfoAppWidgetConfigurator.this.setupWidget(locationID);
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
     * Stores the link before starting the update service, so a widget rendered through the
     * provider's getRemoteViews, which reads the location back by widget ID, finds it.
     */
    private void setupWidget(final int locationID) {
        this.pollenManager.insertAppWidgetLocationInfo(this.appWidgetId, locationID);


        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
        // RESULT_OK with the widget ID replaces the canceled result set in onCreate, telling the
        // host to keep the widget.
        this.setResult(RESULT_OK, resultValue);

        this.startService(new Intent(this.context, AppWidgetUpdateService.class));

        this.finish();
    }

    /**
     * Height in pixels of the default display, read into a fresh DisplayMetrics.
     */
    private int getDisplayHeight() {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
