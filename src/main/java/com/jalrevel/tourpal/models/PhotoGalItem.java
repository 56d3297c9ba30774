package com.jalrevel.tourpal.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stored photo as shown in the gallery: its decoded image plus the values copied from its
 * Photos row. coords is "lat,lng"; latLng is set only where the map needs a position.
 */
public class PhotoGalItem {

    private Bitmap image;
    private String photoId;
    private String title;
    private String description;
    private String coords;
    private String cityId;
    private LatLng latLng;

    public PhotoGalItem(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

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

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
