/*
 * Retrofit service for two GET endpoints, place autocomplete and place details; every query
 * parameter comes from the caller's map.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.googleplaces.GooglePlaceIdResponse;
import com.jalrevel.tourpal.models.googleplaces.GooglePlaceLocResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GooglePlacesService {

    /**
     * A leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL.
     */
    String placeIdPath = "/maps/api/place/autocomplete/json?";

    String locationPath = "/maps/api/place/details/json?";

    @GET(placeIdPath)
    Call<GooglePlaceIdResponse> getPlaceId(
            @QueryMap Map<String, String> googleApiParams
    );

    @GET(locationPath)
    Call<GooglePlaceLocResponse> getLocation(
            @QueryMap Map<String, String> googleApiParams
    );

}
