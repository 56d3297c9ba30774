/*
 * Retrofit GET for the discovery events list; each query map entry becomes one query parameter and
 * the body is parsed into DiscoveryApiResponse.
 */
package com.ralrarix.tickets.ticketmasterapi.interfaces;

import com.ralrarix.tickets.ticketmasterapi.models.discovery.DiscoveryApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface TicketMasterDiscoveryService {

    String path = "/discovery/v2/events.json?";

    @GET(path)
    Call<DiscoveryApiResponse> getResponse(@QueryMap Map<String, String> parameters);

}
