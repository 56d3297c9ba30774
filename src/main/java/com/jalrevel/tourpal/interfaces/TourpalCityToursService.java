/*
 * Retrofit service fetching a city's tours as a TourListResponse, with cityId filling the path
 * segment.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.responses.TourListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TourpalCityToursService {

    /**
     * Query values are fixed: English for both language fields, full_data=1, and pid left empty.
     */
    @GET("/2/cities/{cityId}/tours?pid=&language=English&tour_languages=English&full_data=1")
    Call<TourListResponse> getCityToursResponse(@Path("cityId") String cityId);

}
