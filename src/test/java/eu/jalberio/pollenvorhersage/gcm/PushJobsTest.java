/*
 * Hands hand-built push intents to the app's push listener service and instance-ID service, and
 * checks what they leave behind. That is a notification for a favourite with a location push, one
 * notification per pollen with a calendar push, or a stored registration token. deliver builds and
 * starts a service, then polls until the service stops itself, so work done off the test thread
 * has ended before the asserts. notifications reads the shadow notification manager of the
 * Robolectric application. Tests that expect a notification first set up their database rows
 * through PollenManager.
 */
package eu.jalberio.pollenvorhersage.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

/** Push messages and token refresh, delivered to the app's services as the push client delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Robolectric builds a fresh application for each test, so rows and notifications from one
     * test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locationPushNotifiesFavourite() throws Exception {
        PollenManager pollenManager = new PollenManager(app);
        int id = pollenManager.getNewLocationID();
        pollenManager.insertLocation(id, "Teststadt", 11, 54.3, 10.1, true);
        pollenManager.insertPushLocationsForLocationID(id);
        // Location pushes are set per location and pollen; here hasel at level 3 for the new
        // favourite.
        pollenManager.updatePushLocationForLocationIDForPolle("hasel", 3, id);

        // A fixed count of epoch seconds, used as the single forecast day of every pollen.
        long day = 1700000000L;
        StringBuilder json = new StringBuilder("{");
        // Builds one entry per pollen key, each holding one day. Only "h" gets level 5, in column
        // p11, which matches the region id 11 given to the location; every other pollen is 0.
        for (String key : new String[]{"h", "e", "b", "g", "r", "f", "a", "s"}) {
            json.append('"').append(key).append("\":[{\"z\":").append(day)
                    .append(",\"p11\":").append(key.equals("h") ? 5 : 0).append("}],");
        }
        // Turns the comma left after the last entry into the closing brace, e.g. ...}],  becomes
        // ...}]}.
        json.setCharAt(json.length() - 1, '}');

        // Type "0" carries the per-pollen forecast lists built above; the calendar test uses type
        // "1" with a timestamp instead.
        deliver(PollenGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("type", "0").putExtra("data", json.toString()));

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Teststadt", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text is passed as the failure message, so a failing run shows what the notification
        // said.
        assertTrue(text, text.contains("Hasel") && text.contains("heute"));
    }

    @Test
    public void calendarPushNotifiesEachPolleOnPhaseDay() throws Exception {
        PollenManager pollenManager = new PollenManager(app);
        // Calendar pushes have no location; only birke and esche are switched on.
        pollenManager.updatePushPollencalendarForPolle("birke", 1);
        pollenManager.updatePushPollencalendarForPolle("esche", 1);
        long lateBloom = pollenManager.getTimestampForDate(2014, 3, 24);    // both end their bloom

        deliver(PollenGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("type", "1")
                .putExtra("data", "{\"timestamp\":" + lateBloom + "}"));

        // Titles are gathered into a set, so the order in which the notifications were posted does
        // not matter. The equality then requires exactly the two pollen names and no other title.
        Set<String> titles = new HashSet<>();
        for (Notification shown : notifications()) {
            titles.add(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.polle_birke), app.getString(R.string.polle_esche))), titles);
    }

    @Test
    public void tokenRefreshStoresToken() throws Exception {
        // A fresh application starts with an empty stored token.
        assertEquals("", PreferenceConnector.getPushRegistrationID(app));

        // Delivered with only the action set; success is judged solely by a non-empty token
        // afterwards.
        deliver(GcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"));

        assertFalse(PreferenceConnector.getPushRegistrationID(app).isEmpty());
    }

    private static void deliver(Class<? extends Service> service, Intent intent) throws InterruptedException {
        // get() returns the started service instance. The loop then waits at most 200 × 25 ms = 5
        // s for stopSelf, and the assert fails the test if it never came.
        Service started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(started).isStoppedBySelf(); i++) {
            Thread.sleep(25);
        }
        assertTrue("service did not finish", shadowOf(started).isStoppedBySelf());
    }

    private List<Notification> notifications() {
        // All notifications posted so far in this test, taken from the shadow of the notification
        // manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
