/*
 * Carries a page of TrippininPoi under "data" and the overall result count from "TotalResults".
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrevel.tourpal.models.TrippininPoi;

import java.util.List;

public class TrippininListDataResponse {
    @Expose
    public List<TrippininPoi> data;
    @Expose
    @SerializedName("TotalResults")
    public int totalResults;

}
