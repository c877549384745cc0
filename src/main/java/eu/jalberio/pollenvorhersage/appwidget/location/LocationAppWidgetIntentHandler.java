/*
 * Handles taps on widget rows. Each request carries an action code in its extras that opens the
 * main activity, starts AppWidgetUpdateService or shows a short toast with a given text. The
 * service calls stopSelf for every request, so it lives only for the call.
 */
package eu.jalberio.pollenvorhersage.appwidget.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;

public class LocationAppWidgetIntentHandler extends Service {

    /**
     * Key for the action code. A missing key gives INTENT_EXTRA_ACTION_DEFAULT, which only stops
     * the service.
     */
    public final static String INTENT_EXTRA_ACTION  = "INTENT_EXTRA_ACTION";
    private static final int INTENT_EXTRA_ACTION_DEFAULT = 0;
    public static final int INTENT_EXTRA_ACTION_STARTAPP = 1;
    public static final int INTENT_EXTRA_ACTION_UPDATEDATA = 2;
    public static final int INTENT_EXTRA_ACTION_TOAST = 3;

    public final static String INTENT_EXTRA_TOAST  = "INTENT_EXTRA_TOAST";

    private Context context;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;
        // When a row is tapped, the system merges the row's extras into the provider's template
        // intent, so the action code arrives here.
        Bundle extras = intent.getExtras();
        int action = extras.getInt(INTENT_EXTRA_ACTION, INTENT_EXTRA_ACTION_DEFAULT);

        switch (action) {
            case INTENT_EXTRA_ACTION_STARTAPP:
                Intent intentStartApp = new Intent(context, MainActivity.class);
                // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK.
                intentStartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intentStartApp);
                stopSelf();

                break;
            case INTENT_EXTRA_ACTION_UPDATEDATA:
                Intent updateServiceIntent = new Intent(context, AppWidgetUpdateService.class);
                startService(updateServiceIntent);
                stopSelf();

                break;

            case INTENT_EXTRA_ACTION_TOAST:
                // The text comes from the INTENT_EXTRA_TOAST extra and is shown as it is.
                sendToast(extras.getString(INTENT_EXTRA_TOAST));
                stopSelf();
            default:
                stopSelf();
                break;
        }




        return super.onStartCommand(intent, flags, startId);
    }

    private void sendToast(String locationName) {
        Toast.makeText(context, locationName, Toast.LENGTH_SHORT).show();
    }
}
