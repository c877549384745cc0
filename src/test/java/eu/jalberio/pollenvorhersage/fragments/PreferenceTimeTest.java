/*
 * Drives the settings screen under Robolectric from end to end. With reminders switched on, a time
 * picked in the reminder time dialog must schedule the next alarm at that hour and minute. The
 * intent that alarm carries, started as ReminderService, must then post a notification titled with
 * a favourite location that has a pollen push set. The class rule from StartupTest is applied once
 * around every test of the class.
 */
package eu.jalberio.pollenvorhersage.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.StartupTest;
import eu.jalberio.pollenvorhersage.service.ReminderService;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

/** The reminder time set through the preferences' time picker arms the reminder alarm, whose service reminds. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTimeTest {

    @ClassRule
    public static final ExternalResource SERVER = StartupTest.localServer();

    @Test
    public void pickedReminderTimeArmsAlarm() {
        // Makes AsyncTask background work run on the calling thread, so any task the activity
        // starts has finished before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so its fragment manager and
        // content frame exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Reminders are switched on in the stored preferences before the preference screen is
        // opened.
        PreferenceConnector.setPreferenceBooleanValue(activity, "reminderNotification", true);
        activity.showPreferenceFragment();
        // Robolectric's paused main looper runs nothing by itself, so idling it carries out the
        // pending fragment transaction and posted work; without this the lookup below finds no
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragment preferences = (PreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_contentFrame);
        // The picker is a framework DialogFragment shown through getFragmentManager, not the
        // support manager. Its transaction must be executed before findFragmentByTag can see the
        // "timePicker" tag.
        preferences.findPreference("reminderNotificationTimePicker").performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker");
        // The fragment's dialog is Android's own TimePickerDialog, so the time can be set on it
        // directly.
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) picker.getDialog();
        dialog.updateTime(6, 45);
        // The positive button reports 06:45 to the fragment's listener, which is where the
        // reminder time is handled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Only hour and minute are checked, read in the default zone, so the test holds whether
        // the alarm falls later today or tomorrow.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, next.get(Calendar.MINUTE));

        // the alarm goes off: a favourite is reminded of tomorrow's hazel
        PollenManager pollenManager = new PollenManager(activity);
        int id = pollenManager.getNewLocationID();
        pollenManager.insertLocation(id, "Teststadt", 11, 54.3, 10.1, true);
        pollenManager.insertPushLocationsForLocationID(id);
        pollenManager.updatePushLocationForLocationIDForPolle("hasel", 1, id);
        // The intent stored in the alarm's PendingIntent, so the service receives exactly what the
        // alarm would deliver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1; the idle
        // afterwards runs anything the service posted to the main thread.
        Robolectric.buildService(ReminderService.class, fired).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must carry the favourite's name as its title.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Teststadt", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
