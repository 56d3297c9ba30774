/*
 * Converts a tour locations reply into a single Tour whose points of interest carry the first
 * content item's title, description, images and audio. The result is sent to the listener as a
 * list: one tour when data is present, an empty list otherwise.
 */
package com.ralrarix.izitravel.handlers;

import com.ralrarix.izitravel.interfaces.NetworkRequestResult;
import com.ralrarix.izitravel.interfaces.ResultHandler;
import com.ralrarix.izitravel.models.responses.TourLocationsApiResponse;
import com.ralrarix.izitravel.utils.ConstantUtil;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.Tour;

import java.util.ArrayList;
import java.util.List;

public class TourLocationsResultHandler implements ResultHandler {

    private NetworkRequestResult mNetworkRequestResult;

    public TourLocationsResultHandler(NetworkRequestResult requestResult) {
        mNetworkRequestResult = requestResult;
    }

    @Override
    public void handleResponse(Object body) {

        List<Tour> tours = new ArrayList<>();
        TourLocationsApiResponse response = (TourLocationsApiResponse) body;
        List<TourLocationsApiResponse.Data> dataList = response.data;

        if (dataList != null && !dataList.isEmpty()) {

            List<AudioPoi> pois = new ArrayList<>();
            Tour tour = new Tour();

            for (TourLocationsApiResponse.Data data : dataList) {
                AudioPoi poi = new AudioPoi();
                poi.id = data.uuid;
                // Every data entry needs at least one content item, even entries later skipped for
                // lacking a location.
                poi.title = data.content.get(0).title;
                poi.description = data.content.get(0).desc;
                // Entries without a location are dropped from the point list.
                if (data.location != null) {
                    // Coordinates are narrowed to float, losing precision beyond roughly seven
                    // significant digits.
                    poi.lat = (float) data.location.latitude;
                    poi.lng = (float) data.location.longitude;
                    // Media URLs need the provider id, so without it the point keeps only text and
                    // coordinates.
                    if (data.contentProvider != null) {

                        String imageUrl;

                        if (data.content.get(0).images != null
                                && !data.content.get(0).images.isEmpty()) {
                            // Two sizes of the first image are linked: provider p and image i give
                            // p/i_480x360.jpg and p/i_800x600.jpg under the media base URL.
                            imageUrl = ConstantUtil.iziMediaUrl
                                    + data.contentProvider.uuid+"/"
                                    + data.content.get(0).images.get(0).uuid+"_480x360.jpg";
                            poi.imageUrl1 = imageUrl;

                            poi.imageUrl2 = ConstantUtil.iziMediaUrl
                                    + data.contentProvider.uuid+"/"
                                    + data.content.get(0).images.get(0).uuid+"_800x600.jpg";
                        }

                        if (data.content.get(0).audio != null
                                && !data.content.get(0).audio.isEmpty()) {

                            // Only the first audio track is used, addressed as an .m4a file under
                            // the provider folder.
                            String audioId = data.content.get(0).audio.get(0).uuid;
                            String audioUrl = ConstantUtil.iziMediaUrl
                                    + data.contentProvider.uuid+"/"
                                    + audioId+".m4a";
                            poi.audioUrl = audioUrl;

                        }
                    }
                    pois.add(poi);
                }
            }
            tour.setPois(pois);
            tours.add(tour);
        }
        // Called even when no data arrived, with an empty list.
        mNetworkRequestResult.onResultSuccess(tours); //sends tours
    }
}
