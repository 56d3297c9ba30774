/*
 * Sends izi.travel API requests described by RequestParams and reports results to one
 * NetworkRequestResult listener. A start method checks the params, then starts a new thread whose
 * runnable builds a Retrofit client with Gson conversion and passes it to startCall. startCall
 * picks the endpoint from the call type that the builder stamped. Both call types need a "tourId"
 * in the extras for the URL path and send the query map with the request. A response with a body
 * goes to IziTravelResponseAdapter together with the "languages" value, while a missing body or a
 * transport failure goes straight to the listener.
 */
package com.ralrarix.izitravel.network;

import android.util.Log;

import com.ralrarix.izitravel.adapters.IziTravelResponseAdapter;
import com.ralrarix.izitravel.interfaces.IziTravelService;
import com.ralrarix.izitravel.interfaces.NetworkRequestResult;
import com.ralrarix.izitravel.models.responses.TourLocationsApiResponse;
import com.ralrarix.izitravel.models.responses.ToursDataApiResponse;
import com.ralrarix.izitravel.utils.ConstantUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkConnector {
    /**
     * Shared by every request started from this connector, so callbacks for concurrent requests
     * reach the same listener in the order the calls complete, not the order they started.
     */
    private NetworkRequestResult mNetworkRequestResult;

    public NetworkConnector(NetworkRequestResult requestResult) {
        mNetworkRequestResult = requestResult;
    }

    /**
     * Params that fail the check are dropped with no thread and no callback, so the caller hears
     * nothing for them.
     */
    public void startIziTravelRequest(RequestParams requestParams) throws Exception {
        if (isRequestParamsValid(requestParams))
        {
            new Thread(getRunnable(requestParams)).start();
        }
    }

    /**
     * Each valid entry gets its own thread and Retrofit client, and an invalid entry is skipped
     * without stopping the rest. For example, a list of three with a null in the middle starts two
     * requests.
     */
    public void startIziTravelRequest(List<RequestParams> listOfRequests) throws Exception {
        for (final RequestParams requestParams : listOfRequests)
        {
            if (isRequestParamsValid(requestParams))
            {
                new Thread(getRunnable(requestParams)).start();
            }
        }
    }

    /**
     * The lock on this connector covers only creating the runnable; run() executes later on the
     * new thread and is not synchronized.
     */
    private synchronized Runnable getRunnable(final RequestParams requestParams){
        return new Runnable() {
            @Override
            public void run() {
                // A fresh client is built for each request; the base URL comes from ConstantUtil,
                // which reads the "tourpal.server" system property when that class loads.
                Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl(ConstantUtil.baseIziTravelAppUrl)
                                        .addConverterFactory(GsonConverterFactory.create())
                                        .build();

                final IziTravelService iziTravelService = retrofit.create(IziTravelService.class);
                // Any exception thrown while creating or enqueuing the call is only printed, and
                // the listener gets no callback for that request.
                try {

                    // enqueue hands the HTTP call to Retrofit, so this thread ends as soon as the
                    // call is queued.
                    startCall(iziTravelService, requestParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //Send service request
    private void startCall(IziTravelService iziTravelService, final RequestParams requestParams){
        // A call type with no case here does nothing and gives no callback; params that no builder
        // produced keep call type 0.
        switch (requestParams.getCallType())
        {
            case ConstantUtil.TOURS_LOCATIONS:
                // An empty extras bundle means there is no tourId, so the request is skipped
                // without a callback.
                if (!requestParams.getExtras().isEmpty()) {
                    Log.d("TOUR_REQUEST", requestParams.getExtras().getString("tourId") + " request started");
                    // The tourId fills the {tourId} part of the path, and the query map carries
                    // form, includes, limit, type and languages from TourLocationsBuilder.
                    Call<TourLocationsApiResponse> cityToursCall = iziTravelService.getTourLocationsResponse(
                            requestParams.getExtras().getString("tourId"),
                            requestParams.getQueryMap());
                    // As in TOURS_DATA, a null body is reported as a success with a null result
                    // and a failure is reported through onResultFailure.
                    cityToursCall.enqueue(new Callback<TourLocationsApiResponse>() {
                        @Override
                        public void onResponse(Call<TourLocationsApiResponse> call, Response<TourLocationsApiResponse> response) {
                            if (response.body() != null) {
                                IziTravelResponseAdapter adapter = new IziTravelResponseAdapter(response, mNetworkRequestResult);
                                // The language is null when the builder never set "languages".
                                adapter.setLanguage(requestParams.getQueryMap().get("languages"));
                                adapter.getDataFromResult();
                            } else {
                                Log.d("TOUR_REQUEST", "response for tourId " + requestParams.getExtras().getString("tourId") + " is null");
                                mNetworkRequestResult.onResultSuccess(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<TourLocationsApiResponse> call, Throwable t) {
                            Log.d("TOUR_REQUEST", t.getMessage());
                            mNetworkRequestResult.onResultFailure(t.getMessage());
                        }
                    });
                }
                break;
            // Uses the same tourId path value, but the body is read as a JSON array, hence the
            // List response type.
            case ConstantUtil.TOURS_DATA:
                if (!requestParams.getExtras().isEmpty()) {
                    Call<List<ToursDataApiResponse>> toursDataCall = iziTravelService.getToursDataResponse(
                            requestParams.getExtras().getString("tourId"),
                            requestParams.getQueryMap());
                    toursDataCall.enqueue(new Callback<List<ToursDataApiResponse>>() {
                        @Override
                        public void onResponse(Call<List<ToursDataApiResponse>> call, Response<List<ToursDataApiResponse>> response) {
                            if (response.body() != null) {
                                IziTravelResponseAdapter adapter = new IziTravelResponseAdapter(response, mNetworkRequestResult);
                                adapter.setLanguage(requestParams.getQueryMap().get("languages"));
                                adapter.getDataFromResult();
                            } else {
                                Log.d("TOUR_REQUEST", "response for tourId " + requestParams.getExtras().getString("tourId") + " is null");
                                mNetworkRequestResult.onResultSuccess(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<ToursDataApiResponse>> call, Throwable t) {
                            Log.d("TOUR_REQUEST", t.getMessage());
                            mNetworkRequestResult.onResultFailure(t.getMessage());
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only null params and an empty query map are rejected here; the extras are checked later
     * inside startCall.
     */
    private boolean isRequestParamsValid(RequestParams requestParams) {
        return requestParams != null && !requestParams.getQueryMap().isEmpty();
    }
}
