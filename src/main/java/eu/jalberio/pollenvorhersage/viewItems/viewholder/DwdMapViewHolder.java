/*
 * Shows one pollen map image in a list row and loads it with Picasso only when allowed. bind loads
 * the map at once if the holder was built with Wi-Fi connected, the item is already marked loaded,
 * or the load-maps preference is on; otherwise it shows a download placeholder and waits for a
 * tap. A tap on an unloaded map starts the load, and a tap on a loaded map opens the zoom screen
 * with the item's title, subtitle and URL.
 */
package eu.jalberio.pollenvorhersage.viewItems.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.activities.DwdMapZoomActivity;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;
import eu.jalberio.pollenvorhersage.viewItems.model.DwdMapViewItem;

public class DwdMapViewHolder extends RecyclerView.ViewHolder {

    MainActivity mainActivity;
    Context context;

    /**
     * Fixed when the holder is created, so a later change in connectivity only affects holders
     * created afterwards.
     */
    boolean wlanConnected;

    ImageView iconView;

    public DwdMapViewHolder(MainActivity mainActivity, boolean wlanConnected, View itemView) {
        super(itemView);
        this.mainActivity = mainActivity;
        context = mainActivity.getApplicationContext();

        this.wlanConnected = wlanConnected;

        iconView = (ImageView)itemView.findViewById(R.id.iv1);
    }

    public void bind(final DwdMapViewItem viewItem) {

        if (wlanConnected || viewItem.isLoaded() || PreferenceConnector.getLoadDwdMaps(context)) {
            loadDwdMapWithPicasso(viewItem);
        } else {
            Picasso.with(context).load(R.drawable.pollenmap_download).into(iconView);
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewItem.isLoaded()) {
                    Intent intent = new Intent(context, DwdMapZoomActivity.class);
                    intent.putExtra(DwdMapZoomActivity.INTENT_EXTRA_TITLE, viewItem.getTitle());
                    intent.putExtra(DwdMapZoomActivity.INTENT_EXTRA_SUBTITLE, viewItem.getSubtitle());
                    intent.putExtra(DwdMapZoomActivity.INTENT_EXTRA_URL, viewItem.getUrl());
                    mainActivity.startActivity(intent);
                } else {
                    loadDwdMapWithPicasso(viewItem);
                }
            }
        });
    }

    private void loadDwdMapWithPicasso(final DwdMapViewItem viewItem) {
        // Show Loading
        Picasso picasso = Picasso.with(context);
        picasso.setDebugging(false);

        picasso.load(viewItem.getUrl())
                .placeholder(R.drawable.pollenmap_loading)
                .error(R.drawable.pollenmap_retry)
                .into(iconView);
        // The item is marked loaded as soon as the request is queued, not when the image arrives,
        // so the next tap opens the zoom screen and later binds load at once, whatever the
        // request's outcome.
        viewItem.setLoaded(true);
    }
}
