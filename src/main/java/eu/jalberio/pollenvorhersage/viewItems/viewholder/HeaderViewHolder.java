/*
 * Binds a section header row in the draggable and swipeable list, setting only its title text on
 * each bind.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;

public class HeaderViewHolder extends AbstractDraggableSwipeableItemViewHolder {

    TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
    }


    /**
     * Returns no container view, so the swipe library has nothing to slide for a header row.
     */
    @Override
    public View getSwipeableContainerView() {
        return null;
    }

    public void bind(HeaderViewItem item) {
        // update views
        titleView.setText(item.getTitle());
    }
}
