/*
 * Binds a calendar header row that shows a title and a notification icon whose look depends on
 * whether push is active for the item. bind sets the click listener and title, then builds the
 * icon through getIconDrawable using the context kept from the constructor.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.model.CalendarHeaderViewItem;

public class CalendarHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept so getIconDrawable can build icons and resolve color resources, which happens on every
     * bind.
     */
    Context context;

    private TextView titleView;
    private ImageView iconView;
    private RelativeLayout container;

    public CalendarHeaderViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        titleView = (TextView) itemView.findViewById(R.id.tv1);
        iconView = (ImageView) itemView.findViewById(R.id.iv1);
        container = (RelativeLayout) itemView.findViewById(R.id.rl1);
    }

    public void bind(CalendarHeaderViewItem item) {
        // click listener is provided by the view item
        container.setOnClickListener(item.getOnClickListener());

        // update views
        titleView.setText(item.getTitle());

        // push notification button
        if (item.isPushActive()) {
            // set active icon
            iconView.setImageDrawable(getIconDrawable(GoogleMaterial.Icon.gmd_notifications_active, R.color.accent_dark));
        } else {
            // set notification icon
            iconView.setImageDrawable(getIconDrawable(GoogleMaterial.Icon.gmd_notifications,R.color.secondary_text));
        }
    }

    /**
     * Builds a 24dp icon with 4dp padding tinted with the given color resource; a new drawable is
     * created on each call, so every bind allocates one.
     */
    private Drawable getIconDrawable(IIcon iIcon, int colorId) {
        return new IconicsDrawable(context)
                .icon(iIcon)
                .color(context.getResources().getColor(colorId))
                .sizeDp(24)
                .paddingDp(4);
    }
}
