/*
 * Runs a route request for a list of waypoints and reports the outcome to the NetworkResult given
 * at construction. startRouteRequest builds the query map, and a new thread then creates the
 * Retrofit client and enqueues the call. The reply arrives asynchronously through the callback,
 * which forwards either the parsed body or an error text. Nothing is returned to the caller
 * directly.
 */
package com.ralrarix.here.network;

import android.support.annotation.NonNull;

import com.ralrarix.here.interfaces.NetworkResult;
import com.ralrarix.here.interfaces.RouteService;
import com.ralrarix.here.model.HereResponse;
import com.ralrarix.here.utils.ConstantUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RouteConnector {

    private NetworkResult mNetworkResult;

    public RouteConnector(NetworkResult networkResult) {
        mNetworkResult = networkResult;
    }

    public void startRouteRequest(List<String> wayPoints) {
        RequestParams params = new RequestParams.Builder().waypoints(wayPoints).build();
        new Thread(routeRunnable(params)).start();
    }

    private Runnable routeRunnable(RequestParams params) {
        return new Runnable()
        {
            @Override
            public void run() {

                // A fresh client is built for each request, and Gson converts the JSON body into
                // HereResponse.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ConstantUtil.baseHereUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                RouteService service = retrofit.create(RouteService.class);

                try {
                    Call<HereResponse> responseCall =
                            service.getRouteResponse(params.getQueryMap());
                    responseCall.enqueue(new Callback<HereResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<HereResponse> call,
                                               @NonNull Response<HereResponse> response) {

                            // Retrofit leaves the body null for unsuccessful HTTP statuses, so
                            // those are reported as failures with a fixed message.
                            if (response.body() != null) {
                                mNetworkResult.onResultSuccess(response.body());
                            } else {
                                mNetworkResult.onResultFailure("response is null");
                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<HereResponse> call,
                                              @NonNull Throwable t) {
                            // Transport errors end here; the message may be null if the throwable
                            // carries none.
                            mNetworkResult.onResultFailure(t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    // Errors while creating the call are only logged, and the listener hears
                    // nothing in that case.
                    e.printStackTrace();
                }
            }
        };
    }
}
