/*
 * Receives the location widget's lifecycle broadcasts. Enabling and updating hand all drawing to
 * AppWidgetUpdateService. getRemoteViews builds the list view that the service pushes: it binds
 * the list to LocationAppWidgetService and sends row taps to LocationAppWidgetIntentHandler.
 * Deleting widgets removes their stored location links.
 */
package eu.jalberio.pollenvorhersage.appwidget.location;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LocationAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        context.startService(new Intent(context, AppWidgetUpdateService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        context.startService(new Intent(context, AppWidgetUpdateService.class));
    }

    public static RemoteViews getRemoteViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location);

        Intent intent = new Intent(context, LocationAppWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Setting the intent's own URI as its data makes the intents for different widget ids
        // unequal, so the system binds a separate factory for each widget instead of sharing one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(R.id.lv1, intent);

        Intent broadcastIntent = new Intent(context, LocationAppWidgetIntentHandler.class);
        // A single template with request code 0 serves every widget; each row fills in its own
        // extras, and FLAG_UPDATE_CURRENT keeps the shared PendingIntent up to date.
        PendingIntent broadcastPendingIntent = PendingIntent.getService(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setPendingIntentTemplate(R.id.lv1, broadcastPendingIntent);

        return remoteViews;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        PollenManager pollenManager = new PollenManager(context);

        for (int appWidgetId : appWidgetIds) {
            // Drops the stored link between this widget and its location.
            pollenManager.deleteAppWidget(appWidgetId);
        }
    }
}
