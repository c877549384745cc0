/*
 * Backs the location-manager list, where location rows can be dragged into a new order or swiped
 * away, using the advrecyclerview draggable and swipeable adapter contracts. A swipe in either
 * direction becomes a SwipeRemoveResultAction that calls onItemRemoved; the row leaves the list at
 * once, but the database and preferences change only when the Snackbar closes without its undo
 * action. lastRemovedItem and lastRemovedPosition carry the single pending removal between
 * removeItem and undoLastRemoval. Each move between different positions rewrites the sort order of
 * all location rows through PollenManager, and a current-location row at the top is kept out of
 * the draggable range.
 */
package eu.jalberio.pollenvorhersage.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.fragments.PollenCityManagerFragmentNew;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationSuggestionViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.TextViewItem;
import eu.jalberio.pollenvorhersage.viewItems.model.ViewItem;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.ActionViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.HeaderViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.LocationSuggestionViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.LocationViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.SimpleViewHolder;
import eu.jalberio.pollenvorhersage.viewItems.viewholder.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SwipeablePollenCtiyManagerAdapterNew extends RecyclerView.Adapter<AbstractDraggableSwipeableItemViewHolder>
        implements DraggableItemAdapter<AbstractDraggableSwipeableItemViewHolder>,
        SwipeableItemAdapter<AbstractDraggableSwipeableItemViewHolder> {

    private List<ViewItem> items;
    /**
     * -1 means no pending removal; with lastRemovedItem it holds only the latest removal, so a
     * second removeItem before undo replaces the first.
     */
    private int lastRemovedPosition = -1;
    private ViewItem lastRemovedItem;
    private boolean swipeToDismissUndo = false;
    private PollenCityManagerFragmentNew pollenCityManagerFragmentNew;
    private Context context;
    private LayoutInflater inflater;
    private PollenManager pollenManager;
    private MainActivity mainActivity;
    /**
     * Used only to scroll back to a row restored by undo.
     */
    private RecyclerView recyclerView;

    /**
     * Leaves the list and the fragment, activity and manager references null, so setItems must run
     * before the list is shown, and removal or reordering needs the values the other constructor
     * sets.
     */
    public SwipeablePollenCtiyManagerAdapterNew(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    /**
     * Takes context, activity, manager and RecyclerView from the fragment at construction, so the
     * fragment must already be attached to a MainActivity and hold its RecyclerView; the list is
     * used as given, not copied.
     */
    public SwipeablePollenCtiyManagerAdapterNew(PollenCityManagerFragmentNew pollenCityManagerFragmentNew, List<ViewItem> items) {
        this.pollenCityManagerFragmentNew = pollenCityManagerFragmentNew;
        this.context = pollenCityManagerFragmentNew.getActivity();
        this.mainActivity = (MainActivity) pollenCityManagerFragmentNew.getActivity();
        this.pollenManager = pollenCityManagerFragmentNew.getPollenManager();
        this.recyclerView = pollenCityManagerFragmentNew.getRecyclerView();

        inflater = LayoutInflater.from(context);

        this.items = items;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the items' hash codes, which the stable-id setting above relies on staying the
        // same for each item.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public ViewItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces only the list reference; a removal still pending undo keeps its old index, which
     * undoLastRemoval clamps to the new list size.
     */
    public void setItems(List<ViewItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /////////////////////////////////SWIPE//////////////////////////////////////

    public void onItemRemoved(int position, final int locationId, String title) {
        // removeItem stores the row for undo before RecyclerView is told of the removal; nothing
        // is persisted at this point.
        removeItem(position);
        notifyItemRemoved(position);

        final Snackbar snack = Snackbar.make(mainActivity.getCoordinatorLayout(), "entfernt: " + title, Snackbar.LENGTH_SHORT)
                .setAction(R.string.tapToUndo, new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Restores the row in memory only; because this tap closes the Snackbar
                        // through its action, onDismissed skips all persistence.
                        final int position = undoLastRemoval();

                        // -1 means nothing was pending, for example when undo already ran, so no
                        // insert is announced and no scroll happens.
                        if (position >= 0) {

                            notifyItemInserted(position);
                            recyclerView.smoothScrollToPosition(position);
                        }
                    }
                });
        snack.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Any dismissal other than the undo tap, such as a timeout, a swipe or a newer
                // Snackbar, commits the removal.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    // This is the id used for the current-location entry. Removing it only
                    // clears a preference flag, because it has no favorite or push rows.
                    if (locationId == PreferenceConnector.LOCATIONID_CURRENTLOCATIONCITYFRAGMENT) {
                        // is current location

                        PreferenceConnector.setPreferenceBooleanValue(context, PreferenceConnector.KEY_CURRENTLOCATIONCITYFRAGMENT, false);

                    } else {
                        // Push state is read before the statements run so that a change caused by
                        // deleting this location's push rows can be detected afterwards.
                        boolean pushPollen = pollenManager.isPushLocationsActive();

                        ArrayList<String> sqlStatements = new ArrayList<String>();
                        // Unmarks the location as a favorite and deletes its push rows, sent to
                        // PollenManager as one list of statements.
                        sqlStatements.add(pollenManager.getUpdateStatementLocationFavorite(locationId, false));
                        sqlStatements.add(pollenManager.getDeleteStatementPushLocationForLocationID(locationId));
                        pollenManager.executeSqlStatements(sqlStatements);

                        // The subscription is updated with the unsubscribe URL only when the
                        // push-location state differs from the value read before the delete.
                        if (pushPollen != pollenManager.isPushLocationsActive()) {
                            mainActivity.updatePushServiceSubscription(PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS);
                        }
                    }
                    // When the last row has been removed, the fragment is asked to rebuild its
                    // rows through setRecyclerViewItems.
                    if (getItemCount() == 0){
                        pollenCityManagerFragmentNew.setRecyclerViewItems();
                    }
                }
            }
        });

        snack.setActionTextColor(context.getResources().getColor(R.color.accent));
        snack.show();
    }

    /**
     * Puts the pending item back and clears the pending state, returning the index used or -1 if
     * nothing was pending. A stored index outside 0..size-1 falls back to appending: an item
     * removed at 5 after the list shrank to 2 rows is inserted at index 2.
     */
    public int undoLastRemoval() {
        if (lastRemovedItem != null) {
            int insertedPosition;
            if (lastRemovedPosition >= 0 && lastRemovedPosition < items.size()) {
                insertedPosition = lastRemovedPosition;
            } else {
                insertedPosition = items.size();
            }

            items.add(insertedPosition, lastRemovedItem);

            lastRemovedItem = null;
            lastRemovedPosition = -1;

            return insertedPosition;
        } else {
            return -1;
        }
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, before the undo state
        // is touched.
        lastRemovedItem = items.remove(position);
        lastRemovedPosition = position;
    }

    ////////////////////////////////////////////////////////////////////////////


    @Override
    public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every holder built here must be an AbstractDraggableSwipeableItemViewHolder, the type
        // the draggable and swipeable contracts pass back into this adapter.
        AbstractDraggableSwipeableItemViewHolder viewHolder = null;
        // view types as returned by ViewItem.getViewType()
        switch (viewType) {
            case ViewType.HEADER:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.viewitem_header, viewGroup, false));
                break;
            case ViewType.ACTION:
                viewHolder = new ActionViewHolder(inflater.inflate(R.layout.viewitem_action, viewGroup, false));
                break;
            case ViewType.BORDERTOP:
                viewHolder = new SimpleViewHolder(inflater.inflate(R.layout.viewitem_border_top, viewGroup, false));
                break;
            case ViewType.BORDERBOTTOM:
                viewHolder = new SimpleViewHolder(inflater.inflate(R.layout.viewitem_border_bottom, viewGroup, false));
                break;
            case ViewType.TEXT:
                viewHolder = new TextViewHolder(inflater.inflate(R.layout.viewitem_text, viewGroup, false));
                break;
            case ViewType.LOCATION:
                viewHolder = new LocationViewHolder(inflater.inflate(R.layout.viewitem_location, viewGroup, false));
                break;
            case ViewType.LOCATIONSUGGESTION:
                viewHolder = new LocationSuggestionViewHolder(inflater.inflate(R.layout.viewitem_locationsuggestion, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AbstractDraggableSwipeableItemViewHolder viewHolder, final int position) {
        // Border rows have no case here; their SimpleViewHolder only shows its fixed layout.
        switch (getItemViewType(position)) {
            case ViewType.HEADER:
                ((HeaderViewHolder) viewHolder).bind((HeaderViewItem) items.get(position));
                break;
            case ViewType.ACTION:
                ((ActionViewHolder) viewHolder).bind((ActionViewItem) items.get(position));
                break;
            case ViewType.TEXT:
                ((TextViewHolder) viewHolder).bind((TextViewItem) items.get(position));
                break;
            case ViewType.LOCATION:
                ((LocationViewHolder) viewHolder).bind((LocationViewItem) items.get(position));
                break;
            case ViewType.LOCATIONSUGGESTION:
                ((LocationSuggestionViewHolder) viewHolder).bind((LocationSuggestionViewItem) items.get(position));
                break;
        }
    }

    //////////////////// DRAG & DROP /////////////////////////

    @Override
    public boolean onCheckCanStartDrag(AbstractDraggableSwipeableItemViewHolder holder, int position, int
            x, int y) {


        // Only location rows can start a drag; every other row kind returns false below.
        if (items.get(position).getViewType() == ViewType.LOCATION) {
            // the current location cannot be dragged
            if (((LocationViewItem) items.get(position)).getLocationId() == PreferenceConnector.LOCATIONID_CURRENTLOCATIONCITYFRAGMENT) {
                return false;
            }

            // x, y --- relative from the itemView's top-left
            final View dragHandleView = ((LocationViewHolder) holder).getDraggableView();

            // getHitRect gives the handle's bounds in its parent's coordinates, and the drag
            // starts only when the touch point x, y falls inside them.
            Rect hitRect = new Rect();
            dragHandleView.getHitRect(hitRect);

            return hitRect.contains(x, y);
        } else {
            return false;
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {
        // When the first row is the current location, the range starts at 1 so that row stays
        // pinned at the top: with 5 rows the range is 1 to 4, otherwise 0 to 4.
        if (items.get(0).getViewType() == ViewType.LOCATION) {
            if (((LocationViewItem) items.get(0)).getLocationId() == PreferenceConnector.LOCATIONID_CURRENTLOCATIONCITYFRAGMENT) {
                return new ItemDraggableRange(1, items.size() - 1);
            }
        }

        return new ItemDraggableRange(0, items.size() - 1);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Same position: nothing to move and nothing to persist.
        if (fromPosition == toPosition) {
            return;
        } else {
            final ViewItem item = items.remove(fromPosition);
            items.add(toPosition, item);

            // i counts location rows only, so with a header at 0 and locations at 1 to 3 the
            // locations get sort orders 0, 1 and 2 in their new list order; every location row is
            // rewritten on each move, not just the moved one.
            int i = 0;
            ArrayList<String> sqlStatements = new ArrayList<String>();
            for (ViewItem v : items) {
                if (v.getViewType() == ViewType.LOCATION) {
                    sqlStatements.add(pollenManager.getUpdateStatementLocationSortorder(((LocationViewItem) v).getLocationId(), i++));
                }
            }
            pollenManager.executeSqlStatements(sqlStatements);
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop target is accepted; the limits come only from onGetItemDraggableRange.
        return true;
    }

    @Override
    public SwipeResultAction onSwipeItem(AbstractDraggableSwipeableItemViewHolder holder, final int position, int result) {
        SwipeResultAction swipeResultAction = null;

        // Both swipe directions remove the row; any other result leaves the action null.
        switch (result) {
            // swipe left --- remove
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                swipeResultAction = new SwipeRemoveResultAction(this, position);
                break;
            // swipe right --- remove
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                swipeResultAction = new SwipeRemoveResultAction(this, position);
                break;
        }

        return swipeResultAction;
    }

    @Override
    public int onGetSwipeReactionType(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
        // Non-location rows do not react to swipes.
        int result = SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
        switch (getItemViewType(position)) {
            case ViewType.LOCATION:
                // only location items can be swiped
                result = SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
                break;
        }
        return result;
    }

    @Override
    public void onSetSwipeBackground(AbstractDraggableSwipeableItemViewHolder holder, int position, int type) {
    }

    /**
     * Result action for one swipe removal; it keeps its adapter reference only until onCleanUp
     * clears it.
     */
    private static class SwipeRemoveResultAction extends SwipeResultActionRemoveItem {

        private final int position;
        private SwipeablePollenCtiyManagerAdapterNew adapter;

        SwipeRemoveResultAction(SwipeablePollenCtiyManagerAdapterNew adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // The id and title are read from the item before onItemRemoved takes it out of the
            // list, because Java evaluates the arguments first; the casts hold since
            // onGetSwipeReactionType lets only location rows swipe.
            adapter.onItemRemoved(position, ((LocationViewItem) adapter.getItem(position)).getLocationId(), ((LocationViewItem) adapter.getItem(position)).getTitle());
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            adapter = null;
        }
    }

    private interface Swipeable extends SwipeableItemConstants {
    }

    private interface Draggable extends DraggableItemConstants {
    }
}
