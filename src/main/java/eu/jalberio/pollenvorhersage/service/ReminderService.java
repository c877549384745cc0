package eu.jalberio.pollenvorhersage.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JHistory;
import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPolleninfo;
import eu.jalberio.pollenvorhersage.utilities.NotificationHelper;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This service runs in the background, capsuled by an alarm manager to
 * show a local notification for the user.
 * The time can be set within the settings. This service is only important
 * if the user did set reminders in the settings of this app.
 */
public class ReminderService extends Service {

    // Set here, since the task starts in onStartCommand before onStart runs.
    private Context context = this;
    private PowerManager.WakeLock wakeLock;
    private PollenManager pollenManager;
    private NotificationHelper notificationHelper;
    private JPolleninfo jPolleninfo;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may stay off, so the task can
        // finish. It is held from here until onDestroy, which stopSelf in onPostExecute triggers.
        // A later start keeps the same lock, so the one release in onDestroy frees it.
        if (wakeLock == null) wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pollen-Vorhersage.ReminderService.WakeLock");
        // The lock is acquired without a timeout, so it stays held until release in onDestroy.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The work runs off the main thread because handleNotifcations writes to the database. The
        // service stops itself once the task completes.
        handleAlarm().execute("");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null) wakeLock.release();
    }

    /**
     * This will be called everytime the alarm starts this service
     * to handle the reminders.
     * It will get the stored JPolleninfo via saved data. If an update is available
     * it will be fetched first.
     * Then it get's the time from the user's device and
     * it will be compared with the timestamps from the
     * JPolleninfo Object.
     * If everything matches, the user is even to get a reminder
     * (notification).
     * The rest of the SQL statements will be executed to delete
     * the old entries from the database.
     * @return task handling the reminders, stopping the service when done
     */
    private AsyncTask<String, String, Boolean> handleAlarm() {
        return new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {

                notificationHelper = new NotificationHelper(context);
                pollenManager = new PollenManager(context);
                jPolleninfo = pollenManager.getJPollenInfo();

                // If an update is flagged, the stored info is replaced by the fetched one. When
                // that is null, the check below skips all reminders and cleanup.
                if (jPolleninfo.isUpdateAvailable()) {
                    jPolleninfo = IOManager.getStaticJPolleninfo(context);
                }

                if (jPolleninfo != null) {
                    jPolleninfo.setup(context);
                    //get current time from device
                    Calendar calendarToday = new GregorianCalendar();
                    // Truncate to local midnight and convert to seconds, so the value can be
                    // compared for equality with the info's day timestamps. For example, 18:42 on
                    // a day becomes 00:00:00.000 of that day. Only timestamps at exactly local
                    // midnight, in seconds, will ever match.
                    calendarToday.set(Calendar.HOUR_OF_DAY, 0);
                    calendarToday.set(Calendar.MINUTE, 0);
                    calendarToday.set(Calendar.SECOND, 0);
                    calendarToday.set(Calendar.MILLISECOND, 0);
                    long timestampCalendarToday = calendarToday.getTimeInMillis() / 1000L;
                    //move calendar to tomorrow
                    calendarToday.add(Calendar.DATE, 1);
                    // Adding a calendar day rather than 86400 seconds keeps this at midnight
                    // across daylight-saving changes, when a day lasts 23 or 25 hours.
                    long timestampCalendarTomorrow = calendarToday.getTimeInMillis() / 1000L;

                    // The stored data may be one or two days old, so whichever of its three days
                    // equals the current date supplies today's values. Id 1 marks the "heute"
                    // notification.
                    if (PreferenceConnector.getReminderTodayEnabled(context)) {
                        if (timestampCalendarToday == jPolleninfo.getTimestampToday()) {
                            //notification for today
                            handleNotifcations(pollenManager.getJHistoryForJPolleninfo(jPolleninfo), "heute", 1);
                        } else if (timestampCalendarToday == jPolleninfo.getTimestampTomorrow()) {
                            //notification for tomorrow (but its today ^^)
                            handleNotifcations(pollenManager.getJHistoryTomorrowForJPolleninfo(jPolleninfo), "heute", 1);
                        } else if (timestampCalendarToday == jPolleninfo.getTimestampDayafterTo()) {
                            //notification for dayafter tomorrow (but its today)
                            handleNotifcations(pollenManager.getJHistoryDayafterToForJPolleninfo(jPolleninfo), "heute", 1);
                        }
                    }
                    // This check is independent of the one above, so one run can show both
                    // reminders. Id 2 marks the "morgen" notification.
                    if (PreferenceConnector.getReminderTomorrowEnabled(context)) {
                        if (timestampCalendarTomorrow == jPolleninfo.getTimestampToday()) {
                            //notification for today
                            handleNotifcations(pollenManager.getJHistoryForJPolleninfo(jPolleninfo), "morgen", 2);
                        } else if (timestampCalendarTomorrow == jPolleninfo.getTimestampTomorrow()) {
                            //notification for tomorrow
                            handleNotifcations(pollenManager.getJHistoryTomorrowForJPolleninfo(jPolleninfo), "morgen", 2);
                        } else if (timestampCalendarTomorrow == jPolleninfo.getTimestampDayafterTo()) {
                            //notification for dayafter tomorrow
                            handleNotifcations(pollenManager.getJHistoryDayafterToForJPolleninfo(jPolleninfo), "morgen", 2);
                        }
                    }
                    //delete old records in history table
                    ArrayList<String> sqlStatements = new ArrayList<>();
                    // This runs after the notifications have read their data. History for the
                    // info's tomorrow and day after is then deleted.
                    sqlStatements.addAll(pollenManager.getDeleteStatementHistoryForTimestamp(jPolleninfo.getTimestampTomorrow()));
                    sqlStatements.addAll(pollenManager.getDeleteStatementHistoryForTimestamp(jPolleninfo.getTimestampDayafterTo()));
                    pollenManager.executeSqlStatements(sqlStatements);
                }
                // The result is always null; onPostExecute ignores it.
                return null;
            }


            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // stopSelf leads to onDestroy, which releases the wake lock.
                super.onPostExecute(aBoolean);
                //stop service after task is done
                stopSelf();
            }
        };
    }


    /**
     * This method stores the given jHistory data in the database, replacing
     * the entries stored for its timestamp, and lets the notification helper
     * show the local notification for it.
     *
     * @param jHistory history data with values for each region
     * @param day      String for day type (should be "morgen" / "heute")
     * @param id       int for day type
     * @warning Not running with main thread! Use AsyncTask!
     */
    private void handleNotifcations(JHistory jHistory, String day, int id) {

        //replace local history data for this timestamp
        ArrayList<String> sqlStatements = new ArrayList<>();

        // All entries are expected to share one timestamp. It is read from the first hazel entry,
        // so an empty list throws here.
        long timestamp = jHistory.getHasel().get(0).getTimestamp();

        // Delete before insert, so running the reminder again for the same day replaces rows
        // instead of duplicating them.
        sqlStatements.addAll(pollenManager.getDeleteStatementHistoryForTimestamp(timestamp));
        sqlStatements.addAll(pollenManager.getInsertStatementsHistoryPolle(jHistory));
        pollenManager.insertHistoryPolle(sqlStatements);

        //send a local notification to the user
        notificationHelper.handleNotificationLocations(timestamp, day, id);
    }


    /**
     * Get pendingIntent.
     *
     * @param context context used to create the intent
     * @return PendingIntent
     */
    public static PendingIntent getReminderPendingIntent(final Context context) {
        final Intent alarmServiceIntent = new Intent(context, ReminderService.class);
        // Request code 0 with no extras and no flags makes every call match the same
        // PendingIntent. That lets cancel in setAlarm remove the alarm set earlier.
        return PendingIntent.getService(context, 0, alarmServiceIntent, 0);
    }

    /**
     * Static method to set the repeating alarm to start this service
     * depending on the user's settings. It will set the alarm once in
     * 24 hours by default.
     *
     * @param context context used to access the alarm manager and settings
     */
    public static void setAlarm(final Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Cancel first, so a changed time or disabled reminders never leave the previous alarm
        // active.
        alarmManager.cancel(getReminderPendingIntent(context)); //reset old alarms (which are in time)
        if (PreferenceConnector.getReminderNotificationEnabled(context)) {
            GregorianCalendar alarmTime = new GregorianCalendar();
            alarmTime.set(Calendar.HOUR_OF_DAY, PreferenceConnector.getReminderHour(context));
            alarmTime.set(Calendar.MINUTE, PreferenceConnector.getReminderMinute(context));
            alarmTime.set(Calendar.SECOND, 0);
            //if alarm time has passed, set the alarm for tomorrow
            GregorianCalendar now = new GregorianCalendar();
            // If the chosen time has passed, the first alarm moves to the next day. For example,
            // choosing 07:30 at 09:00 gives 07:30 tomorrow. A past start time would fire at once.
            if (now.after(alarmTime)) {
                alarmTime.add(Calendar.DATE, 1);
            }
            // RTC does not wake a sleeping device; the alarm is delivered at the next wake-up,
            // then repeats every 24 hours.
            alarmManager.setRepeating(AlarmManager.RTC, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getReminderPendingIntent(context));
        }
    }
}
