/*
 * A draggable and swipeable holder for the advanced RecyclerView library that shows a
 * TextViewItem's text in one text view and reports no swipeable container view.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.TextViewItem;

public class TextViewHolder extends AbstractDraggableSwipeableItemViewHolder{
    TextView tv1;

    public TextViewHolder(View itemView) {
        super(itemView);
        tv1=(TextView)itemView.findViewById(R.id.tv1);
    }

    public void bind(TextViewItem item){
        tv1.setText(item.getText());
    }

    @Override
    public View getSwipeableContainerView() {
        return null;
    }
}
