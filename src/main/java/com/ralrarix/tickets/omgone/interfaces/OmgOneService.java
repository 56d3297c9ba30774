/*
 * Declares the Retrofit GET that fetches an event list, sending each query map entry as a query
 * parameter and parsing the reply into OmgOneApiResponse.
 */
package com.ralrarix.tickets.omgone.interfaces;

import com.ralrarix.tickets.omgone.models.OmgOneApiResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface OmgOneService {

    String path = "/Partners/v1/GetEvents?";

    @GET(path)
    Call<OmgOneApiResponse> getResponse(@QueryMap Map<String, String> parameters);

}
