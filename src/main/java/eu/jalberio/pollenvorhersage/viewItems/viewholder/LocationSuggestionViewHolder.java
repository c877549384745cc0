/*
 * Binds one location suggestion row. bind sets the title and the container's click listener, and
 * the same container is handed to the swipe library as the view it slides.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.LocationSuggestionViewItem;

public class LocationSuggestionViewHolder extends AbstractDraggableSwipeableItemViewHolder {


    private TextView    titleView;
    private LinearLayout container;

    public LocationSuggestionViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        container = (LinearLayout) itemView.findViewById(R.id.ll1);
    }



    public void bind(LocationSuggestionViewItem item) {
        // update views
        titleView.setText(item.getTitle());

        container.setOnClickListener(item.getOnClickListener());
    }



    /**
     * The container is both the click target and the swiped view, so a swipe moves the whole
     * clickable row.
     */
    @Override
    public View getSwipeableContainerView() {
        return container;
    }
}
