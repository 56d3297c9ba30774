/*
 * Retrofit endpoint for route calculation; every query parameter, including waypoints and
 * credentials, arrives through the supplied map.
 */
package com.ralrarix.here.interfaces;

import com.ralrarix.here.model.HereResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface RouteService {

    String path = "/routing/7.2/calculateroute.json?";
    @GET(path)
    Call<HereResponse> getRouteResponse(@QueryMap Map<String, String> queryParams);

}
