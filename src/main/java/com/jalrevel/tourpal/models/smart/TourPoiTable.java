/*
 * ORMLite table "tourPoi" keeping one string of point-of-interest data per tour, keyed by tourId.
 */
package com.jalrevel.tourpal.models.smart;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tourPoi")
public class TourPoiTable {
    /**
     * The primary key, so each tour has at most one row in this table.
     */
    @DatabaseField(id = true)
    private String tourId;
    @DatabaseField
    private String tourPoiInfo;

    /**
     * ORMLite builds rows through this no-argument constructor when it reads them back.
     */
    public TourPoiTable() {

    }


    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getTourPoiInfo() {
        return tourPoiInfo;
    }

    public void setTourPoiInfo(String tourPoiInfo) {
        this.tourPoiInfo = tourPoiInfo;
    }
}
