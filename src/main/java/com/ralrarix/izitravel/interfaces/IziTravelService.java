/*
 * Declares Retrofit calls for three izi.travel API endpoints. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it; the JSON body is then mapped into the
 * matching response model. {tourId} is filled from the tourId argument, and each optionsMap entry
 * becomes a query parameter.
 */
package com.ralrarix.izitravel.interfaces;

import com.ralrarix.izitravel.models.responses.ContentFeedApiResponse;
import com.ralrarix.izitravel.models.responses.TourLocationsApiResponse;
import com.ralrarix.izitravel.models.responses.ToursDataApiResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Network request interface.
 */

public interface IziTravelService {

    /**
     * Path constants are implicitly public static final compile-time constants, which the
     * annotations require. The leading slash makes Retrofit resolve each path against the root of
     * the base URL's host.
     */
    String contentFeedPath = "/content_feed";

    String toursDataPath = "/mtgobjects/{tourId}";

    String tourLocationsPath = "/mtgobjects/{tourId}/children/android";

    @GET(contentFeedPath)
    Call<ContentFeedApiResponse> getContentFeedResponse(@QueryMap Map<String, String> optionsMap);

    @Headers({
            "X-IZI-API-KEY: YOUR_API_KEY",
            "X-IZI-API-PASSWORD: ",
            "Accept: application/izi-api-v1.8+json",
            "Host: api.izi.travel"
    })
    @GET(toursDataPath)
    Call<List<ToursDataApiResponse>> getToursDataResponse(
            @Path(value = "tourId") String tourId,
            @QueryMap Map<String, String> optionsMap
    );

    @Headers({
            "X-IZI-API-KEY: YOUR_API_KEY",
            "X-IZI-API-PASSWORD: ",
            "Accept: application/izi-api-v1.8+json",
            "Host: api.izi.travel"
    })
    @GET(tourLocationsPath)
    Call<TourLocationsApiResponse> getTourLocationsResponse(
            @Path(value = "tourId") String tourId,
            @QueryMap Map<String, String> optionsMap
    );
}
