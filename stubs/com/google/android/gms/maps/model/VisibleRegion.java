// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (play-services-maps): the part of
// the world the map view shows (the stand-in map is never tilted, so the bounds are the whole region).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
