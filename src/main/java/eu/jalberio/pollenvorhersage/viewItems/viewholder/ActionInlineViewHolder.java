package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionInlineViewItem;

/**
 * Inline action row with a title, an icon and a clickable container. The item's listener does the
 * work (expand, collapse or open a link).
 */
public class ActionInlineViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private ImageView iconView;
    private LinearLayout container;

    public ActionInlineViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv1);
        iconView = (ImageView) itemView.findViewById(R.id.iv1);
        container = (LinearLayout) itemView.findViewById(R.id.ll1);
    }

    /**
     * The icon is set on every bind, because the item's drawable may change between binds.
     */
    public void bind(ActionInlineViewItem item) {
        titleView.setText(item.getTitle());

        container.setOnClickListener(item.getOnClickListener());
        iconView.setImageDrawable(item.getIconDrawable());
    }
}
