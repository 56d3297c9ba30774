/*
 * ORMLite row holding one social ranking, a rank and a total read from JSON. It has a generated id
 * and a foreign key to the TrippininPoi that FixReferencesAfterGsonParsing assigns.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trippinin_soc")
public class TrippininSocialRankings {
    @Expose
    @SerializedName("rank")
    @DatabaseField
    public int rank;
    @Expose
    @SerializedName("total")
    @DatabaseField
    public int total;

            @DatabaseField(generatedId = true)
            public int id;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
            public TrippininPoi trippininPoi;
}
