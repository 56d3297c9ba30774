/*
 * Retrofit GET for the international events list, parsed into InterDiscoveryApiResponse.
 */
package com.ralrarix.tickets.ticketmasterapi.interfaces;

import com.ralrarix.tickets.ticketmasterapi.models.international.InterDiscoveryApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public interface TicketMasterInterDiscoveryService {

    String path = "/mfxapi/v1/events?";

    /**
     * Every call also sends an Accept header asking for JSON.
     */
    @GET(path)
    @Headers("Accept: application/json")
    Call<InterDiscoveryApiResponse> getResponse(@QueryMap Map<String, String> parameters);

}
