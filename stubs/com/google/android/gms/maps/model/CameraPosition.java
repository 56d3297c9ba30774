// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (play-services-maps): the point
// the camera looks at and its zoom level (no tilt or bearing: the stand-in map does not rotate).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
