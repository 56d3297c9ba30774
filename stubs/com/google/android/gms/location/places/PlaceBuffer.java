// Stand-in for the Places API's com.google.android.gms.location.places.PlaceBuffer (play-services-places, not
// served): the places answered by Places.GeoDataApi.getPlaceById, with the query's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** The places are plain objects in memory; there is no data holder to close. */
    public void release() {
    }
}
