/*
 * Binds a saved location row that is dragged by its icon and swiped by its container. bind sets
 * the title, icon and click listener, and hides the icon for the current-location entry. It
 * changes the container background only when the swipe library flags the state as updated. Before
 * Lollipop the constructor records the container padding so bind can restore it after that change.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationViewItem;

public class LocationViewHolder extends AbstractDraggableSwipeableItemViewHolder {

    private TextView    titleView;
    private LinearLayout container;
    private ImageView  iconView;
    /**
     * Captured only on pre-Lollipop devices; on newer ones these stay zero and are never applied.
     */
    private int llPaddingLeft;
    private int llPaddingTop;
    private int llPaddingRight;
    private int llPaddingBottom;

    public LocationViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        container = (LinearLayout) itemView.findViewById(R.id.ll1);
        iconView = (ImageView) itemView.findViewById(R.id.iv1);

        if (!supportsRippleDrawable()) {
            llPaddingLeft = container.getPaddingLeft();
            llPaddingTop = container.getPaddingTop();
            llPaddingRight = container.getPaddingRight();
            llPaddingBottom = container.getPaddingBottom();
        }
    }



    public void bind(LocationViewItem item) {
        // update views
        titleView.setText(item.getTitle());

        container.setOnClickListener(item.getOnClickListener());
        iconView.setImageDrawable(item.getIconDrawable());
        // The current-location entry uses INVISIBLE rather than GONE, so the icon keeps its space
        // and the title lines up with the other rows.
        if (item.getLocationId() == PreferenceConnector.LOCATIONID_CURRENTLOCATIONCITYFRAGMENT) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
        }

        final int swipeState = getSwipeStateFlags();
        if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            // An active swipe state gets a light green color; swiping and idle states both use the
            // selector drawable.
            if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.color.lightgreen_a_200;
            } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_SWIPING) != 0) {
                bgResId = R.drawable.viewitem_action_selector;
            } else {
                bgResId = R.drawable.viewitem_action_selector;
            }

            container.setBackgroundResource(bgResId);

            // Setting a background resource can replace the padding with the drawable's own, so
            // older devices get the saved padding back.
            if (!supportsRippleDrawable()) {
                container.setPadding(llPaddingLeft, llPaddingTop, llPaddingRight, llPaddingBottom);
            }
        }

        // Resets the horizontal slide to zero so a recycled holder does not keep the offset of a
        // row that was swiped before.
        setSwipeItemHorizontalSlideAmount(0);
    }



    @Override
    public View getSwipeableContainerView() {
        return container;
    }

    public View getDraggableView() { return iconView; }

    private boolean supportsRippleDrawable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
