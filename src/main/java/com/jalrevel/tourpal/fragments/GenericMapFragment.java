/*
 * Shows one location as a marker on a Google map with the toolbar hidden. onCreateView requests
 * the map from the nested SupportMapFragment, and onMapReady stores it, installs
 * MapInfoWindowAdapter and the load callback, then adds a marker from the "location" and "title"
 * arguments while saving the parsed coordinates. onMapLoaded then animates to those saved
 * coordinates at zoom 17. Without arguments, lat and lng stay 0.0 and the camera goes to 0,0.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.MapInfoWindowAdapter;

public class GenericMapFragment extends Fragment implements
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    private GoogleMap map;
    private SupportMapFragment mapFrag;
    /**
     * Saved in onAttach for building the info window adapter.
     */
    private Context mContext;
    /**
     * Written by initMarkerOptions and read by onMapLoaded; both default to 0.0.
     */
    private double lat, lng;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * An instance method that leaves this object untouched and returns a new fragment carrying
     * args.
     */
    public GenericMapFragment getInstance(Bundle args) {
        GenericMapFragment fragment = new GenericMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.map_layout, container, false);
        // map_layout must contain the map fragment, because getMapAsync below is called without a
        // null check.
        mapFrag = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar is hidden only when the layout has one.
        if (toolbar != null)
            toolbar.setVisibility(View.GONE);
        mapFrag.getMapAsync(this);
        return rootView;
    }

    private void initMarkerOptions() {
        // Any non-empty arguments must carry "location" as "lat,lng"; a missing key makes
        // getString return null before split. The title may be absent.
        if (getArguments() != null && !getArguments().isEmpty()) {
            String[] loc = getArguments().getString("location").split(",");
            String title = getArguments().getString("title");
            lat = Double.parseDouble(loc[0]);
            lng = Double.parseDouble(loc[1]);
            LatLng position = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position)
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker));
            map.addMarker(markerOptions);
        }
    }

    private void initMapSettings() {
        if (map != null) {
            MapInfoWindowAdapter adapter = new MapInfoWindowAdapter(mContext);
            map.setInfoWindowAdapter(adapter);
            // Only the load callback is registered, so the click handlers below are not wired by
            // this setup.
            map.setOnMapLoadedCallback(this);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLoaded() {
        // Uses the coordinates set in onMapReady; when there were no arguments this is 0,0.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(lat, lng), 17f);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This local shadows the mapFrag field and looks the fragment up again before removing it.
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().
                findFragmentById(R.id.map);
        if (mapFrag != null)
            getChildFragmentManager().beginTransaction().
                    remove(mapFrag).commitAllowingStateLoss();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Settings run first so the info window adapter and load callback are in place before the
        // marker is added.
        initMapSettings();
        initMarkerOptions();
    }
}
