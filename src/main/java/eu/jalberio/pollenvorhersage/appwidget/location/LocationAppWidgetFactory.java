/*
 * Supplies the rows for the list inside a location widget. It reads the widget's stored location
 * id, looks up that location's name and region id in the database, and turns the region's pollen
 * data into view items that start with a header holding the location name. The items are built in
 * the constructor and rebuilt in onDataSetChanged, which runs when AppWidgetUpdateService notifies
 * the list. getViewAt maps each item's view type to its remote view builder.
 */
package eu.jalberio.pollenvorhersage.appwidget.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionRemoteViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;
import eu.jalberio.pollenvorhersage.viewItems.remoteview.ActionRemoteView;
import eu.jalberio.pollenvorhersage.viewItems.remoteview.HeaderRemoteView;
import eu.jalberio.pollenvorhersage.viewItems.remoteview.PolleHeaderRemoteView;
import eu.jalberio.pollenvorhersage.viewItems.remoteview.PolleRemoteView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LocationAppWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;

    private int appWidgetId;
    private JPolleninfo jPolleninfo;
    private PollenManager pollenManager;

    private List<ViewItem> items;

    public LocationAppWidgetFactory(Context context, int appWidgetId) {
        this.context = context;
        this.appWidgetId = appWidgetId;

        pollenManager = new PollenManager(context);
        jPolleninfo = pollenManager.getJPollenInfo();
        // setup runs before getItems and getViewAt use the data; onDataSetChanged repeats the same
        // pair on each refresh.
        jPolleninfo.setup(context);

        items = getItems();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Clearing the calling identity lets the data reads run as this app rather than as the
        // host process that asked for the refresh; the token restores it afterwards.
        long token = Binder.clearCallingIdentity();

        jPolleninfo = pollenManager.getJPollenInfo();
        jPolleninfo.setup(context);

        items = getItems();

        Binder.restoreCallingIdentity(token);
    }

    @Override
    public void onDestroy() {
        jPolleninfo = null;
        pollenManager = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = null;
        // Any other type yields a null row.
        int viewType = getViewType(position);
        switch (viewType) {
            case ViewType.HEADER:
                remoteViews = HeaderRemoteView.getView(context, (HeaderViewItem) items.get(position));
                break;
            case ViewType.POLLEHEADER:
                // Header and pollen rows both take isThreeDayForecast, so their columns follow the
                // data currently loaded.
                remoteViews = PolleHeaderRemoteView.getView(context, (PolleHeaderViewItem) items.get(position), jPolleninfo.isThreeDayForecast());
                break;
            case ViewType.POLLE:
                remoteViews = PolleRemoteView.getView(context, ((PolleViewItem)items.get(position)).getJPolle(), jPolleninfo.isThreeDayForecast());
                break;
            case ViewType.ACTION:
                remoteViews = ActionRemoteView.getView(context, (ActionRemoteViewItem) items.get(position));
                break;
        }
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    private int getViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value that getViewType returns; ViewType.COUNT is that bound.
        return ViewType.COUNT;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode; because hasStableIds returns true, the host uses
        // them to match rows across refreshes.
        return items.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private List<ViewItem> getItems() {
        // Only the first row of the location cursor is read.
        int locationId = pollenManager.getLocationIdForAppWidgetId(appWidgetId);

        Cursor cursor = pollenManager.getCursorLocationsForLocationId(locationId);

        cursor.moveToFirst();
        String title = cursor.getString(cursor.getColumnIndex("name"));
        int regionId = cursor.getInt(cursor.getColumnIndex("regionid"));

        cursor.close();

        List<ViewItem> retList = new ArrayList<>();
        retList.add(new HeaderViewItem(title));

        // The list is passed in holding only the header; the list that addPollenForRegionWidget
        // returns becomes items.
        return jPolleninfo.addPollenForRegionWidget(retList, jPolleninfo.getRegionForRegionID(regionId));
    }
}
