/*
 * ORMLite table venue storing one row per venue id, with a response string, a category name and a
 * city id alongside it. The class only carries these four columns through getters and setters.
 */
package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "venue")
public class VenueTable {

    /**
     * venueId is the primary key, so each id has at most one row.
     */
    @DatabaseField(id = true)
    private String venueId;
    @DatabaseField
    private String response;
    @DatabaseField
    private String catName;
    @DatabaseField
    private String cityId;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
