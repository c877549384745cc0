/*
 * Drives the location-info app widget: lifecycle callbacks start the update service or remove
 * stored data for deleted widgets, and getRemoteViews builds one widget's view. getRemoteViews
 * finds the location linked to a widget ID, takes today's highest pollen level among the pollen
 * types the user has enabled, and maps that level to a background color, a text color and a German
 * message naming the location. Tapping the widget opens MainActivity.
 */
package eu.jalberio.pollenvorhersage.appwidget.locationinfo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPartregion;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

public class LocationInfoAppWidgetProvider extends AppWidgetProvider {
    /**
     * This method is called for the first widget instance
     * and starts the AppWidgetUpdateService.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        context.startService(new Intent(context, AppWidgetUpdateService.class));
    }

    /**
     * This method starts the AppWidgetUpdateService, which
     * updates the widgets.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.startService(new Intent(context, AppWidgetUpdateService.class));
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes the stored location link for each widget ID the host reports as deleted.
        final PollenManager pollenManager = new PollenManager(context);
        for (final int appWidgetId : appWidgetIds) {
            pollenManager.deleteAppWidget(appWidgetId);
        }
    }

    /**
     * Reads the widget's location through the link stored by the configurator, then that
     * location's name and region ID from the first cursor row; the caller supplies the manager and
     * the pollen data.
     */
    public static RemoteViews getRemoteViews(final Context context, final int appWidgetId, final PollenManager pollenManager,
                                             final JPolleninfo jPolleninfo) {
        final int locationID = pollenManager.getLocationIdForAppWidgetId(appWidgetId);
        final Cursor cursor = pollenManager.getCursorLocationsForLocationId(locationID);
        cursor.moveToFirst();
        final String locationName = cursor.getString(cursor.getColumnIndex("name"));
        final int regionID = cursor.getInt(cursor.getColumnIndex("regionid"));


        // Closed as soon as both values are read; nothing later uses the cursor.
        cursor.close();

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_locationinfo);

        // Pollen data for the location's region; the level checks below read only its today
        // values.
        final JPartregion partregion = jPolleninfo.getRegionForRegionID(regionID);

        // Running maximum starting at 0: a type counts only when its preference is on and its
        // value is higher. With Hasel at 2 and Birke at 5 shown and Graeser at 6 hidden, the
        // result is 5. If no type is shown or none exceeds 0, it stays 0.
        int regionLevelValue = 0;

        if (PreferenceConnector.getShowHasel(context) && regionLevelValue < partregion.getHasel().getToday()) {
            regionLevelValue = partregion.getHasel().getToday();
        }
        if (PreferenceConnector.getShowErle(context) && regionLevelValue < partregion.getErle().getToday()) {
            regionLevelValue = partregion.getErle().getToday();

        }
        if (PreferenceConnector.getShowBirke(context) && regionLevelValue < partregion.getBirke().getToday()) {
            regionLevelValue = partregion.getBirke().getToday();
        }
        if (PreferenceConnector.getShowGraeser(context) && regionLevelValue < partregion.getGraeser().getToday()) {
            regionLevelValue = partregion.getGraeser().getToday();

        }
        if (PreferenceConnector.getShowRoggen(context) && regionLevelValue < partregion.getRoggen().getToday()) {
            regionLevelValue = partregion.getRoggen().getToday();
        }
        if (PreferenceConnector.getShowBeifuss(context) && regionLevelValue < partregion.getBeifuss().getToday()) {
            regionLevelValue = partregion.getBeifuss().getToday();

        }
        if (PreferenceConnector.getShowAmbrosia(context) && regionLevelValue < partregion.getAmbrosia().getToday()) {
            regionLevelValue = partregion.getAmbrosia().getToday();
        }
        if (PreferenceConnector.getShowEsche(context) && regionLevelValue < partregion.getEsche().getToday()) {
            regionLevelValue = partregion.getEsche().getToday();

        }
        final int backgroundColorRessourceID;
        final int textColorRessourceID;
        final String message;
        // Levels 0 to 7 each pick a color resource and a text; level 0 and any value outside 0 to
        // 7 fall back to the no-data message. Levels 1, 6 and 7 use the dark primary text color,
        // the others the normal one.
        switch (regionLevelValue) {
            case 0:
                backgroundColorRessourceID = R.color.dwd_lvl_0;
                textColorRessourceID = R.color.primary_text;
                message = "keine Daten f\u00fcr Pollenbelastung f\u00fcr heute in " + locationName;
                break;
            case 1:
                backgroundColorRessourceID = R.color.dwd_lvl_1;
                textColorRessourceID = R.color.primary_text_dark;
                // The replace turns the short level phrase into a full sentence; for level 5 the
                // message becomes "mittlere Pollenbelastung für heute in " followed by the
                // location name.
                message = "keine Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            case 2:
                backgroundColorRessourceID = R.color.dwd_lvl_2;
                textColorRessourceID = R.color.primary_text;
                message = "keine bis geringe Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            case 3:
                backgroundColorRessourceID = R.color.dwd_lvl_3;
                textColorRessourceID = R.color.primary_text;
                message = "geringe Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            case 4:
                backgroundColorRessourceID = R.color.dwd_lvl_4;
                textColorRessourceID = R.color.primary_text;
                message = "geringe bis mittlere Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            case 5:
                backgroundColorRessourceID = R.color.dwd_lvl_5;
                textColorRessourceID = R.color.primary_text;
                message = "mittlere Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            case 6:
                backgroundColorRessourceID = R.color.dwd_lvl_6;
                textColorRessourceID = R.color.primary_text_dark;
                message = "mittlere bis hohe Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            case 7:
                backgroundColorRessourceID = R.color.dwd_lvl_7;
                textColorRessourceID = R.color.primary_text_dark;
                message = "hohe Belastung".replace("Belastung", "Pollenbelastung f\u00fcr heute") + " in " + locationName;
                break;
            default:
                backgroundColorRessourceID = R.color.dwd_lvl_0;
                textColorRessourceID = R.color.primary_text;
                message = "keine Daten f\u00fcr Pollenbelastung f\u00fcr heute in " + locationName;
                break;

        }

        // RemoteViews calls setBackgroundColor on the layout by method name, passing the resolved
        // color value.
        remoteViews.setInt(R.id.ll1, "setBackgroundColor", context.getResources().getColor(backgroundColorRessourceID));
        remoteViews.setTextViewText(R.id.tv1, message);
        remoteViews.setTextColor(R.id.tv1, context.getResources().getColor(textColorRessourceID));

        final Intent startAppIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent for
        // this same intent, updated in place rather than created anew.
        final PendingIntent startAppPendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll1, startAppPendingIntent);

        return remoteViews;
    }
}
