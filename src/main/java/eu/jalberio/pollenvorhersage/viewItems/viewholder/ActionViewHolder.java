/*
 * Binds one action row of a draggable and swipeable RecyclerView list. The constructor looks up
 * the title, icon and clickable container once, and bind copies the item's title, icon drawable
 * and click listener into them each time the row is reused.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionViewItem;

public class ActionViewHolder extends AbstractDraggableSwipeableItemViewHolder {

    private TextView titleView;
    private ImageView iconView;
    private LinearLayout container;

    public ActionViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        iconView = (ImageView) itemView.findViewById(R.id.iv1);
        container = (LinearLayout) itemView.findViewById(R.id.ll1);
    }

    /**
     * Returns no container view, so the swipe library is given nothing to slide for an action row.
     */
    @Override
    public View getSwipeableContainerView() {
        return null;
    }

    public void bind(ActionViewItem item) {
        // update views
        titleView.setText(item.getTitle());

        container.setOnClickListener(item.getOnClickListener());
        iconView.setImageDrawable(item.getIconDrawable());

    }
}
