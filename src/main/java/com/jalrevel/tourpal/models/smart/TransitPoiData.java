package com.jalrevel.tourpal.models.smart;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of a custom tour's walking route.
 */
public class TransitPoiData {
    private LatLng latLng;

    public TransitPoiData() {
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
