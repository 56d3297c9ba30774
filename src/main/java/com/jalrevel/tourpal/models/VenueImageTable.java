package com.jalrevel.tourpal.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The cached photo of a venue, one row per venue id. image is a base64 string.
 */
@DatabaseTable(tableName = "venueImage")
public class VenueImageTable {

    @DatabaseField(id = true)
    private String venueId;
    @DatabaseField
    private String image;

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
