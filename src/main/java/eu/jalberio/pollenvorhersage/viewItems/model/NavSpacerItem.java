/*
 * Supplies a navigation drawer entry, built from the viewitem_navspacer layout, that cannot be
 * clicked and whose child view v1 is shown only outside tablet landscape and on KitKat or later.
 * The drawer library asks getFactory for a factory, which wraps each inflated view in the private
 * ViewHolder. bindView then reads the isTabletLandscape flag, so updateInformation must run before
 * a rebind for a new orientation to show.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.utils.ViewHolderFactory;

import eu.jalberio.pollenvorhersage.R;

public class NavSpacerItem extends AbstractDrawerItem {

    private boolean isTabletLandscape;

    public NavSpacerItem(boolean isTabletLandscape) {
        super();

        this.isTabletLandscape = isTabletLandscape;
    }

    /**
     * Returns this so the call can be chained; the new flag takes effect only at the next
     * bindView.
     */
    public NavSpacerItem updateInformation(boolean isTabletLandscape) {

        this.isTabletLandscape = isTabletLandscape;

        return this;

    }

    @Override
    public String getType() {
        return "NavSpacerItem";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.viewitem_navspacer;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder) {

        // The cast holds because getFactory always creates this class's own ViewHolder.
        NavSpacerItem.ViewHolder h = (NavSpacerItem.ViewHolder)viewHolder;

        // Tablet landscape is checked first, so v1 stays GONE there even on KitKat or later.
        if (isTabletLandscape) {
            h.v1.setVisibility(View.GONE);
        }
        else if (supportsTranslucentStatusBar()) {
            h.v1.setVisibility(View.VISIBLE);
        }
        else {
            h.v1.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolderFactory getFactory() {
        return new NavSpacerItem.ItemFactory();
    }

    @Override
    public boolean isEnabled() {
        // The item reports itself as disabled to the drawer library, so it does not act as a
        // selectable entry.
        return false;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private View v1;

        public ViewHolder(View view) {
            super(view);
            this.v1 = view.findViewById(R.id.v1);
        }
    }

    public static class ItemFactory implements ViewHolderFactory<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder factory(View v) {
            return new NavSpacerItem.ViewHolder(v);
        }
    }

    // Is used to determine if StatusBar and Toolbar can be transluent
    public boolean supportsTranslucentStatusBar() {
        // On releases older than KitKat this returns false, and bindView hides v1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
