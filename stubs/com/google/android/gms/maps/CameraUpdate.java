// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps): a camera move that
// GoogleMap.moveCamera/animateCamera applies; made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** New target, or null to fit bounds. */
    final LatLng target;
    /** New zoom, or NaN to keep the zoom. */
    final float zoom;
    final LatLngBounds bounds;
    /** Box the bounds are fitted into; 0 means the map view less its padding. */
    final int width;
    final int height;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
