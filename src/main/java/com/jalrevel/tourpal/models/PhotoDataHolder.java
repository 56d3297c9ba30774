package com.jalrevel.tourpal.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * Title, description and position of a photo being edited, kept as the tag of its view. latLng
 * stays null until a position is set.
 */
public class PhotoDataHolder {

    private String title;
    private String description;
    private LatLng latLng;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
