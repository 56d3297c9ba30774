/*
 * ORMLite table "tourDetails" holding one row per tour, with tourId as the primary key, tourInfo
 * as a string payload, and cityId naming the city it belongs to.
 */
package com.jalrevel.tourpal.models.smart;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tourDetails")
public class TourDetailsTable {

    /**
     * Marked as the id, so each tourId names at most one row, and lookups by id use it.
     */
    @DatabaseField(id = true)
    private String tourId;
    /**
     * Stored as plain text; any structure inside it is left to the callers that write and read it.
     */
    @DatabaseField
    private String tourInfo;
    @DatabaseField
    private String cityId;

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }


    public String getTourInfo() {
        return tourInfo;
    }

    public void setTourInfo(String tourInfo) {
        this.tourInfo = tourInfo;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
