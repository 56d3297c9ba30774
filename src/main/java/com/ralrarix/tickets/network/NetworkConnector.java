/*
 * Runs event searches against three web services on background threads and reports each outcome to
 * one NetworkRequestResult. Each public start method checks the params, then starts a thread whose
 * runnable builds a Retrofit client with Gson conversion for that service's base URL. The runnable
 * creates the service interface and enqueues one call with the query map. A response with a body
 * reaches the listener as the whole Retrofit Response, so the listener must cast it according to
 * the request it made. A missing body or a transport failure both go to onResultFailure.
 */
package com.ralrarix.tickets.network;

import android.support.annotation.NonNull;

import com.ralrarix.tickets.interfaces.NetworkRequestResult;
import com.ralrarix.tickets.omgone.interfaces.OmgOneService;
import com.ralrarix.tickets.omgone.models.OmgOneApiResponse;
import com.ralrarix.tickets.ticketmasterapi.interfaces.TicketMasterDiscoveryService;
import com.ralrarix.tickets.ticketmasterapi.interfaces.TicketMasterInterDiscoveryService;
import com.ralrarix.tickets.ticketmasterapi.models.discovery.DiscoveryApiResponse;
import com.ralrarix.tickets.ticketmasterapi.models.international.InterDiscoveryApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkConnector {

    /**
     * Shared by all three request kinds, so onResultSuccess receives a Response whose body type
     * depends on which start method was used.
     */
    private NetworkRequestResult mRequestResult;

    public NetworkConnector(NetworkRequestResult requestResult) {
        mRequestResult = requestResult;
    }

    //Request for discovery event
    public void startDiscoveryEventRequest(RequestParams requestParams) throws Exception {
        // Params that fail the check are dropped with no thread and no callback.
        if (isRequestParamsValid(requestParams))
        {
            new Thread(getDiscoveryEventRunnable(requestParams)).start();
        }
    }

    //Request for international discovery event
    public void startInterDiscoveryEventRequest(RequestParams requestParams) throws Exception {
        if (isRequestParamsValid(requestParams))
        {
            new Thread(getInterDiscoveryEventRunnable(requestParams)).start();
        }
    }

    //Request for OmgOne event
    public void startOmgOneEventRequest(RequestParams requestParams) throws Exception {
        if (isRequestParamsValid(requestParams))
        {
            new Thread(getOmgEventRunnable(requestParams)).start();
        }
    }

    /**
     * Every builder's build() puts a key entry and the constructor is private, so params made by a
     * builder always pass the emptiness check; in practice this rejects only null params.
     */
    private boolean isRequestParamsValid(RequestParams requestParams) {
        return requestParams != null && !requestParams.getQueryMap().isEmpty();
    }

    //Get the thread for international discovery event request
    private Runnable getInterDiscoveryEventRunnable(final RequestParams requestParams){
        return new Runnable() {
            @Override
            public void run() {
                // All three runnables read the same "tourpal.server" property, so setting it sends
                // every service to one host; otherwise each service uses its own default host.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("tourpal.server", "https://app.ticketmaster.eu"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                final TicketMasterInterDiscoveryService service = retrofit.create(TicketMasterInterDiscoveryService.class);

                // An exception while creating or enqueuing the call is only printed, and the
                // listener gets no callback.
                try {
                    Call<InterDiscoveryApiResponse> call = service.getResponse(requestParams.getQueryMap());
                    call.enqueue(new Callback<InterDiscoveryApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<InterDiscoveryApiResponse> call, @NonNull Response<InterDiscoveryApiResponse> response) {
                            // A null body, as with an HTTP error status, is reported through
                            // onResultFailure.
                            if (response.body() != null){
                                mRequestResult.onResultSuccess(response);
                            } else {
                                // For example, a 404 reply with message "Not Found" is reported as
                                // "HTTP 404 Not Found".
                                mRequestResult.onResultFailure("HTTP " + response.code() + " " + response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<InterDiscoveryApiResponse> call, @NonNull Throwable t) {
                            // getMessage() can return null, in which case the listener receives
                            // null.
                            mRequestResult.onResultFailure(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //Get the thread for discovery event request
    private Runnable getDiscoveryEventRunnable(final RequestParams requestParams){
        return new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("tourpal.server", "https://app.ticketmaster.com"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                final TicketMasterDiscoveryService service = retrofit.create(TicketMasterDiscoveryService.class);

                try {

                    // Same flow as the international request, with the discovery service interface
                    // and response type.
                    Call<DiscoveryApiResponse> call = service.getResponse(requestParams.getQueryMap());
                    call.enqueue(new Callback<DiscoveryApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<DiscoveryApiResponse> call, @NonNull Response<DiscoveryApiResponse> response) {
                            if (response.body() != null){
                                mRequestResult.onResultSuccess(response);
                            } else {
                                mRequestResult.onResultFailure("HTTP " + response.code() + " " + response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<DiscoveryApiResponse> call, @NonNull Throwable t) {
                            mRequestResult.onResultFailure(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds and enqueues the OmgOne request; its query map carries the "token" entry that
     * OmgOneBuilder adds in place of "apikey".
     */
    private Runnable getOmgEventRunnable(final RequestParams requestParams){
        return new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("tourpal.server", "https://a.omgwhen.com"))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                final OmgOneService service = retrofit.create(OmgOneService.class);

                try {

                    Call<OmgOneApiResponse> call = service.getResponse(requestParams.getQueryMap());
                    call.enqueue(new Callback<OmgOneApiResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<OmgOneApiResponse> call, @NonNull Response<OmgOneApiResponse> response) {

                            if (response.body() != null) {
                                mRequestResult.onResultSuccess(response);
                            } else {
                                mRequestResult.onResultFailure("HTTP " + response.code() + " " + response.message());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<OmgOneApiResponse> call, @NonNull Throwable t) {
                            mRequestResult.onResultFailure(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
