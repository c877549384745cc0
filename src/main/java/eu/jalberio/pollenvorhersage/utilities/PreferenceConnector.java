/*
 * Typed access to the app's default SharedPreferences: key names, fallback defaults, one getter
 * per setting and generic setters that write any key. Every method opens the default preferences
 * for the passed Context, so nothing is cached here and no call order is needed. A value written
 * under a KEY constant is what the matching getter returns next. A missing key yields the paired
 * DEFAULT constant. The notification sound uses a sentinel string that getNotificationSound turns
 * into the system default notification URI.
 */
package eu.jalberio.pollenvorhersage.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

public class PreferenceConnector {

    /**
     * Two reserved location ids. DEFAULT_LASTKNOWNLOCAITON has the same value, so before any
     * location is stored, getLastKnownLocation returns LOCATIONID_SEARCHONLINE.
     */
    public static final int LOCATIONID_SEARCHONLINE = 999999;
    public static final int LOCATIONID_CURRENTLOCATIONCITYFRAGMENT = 999998;

    /**
     * The string values, not the constant names, are the names stored on disk. Changing a value
     * makes settings saved under the old name unreachable, and each getter falls back to its
     * default.
     */
    public static final String KEY_RATE = "rate";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_LICENSES = "licenses";
    public static final String KEY_CHANGELOG = "changelog";
    public static final String KEY_VERSION = "version";
    public static final String KEY_LOADDWDMAPS = "loadDwdMaps";
    public static final String KEY_REFRESHPOLLENINFO = "refreshPolleninfo";
    public static final String KEY_CURRENTLOCATIONCITYFRAGMENT = "currentLocationCityFragment";
    public static final String KEY_LASTKNOWNLOCATION = "lastKnownLocation";

    /**
     * One visibility flag per pollen type. All eight getters below fall back to the shared
     * DEFAULT_SHOWPOLLENART.
     */
    public static final String KEY_SHOWHASEL = "showHasel";
    public static final String KEY_SHOWERLE = "showErle";
    public static final String KEY_SHOWBIRKE = "showBirke";
    public static final String KEY_SHOWGRAESER = "showGraeser";
    public static final String KEY_SHOWROGGEN = "showRoggen";
    public static final String KEY_SHOWBEIFUSS = "showBeifuss";
    public static final String KEY_SHOWAMBROSIA = "showAmbrosia";
    public static final String KEY_SHOWESCHE = "showEsche";

    /**
     * Push state: a registration id read as a String and a pending-unsubscription flag read as a
     * boolean (default false).
     */
    public static final String KEY_PUSH_REGISTRATIONID = "pushRegistrationID";
    public static final String KEY_PUSH_PENDINGUNSUBSCRIPTION = "pendingUnsubscription";

    public static final String KEY_NOTIFICATIONSOUND = "notificationSound";

    public static final String KEY_REMINDERNOTIFICATION = "reminderNotification";
    public static final String KEY_REMINDERNOTIFICATIONTOMORROW = "reminderNotificationTomorrow";
    public static final String KEY_REMINDERNOTIFICATIONTODAY = "reminderNotificationToday";
    public static final String KEY_REMINDERNOTIFICATIONTIMEPICKER = "reminderNotificationTimePicker";
    public static final String KEY_REMINDERNOTIFICATIONHOUR = "reminderNotificationHour";
    public static final String KEY_REMINDERNOTIFICATIONMINUTE = "reminderNotificationMinute";
    /**
     * The stored name is "reminderNotificationPush", which differs from the constant name.
     * getSupressPushNotification reads it as a boolean defaulting to false.
     */
    public static final String KEY_REMINDERSUPRESSPUSH = "reminderNotificationPush";
    public static final String KEY_DELETEDATABASE = "deletedatabase";

    /**
     * Fallbacks returned when a key has never been written. Each one's type matches the getter
     * that uses it: boolean for getBoolean, int for getInt, String for getString.
     */
    public static final boolean DEFAULT_SHOWPOLLENART = true;
    public static final boolean DEFAULT_LOADDWDMAPS = false;
    public static final boolean DEFAULT_REFRESHPOLLENINFO = true;
    public static final boolean DEFAULT_CURRENTLOCATIONCITYFRAGMENT = false;
    public static final int DEFAULT_LASTKNOWNLOCAITON = 999999;
    public static final boolean DEFAULT_PUSH_PENDINGUNSUBSCRIPTION = false;
    public static final String DEFAULT_PUSH_REGISTRATIONID = "";
    /**
     * Sentinel compared by value in getNotificationSound. Storing exactly this string, or storing
     * nothing, selects the system default notification sound.
     */
    public static final String DEFAULT_NOTIFICATIONSOUND = "DEFAULT_NOTIFICATIONSOUND";
    public static final boolean DEFAULT_REMINDERNOTIFICATION = false;
    public static final boolean DEFAULT_REMINDERNOTIFICATIONTOMORROW = true;
    public static final boolean DEFAULT_REMINDERNOTIFICATIONTODAY = false;
    /**
     * Together with the minute default of 0, the reminder time falls back to 19:00.
     */
    public static final int DEFAULT_REMINDERNOTIFICATIONHOUR = 19;
    public static final int DEFAULT_REMINDERNOTIFICATIONMINUTE = 0;
    public static final boolean DEFAULT_REMINDERSUPRESSPUSH = false;

