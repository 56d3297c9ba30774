/*
 * ORMLite row for one transit point of a tour, with coordinates kept as strings and converted only
 * when a LatLng or a display string is requested.
 */
package com.jalrevel.tourpal.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transit_pois")
public class TransitPoi {
    @DatabaseField(generatedId = true,columnName = "transitpoi_id_api")
            public int id;
    @Expose
    @DatabaseField
    public String lat;
    @Expose
    @DatabaseField
    public String lng;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    public Tour tour;

    public LatLng getPosition() {
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on a null coordinate.
        return new LatLng(Double.parseDouble(this.lat), Double.parseDouble(this.lng));
    }

    public String getPositionString() {
        // For lat "41.38" and lng "2.17" this gives "41.38 | 2.17".
        return this.lat+ " | "+this.lng;
    }
}
