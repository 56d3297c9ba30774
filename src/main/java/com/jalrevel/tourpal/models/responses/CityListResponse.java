/*
 * Gson model for a paged city list: the cities under "response" plus the paging details under
 * "pagination".
 */
package com.jalrevel.tourpal.models.responses;

import com.google.gson.annotations.SerializedName;
import com.jalrevel.tourpal.model.Pagination;
import com.jalrevel.tourpal.models.City;

import java.util.List;

public class CityListResponse {

    @SerializedName("response")
    public List<City> response;

    @SerializedName("pagination")
    public Pagination pagination;
}
