package eu.jalberio.pollenvorhersage.viewItems.remoteview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetIntentHandler;
import eu.jalberio.pollenvorhersage.viewItems.model.ActionRemoteViewItem;

/**
 *
 * Creates a ActionRemoteView depending on a ActionRemoteViewItem
 * The content of the ActionRemoteView depend on the ActionRemoteViewItem
 *
 */
public class ActionRemoteView {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static RemoteViews getView(Context context, ActionRemoteViewItem item) {

        //Get a RemoteView and set text and icon
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widgetviewitem_action);
        remoteView.setTextViewText(R.id.tv1, item.getTitle());
        remoteView.setImageViewBitmap(R.id.iv1, item.getIconBitmap());

        //Set on click action
        Intent fillIntent = new Intent();
        // The click sends item.getAction() under INTENT_EXTRA_ACTION. A fill-in intent only fires
        // if the hosting collection view has a pending intent template.
        fillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION, item.getAction());
        // The whole row ll1 is the click target, not just the text or icon.
        remoteView.setOnClickFillInIntent(R.id.ll1, fillIntent);

        return remoteView;
    }
}
