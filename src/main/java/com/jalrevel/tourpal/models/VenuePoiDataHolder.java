/*
 * Carries what the venue screen needs about one venue pin as a single Serializable object, so it
 * can travel in an Intent bundle. Callers fill it with setters before sending, and the screen
 * reads it back with the getters.
 */
package com.jalrevel.tourpal.models;

import java.io.Serializable;

/**
 * The values of a venue pin that the venue screen needs, passed to it inside the Intent's bundle.
 */
public class VenuePoiDataHolder implements Serializable {

    private String venueId;
    private String cityId;
    private String cityName;
    private String imgUrl;
    private String title;
    /**
     * Written through setType but never read here; serializing the holder also requires this type
     * to be serializable.
     */
    private MySaves.MySavesTypes type;
    /**
     * lat and lng are floats, which keep about seven significant digits, so 51.507351 comes back
     * as roughly 51.50735.
     */
    private float lat;
    private float lng;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(MySaves.MySavesTypes type) {
        this.type = type;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }
}
