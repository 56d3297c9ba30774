/*
 * Shows a city's stored photos as draggable thumbnail markers on a Google map. onCreateView asks
 * the nested map fragment for the map; onMapReady keeps it, sets listeners, creates the
 * marker-to-photo table and loads markers for the "cityId" argument, and onResume reloads them
 * whenever the map already exists. Photos come from PhotoDbManager, repeated coordinates are
 * nudged apart, and each bitmap is drawn into a custom marker view. Tapping a marker opens
 * PhotoActivity for its photo, and dragging one writes the new position back through
 * PhotoDbManager.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.PhotoActivity;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.PhotoGalItem;
import com.jalrevel.tourpal.models.Photos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryMapFrag extends Fragment implements
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    private GoogleMap map;
    /**
     * Marker id (from Marker.getId) to photo id. It is filled by loadPhotoMarkers and read by the
     * click and drag handlers, and it only exists after onMapReady has run init.
     */
    private HashMap<String, String> imageMarkerMap;

    /**
     * Returns an instance with no arguments, but getArgsInfo and onMarkerClick read "cityId" (and
     * "cityName") from getArguments(), so the caller has to set them before the fragment resumes.
     */
    public static GalleryMapFrag getInstance() {
        return new GalleryMapFrag();
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // If the layout holds no map fragment, no map callback arrives, map stays null and
        // getArgsInfo never loads markers.
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFrag != null) {
            mapFrag.getMapAsync(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // This runs on every resume, so once the map exists the markers are rebuilt from the
        // database each time the fragment returns to the foreground. Before onMapReady it does
        // nothing.
        getArgsInfo();
        super.onResume();
    }

    /**
     * This has to run before loadPhotoMarkers, which puts into the table; onMapReady keeps that
     * order.
     */
    private void init() {
        imageMarkerMap = new HashMap<>();
    }

    /**
     * Only the drag and marker-click listeners are registered here, so onMapClick and
     * onInfoWindowClick are not wired by this setup.
     */
    private void initMap() {
        map.setOnMapLoadedCallback(this);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.setOnMarkerDragListener(this);
        map.setOnMarkerClickListener(this);
    }

    public void moveCameraLocation(LatLng pos) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, 17f);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Requires a non-null map. clear() removes every marker first, so repeated loads (one per
     * resume) do not stack copies on the map.
     */
    public void loadPhotoMarkers(String cityId) {
        map.clear();
        ArrayList<PhotoGalItem> photoItems = getPhotosData(cityId);
        for (PhotoGalItem item : photoItems) {
            MarkerOptions options = new MarkerOptions();
            LatLng pos = item.getLatLng();
            Bitmap markImage = item.getImage();
            Bitmap markIcon = getMarkerIcon(markImage);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markIcon);
            String title = item.getTitle();
            String desc = item.getDescription();
            options.position(pos).draggable(true)
                    .title(title).snippet(desc).icon(icon);
            Marker marker = map.addMarker(options);
            imageMarkerMap.put(marker.getId(), item.getPhotoId());

        }
        // Center on the last photo, if there is any
        if (!photoItems.isEmpty()) {
            // Centres on the last item kept, which is the last photo with a bitmap in database
            // order. With no items the camera stays where it is.
            LatLng pos = photoItems.get(photoItems.size() - 1).getLatLng();
            moveCameraLocation(pos);
        }
    }

    /**
     * Builds items only for photos whose bitmap loads. Coordinates are "lat,lng" strings, and a
     * string already seen is shifted by i*x and i*y. Example: three photos at "10.0,20.0" land at
     * 10.0,20.0, then 10.00004,20.000022, then 10.00008,20.000044. A null photo list yields an
     * empty list.
     */
    private ArrayList<PhotoGalItem> getPhotosData(String cityId) {

        List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId(cityId);

        // Offsets applied to photos sharing the same coordinates so their markers don't overlap
        double x = 0.00004, y = 0.000022;
        // i is one counter for all duplicates, not one per location. A later duplicate at a
        // different spot therefore continues from the current i.
        int i = 1;
        // contains() compares exact strings, so "10.0,20.0" and "10.00,20.00" count as different
        // places.
        ArrayList<String> coordsList = new ArrayList<>();
        ArrayList<PhotoGalItem> photoItems = new ArrayList<>();
        if (photos != null) {
            for (Photos ph : photos) {
                Bitmap bitmap = PhotoDbManager.getInstance().getBitmap(ph);
                // Photos without a bitmap get no marker and are not recorded in coordsList.
                if (bitmap != null) {
                    String[] coords;
                    if (!coordsList.contains(ph.getCoords())) {
                        coordsList.add(ph.getCoords());
                        coords = ph.getCoords().split(",");
                    } else {
                        coords = ph.getCoords().split(",");
                        double val1 = Double.parseDouble(coords[0]) + (i * x);
                        double val2 = Double.parseDouble(coords[1]) + (i * y);
                        // The shifted values are written back as strings so the single parse path
                        // below serves both branches.
                        coords[0] = Double.toString(val1);
                        coords[1] = Double.toString(val2);
                        i++;
                    }
                    PhotoGalItem item = new PhotoGalItem(bitmap);
                    item.setDescription(ph.getDescr());
                    item.setTitle(ph.getTitle());
                    item.setPhotoId(ph.getPhotoId());
                    String lat = coords[0];
                    String lng = coords[1];
                    // A value that is not a number throws NumberFormatException. A string without
                    // a comma has no coords[1], so indexing it throws.
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    item.setLatLng(latLng);
                    photoItems.add(item);
                }
            }
        }
        return photoItems;
    }

    /**
     * Needs an attached activity. The view is inflated, filled with the photo, measured and laid
     * out against the screen size, then drawn onto an ARGB_8888 bitmap of its measured size. For
     * example, a 120x140 px measurement gives a 120x140 icon.
     */
    private Bitmap getMarkerIcon(Bitmap markImage) {
        View markerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker, null);
        ImageView imgThumb = (ImageView) markerView.findViewById(R.id.imgThumb);
        imgThumb.setImageBitmap(markImage);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        markerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        markerView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    /**
     * Called from both onResume and onMapReady, so whichever of them runs with map set performs
     * the load.
     */
    private void getArgsInfo() {
        String cityId = getArguments().getString("cityId");
        if (map != null)
            loadPhotoMarkers(cityId);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Only markers recorded in imageMarkerMap open PhotoActivity. The extras are bundled under
        // "phBundle" with an empty "mapClick" entry plus cityId, photoId and cityName.
        if (imageMarkerMap.get(marker.getId()) != null) {
            String cityId = getArguments().getString("cityId");
            String photoId = imageMarkerMap.get(marker.getId());
            Intent intent = new Intent(getActivity().getApplicationContext(), PhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mapClick", "");
            bundle.putString("cityId", cityId);
            bundle.putString("photoId", photoId);
            bundle.putString("cityName", getArguments().getString("cityName"));
            intent.putExtra("phBundle", bundle);
            startActivityForResult(intent, 19313);

        }
        // Returning false lets the map run its default marker-click behaviour as well.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The position is saved as "lat,lng", the same format getPhotosData splits. A duplicate's
        // offset position is therefore persisted once it is dragged. The camera then pans to the
        // drop point and keeps its zoom.
        if (imageMarkerMap.get(marker.getId()) != null) {
            LatLng latLng = marker.getPosition();
            String coords = latLng.latitude + "," + latLng.longitude;
            String photoId = imageMarkerMap.get(marker.getId());
            PhotoDbManager.getInstance().updatePhotoById(photoId, coords);
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the nested map fragment. commitAllowingStateLoss lets the removal go through
        // even after the host state is saved, and any exception is printed and swallowed.
        try {
            super.onDestroyView();
            SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().
                    findFragmentById(R.id.map);
            if (mapFrag != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.remove(mapFrag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The order matters: listeners first, then the marker table, then loading, because loading
        // writes into the table.
        map = googleMap;
        if (map != null) {
            initMap();
            init();
            getArgsInfo();
        }
    }
}
