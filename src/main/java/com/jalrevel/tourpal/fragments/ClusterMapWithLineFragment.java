/*
 * Adds a tour route to the cluster map: a polyline drawn through transit points and a camera move
 * that frames all of them. The line colour is read from resources in onCreate, so addPolyline
 * needs onCreate to have run, and both methods need the base class's map to be set.
 */
package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.models.TransitPoi;

import java.util.Collection;

/**
 * A cluster map with the ability of adding a polyline for handling tours.
 *
 */
public class ClusterMapWithLineFragment extends ClusterMapFragment {

    /**
     * Static, so it is shared by all instances; it stays 0 until the first onCreate.
     */
    private static int POLYLINE_COLOR;

    public static ClusterMapWithLineFragment newInstance(String cityId) {
        ClusterMapWithLineFragment f = new ClusterMapWithLineFragment();

        Bundle b = new Bundle();
        b.putString("bmf_city_id", cityId);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        POLYLINE_COLOR = ContextCompat.getColor(getContext(), R.color.tours_greenblue);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Points are joined in the collection's iteration order; a z-index of 1 draws the line above
     * overlays left at the default z-index of 0.
     */
    public void addPolyline(Collection<TransitPoi> tPois) {
        PolylineOptions polyLineOpts = new PolylineOptions();
        polyLineOpts.color(POLYLINE_COLOR);

        for (TransitPoi tpoi : tPois) {
            polyLineOpts.add(tpoi.getPosition());
        }

        map.addPolyline(polyLineOpts).setZIndex(1);
    }

    public void moveCameratoTour(Collection<TransitPoi> tPois) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();

        for (TransitPoi p : tPois) {
            b.include(new LatLng(p.getPosition().latitude, p.getPosition().longitude));
        }

        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // an empty collection fails here.
        LatLngBounds bounds = b.build();
        moveCameraToBounds(bounds);
    }
}
