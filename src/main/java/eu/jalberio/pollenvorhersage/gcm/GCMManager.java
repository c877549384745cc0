package eu.jalberio.pollenvorhersage.gcm;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import eu.jalberio.pollenvorhersage.R;
import eu.jalberio.pollenvorhersage.api.v1.PollenApi;
import eu.jalberio.pollenvorhersage.api.v1.io.IOManager;
import eu.jalberio.pollenvorhersage.utilities.PreferenceConnector;

/**
 * GCMManager, helper class to check if playservices is available and
 * to retrieve the token from google gcm service.
 */
public class GCMManager {

    private static final String LOGTAG = GCMManager.class.getSimpleName();
    /**
     * Request code for the Play Services error dialog. The activity's onActivityResult receives
     * the result under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Holds only static helpers.
     */
    private GCMManager() {
        // no constructor to prevent instantiation
    }

    /**
     * Check if google play service are installed on the device
     *
     * @param activity Activity performing the check
     * @return true if play services are installed on device
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any non-SUCCESS result, including recoverable ones, gives false without showing any UI.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Check if google play service are installed on the device,
     * shows dialog if not
     *
     * @param activity Activity performing the check
     * @param coordinatorLayout CoordinatorLayout for showing a snackbar if not available
     * @return true if play services are installed on device
     */
    public static boolean checkPlayServicesWithDialog(Activity activity, CoordinatorLayout coordinatorLayout) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A recoverable error opens the Play Services dialog, and anything else shows a
            // snackbar. Both return false, so callers must not assume availability after the
            // dialog.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
                return false;
            } else {
                Snackbar.make(coordinatorLayout, R.string.errorNoPlayServicesForPush, Snackbar.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * @param context the context.
     * @return The GCM token, or an empty string on failure.
     */
    public static String getGcmToken(Context context) {
        String registrationId;
        // getToken and the server update both block, so this must run off the main thread. Any
        // exception yields an empty string.
        try {

        // An empty stored id means no earlier registration, so no server update is attempted.
        String oldRegistrationId = PreferenceConnector.getPushRegistrationID(context);
        InstanceID instanceID = InstanceID.getInstance(context);
        registrationId = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);



            // Check if we happen to receive a token which differs from stored one
            // this could happen if the refresh callback is not triggered proberly.
            // This might update the token on the first RESUME after refresh.
            if (!oldRegistrationId.equals("") && !oldRegistrationId.equals(registrationId)) {
                // we need to update the regId on our server
                // call via blocking io service
                boolean tokenUpdated = IOManager.updatePushServiceRegId(oldRegistrationId, registrationId, PollenApi.URL_PUSH_UPDATEREGID);

                // A failed update keeps the old id, so the next call tries the update again.
                if (tokenUpdated) {
                    PreferenceConnector.setPreferenceStringValue(context, PreferenceConnector.KEY_PUSH_REGISTRATIONID, registrationId);
                }

            } else {
                PreferenceConnector.setPreferenceStringValue(context, PreferenceConnector.KEY_PUSH_REGISTRATIONID, registrationId);
            }

        } catch (Exception e) {
            registrationId = "";
        }
        return registrationId;
    }
}
