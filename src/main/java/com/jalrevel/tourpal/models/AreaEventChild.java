package com.jalrevel.tourpal.models;

/**
 * Child row of an AreaEventParent: one saved event of the city, shown by its name and opened by its
 * url.
 */
public class AreaEventChild {

    private String eventName;
    private String eventUrl;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }
}
