package com.jalrevel.tourpal.models.smart;

import com.jalrevel.tourpal.models.AudioPoi;

/**
 * A stop of a custom tour as the route screen lists it: either an audio POI of the city or a site
 * the user added (custom). location is "lat,lng"; image is a URL for an audio POI and a base64
 * string for a custom site.
 */
public class PoiData {
    private String id;
    private String index;
    private String name;
    private String location;
    private String image;
    private boolean custom;
    private boolean offline;
    private boolean preview;
    private boolean playClicked;
    private AudioPoi audioPoi;

    public PoiData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isPlayClicked() {
        return playClicked;
    }

    public void setPlayClicked(boolean playClicked) {
        this.playClicked = playClicked;
    }

    public AudioPoi getAudioPoi() {
        return audioPoi;
    }

    public void setAudioPoi(AudioPoi audioPoi) {
        this.audioPoi = audioPoi;
    }
}
