/*
 * Gson model of a version reply; each public field is filled from the JSON key named in its
 * annotation.
 */
package com.jalrevel.tourpal.models;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @SerializedName("izi")
    public boolean izi;

    @SerializedName("version")
    public String version;

    @SerializedName("chamir")
    public String chamir;

    @SerializedName("sort")
    public String sort;

}
