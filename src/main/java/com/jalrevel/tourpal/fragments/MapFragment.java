/*
 * Shows a single draggable map marker whose icon is an image drawn into a custom marker layout.
 * onCreateView asks for the map asynchronously and reads the marker's image, title, description
 * and position from the arguments; when the host is CameraActivity, these are replaced by the
 * PhotoDataHolder tagged on the host's image view. onMapReady stores the map, turns off the zoom
 * and compass controls and adds the marker, and onMapLoaded then zooms to the point. Dragging the
 * marker updates location and writes the new position back into that holder.
 */
package com.jalrevel.tourpal.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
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
import com.jalrevel.tourpal.activity.CameraActivity;
import com.jalrevel.tourpal.interfaces.OnFragmentInteract;
import com.jalrevel.tourpal.models.PhotoDataHolder;

/*
* Fragment that handles map
* */
public class MapFragment extends Fragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    //vars
    private LatLng location;
    /**
     * Set only when the host is a CameraActivity; it gives access to the photo view whose tag
     * holds the PhotoDataHolder.
     */
    private OnFragmentInteract onFragmentInteract;
    private Bitmap markImage;
    //fields
    private GoogleMap map;
    private String title;
    private String description;

    //args
    private double lat;
    /**
     * lat and lng are the marker's starting position, while location tracks the last known
     * position that getLocation() returns.
     */
    private double lng;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof CameraActivity)
            onFragmentInteract = (OnFragmentInteract) context;
    }

    public static MapFragment getInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, while the arguments and holder data are read
        // right away, so they are in place before the marker is built.
        mapFragment.getMapAsync(this);
        getArgsInfo();
        //check for holder data
        if (onFragmentInteract != null) {
            //get holder info
            getHolderInfo();
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            if (toolbar != null)
                toolbar.setVisibility(View.GONE);
        }
        return rootView;
    }

    //set marker options
    private void setMarkerOptions() {
        MarkerOptions options = new MarkerOptions();
        LatLng latLng = new LatLng(lat, lng);
        // The icon is built from markImage, so it reflects whichever source, arguments or holder,
        // was read last.
        BitmapDescriptor imageMark = BitmapDescriptorFactory.fromBitmap(getMarkerIcon());
        options.position(latLng).draggable(true).title(title).snippet(description).icon(imageMark);
        map.addMarker(options);
        //listener for change location
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                //set the camera to the new location
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                //get latLng back
                location = marker.getPosition();
                if (onFragmentInteract != null) {
                    try {
                        ImageView imageView = (ImageView) onFragmentInteract.returnView();
                        if (imageView != null && imageView.getTag() != null) {
                            PhotoDataHolder holder = (PhotoDataHolder) imageView.getTag();
                            // Writing into the holder lets the photo carry the dragged position
                            // after this map closes.
                            holder.setLatLng(location);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /*
    * get bundle info for image, title, description and latLng
    * */
    private void getArgsInfo() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                markImage = bundle.getParcelable("markImage");
                title = bundle.getString("title");
                description = bundle.getString("description");
                LatLng latLng = bundle.getParcelable("latLng");
                this.location = latLng;
                // If "latLng" is missing, this throws NullPointerException and is caught; the
                // image, title and description read before it stay set, and lat and lng remain 0.
                lat = latLng.latitude;
                lng = latLng.longitude;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * get image info for description, latLng image
    * */
    private void getHolderInfo() {
        ImageView imageView = (ImageView) onFragmentInteract.returnView();
        if (imageView != null && imageView.getTag() != null) {
            try {
                PhotoDataHolder holder = (PhotoDataHolder) imageView.getTag();
                // A drawable that is not a BitmapDrawable throws ClassCastException, which the
                // catch absorbs, leaving the values from the arguments in place.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                    markImage = bitmap;
                    title = holder.getTitle();
                    description = holder.getDescription();
                    //get latLng
                    LatLng latLng = holder.getLatLng();
                    lat = latLng.latitude;
                    lng = latLng.longitude;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * get bitmap image
    * */
    private Bitmap getMarkerIcon() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // It is inflated with no parent because the view is only drawn to a bitmap and never
        // attached.
        @SuppressLint("InflateParams") View markerView = inflater.inflate(R.layout.custom_marker, null);
        ImageView imgThumb = (ImageView) markerView.findViewById(R.id.imgThumb);
        //set image
        imgThumb.setImageBitmap(markImage);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        markerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The marker view is measured and laid out against the screen's pixel size, and the bitmap
        // below takes the measured width and height.
        markerView.measure(metrics.widthPixels, metrics.heightPixels);
        markerView.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        markerView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    @Override
    public void onMapLoaded() {
        //center marker
        LatLng position = new LatLng(lat, lng);
        // The camera animates to the marker at zoom level 17 once the map tiles have loaded.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker click handling, which centers the marker
        // and opens its info window.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //remove map
        SupportMapFragment f = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (f != null) {
            // commitAllowingStateLoss lets the nested map fragment be removed even after the state
            // has been saved.
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that the fragment no longer reaches the activity once detached.
        onFragmentInteract = null;
        super.onDetach();
    }

    /**
     * Returns the argument position, or the last dragged position; it is null if neither exists.
     */
    public LatLng getLocation() {
        return location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setOnMapLoadedCallback(this);
        //disabled compass and zoom button
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        //set options
        setMarkerOptions();
    }
}
