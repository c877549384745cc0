/*
 * Turns one JPolle into a row of a pollen app widget list, showing the name and one intensity icon
 * for each forecast day. Each clickable view gets its own fill-in intent with an action extra for
 * LocationAppWidgetIntentHandler. Android merges that intent into the pending intent template of
 * the collection that hosts the row. Tapping the name asks to start the app. Tapping a day icon
 * asks for a toast with that day's intensity text.
 */
package eu.jalberio.pollenvorhersage.viewItems.remoteview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolle;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetIntentHandler;

/**
 * Creates a PolleRemoteView view depending on a JPolle
 * The content of the PolleRemoteView depend on the JPolle and the ForeCast days
 */
public class PolleRemoteView {
    /**
     * The annotation only silences the lint API-level check for the calls below; it adds no check
     * at runtime.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static RemoteViews getView(Context context, JPolle jPolle, boolean isThreeDayForecast) {

        //Get a RemoteView
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widgetviewitem_polle);
        remoteView.setTextViewText(R.id.tv1, jPolle.getName());

        //Set on click action
        Intent startAppFillIntent = new Intent();
        // This extra on its own tells the handler what to do; the name needs no further data.
        startAppFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION, LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION_STARTAPP);
        remoteView.setOnClickFillInIntent(R.id.tv1, startAppFillIntent);

        //Today
        remoteView.setImageViewResource(R.id.iv1, jPolle.getDrawableToday());
        // Each icon gets its own Intent, so the toast extra holds the intensity string for that
        // icon's day.
        Intent toastTodayFillIntent = new Intent();
        toastTodayFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION, LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION_TOAST);
        // The toast text is fixed when the row is built, from getIntensityString applied to
        // today's value.
        toastTodayFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_TOAST, jPolle.getIntensityString(jPolle.getToday()));
        remoteView.setOnClickFillInIntent(R.id.iv1, toastTodayFillIntent);

        //Tomorrow
        remoteView.setImageViewResource(R.id.iv2, jPolle.getDrawableTomorrow());
        Intent toastTomorrowFillIntent = new Intent();
        toastTomorrowFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION, LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION_TOAST);
        // This follows the same pattern as today, using the tomorrow value, so tapping iv2 shows
        // tomorrow's intensity.
        toastTomorrowFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_TOAST, jPolle.getIntensityString(jPolle.getTomorrow()));
        remoteView.setOnClickFillInIntent(R.id.iv2, toastTomorrowFillIntent);

        //Dayafter Tomorrow
        if (isThreeDayForecast) {
            remoteView.setImageViewResource(R.id.iv3, jPolle.getDrawableDayafterTo());
            Intent toastDayafterToFillIntent = new Intent();
            toastDayafterToFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION, LocationAppWidgetIntentHandler.INTENT_EXTRA_ACTION_TOAST);
            toastDayafterToFillIntent.putExtra(LocationAppWidgetIntentHandler.INTENT_EXTRA_TOAST, jPolle.getIntensityString(jPolle.getDayafter_to()));
            remoteView.setOnClickFillInIntent(R.id.iv3, toastDayafterToFillIntent);
            // Visibility is set explicitly in both branches, so a row built earlier with the other
            // setting cannot leave iv3 in the wrong state.
            remoteView.setViewVisibility(R.id.iv3, View.VISIBLE);
        }
        else {
            remoteView.setViewVisibility(R.id.iv3, View.GONE);
        }
        return remoteView;
    }
}
