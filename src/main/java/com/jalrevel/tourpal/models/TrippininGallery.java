/*
 * ORMLite row tying one gallery image to its TrippininPoi through a foreign key and a generated
 * id. The large and small URL fields lack @DatabaseField, so only Gson fills them and they are not
 * stored.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trippinin_gallery")
public class TrippininGallery {
    @Expose
    @SerializedName("url_large")
    public String url_large;
    @Expose
    @SerializedName("url_small")
    public String url_small;

            @DatabaseField(generatedId = true)
            public int id;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
            public TrippininPoi trippininPoi;
}
