package com.jalrevel.tourpal.models.smart;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "customRoute")
public class CustomRouteTable {

    /**
     * Primary key, so each tour keeps one route; saving a new route replaces the old row.
     */
    @DatabaseField(id = true)
    private String tourId;
    /**
     * Gson JSON array of CustomRoutePoi.
     */
    @DatabaseField
    private String customRoutePois;

    public CustomRouteTable() {

    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getCustomRoutePois() {
        return customRoutePois;
    }

    public void setCustomRoutePois(String customRoutePois) {
        this.customRoutePois = customRoutePois;
    }
}
