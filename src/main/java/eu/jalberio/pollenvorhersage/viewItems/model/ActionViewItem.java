/*
 * Immutable row of type ACTION, the same code ActionRemoteViewItem uses, pairing a title and a
 * click listener with an icon. The icon is built once in the constructor as a 40dp Drawable with
 * 4dp padding tinted secondary_text, whereas ActionRemoteViewItem renders its icon to a Bitmap.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class ActionViewItem extends ViewItem {

    private View.OnClickListener mOnClickListener;
    private String mTitle;
    private Drawable iconDrawable;

    public ActionViewItem(String title, IIcon iIcon, Context context, View.OnClickListener onClickListener) {
        super(ViewType.ACTION);
        this.mTitle = title;
        this.mOnClickListener = onClickListener;
        this.iconDrawable = new IconicsDrawable(context).icon(iIcon)
                .color(context.getResources().getColor(R.color.secondary_text)).sizeDp(40).paddingDp(4);
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
