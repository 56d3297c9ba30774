package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One saved event, keyed by eventId. json holds the Gson form of the event's EventParent.
 */
@DatabaseTable(tableName = "EventData")
public class EventData {

    @DatabaseField(id = true)
    private String eventId;
    @DatabaseField
    private String cityId;
    @DatabaseField
    private String json;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
