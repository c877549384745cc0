package eu.jalberio.pollenvorhersage.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistory;
import eu.jalberio.pollenvorhersage.appwidget.AppWidgetUpdateService;
import eu.jalberio.pollenvorhersage.utilities.NotificationHelper;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

import java.util.ArrayList;

/**
 * PollenGcmListenerService, extends GcmListenerService
 * added to receive push messages
 */
public class PollenGcmListenerService extends GcmListenerService {

    /**
     * Created per message inside the branch, so both cases use a fresh helper.
     */
    private NotificationHelper notificationHelper;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // ignore topic messages
        if (!from.startsWith("/topics/")) {
            // initialize notification helper
            notificationHelper = new NotificationHelper(this);

            // Both values arrive as strings. A missing or non-numeric type makes Integer.valueOf
            // throw NumberFormatException.
            String type = data.getString("type");
            String mData = data.getString("data");

            // Types other than 0 and 1 are ignored.
            switch (Integer.valueOf(type)) {

                /**
                 * LOCATION PUSH
                 */
                case 0: {
                    /**
                     * Check if locations push notifications are enabled!
                     */
                    PollenManager pollenManager = new PollenManager(getApplicationContext());

                    // ---------------------------------------------------------------------------------
                    // return if locations push is not active in manager
                    //
                    if (!pollenManager.isPushLocationsActive()) {
                        // return so the message isnt stored anywhere
                        return;
                    }

                    // ---------------------------------------------------------------------------------
                    // return if enabled and SUPPRESS_PUSH_NOTIFICATION pref is set to true
                    //
                    if (PreferenceConnector.getReminderNotificationEnabled(this)
                            && PreferenceConnector.getSupressPushNotification(this)) {
                        // return so the message isnt stored anywhere
                        return;
                    }

                    // remove the old entry
                    ArrayList<String> statements = new ArrayList<>();
                    Gson gson = new Gson();
                    JHistory jHistory = gson.fromJson(mData, JHistory.class);
                    // The payload must hold at least one hasel entry. Its timestamp keys the whole
                    // history update.
                    long timestamp = jHistory.getHasel().get(0).getTimestamp();

                    // Delete statements go before inserts so the history for that timestamp is
                    // replaced, not duplicated.
                    statements.addAll(pollenManager.getDeleteStatementHistoryForTimestamp(timestamp));
                    statements.addAll(pollenManager.getInsertStatementsHistoryPolle(jHistory));

                    pollenManager.insertHistoryPolle(statements);

                    notificationHelper.handleNotificationLocations(timestamp, "heute", 1);

                    // The widgets are refreshed only after the history is stored, so they read the
                    // new data.
                    if (pollenManager.isAppWidgetsInUse()) {
                        // Start the service to update the app widget(s)
                        // gets automatically stopped when updates are done
                        startService(new Intent(getApplicationContext(), AppWidgetUpdateService.class));
                    }
                    break;
                }

                /**
                 * POLLENCALENDAR PUSH
                 */
                case 1:
                    // handling of calendar notification
                    notificationHelper.handleNotificationsCalendar(mData);
                    break;
            }
        }
    }
}
