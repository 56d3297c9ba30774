/*
 * ORMLite row for one image URL of an AudioPoi: a generated integer id keys the row, and poi is
 * the foreign key to its owning point.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "poi_images")
public class PoiImage {
    @Expose
    @SerializedName("url")
    @DatabaseField
    public String url;

            @DatabaseField(generatedId = true)
            public int id;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
            public AudioPoi poi;
}
