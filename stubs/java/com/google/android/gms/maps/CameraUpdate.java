// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: one camera move as it was asked for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Target point, or null for a bounds move. */
    public final LatLng target;
    /** Zoom level, or NaN to keep the current one. */
    public final float zoom;
    /** Bounds to fit, or null for a point move. */
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
