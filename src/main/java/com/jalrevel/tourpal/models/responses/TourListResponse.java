/*
 * Gson model for a paged tour list: the tours under "response" plus the paging details under
 * "pagination".
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.SerializedName;
import com.jalrevel.tourpal.model.Pagination;
import com.jalrevel.tourpal.models.Tour;

import java.util.List;

public class TourListResponse {

    @SerializedName("response")
    public List<Tour> response;

    @SerializedName("pagination")
    public Pagination pagination;
}
