package eu.jalberio.pollenvorhersage.viewItems.remoteview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetIntentHandler;
import eu.jalberio.pollenvorhersage.viewItems.model.HeaderViewItem;

/**
 *
 * Creates a HeaderRemoteView depending on a HeaderViewItem
 * The content of the HeaderRemoteView depend on the HeaderViewItem
 *
 */
public class HeaderRemoteView {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static RemoteViews getView(Context context, HeaderViewItem headerViewItem) {

        //Get a RemoteView and set the title
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widgetviewitem_header);
        remoteView.setTextViewText(R.id.tv1, headerViewItem.getTitle());

        //Set on click action
        Intent fillIntent = new Intent();
        // Action 1 is the same value PolleRemoteView puts on its pollen name, so both send the
        // same action.
        fillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION, LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION_STARTAPP);
        // Only the title text is clickable in this header.
        remoteView.setOnClickFillInIntent(R.id.tv1, fillIntent);

        return remoteView;
    }
}
