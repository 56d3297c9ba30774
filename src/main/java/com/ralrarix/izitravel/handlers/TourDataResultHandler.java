/*
 * Completes a tour in two stages: it takes the first tour data record from the response, then
 * issues a second request for that tour's locations in the chosen language. When the locations
 * reply arrives, the first returned tour gets the record's title, category, duration, type and
 * language. It also gets transit points parsed from the route string and, when the needed ids are
 * present, image URLs. The finished tour, or a failure message, goes to the listener passed in at
 * construction.
 */
package com.ralrarix.izitravel.handlers;

import com.ralrarix.izitravel.interfaces.NetworkRequestResult;
import com.ralrarix.izitravel.interfaces.ResultHandler;
import com.ralrarix.izitravel.models.responses.ToursDataApiResponse;
import com.ralrarix.izitravel.network.NetworkConnector;
import com.ralrarix.izitravel.network.RequestParams;
import com.ralrarix.izitravel.utils.ConstantUtil;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.TransitPoi;

import java.util.ArrayList;
import java.util.List;

public class TourDataResultHandler implements ResultHandler {

    private NetworkRequestResult mNetworkRequestResult;
    /**
     * Kept as a field so the asynchronous callback can still read the record after handleResponse
     * returns.
     */
    private ToursDataApiResponse mResponse;
    private String mLang;

    public TourDataResultHandler(String lang, NetworkRequestResult requestResult) {
        mNetworkRequestResult = requestResult;
        mLang = lang;
        if (mLang == null) {
            mLang = "en";
        }
    }

    @Override
    public void handleResponse(Object body) {
        // The adapter only sends here lists whose first element is a tour data record; any later
        // elements are ignored.
        ToursDataApiResponse response = ((List<ToursDataApiResponse>) body).get(0);
        mResponse = response;
        String tourId = response.uuid;
        try {
            RequestParams params =
                    new RequestParams.TourLocationsBuilder().languages(mLang).tourId(tourId).build();
            NetworkConnector connector = new NetworkConnector(new NetworkRequestResult() {
                @Override
                public void onResultSuccess(Object object) {
                    List<Tour> tours = ((List<Tour>) object);
                    if (tours != null && !tours.isEmpty()) {
                        Tour tour = tours.get(0);
                        if (mResponse.content != null && !mResponse.content.isEmpty()) {
                            ToursDataApiResponse.Content content = mResponse.content.get(0);
                            tour.id = mResponse.uuid;
                            tour.name = content.title;
                            tour.description = content.title;
                            tour.travelMode = mResponse.category;
                            // Duration is divided by 1000 as a float and stored as text, so
                            // 5400000 becomes 5400.0.
                            tour.duration = String.valueOf((float) mResponse.duration / 1000);
                            tour.tourType = mResponse.type;
                            tour.accessibility = "Accessible";
                            tour.language = mLang;
                            tour.level = "Easy";
                            tour.initialize();

                            //create transit pois
                            if (mResponse.map != null && mResponse.map.route != null) {
                                List<TransitPoi> transitPois = new ArrayList<>();
                                String route = mResponse.map.route;
                                // The route string holds pairs separated by semicolons, each pair
                                // comma-separated, so "48.1,11.5;48.2,11.6" yields two transit
                                // points with lat 48.1 and 48.2.
                                String[] transits = route.split(";");
                                for (String transit : transits) {
                                    // Values are stored as the raw strings, without numeric
                                    // parsing.
                                    String[] coords = transit.split(",");
                                    TransitPoi tp = new TransitPoi();
                                    tp.lat = coords[0];
                                    tp.lng = coords[1];
                                    tp.tour = tour;
                                    transitPois.add(tp);
                                }
                                tour.setTransitPois(transitPois);
                            }

                            //create images
                            if (content.images != null && !content.images.isEmpty()
                                    && mResponse.publisher != null
                                    && mResponse.publisher.contentProvider != null
                                    && mResponse.publisher.contentProvider.uuid != null) {

                                String contentProviderId = mResponse.publisher.contentProvider.uuid;
                                // Only the first image is used; the small and big URLs differ only
                                // in their size suffix.
                                String imgId = content.images.get(0).uuid;
                                String smallImageUrl = ConstantUtil.iziMediaUrl
                                        + contentProviderId+"/"+ imgId +"_120x90.jpg";
                                String bigImageUrl = ConstantUtil.iziMediaUrl
                                        + contentProviderId+"/"+ imgId +"_480x360.jpg";

                                tour.setSmallImageUrl(smallImageUrl);
                                tour.setBigImgUrl(bigImageUrl);
                                tour.defaultImageUrl = bigImageUrl;
                            }
                            mNetworkRequestResult.onResultSuccess(tour);
                            // Returning here skips the failure report below, which covers an empty
                            // tour list or missing content.
                            return;
                        }
                    }
                    mNetworkRequestResult.onResultFailure("No tour data");
                }

                @Override
                public void onResultFailure(String error) {
                    mNetworkRequestResult.onResultFailure(error);
                }
            });
            connector.startIziTravelRequest(params);
        } catch (Exception e) {
            // Synchronous errors while building or starting the request are only logged, and the
            // listener is not notified.
            e.printStackTrace();
        }
    }
}
