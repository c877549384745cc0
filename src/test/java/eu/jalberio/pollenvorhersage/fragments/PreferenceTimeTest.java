package eu.jalberio.pollenvorhersage.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import eu.jalberio.pollenvorhersage.MainActivity;
import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

/** The reminder time set through the preferences' time picker is stored and arms the reminder alarm. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTimeTest {

    @Test
    public void pickedReminderTimeArmsAlarm() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        PreferenceConnector.setPreferenceBooleanValue(activity, "reminderNotification", true);
        activity.showPreferenceFragment();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragment preferences = (PreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_contentFrame);
        preferences.findPreference("reminderNotificationTimePicker").performClick();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker");
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) picker.getDialog();
        dialog.updateTime(6, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, next.get(Calendar.MINUTE));
    }
}
