package com.jalrevel.tourpal.models;

import java.util.List;

/**
 * A city with its saved events, one row of the saved-events list. getEventDataList returns the
 * stored list itself, so removing from it changes this holder.
 */
public class EventsHolder {

    private CityEvent cityEvent;
    private List<EventData> eventDataList;

    public EventsHolder(CityEvent cityEvent, List<EventData> eventDataList) {
        this.cityEvent = cityEvent;
        this.eventDataList = eventDataList;
    }

    public CityEvent getCityEvent() {
        return cityEvent;
    }

    public List<EventData> getEventDataList() {
        return eventDataList;
    }
}
