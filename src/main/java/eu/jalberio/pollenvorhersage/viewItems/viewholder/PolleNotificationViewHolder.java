/*
 * Binds one pollen type's notification-threshold row, which has a label, a seek bar painted with a
 * gradient across the eight warning-level colours, and a text naming the chosen level. Dragging
 * the bar stores the new threshold through PollenManager and in the item, and swaps the thumb and
 * the text to match the level. Push state is recorded when a drag starts and compared when it
 * ends. If the overall or the per-location push state changed, the row's inline action icon is
 * redrawn through the adapter. An overall change also updates the toolbar notification icon and
 * the activity's push subscription.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.adapter.PollenAdapter;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.viewItems.model.NotificationViewItem;

public class PolleNotificationViewHolder extends RecyclerView.ViewHolder{
    /**
     * The activity is kept for push subscription updates, and all resource lookups go through its
     * application context in mContext.
     */
    private MainActivity mainActivity;
    private Context mContext;

    private PollenManager mPollenManager;
    private PollenAdapter mPollenAdapter;

    /**
     * This toolbar item's icon is changed after a drag that switches the overall push state on or
     * off.
     */
    private MenuItem mMenuItemNotification;

    private TextView tv1;
    private TextView tv2;
    private SeekBar sb1;

    public PolleNotificationViewHolder(MainActivity mainActivity, PollenManager pollenManager, PollenAdapter pollenAdapter, MenuItem menuItemNotification, View itemView){
        super(itemView);

        this.mainActivity = mainActivity;
        this.mContext=mainActivity.getApplicationContext();

        this.mPollenManager=pollenManager;
        this.mPollenAdapter=pollenAdapter;

        mMenuItemNotification=menuItemNotification;

        tv1=(TextView)itemView.findViewById(R.id.tv1);
        tv2=(TextView)itemView.findViewById(R.id.tv2);
        sb1=(SeekBar)itemView.findViewById(R.id.sb1);

        // Set Seekbar progress Drawable
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            // Called with the drawable's current size, so the gradient always runs across the full
            // bar width. With positions null, the eight level colours are spaced evenly, so on a
            // 700 px bar there is one colour every 100 px.
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0,0, width,0,
                        new int[] {mContext.getResources().getColor(R.color.dwd_lvl_0),
                                mContext.getResources().getColor(R.color.dwd_lvl_1),
                                mContext.getResources().getColor(R.color.dwd_lvl_2),
                                mContext.getResources().getColor(R.color.dwd_lvl_3),
                                mContext.getResources().getColor(R.color.dwd_lvl_4),
                                mContext.getResources().getColor(R.color.dwd_lvl_5),
                                mContext.getResources().getColor(R.color.dwd_lvl_6),
                                mContext.getResources().getColor(R.color.dwd_lvl_7)},
                        null,
                        Shader.TileMode.REPEAT);
            }
        };
        // A plain rectangle painted by that shader fills the whole track with the gradient.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        sb1.setProgressDrawable(p);

    }

    /**
     * Attaches a fresh listener, then sets the stored threshold so the thumb and label match this
     * item.
     */
    public void bind(final NotificationViewItem item){
        tv1.setText(item.getPollename());
        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // These are recorded in onStartTrackingTouch and live per listener, so each bind
            // starts from false.
            boolean isPushLocationsActive = false;
            boolean isPushLocationIdActive = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are saved. The setProgress call in bind also arrives here with
                // fromUser false and only refreshes the thumb and label.
                if(fromUser) {
                    mPollenManager.updatePushLocationForLocationIDForPolle(item.getPolleColumn(), progress,item.getLocationID());
                    item.setThreshold(progress);
                }

                // Each level gets its own bordered thumb and label, and level zero shows the
                // no-notification text. A progress that matches none of the listed levels leaves
                // both unchanged.
                switch (progress) {
                    case PollenApi.LEVEL0:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl0border));
                        tv2.setText(getString(R.string.noNotification));
                        break;
                    case PollenApi.LEVEL1:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl1border));
                        tv2.setText(PollenApi.LEVEL1S);
                        break;
                    case PollenApi.LEVEL2:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl2border));
                        tv2.setText(PollenApi.LEVEL2S);
                        break;
                    case PollenApi.LEVEL3:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl3border));
                        tv2.setText(PollenApi.LEVEL3S);
                        break;
                    case PollenApi.LEVEL4:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl4border));
                        tv2.setText(PollenApi.LEVEL4S);
                        break;
                    case PollenApi.LEVEL5:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl5border));
                        tv2.setText(PollenApi.LEVEL5S);
                        break;
                    case PollenApi.LEVEL6:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl6border));
                        tv2.setText(PollenApi.LEVEL6S);
                        break;
                    case PollenApi.LEVEL7:
                        seekBar.setThumb(getDrawable(R.drawable.circlelvl7border));
                        tv2.setText(PollenApi.LEVEL7S);
                        break;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This records the push state before the drag can change it through
                // updatePushLocationForLocationIDForPolle.
                isPushLocationsActive=mPollenManager.isPushLocationsActive();
                isPushLocationIdActive=mPollenManager.isPushLocationsActiveForLocationID(item.getLocationID());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // A change in the overall state takes precedence, because it also affects the menu
                // icon and the server subscription.
                boolean isPushLocationsActiveNow=mPollenManager.isPushLocationsActive();
                if(isPushLocationsActiveNow != isPushLocationsActive){
                    if(isPushLocationsActiveNow) {
                        item.getActionInlineViewItem().setIconDrawable(GoogleMaterial.Icon.gmd_notifications_active, mContext.getResources().getColor(R.color.accent_dark));
                        // The adapter finds the inline action row by the hash code of its view
                        // item.
                        mPollenAdapter.notifyItemChanged(mPollenAdapter.getItemPosition(item.getActionInlineViewItem().hashCode()));
                        mMenuItemNotification.setIcon(getNotificationMenuItemDrawable(GoogleMaterial.Icon.gmd_notifications_active));
                        mainActivity.updatePushServiceSubscription(PollenApi.URL_PUSH_SUBSCRIBE_LOCATIONS);
                    }
                    else {
                        item.getActionInlineViewItem().setIconDrawable(GoogleMaterial.Icon.gmd_notifications, mContext.getResources().getColor(R.color.secondary_text));
                        mPollenAdapter.notifyItemChanged(mPollenAdapter.getItemPosition(item.getActionInlineViewItem().hashCode()));
                        mMenuItemNotification.setIcon(getNotificationMenuItemDrawable(GoogleMaterial.Icon.gmd_notifications));
                        mainActivity.updatePushServiceSubscription(PollenApi.URL_PUSH_UNSUBSCRIBE_LOCATIONS);
                    }
                    // The snapshot is updated so that a later stop on the same listener compares
                    // against the current state.
                    isPushLocationsActive = isPushLocationsActiveNow;
                }else {
                    // This is checked only when the overall state stayed the same. Because the two
                    // values differ, negating the snapshot gives the new state.
                    if(isPushLocationIdActive != mPollenManager.isPushLocationsActiveForLocationID(item.getLocationID())){
                        isPushLocationIdActive = !isPushLocationIdActive;
                        if(isPushLocationIdActive) {
                            item.getActionInlineViewItem().setIconDrawable(GoogleMaterial.Icon.gmd_notifications_active, mContext.getResources().getColor(R.color.accent_dark));
                            mPollenAdapter.notifyItemChanged(mPollenAdapter.getItemPosition(item.getActionInlineViewItem().hashCode()));
                        }else {
                            item.getActionInlineViewItem().setIconDrawable(GoogleMaterial.Icon.gmd_notifications, mContext.getResources().getColor(R.color.secondary_text));
                            mPollenAdapter.notifyItemChanged(mPollenAdapter.getItemPosition(item.getActionInlineViewItem().hashCode()));
                        }
                    }
                }
            }
            });
            // Set after the listener is attached, so onProgressChanged updates the thumb and label
            // without writing back to the manager.
            sb1.setProgress(item.getThreshold());
            // SeekBar calls the listener only when the value changes, so a zero threshold on a bar
            // already at zero would otherwise get no thumb or label update.
            if(item.getThreshold()==0){
            sb1.setThumb(getDrawable(R.drawable.circlelvl0border));
            tv2.setText(getString(R.string.noNotification));
        }
    }

    /**
     * Builds the menu icon at 20 dp in the dark primary text colour.
     */
    private Drawable getNotificationMenuItemDrawable(IIcon iicon){
        return new IconicsDrawable(mContext).icon(iicon).color(mContext.getResources().getColor(R.color.primary_text_dark)).sizeDp(20);
    }

    private Drawable getDrawable(int resID){
        return mContext.getResources().getDrawable(resID);
    }
    private String getString(int resID){
        return mContext.getResources().getString(resID);
    }

}
