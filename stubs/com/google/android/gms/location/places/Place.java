// Stand-in for the Places API's com.google.android.gms.location.places.Place (play-services-places, not served):
// a place found by Places.GeoDataApi.getPlaceById.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
