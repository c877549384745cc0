package eu.jalberio.pollenvorhersage.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * GcmInstanceIDListenerService, implementation of InstanceIDListenerService
 * required for GCM handling, listening for refresh token callbacks
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated; fetches and stores the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and update it on the server if it changed
        GCMManager.getGcmToken(this);
    }
}
