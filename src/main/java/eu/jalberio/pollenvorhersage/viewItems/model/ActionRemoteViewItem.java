package eu.jalberio.pollenvorhersage.viewItems.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.viewItems.ViewType;

public class ActionRemoteViewItem extends ViewItem {

    private String title;
    private int action;
    private Bitmap iconBitmap;

    /**
     * The icon is rendered to a Bitmap once here and no Context is kept. action is stored
     * unchanged and returned by getAction.
     */
    public ActionRemoteViewItem(String title, IIcon iIcon, Context context, int action) {
        super(ViewType.ACTION);
        this.title = title;
        this.action = action;
        this.iconBitmap = new IconicsDrawable(context).icon(iIcon)
                .color(context.getResources().getColor(R.color.secondary_text)).sizeDp(40).paddingDp(4).toBitmap();
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public int getAction() {
        return action;
    }
}
