package com.jalrevel.tourpal.models.smart;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "customSiteInfo")
public class CustomSiteInfo {

    /**
     * Primary key, so each tour has one row holding all its user sites.
     */
    @DatabaseField(id = true)
    private String tourId;
    /**
     * Gson JSON array of SitePoi.
     */
    @DatabaseField
    private String sitePois;

    public CustomSiteInfo() {

    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getSitePois() {
        return sitePois;
    }

    public void setSitePois(String sitePois) {
        this.sitePois = sitePois;
    }
}
