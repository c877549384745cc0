/*
 * Row model of type ACTIONINLINE holding a title, an optional icon, a click listener or a list of
 * child rows, and an active flag that starts false. Of the three constructors, the list-only one
 * leaves the icon and listener null, the listener one leaves the list null, and the icon-and-list
 * one leaves the listener null. The Context is kept in a field because setIconDrawable builds from
 * it, both in the constructors and on any later call.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;

import java.util.List;

public class ActionInlineViewItem extends ViewItem {

    private View.OnClickListener mOnClickListener;
    private Context context;
    private Drawable iconDrawable;
    private String mTitle;
    private List<ViewItem> mItems;
    private boolean mActive = false;

    /**
     * Here iconDrawable and mOnClickListener stay null, so getIconDrawable returns null unless
     * setIconDrawable is called later.
     */
    public ActionInlineViewItem(String title, Context context, List<ViewItem> items) {
        super(ViewType.ACTIONINLINE);
        this.context = context;
        this.mTitle = title;
        this.mItems = items;
    }

    public ActionInlineViewItem(String title, IIcon iIcon, Context context, View.OnClickListener onClickListener) {
        super(ViewType.ACTIONINLINE);
        this.context = context;
        this.mTitle = title;
        this.mOnClickListener = onClickListener;
        // context must be assigned before this call, since setIconDrawable builds the drawable
        // from the field.
        setIconDrawable(iIcon, context.getResources().getColor(R.color.secondary_text));
    }

    public ActionInlineViewItem(String title, IIcon iIcon, Context context, List<ViewItem> items) {
        super(ViewType.ACTIONINLINE);
        this.context = context;
        this.mTitle = title;
        this.mItems = items;
        setIconDrawable(iIcon, context.getResources().getColor(R.color.secondary_text));
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    /**
     * Replaces any earlier icon with a 40dp drawable that has 4dp padding, tinted with the given
     * color. The constructors pass the secondary_text color.
     */
    public void setIconDrawable(IIcon iIcon, int color) {
        this.iconDrawable = new IconicsDrawable(context).icon(iIcon).color(color).sizeDp(40).paddingDp(4);
    }

    public List<ViewItem> getItems(){
        return mItems;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * mActive is stored only; nothing in this class reads it besides isActive.
     */
    public void setActive(boolean active) {
        this.mActive = active;
    }
}
