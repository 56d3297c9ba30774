package com.jalrevel.tourpal.models.googleplaces;

import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.interfaces.GooglePlacesService;
import com.jalrevel.tourpal.interfaces.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Turns a free-text address into coordinates with two chained Places requests on a background
 * thread; the result is stored in latLng and handed to the response handler as "lat,lng".
 */
public class GooglePlacesApi {
    private final String baseUrl = System.getProperty("tourpal.server", "https://maps.googleapis.com");
    private final String apikey = "YOUR_GOOGLE_PLACES_API_KEY";
    private LatLng latLng = null;
    private ResponseHandler responseHandler;
    public GooglePlacesApi(){
    }

    /**
     * Returns at once; latLng is written later from the worker thread, which then reports the
     * result or the failure to the response handler, if one is set.
     */
    public void getPlaceLocation(String address){
        new Thread(getLocationRunnable(address)).start();
    }
    public void setResponseHandler(ResponseHandler responseHandler){
        this.responseHandler = responseHandler;
    }
    private Runnable getLocationAutoRunnable(final String address) {
        final Runnable runnable = new Runnable() {
            public void run() {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                GooglePlacesService googlePlacesService = retrofit.create(GooglePlacesService.class);
                try{
                    Map<String, String> params1 = new HashMap<>();
                    params1.put("input", address);
                    params1.put("key", apikey);
                    Call<GooglePlaceIdResponse> placeIdResponse = googlePlacesService.getPlaceId(params1);
                    Response<GooglePlaceIdResponse> response1 = placeIdResponse.execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        return runnable;
    }
    private Runnable getLocationRunnable(final String address) {
        final Runnable runnable = new Runnable() {
            public void run() {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                GooglePlacesService googlePlacesService = retrofit.create(GooglePlacesService.class);
                try{
                    // Resolve the address to a place id, then look up its coordinates
                    Map<String, String> params = new HashMap<>();
                    params.put("input", address);
                    params.put("key", apikey);
                    Call<GooglePlaceIdResponse> placeIdCall = googlePlacesService.getPlaceId(params);
                    Response<GooglePlaceIdResponse> placeIdResponse = placeIdCall.execute();
                    // Only the first prediction is used; a null body or an empty list throws here,
                    // so latLng keeps its previous value and the handler hears of the failure.
                    String placeId = placeIdResponse.body().predictions.get(0).place_id;

                    // The second request needs the place id from the first, so the two calls must
                    // stay in this order.
                    Map<String, String> params1 = new HashMap<>();
                    params1.put("placeid", placeId);
                    params1.put("key", apikey);

                    Call<GooglePlaceLocResponse> placeLocCall = googlePlacesService.getLocation(params1);
                    Response<GooglePlaceLocResponse> placeLocResponse = placeLocCall.execute();
                    // A null or malformed coordinate throws here, so latLng is set only when both
                    // values parse.
                    Double lat = Double.parseDouble(placeLocResponse.body().result.geometry.location.lat);
                    Double lng = Double.parseDouble(placeLocResponse.body().result.geometry.location.lng);
                    latLng = new LatLng(lat, lng);
                    if (responseHandler != null)
                        responseHandler.onResultSuccess(lat + "," + lng);


                }catch (Exception e){
                    // Any failure in either request, network or parsing, is printed and reported
                    // to the handler; the lookup ends without a result.
                    e.printStackTrace();
                    if (responseHandler != null)
                        responseHandler.onResultError(e.toString());
                }
            }
        };
        return runnable;
    }

}
