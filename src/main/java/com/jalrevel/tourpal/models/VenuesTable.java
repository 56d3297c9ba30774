package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A venue found by a category search, cached per venue id. response holds the Gson form of the
 * search result (Venues) and date when it was stored, as "dd_MM_yyyy HH:mm:ss".
 */
@DatabaseTable(tableName = "venues")
public class VenuesTable {

    @DatabaseField(id = true)
    private String venueId;
    @DatabaseField
    private String cityId;
    @DatabaseField
    private String catName;
    @DatabaseField
    private String response;
    @DatabaseField
    private String date;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
