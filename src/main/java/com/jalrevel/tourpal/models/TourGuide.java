/*
 * ORMLite row for a tour's guide, keyed by a generated gen_id. Gson fills the name, experience,
 * image URL, languages and biography text, and tour is the back-reference that Tour.fixReferences
 * fills.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tour_guide")
public class TourGuide {

            @DatabaseField(generatedId = true)
            public int gen_id;
    @Expose
    @SerializedName("id")
            public String tourguide_id_api;
    @Expose
    @SerializedName("full_name")
    @DatabaseField
    public String full_name;
    @Expose
    @SerializedName("experience")
    @DatabaseField
    public String experience;
    @Expose
    @SerializedName("img_url")
    @DatabaseField
    public String img_url;
    @Expose
    @SerializedName("languages")
    @DatabaseField
    public String languages;
    @Expose
    @SerializedName("about_user")
    @DatabaseField
    public String about_user;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    public Tour tour;

}
