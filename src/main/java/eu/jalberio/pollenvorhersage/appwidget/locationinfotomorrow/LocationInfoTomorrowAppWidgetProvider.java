/*
 * Widget provider for the tomorrow pollen display. Enable and update broadcasts only start
 * AppWidgetUpdateService, and deleting widgets removes their stored location mappings. The static
 * getRemoteViews builds one widget's view: widget id to location id, then name and region, then
 * the highest tomorrow level among the pollen types turned on in preferences. It maps that level
 * to background color, text color and message, and makes a tap open MainActivity.
 */
package eu.jalberio.pollenvorhersage.appwidget.locationinfotomorrow;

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

public class LocationInfoTomorrowAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // No views are built here; drawing is left to the update service.
        context.startService(new Intent(context, AppWidgetUpdateService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The service is started once for the whole batch, not per id in appWidgetIds.
        context.startService(new Intent(context, AppWidgetUpdateService.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        PollenManager pollenManager = new PollenManager(context);
        // Removes the location mapping stored by the configurator for each deleted widget.
        for (int appWidgetId : appWidgetIds){
            pollenManager.deleteAppWidget(appWidgetId);
        }
    }

    /**
     * Expects appWidgetId to have a stored location whose cursor has at least one row, and
     * jPolleninfo to contain that location's region.
     */
    public static RemoteViews getRemoteViews(Context context, int appWidgetId, PollenManager pollenManager, JPolleninfo jPolleninfo) {
        String locationName;
        // pollenLvl starts at 0, so with every pollen type turned off it stays 0 and the "no data"
        // text is shown.
        int regionId, pollenLvl = 0, textColorResId, backgroundColorResId;
        // Replaces the word "Belastung" in the per-level phrases, and is also used in the no-data
        // text.
        String tomorrow = "Pollenbelastung f\u00fcr morgen";

        int locationId = pollenManager.getLocationIdForAppWidgetId(appWidgetId);
        Cursor cursor = pollenManager.getCursorLocationsForLocationId(locationId);
        cursor.moveToFirst();
        locationName = cursor.getString(cursor.getColumnIndex("name"));
        regionId = cursor.getInt(cursor.getColumnIndex("regionid"));
        cursor.close();

        String infoString;
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_locationinfo);

        // The region is looked up by the regionid column of the location row.
        JPartregion jPartregion = jPolleninfo.getRegionForRegionID(regionId);
        // Each line raises pollenLvl to that type's tomorrow value only if its preference is on,
        // leaving the maximum over shown types. Example: Hasel 2 and Birke 5 shown, Graeser 6
        // hidden, gives 5.
        if (PreferenceConnector.getShowHasel(context)) {if (pollenLvl<jPartregion.getHasel().getTomorrow()){pollenLvl=jPartregion.getHasel().getTomorrow();}}
        if (PreferenceConnector.getShowErle(context)) {if (pollenLvl<jPartregion.getErle().getTomorrow()){pollenLvl=jPartregion.getErle().getTomorrow();}}
        if (PreferenceConnector.getShowBirke(context)) {if (pollenLvl<jPartregion.getBirke().getTomorrow()){pollenLvl=jPartregion.getBirke().getTomorrow();}}
        if (PreferenceConnector.getShowGraeser(context)) {if (pollenLvl<jPartregion.getGraeser().getTomorrow()){pollenLvl=jPartregion.getGraeser().getTomorrow();}}
        if (PreferenceConnector.getShowRoggen(context)) {if (pollenLvl<jPartregion.getRoggen().getTomorrow()){pollenLvl=jPartregion.getRoggen().getTomorrow();}}
        if (PreferenceConnector.getShowBeifuss(context)) {if (pollenLvl<jPartregion.getBeifuss().getTomorrow()){pollenLvl=jPartregion.getBeifuss().getTomorrow();}}
        if (PreferenceConnector.getShowAmbrosia(context)) {if (pollenLvl<jPartregion.getAmbrosia().getTomorrow()){pollenLvl=jPartregion.getAmbrosia().getTomorrow();}}
        if (PreferenceConnector.getShowEsche(context)) {if (pollenLvl<jPartregion.getEsche().getTomorrow()){pollenLvl=jPartregion.getEsche().getTomorrow();}}
        // Levels 1, 6 and 7 use the dark text color; all other cases use primary_text.
        switch (pollenLvl){
            case 0:
                backgroundColorResId = R.color.dwd_lvl_0;
                textColorResId = R.color.primary_text;
                infoString = "keine Daten f\u00fcr "+tomorrow+" in "+locationName;
                break;
            case 1:
                backgroundColorResId = R.color.dwd_lvl_1;
                textColorResId = R.color.primary_text_dark;
                infoString = "keine Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            case 2:
                backgroundColorResId = R.color.dwd_lvl_2;
                textColorResId = R.color.primary_text;
                infoString = "keine bis geringe Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            case 3:
                backgroundColorResId = R.color.dwd_lvl_3;
                textColorResId = R.color.primary_text;
                // Example: level 3 gives "geringe " plus the tomorrow phrase plus " in " plus the
                // location name.
                infoString = "geringe Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            case 4:
                backgroundColorResId = R.color.dwd_lvl_4;
                textColorResId = R.color.primary_text;
                infoString = "geringe bis mittlere Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            case 5:
                backgroundColorResId = R.color.dwd_lvl_5;
                textColorResId = R.color.primary_text;
                infoString = "mittlere Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            case 6:
                backgroundColorResId = R.color.dwd_lvl_6;
                textColorResId = R.color.primary_text_dark;
                infoString = "mittlere bis hohe Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            case 7:
                backgroundColorResId = R.color.dwd_lvl_7;
                textColorResId = R.color.primary_text_dark;
                infoString = "hohe Belastung".replace("Belastung", tomorrow)+" in "+locationName;
                break;
            // Any value outside 0..7 is shown the same way as level 0.
            default:
                backgroundColorResId = R.color.dwd_lvl_0;
                textColorResId = R.color.primary_text;
                infoString = "keine Daten f\u00fcr "+tomorrow+" in "+locationName;
                break;
        }
        // Calls setBackgroundColor on the layout by name through RemoteViews, with the color
        // resolved to an int here.
        remoteViews.setInt(R.id.ll1, "setBackgroundColor", context.getResources().getColor(backgroundColorResId));
        remoteViews.setTextViewText(R.id.tv1, infoString);
        remoteViews.setTextColor(R.id.tv1, context.getResources().getColor(textColorResId));
        Intent startAppIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent,
        // which starts MainActivity.
        PendingIntent startAppPendingIntent =
                PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll1, startAppPendingIntent);
        return remoteViews;
    }
}
