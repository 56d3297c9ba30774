/*
 * Plain holder pairing an id with a point-of-interest title, built empty and filled through its
 * setters.
 */
package com.jalrevel.tourpal.models.smart;

public class AudioPoiInfo {
    private String id;
    private String poiTitle;

    public AudioPoiInfo() {
    }

    public String getPoiTitle() {
        return poiTitle;
    }

    public void setPoiTitle(String poiTitle) {
        this.poiTitle = poiTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
