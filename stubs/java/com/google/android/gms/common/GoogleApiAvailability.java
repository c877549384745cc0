// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-ins contain no third-party open-source code, so there is no notice to show;
     * null is what the real method returns when no notice is available.
     */
    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
