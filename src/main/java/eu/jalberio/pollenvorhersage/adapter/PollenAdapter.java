/*
 * Feeds a RecyclerView from a flat list of ViewItem objects, each of which names its own row kind
 * through getViewType(). getItemViewType passes that kind to onCreateViewHolder, which inflates
 * the matching layout and builds a holder, and onBindViewHolder then casts both holder and item to
 * the matching pair and binds them. The list, the three-day-forecast flag, the notification menu
 * item and a Wi-Fi snapshot taken at construction are shared adapter state that holders receive
 * either when created or on each bind. Each method that changes the list ends with
 * notifyDataSetChanged, so every visible row is rebound.
 */
package eu.jalberio.pollenvorhersage.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionInlineViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarGraphViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.CaptionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.DwdMapViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.NotificationViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleHistoryViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.PolleViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.SubHeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.TextViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.ActionInlineViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.ActionViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.CalendarGraphViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.CalendarHeaderViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.CaptionViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.DwdMapViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.HeaderViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.PolleHeaderViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.PolleHistoryViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.PolleNotificationViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.PolleViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.SimpleViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.SubheaderViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.TextViewHolder;

import java.util.List;

public class PollenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ViewItem> mItems;
    private PollenManager mPollenManager;
    /**
     * Passed to the header and polle holders on every bind rather than at creation, so changing it
     * through setItems(items, flag) takes effect on the rebind that follows.
     */
    private boolean mThreeDayForecast;
    /**
     * Wi-Fi state read once in the constructors that take a MainActivity; nothing refreshes it,
     * and only the map holders receive it, at the moment they are created.
     */
    private boolean mWlanConnected = false;
    /**
     * Handed to each notification holder when it is created, so a later setMenuItemNotification
     * call reaches only holders built afterwards.
     */
    private MenuItem mMenuItemNotification;
    private MainActivity mainActivity;

    /**
     * Minimal constructor: leaves mainActivity, mPollenManager and mMenuItemNotification null,
     * mThreeDayForecast false and skips the Wi-Fi check, so holders that take those values receive
     * null or false.
     */
    public PollenAdapter(Context context, List<ViewItem> items) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = items;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; they come from
        // getItemId below.
        setHasStableIds(true);
    }

    /**
     * Full constructor for lists that include notification rows; it keeps the activity for the
     * holders but builds the inflater from the application context.
     */
    public PollenAdapter(MainActivity mainActivity, List<ViewItem> items, PollenManager pollenManager, MenuItem menuItemNotification, boolean threeDayForecast) {
        this.mainActivity = mainActivity;
        this.mContext = mainActivity.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        mItems = items;
        mPollenManager = pollenManager;
        mMenuItemNotification = menuItemNotification;
        mThreeDayForecast = threeDayForecast;

        ConnectivityManager connManager
                = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo can return null when the device has no Wi-Fi interface; the check keeps
        // mWlanConnected false in that case and when Wi-Fi exists but is not connected.
        if (wifi != null && wifi.isConnected()) {
            mWlanConnected = true;
        }

        setHasStableIds(true);
    }

    /**
     * Same as the full constructor but without a PollenManager or notification menu item, so both
     * stay null for any notification holder this adapter creates.
     */
    public PollenAdapter(MainActivity mainActivity, List<ViewItem> items, boolean threeDayForecast) {
        this.mainActivity = mainActivity;
        this.mContext = mainActivity.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        mItems = items;
        mThreeDayForecast = threeDayForecast;

        ConnectivityManager connManager
                = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        if (wifi != null && wifi.isConnected()) {
            mWlanConnected = true;
        }

        setHasStableIds(true);
    }

    public ViewItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns the list the adapter reads from, not a copy, so callers that change it must still
     * call a notify method themselves.
     */
    public List<ViewItem> getItems() {
        return mItems;
    }

    /**
     * Replaces the list reference; the forecast flag keeps its current value.
     */
    public void setItems(List<ViewItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setItems(List<ViewItem> items, boolean threeDayForecast) {
        mItems = items;
        mThreeDayForecast = threeDayForecast;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so it stays the same only while that
        // hashCode does; getItemPosition relies on the same value.
        return mItems.get(position).hashCode();
    }

    /**
     * Linear search comparing each row's id with itemId; the int argument widens to long, which
     * fits because the ids are int hash codes. Returns -1 when no row matches, for example after
     * the item was removed.
     */
    public int getItemPosition(int itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (itemId == getItemId(i)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * position must lie in 0..size, or addAll throws IndexOutOfBoundsException before anything is
     * inserted or announced.
     */
    public void addItems(int position, List<ViewItem> items) {
        mItems.addAll(position, items);
        notifyDataSetChanged();
    }

    public void removeItems(int position, List<ViewItem> items) {
        // Removes every element equal to any of the given items, matched by equals, wherever it
        // sits in the list.
        mItems.removeAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setMenuItemNotification(MenuItem menuItemNotification){
        mMenuItemNotification = menuItemNotification;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned kind drives both onCreateViewHolder and onBindViewHolder, so an item's
        // getViewType must agree with its class for the casts in onBindViewHolder to succeed.
        return mItems.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // view types as returned by ViewItem.getViewType()
        switch (viewType) {
            case ViewType.HEADER:
                viewHolder = new HeaderViewHolder(mInflater.inflate(R.layout.viewitem_header, viewGroup, false));
                break;
            case ViewType.SUBHEADER:
                viewHolder = new SubheaderViewHolder(mInflater.inflate(R.layout.viewitem_subheader, viewGroup, false));
                break;
            case ViewType.POLLEHEADER:
                viewHolder = new PolleHeaderViewHolder(mInflater.inflate(R.layout.viewitem_polleheader, viewGroup, false));
                break;
            case ViewType.POLLE:
                // Polle, map and notification holders receive the activity, which is null when the
                // adapter was built with the Context-only constructor.
                viewHolder = new PolleViewHolder(mainActivity, mInflater.inflate(R.layout.viewitem_polle, viewGroup, false));
                break;
            case ViewType.CALENDARHEADER:
                viewHolder = new CalendarHeaderViewHolder(mContext, mInflater.inflate(R.layout.viewitem_calendarheader, viewGroup, false));
                break;
            case ViewType.CALENDARGRAPH:
                viewHolder = new CalendarGraphViewHolder(mInflater.inflate(R.layout.viewitem_calendargraph, viewGroup, false));
                break;
            case ViewType.POLLEHISTORY:
                viewHolder = new PolleHistoryViewHolder(mInflater.inflate(R.layout.viewitem_pollehistory, viewGroup, false));
                break;
            case ViewType.DWDMAP:
                // The map holder gets the Wi-Fi flag as it stood when the adapter was constructed,
                // not the current connection state.
                viewHolder = new DwdMapViewHolder(mainActivity, mWlanConnected, mInflater.inflate(R.layout.viewitem_dwdmap, viewGroup, false));
                break;
            case ViewType.NOTIFICATION:
                // The notification holder also receives this adapter, the PollenManager and the
                // menu item, so it can reach back into the list and the menu.
                viewHolder = new PolleNotificationViewHolder(mainActivity, mPollenManager, this, mMenuItemNotification, mInflater.inflate(R.layout.viewitem_pollenotification, viewGroup, false));
                break;
            case ViewType.CAPTION:
                viewHolder = new CaptionViewHolder(mInflater.inflate(R.layout.viewitem_caption, viewGroup, false));
                break;
            case ViewType.ACTION:
                viewHolder = new ActionViewHolder(mInflater.inflate(R.layout.viewitem_action, viewGroup, false));
                break;
            case ViewType.ACTIONINLINE:
                viewHolder = new ActionInlineViewHolder(mInflater.inflate(R.layout.viewitem_action_inline, viewGroup, false));
                break;
            case ViewType.BORDERTOP:
                viewHolder = new SimpleViewHolder(mInflater.inflate(R.layout.viewitem_border_top, viewGroup, false));
                break;
            case ViewType.BORDERBOTTOM:
                viewHolder = new SimpleViewHolder(mInflater.inflate(R.layout.viewitem_border_bottom, viewGroup, false));
                break;
            case ViewType.TEXT:
                viewHolder = new TextViewHolder(mInflater.inflate(R.layout.viewitem_text, viewGroup, false));
                break;
            case ViewType.SPACERINLINE:
                viewHolder = new SimpleViewHolder(mInflater.inflate(R.layout.viewitem_spacer_inline, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Border and spacer rows have no case here: their SimpleViewHolder only shows the fixed
        // layout inflated at creation.
        switch (getItemViewType(position)) {
            case ViewType.HEADER:
                ((HeaderViewHolder) viewHolder).bind((HeaderViewItem) mItems.get(position));
                break;
            case ViewType.SUBHEADER:
                ((SubheaderViewHolder) viewHolder).bind((SubHeaderViewItem) mItems.get(position));
                break;
            case ViewType.POLLEHEADER:
                ((PolleHeaderViewHolder) viewHolder).bind(mThreeDayForecast, (PolleHeaderViewItem) mItems.get(position));
                break;
            case ViewType.POLLE:
                ((PolleViewHolder) viewHolder).bind(mThreeDayForecast, ((PolleViewItem) mItems.get(position)).getJPolle());
                break;
            case ViewType.CALENDARHEADER:
                ((CalendarHeaderViewHolder) viewHolder).bind((CalendarHeaderViewItem) mItems.get(position));
                break;
            case ViewType.CALENDARGRAPH:
                ((CalendarGraphViewHolder) viewHolder).bind((CalendarGraphViewItem) mItems.get(position));
                break;
            case ViewType.POLLEHISTORY:
                ((PolleHistoryViewHolder) viewHolder).bind((PolleHistoryViewItem) mItems.get(position));
                break;
            case ViewType.DWDMAP:
                ((DwdMapViewHolder) viewHolder).bind((DwdMapViewItem) mItems.get(position));
                break;
            case ViewType.NOTIFICATION:
                ((PolleNotificationViewHolder) viewHolder).bind((NotificationViewItem) mItems.get(position));
                break;
            case ViewType.CAPTION:
                ((CaptionViewHolder) viewHolder).bind((CaptionViewItem) mItems.get(position));
                break;
            case ViewType.ACTION:
                ((ActionViewHolder) viewHolder).bind((ActionViewItem) mItems.get(position));
                break;
            case ViewType.ACTIONINLINE:
                ((ActionInlineViewHolder) viewHolder).bind((ActionInlineViewItem) mItems.get(position));
                break;
            case ViewType.TEXT:
                ((TextViewHolder) viewHolder).bind((TextViewItem) mItems.get(position));
                break;
        }
    }

}
