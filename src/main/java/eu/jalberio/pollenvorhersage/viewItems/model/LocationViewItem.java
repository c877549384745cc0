/*
 * Holds one row of the location manager: a title that can be renamed, a fixed location id, a
 * drag-handle icon built once when the item is created, and a click listener that a view holder
 * reads when it binds.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;

/**
 * Location row of the location manager. The icon is the drag handle; the listener stays null until
 * it is set.
 */
public class LocationViewItem extends ViewItem {

    private View.OnClickListener mOnClickListener;
    private String mTitle;
    /**
     * Set only in the constructor; unlike the title, it has no setter.
     */
    private int mLocationId;
    private Drawable iconDrawable;

    public LocationViewItem(String title, int locationId, Context context) {
        super(ViewType.LOCATION);
        this.mTitle = title;
        this.mLocationId = locationId;
        // The icon is drawn in the secondary text colour at 40 dp with 4 dp padding; the context
        // is used only here, and the item stores no context field.
        this.iconDrawable = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_drag_handle)
                .color(context.getResources().getColor(R.color.secondary_text)).sizeDp(40).paddingDp(4);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