    /**
     * Reads the flag with getBoolean, so it is false until it is set true.
     */
    public static boolean getLoadDwdMaps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_LOADDWDMAPS, PreferenceConnector.DEFAULT_LOADDWDMAPS);
    }

    public static boolean getRefreshPolleninfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_REFRESHPOLLENINFO, PreferenceConnector.DEFAULT_REFRESHPOLLENINFO);
    }

    public static boolean getUseCurrentLocationCityFragment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_CURRENTLOCATIONCITYFRAGMENT, PreferenceConnector.DEFAULT_CURRENTLOCATIONCITYFRAGMENT);
    }

    /**
     * Returns the stored int id, or 999999 when none is stored, which equals
     * LOCATIONID_SEARCHONLINE.
     */
    public static int getLastKnownLocation(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt(PreferenceConnector.KEY_LASTKNOWNLOCATION, PreferenceConnector.DEFAULT_LASTKNOWNLOCAITON);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the write reached
     * storage. Use the setter whose type matches the getter for that key, because
     * SharedPreferences getters throw ClassCastException when the stored value has another type.
     */
    public static boolean setPreferenceStringValue(Context context, String preferenceKey, String preferenceValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(preferenceKey, preferenceValue);
        return editor.commit();
    }

    public static boolean setPreferenceIntValue(Context context, String preferenceKey, int preferenceValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(preferenceKey, preferenceValue);
        return editor.commit();
    }

    public static boolean setPreferenceBooleanValue(Context context, String preferenceKey, boolean preferenceValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(preferenceKey, preferenceValue);
        return prefsEditor.commit();
    }

    /**
     * Each of the eight pollen visibility getters returns true until the flag is explicitly stored
     * as false.
     */
    public static boolean getShowHasel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWHASEL, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowErle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWERLE, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowBirke(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWBIRKE, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowGraeser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWGRAESER, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowRoggen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWROGGEN, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowBeifuss(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWBEIFUSS, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowAmbrosia(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWAMBROSIA, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static boolean getShowEsche(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_SHOWESCHE, PreferenceConnector.DEFAULT_SHOWPOLLENART);
    }

    public static String getPushRegistrationID(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString(PreferenceConnector.KEY_PUSH_REGISTRATIONID, PreferenceConnector.DEFAULT_PUSH_REGISTRATIONID);
    }

    public static boolean getPushPendingUnsubscription(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_PUSH_PENDINGUNSUBSCRIPTION, PreferenceConnector.DEFAULT_PUSH_PENDINGUNSUBSCRIPTION);
    }

    /**
     * Reads the stored string, which defaults to the sentinel. If it equals
     * DEFAULT_NOTIFICATIONSOUND, the URI comes from RingtoneManager for TYPE_NOTIFICATION.
     * Otherwise the string is parsed as a URI as is. For example, on a fresh install the key is
     * absent, the sentinel is returned, and the system default URI results.
     */
    public static Uri getNotificationSound(Context context){
        String uri = PreferenceManager.getDefaultSharedPreferences(context).
                getString(PreferenceConnector.KEY_NOTIFICATIONSOUND, PreferenceConnector.DEFAULT_NOTIFICATIONSOUND);
        Uri parsedUri = null;
        if (uri.equals(PreferenceConnector.DEFAULT_NOTIFICATIONSOUND)){
            parsedUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }else{
            parsedUri = Uri.parse(uri);
        }
        return parsedUri;
    }

    /**
     * Writes under KEY_NOTIFICATIONSOUND. Passing DEFAULT_NOTIFICATIONSOUND switches
     * getNotificationSound back to the system default.
     */
    public static boolean setNotificationSound(Context context, String uri) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceConnector.KEY_NOTIFICATIONSOUND, uri);
        return editor.commit();
    }

    /**
     * Reminder defaults: reminders are off, the "tomorrow" flag is on and the "today" flag is off.
     */
    public static boolean getReminderNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_REMINDERNOTIFICATION, PreferenceConnector.DEFAULT_REMINDERNOTIFICATION);
    }

    public static boolean getSupressPushNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_REMINDERSUPRESSPUSH, PreferenceConnector.DEFAULT_REMINDERSUPRESSPUSH);
    }

    public static boolean getReminderTodayEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_REMINDERNOTIFICATIONTODAY, PreferenceConnector.DEFAULT_REMINDERNOTIFICATIONTODAY);
    }

    public static boolean getReminderTomorrowEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(PreferenceConnector.KEY_REMINDERNOTIFICATIONTOMORROW, PreferenceConnector.DEFAULT_REMINDERNOTIFICATIONTOMORROW);
    }

    /**
     * Hour and minute are stored as separate ints and default to 19 and 0.
     */
    public static int getReminderHour(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt(PreferenceConnector.KEY_REMINDERNOTIFICATIONHOUR, PreferenceConnector.DEFAULT_REMINDERNOTIFICATIONHOUR);
    }

    public static int getReminderMinute(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).
                getInt(PreferenceConnector.KEY_REMINDERNOTIFICATIONMINUTE, PreferenceConnector.DEFAULT_REMINDERNOTIFICATIONMINUTE);
    }

}
