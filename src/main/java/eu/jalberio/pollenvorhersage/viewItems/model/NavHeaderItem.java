/*
 * Navigation drawer header, built on the MaterialDrawer AbstractDrawerItem, that shows two update
 * strings. The library gets the layout from getLayoutRes and a holder from getFactory, then calls
 * bindView. bindView writes lastUpdate into tv1 and nextUpdate into tv3 and shows or hides v1. The
 * ViewHolder constructor sets the fixed labels and icons once per inflated view, so bindView
 * touches only the per-instance values. updateInformation changes those values in place, and they
 * reach the screen on the next bindView.
 */
package eu.jalberio.pollenvorhersage.viewItems.model;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.utils.ViewHolderFactory;

import eu.jalberio.pollenvorhersage.R;

public class NavHeaderItem extends AbstractDrawerItem {

    /**
     * These three fields are read only in bindView.
     */
    private boolean isTabletLandscape;
    private String lastUpdate;
    private String nextUpdate;

    public NavHeaderItem(boolean isTabletLandscape, String lastUpdate, String nextUpdate){
        this.isTabletLandscape = isTabletLandscape;
        this.lastUpdate = lastUpdate;
        this.nextUpdate = nextUpdate;
    }

    /**
     * Overwrites all three fields and returns this for chaining. Nothing is redrawn until bindView
     * runs again.
     */
    public NavHeaderItem updateInformation(boolean isTabletLandscape, String lastUpdate, String nextUpdate){
        this.isTabletLandscape = isTabletLandscape;
        this.lastUpdate = lastUpdate;
        this.nextUpdate = nextUpdate;
        return this;
    }

    @Override
    public String getType() {
        return "NavHeaderItem";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.viewitem_navheader;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder vh) {
        // The cast relies on vh being created by ItemFactory; any other holder type throws
        // ClassCastException here.
        ViewHolder holder = (ViewHolder)vh;
        holder.tv1.setText(lastUpdate);
        holder.tv3.setText(nextUpdate);

        // v1 is shown only off tablet landscape and on API 19 or later. A phone on API 21 gets
        // VISIBLE, while a tablet in landscape, or a phone on API 18, gets GONE. Both branches set
        // visibility because recycled holders keep the state of their previous bind.
        if (!isTabletLandscape && supportsTranslucentStatusBar()) {
            holder.v1.setVisibility(View.VISIBLE);
        }
        else {
            holder.v1.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolderFactory getFactory() {
        // Returns a new factory on each call; its factory method wraps the inflated view in the
        // private ViewHolder.
        return new NavHeaderItem.ItemFactory();
    }

    //The viewHolder used for fast item access
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private View v1;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
        private ImageView iv1;
        private ImageView iv2;

        /**
         * Looks up all views once per inflated layout. tv2 and tv4 get constant labels. The icons
         * are 24dp with 4dp padding and 22dp with 5dp padding, tinted primary_text_dark.
         */
        public ViewHolder(View view) {
            super(view);
            final Context ctx = view.getContext();
            this.v1 = view.findViewById(R.id.v1);
            this.tv1 = (TextView) view.findViewById(R.id.tv1);
            this.tv2 = (TextView) view.findViewById(R.id.tv2);
            this.tv3 = (TextView) view.findViewById(R.id.tv3);
            this.tv4 = (TextView) view.findViewById(R.id.tv4);
            this.iv1 = (ImageView) view.findViewById(R.id.iv1);
            this.iv2 = (ImageView) view.findViewById(R.id.iv2);

            this.tv2.setText("DATENSTAND");
            this.tv4.setText("NÄCHSTE AKTUALISIERUNG");

            this.iv1.setImageDrawable(new IconicsDrawable(ctx).icon(GoogleMaterial.Icon.gmd_history)
                    .color(ctx.getResources().getColor(R.color.primary_text_dark)).sizeDp(24).paddingDp(4));
            this.iv2.setImageDrawable(new IconicsDrawable(ctx).icon(GoogleMaterial.Icon.gmd_update)
                    .color(ctx.getResources().getColor(R.color.primary_text_dark)).sizeDp(22).paddingDp(5));
        }
    }

    /**
     * KITKAT is API level 19, so this is true on API 19 and above.
     */
    public boolean supportsTranslucentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    //Creates the view holder for the inflated header view
    public static class ItemFactory implements ViewHolderFactory<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder factory(View v) {
            return new ViewHolder(v);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
