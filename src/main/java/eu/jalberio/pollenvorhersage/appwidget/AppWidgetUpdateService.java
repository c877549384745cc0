/*
 * Refreshes every placed pollen widget of the three provider kinds in the background. A start
 * command launches one AsyncTask unless one is already running, guarded by the updating flag. The
 * task loads the pollen data, swaps in a fresh copy when an update is flagged, and then rebuilds
 * each widget that already has a stored location. onStart holds a partial wake lock for the run,
 * and the service stops itself when the task finishes, which releases the lock in onDestroy.
 */
package eu.jalberio.pollenvorhersage.appwidget;

import android.annotation.TargetApi;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.appwidget.location.LocationAppWidgetProvider;
import eu.jalberio.pollenvorhersage.appwidget.locationinfo.LocationInfoAppWidgetProvider;
import eu.jalberio.pollenvorhersage.appwidget.locationinfotomorrow.LocationInfoTomorrowAppWidgetProvider;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;

public class AppWidgetUpdateService extends Service {

    /**
     * Set in onPreExecute and cleared in onPostExecute; both run on the main thread, as
     * onStartCommand does, so a start that arrives during a run does not begin a second task.
     */
    private boolean updating = false;
    /**
     * Loaded by the background task and handed to the two info widget builders as an argument.
     */
    private JPolleninfo jPolleninfo;
    // Set here, since the task starts in onStartCommand before onStart runs.
    private Context context = this;

    private PowerManager.WakeLock wakeLock;

    /**
     * Created at the start of each run in doInBackground and read by the three update methods,
     * which run after it on the same worker thread.
     */
    private PollenManager pollenManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs from super.onStartCommand, which is after the update task has been started. The partial
     * wake lock keeps the CPU running during the background update and is released in onDestroy. A
     * later start keeps the same lock.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        PowerManager pm =   (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pollen-Vorhersage.AppWidgetUpdateService.WakeLock");
        if (wakeLock != null) if (!wakeLock.isHeld()) wakeLock.acquire();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The string argument is not read by doInBackground.
        if (!updating) updateAppWidgets().execute("");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in onStart, if one was created.
        if (wakeLock != null) wakeLock.release();
    }

    private AsyncTask<String, String, Boolean> updateAppWidgets() {
        return new AsyncTask<String , String, Boolean>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                updating = true;
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // A new PollenManager for each run; the update methods below use this instance for
                // their location lookups.
                pollenManager = new PollenManager(context);

                jPolleninfo = pollenManager.getJPollenInfo();



                // When the stored data reports an update, IOManager's copy replaces it. That
                // result may be null, and then no widget is touched, but the service still stops
                // in onPostExecute.
                if (jPolleninfo.isUpdateAvailable()) jPolleninfo = IOManager.getStaticJPolleninfo(context);

                if (jPolleninfo != null) {
                    jPolleninfo.setup(context);

                    updateLocationAppWidgets();
                    updateLocationInfoAppWidgets();
                    updateLocationInfoTomorrowAppWidgets();
                }

                // The Boolean result is not inspected by onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                updating = false;

                // Runs after the flag is cleared; stopping ends the service and so releases the
                // wake lock through onDestroy.
                stopSelf();
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateLocationAppWidgets() {
        // These widgets hold a collection: their view only binds the list to an adapter service.
        // notifyAppWidgetViewDataChanged is what makes the list's factory run onDataSetChanged and
        // reload its rows.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context,LocationAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {

            // A widget whose place the configurator has not stored yet is built by its next run.
            if (pollenManager.getLocationIdForAppWidgetId(appWidgetId) == -1) continue;
            RemoteViews remoteViews = LocationAppWidgetProvider.getRemoteViews(context, appWidgetId);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv1);
        }
    }

    /**
     * Builds complete views from the jPolleninfo already loaded in this run, so no data-changed
     * call is needed. Widgets without a stored location are skipped, as in the method above.
     */
    private void updateLocationInfoAppWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context, LocationInfoAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {

            if (pollenManager.getLocationIdForAppWidgetId(appWidgetId) == -1) continue;
            RemoteViews remoteViews = LocationInfoAppWidgetProvider.getRemoteViews(context, appWidgetId, pollenManager, jPolleninfo);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Same as the info widgets, but built with the tomorrow provider's layout.
     */
    private void updateLocationInfoTomorrowAppWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context, LocationInfoTomorrowAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {

            if (pollenManager.getLocationIdForAppWidgetId(appWidgetId) == -1) continue;
            RemoteViews remoteViews = LocationInfoTomorrowAppWidgetProvider.getRemoteViews(context, appWidgetId, pollenManager, jPolleninfo);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
