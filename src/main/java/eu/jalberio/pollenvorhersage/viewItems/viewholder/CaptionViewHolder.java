/*
 * Binds one legend row: the constructor looks up the text and image views once, and bind copies
 * the item's title and image into them each time the holder is reused.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.CaptionViewItem;

/**
 * Legend row: a level icon and its text.
 */
public class CaptionViewHolder extends RecyclerView.ViewHolder {

    private TextView tv1;
    private ImageView iv1;

    public CaptionViewHolder(View itemView) {
        super(itemView);
        tv1 = (TextView) itemView.findViewById(R.id.tv1);
        iv1 = (ImageView) itemView.findViewById(R.id.iv1);
    }

    public void bind(CaptionViewItem item) {
        tv1.setText(item.getTitle());
        // The item gives a drawable resource id, so the image is loaded from resources on every
        // bind.
        iv1.setImageResource(item.getDrawableCaption());
    }
}
