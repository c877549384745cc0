/*
 * A bare draggable and swipeable holder from the advanced RecyclerView library, with no bound data
 * and no swipeable container view.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

public class SimpleViewHolder extends AbstractDraggableSwipeableItemViewHolder{
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View getSwipeableContainerView() {
        return null;
    }
}
