// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi:
// the last location comes from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The newest last known fix of all providers, or null when there is none or no permission. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected() || !client.hasApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to LocationServices.API");
        }
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not allowed or gone: skip it
            }
        }
        return best;
    }
}
