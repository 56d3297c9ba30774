/*
 * Lets the user place custom sites for a tour on a Google map: they type an address, name and
 * description, may pick a photo, and add a draggable marker whose icon is drawn from that photo.
 * Each marker id maps to a SitePoi in a synchronized map. Adding a site, removing one, or dragging
 * a known marker rebuilds a SiteInfo from that map on a background thread and saves it under the
 * "uuid" argument. The address field autocompletes through the Places GeoData API, using a
 * GoogleApiClient built in init and rebuilt in onStart after onStop tears it down. In "edit" mode,
 * saved sites are read back and placed as markers once the map is ready.
 */
package com.jalrevel.tourpal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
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
import com.jalrevel.tourpal.adapter.MapInfoWindowAdapter;
import com.jalrevel.tourpal.adapter.PlaceArrayAdapter;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.interfaces.AnalyticsHandler;
import com.jalrevel.tourpal.interfaces.FragmentUsage;
import com.jalrevel.tourpal.interfaces.MenuButtonClick;
import com.jalrevel.tourpal.interfaces.MenuCommunication;
import com.jalrevel.tourpal.interfaces.ToolbarUsage;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.smart.SiteInfo;
import com.jalrevel.tourpal.models.smart.SitePoi;
import com.jalrevel.tourpal.utils.Utils;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the map, Places client and menu-button callbacks itself, so `this` is what gets
 * passed to getMapAsync, the map listener setters and the GoogleApiClient builder.
 */
public class CustomUserSiteFragment extends Fragment implements
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        MenuButtonClick{

    /**
     * Toolbar states passed to animateToolbar: EXPANDED turns the background grey while a marker
     * is selected, and COLLAPSED restores the normal blue.
     */
    private static final int EXPANDED = 1;
    private static final int COLLAPSED = 2;
    /**
     * Request code given to startActivityForResult in pickImage and matched again in
     * onActivityResult.
     */
    private static final int PICK_PHOTO = 123;
    /**
     * Client id passed to enableAutoManage.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private AnalyticsHandler analyticsHandler;
    private MenuCommunication menuCommunication;
    private View rootView;
    private SupportMapFragment mapFrag;
    private GoogleMap map;
    private Menu menu;
    /**
     * Photo for the next marker, or for the saved site currently being placed by loadMarkers.
     * addMarker substitutes a placeholder when it is null and clears it after encoding, so a photo
     * is used for one site only.
     */
    private Bitmap siteBitmap;
    /**
     * Keyed by marker id; it is touched from the UI thread and from the threads started by
     * runOnThread, which is why onCreate wraps it as synchronized.
     */
    private Map<String, SitePoi> sitePoiMap;
    /**
     * Set by onMarkerClick; removeSite relies on it having been set before the remove item could
     * be shown.
     */
    private Marker clickedMarker;
    private Toolbar toolbar;
    private AppCompatAutoCompleteTextView txtAddress;
    private EditText edtSiteName;
    private EditText edtSiteDesc;
    private ToolbarUsage toolbarUsage;
    private ImageView imgPreview;
    private FragmentUsage fragUsage;
    /**
     * Position for the next marker, shared by several paths: a map tap, an autocomplete pick, and
     * loadMarkers for each saved site all overwrite it before getMarkerOptions reads it.
     */
    private double latPos;
    private double lngPos;
    /**
     * Filled by the delayed camera runnable in initMapSettings; until that runs they keep the
     * field default of 0.
     */
    private double defaultLat;
    private double defaultLng;
    /**
     * Set in onStop so that onStart knows the client was disconnected and must be rebuilt.
     */
    private boolean apiClientStopped;

    /**
     * The bundle is read later for "cityName", "cityId", "uuid" and "mode", and is passed on
     * unchanged to CustomRouteFragment.
     */
    public static CustomUserSiteFragment newInstance(Bundle bundle){
        CustomUserSiteFragment fragment = new CustomUserSiteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateDb also locks on this map while iterating over its keys, which the synchronized
        // wrapper requires for iteration to be consistent.
        sitePoiMap = Collections.synchronizedMap(new HashMap<String, SitePoi>());
        // The host context must implement AnalyticsHandler; init likewise casts it to
        // FragmentUsage, ToolbarUsage and MenuCommunication, so a host missing any of these fails
        // with ClassCastException.
        analyticsHandler = (AnalyticsHandler) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same view and
        // init and the analytics event run only once for each fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_custom_user_site, container, false);
            init(savedInstanceState);
            sendAnalytics("SMART_TRAVELER","Reached  Add your site",getArguments().getString("cityName"));
        }
        return rootView;
    }

    private void sendAnalytics(String category,String event,String label) {
        analyticsHandler.transmitAnalyticalData(category,event,label);

    }

    private void init(Bundle savedInstanceState) {

        fragUsage = (FragmentUsage) getContext();
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.menu_custum_site);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id){
                    case R.id.action_add_photo:
                        pickImage();
                        break;
                    case R.id.action_add_site:
                        addSite();
                        sendAnalytics("SMART_TRAVELER","Clicked Add site",getArguments().getString("cityName"));
                        break;
                    case R.id.action_remove_site:
                        removeSite();
                        break;
                    case R.id.action_cancel_remove:
                        cancelSiteRemove();
                        break;
                }

                // Returning false after handling the item still reports it as not consumed to the
                // toolbar.
                return false;
            }
        });
        toolbarUsage = (ToolbarUsage) getContext();
        // With the Hebrew language preference, the add-site title and the screen title use the
        // Hebrew strings; otherwise only the screen title is set and the menu keeps its default
        // text.
        if (isHebrew()){
            toolbar.getMenu().findItem(R.id.action_add_site).setTitle(getString(R.string.add_site_menu_he));
            toolbarUsage.setMainTitle(getString(R.string.custom_sites_title_he));
        }
        else{
            toolbarUsage.setMainTitle(getString(R.string.custom_sites_title));
        }

        txtAddress = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.txtAddress);
        edtSiteName = (EditText) rootView.findViewById(R.id.edtSiteName);
        edtSiteDesc = (EditText) rootView.findViewById(R.id.edtSiteDesc);
        imgPreview = (ImageView) rootView.findViewById(R.id.imgPreview);

        if (isHebrew()){
            txtAddress.setHint(getString(R.string.address_location_he));
            edtSiteName.setHint(getString(R.string.site_name_he));
            edtSiteDesc.setHint(getString(R.string.description_he));
        }
        // The map is a child fragment of this layout; getMapAsync later calls onMapReady, which
        // installs the listeners.
        mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        // Hides remove and cancel at start; they appear only after a marker is tapped.
        showRegularMenu();

        buildGoogleApiClient();

        // Suggestions start only after three characters have been typed.
        txtAddress.setThreshold(3);
        txtAddress.setOnItemClickListener(mAutocompleteClickListener);
        // Built with null bounds and filter; it gets the API client only in onConnected, once the
        // connection is up.
        mPlaceArrayAdapter = new PlaceArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1, null, null);
        txtAddress.setAdapter(mPlaceArrayAdapter);

        menuCommunication = (MenuCommunication) getContext();
        // In edit mode, saved sites are loaded and the host's next item is swapped for done; any
        // exception from loading is printed and the screen carries on without the saved sites.
        String mode = getArguments().getString("mode");
        if (mode != null && mode.equals("edit")){
            try {
                loadSites();
                MenuCommunication menuCommunication = (MenuCommunication) getContext();
                menuCommunication.hideMenuItem(R.id.action_next);
                menuCommunication.showMenuItem(R.id.action_done);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * enableAutoManage ties connect and disconnect to the activity's lifecycle and sends
     * unresolved failures to onConnectionFailed. Because onStop calls stopAutoManage, a new client
     * has to be built in onStart.
     */
    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
    }

    /**
     * Reads every SiteInfo stored for the tour uuid and, once the map is available, starts one new
     * thread for each SiteInfo to place its markers. A null list leaves the map empty.
     */
    private void loadSites() throws Exception {

        final List<SiteInfo> siteInfoList = CustomTourDbManager.getInstance().getSiteInfo(getArguments().getString("uuid"));
        if (siteInfoList == null)
            return;
        mapFrag.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Sets the map here too, since this callback may run before the onMapReady of this
                // class.
                map = googleMap;
                for (SiteInfo siteInfo : siteInfoList){

                    final List<SitePoi> sitesPoi = siteInfo.getSitePois();
                    runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMarkers(sitesPoi);
                        }
                    });
                }
            }
        });
    }

    /**
     * Leaves the selected marker in place and only returns the toolbar to its regular menu and
     * color.
     */
    private void cancelSiteRemove() {
        showRegularMenu();
        animateToolbar(COLLAPSED);
    }

    /**
     * Compares the stored language name case-insensitively, so "hebrew" and "HEBREW" both match.
     */
    private boolean isHebrew() {
        return Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew");
    }

    /**
     * Clears the form, drops the marker's entry from the map and only then saves, so the saved
     * list no longer holds the removed site.
     */
    private void removeSite() {
        showRegularMenu();
        animateToolbar(COLLAPSED);
        clearDetails();
        // Needs clickedMarker from an earlier onMarkerClick; the map entry is removed by the
        // marker's id before the marker itself leaves the map.
        sitePoiMap.remove(clickedMarker.getId());
        clickedMarker.remove();
        updateDb();
    }

    /**
     * Runs a circular reveal that grows from radius 0 at the toolbar's center to half its width.
     * The background color is switched as the animation starts, so the new color is what gets
     * revealed.
     */
    private void animateToolbar(final int state) {

        if (toolbar != null){
            SupportAnimator animator =
                    ViewAnimationUtils.createCircularReveal(toolbar, toolbar.getWidth() / 2,
                            toolbar.getHeight() / 2, 0, toolbar.getWidth() / 2);


            animator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {

                    if (state == EXPANDED){
                        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.grey500));

                    }
                    else if (state == COLLAPSED){
                        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.tourpalblue));
                    }
                }

                @Override
                public void onAnimationEnd() {

                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });


            animator.start();
        }

    }

    /**
     * Visibility changes at once and the alpha animation plays on top; a hidden view is GONE, so
     * it no longer takes up layout space.
     */
    private void animateView(final View view, boolean isVisible) {

        Animation alphaAnim = null;

        if (isVisible){
            alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_show);
            view.setVisibility(View.VISIBLE);
        }
        else{
            alphaAnim = AnimationUtils.loadAnimation(getContext(),R.anim.alpha_anim_hide);
            view.setVisibility(View.GONE);
        }
        view.startAnimation(alphaAnim);
    }

    /**
     * addMarker is started on a new thread; it renders the icon and encodes the photo there, and
     * it posts only the map and form work to the UI thread.
     */
    private void addSite() {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                addMarker();
            }
        });



    }

    /**
     * Runs off the UI thread. For each saved site it sets the shared siteBitmap and position
     * fields that getMarkerOptions reads, then posts the marker creation to the UI thread.
     */
    private void loadMarkers(List<SitePoi> sitesPoi) {

        for (SitePoi poi : sitesPoi){
            siteBitmap = PhotoDbManager.getInstance().getBitmap(poi.getImage());
            String location = poi.getLocation();
            // Location is stored as "lat,lng", for example "32.08,34.78", which splits into latPos
            // 32.08 and lngPos 34.78; this is the format that addMarker and onMarkerDragEnd write.
            String[] latLng = location.split(",");
            latPos = Double.parseDouble(latLng[0]);
            lngPos = Double.parseDouble(latLng[1]);
            // Options are built on this thread while the fields still hold this site's values,
            // because the next pass of the loop overwrites them before the posted runnable runs.
            final MarkerOptions markerOptions = getMarkerOptions();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keyed by the new marker's id, as onMarkerClick, removeSite and
                    // onMarkerDragEnd look the site up by marker.getId().
                    Marker marker = map.addMarker(markerOptions);
                    poi.setId(marker.getId());
                    sitePoiMap.put(marker.getId(),poi);
                }
            });
        }
        // A site added next has no photo until one is picked.
        siteBitmap = null;
    }

    /**
     * Needs the fragment to be attached, since getActivity() supplies the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * Builds the icon and base64 photo on the calling thread. On the UI thread it then adds the
     * marker, fills a new SitePoi from the form and the marker's position, clears the form, hides
     * the preview and saves.
     */
    private void addMarker(){

        if (siteBitmap == null){
            // Sites added without a picked photo get the flat placeholder image as both marker
            // icon and stored image.
            siteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_flat);
        }
        final MarkerOptions markerOptions = getMarkerOptions();
        final SitePoi poi = new SitePoi();
        final String image64 = PhotoDbManager.getInstance().getEncodedBytesFromBitmap(siteBitmap);
        // The photo goes with this site only.
        siteBitmap = null;


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Marker marker = map.addMarker(markerOptions);
                sitePoiMap.put(marker.getId(),poi);
                poi.setId(marker.getId());
                poi.setAddress(txtAddress.getText().toString());
                poi.setName(edtSiteName.getText().toString());
                poi.setDescription(edtSiteDesc.getText().toString());
                // Written as "lat,lng" from the marker's actual position, the same format
                // loadMarkers splits when the site is read back.
                String location = marker.getPosition().latitude + "," + marker.getPosition().longitude;
                poi.setLocation(location);
                poi.setImage(image64);
                clearDetails();
                if (imgPreview.getVisibility() == View.VISIBLE){
                    animateView(imgPreview,false);
                }
                updateDb();
            }
        });


    }

    /**
     * Also used by removeSite, so the fields do not keep showing the details of a deleted site.
     */
    private void clearDetails() {
        txtAddress.setText("");
        edtSiteName.setText("");
        edtSiteDesc.setText("");
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The next site goes where the map was tapped, under the address of that point.
        latPos = latLng.latitude;
        lngPos = latLng.longitude;
        // The lookup may return null, in which case the field keeps whatever text it already had.
        String address = getAddressFromLocation(latLng);
        if (address != null){
            txtAddress.setText(address);
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Saves the map for marker and camera work elsewhere, then installs the listeners and
        // centers the camera.
        map = googleMap;
        initMapSettings();
    }
    private void initMapSettings(){
        if (map != null){
            MapInfoWindowAdapter mapInfoWindowAdapter = new MapInfoWindowAdapter(getContext());
            map.setInfoWindowAdapter(mapInfoWindowAdapter);
            map.setOnMapLoadedCallback(this);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.setOnMarkerDragListener(this);
            map.setOnMarkerClickListener(this);
            map.setOnMapClickListener(this);

            String cityId = getArguments().getString("cityId");
            City city = null;

            // Purchased cities are read from the local db, and others from ContentManager; either
            // may yield null, which skips centering.
            if (DownloadsManager.getInstance().isCityPurchased(cityId)){
                city = DownloadsManager.getInstance().getCityFromDb(cityId);
            }
            else{
                city = ContentManager.getCityById(cityId);
            }

            // The guard only checks that a first tour exists; the runnable then takes that tour's
            // first POI and casts it to AudioPoi.
            if (city != null && !city.tours.isEmpty() && city.tours.iterator().hasNext()){
                final City finalCity = city;
                try {
                    // Center the map on the first POI of the city's first tour
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            defaultLat = ((AudioPoi) ((Tour) finalCity.tours.iterator().next()).getPois().iterator().next()).lat;
                            defaultLng = ((AudioPoi) ((Tour) finalCity.tours.iterator().next()).getPois().iterator().next()).lng;
                            // Zoom 16 shows street-level detail around that first POI.
                            CameraUpdate zoomUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(defaultLat,defaultLng), 16);
                            map.animateCamera(zoomUpdate);
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Selecting a marker switches the toolbar to remove and cancel, centers on it and, when it is
     * one of this screen's sites, copies its details into the form. Returning true consumes the
     * click, so the map's own default handling does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        clickedMarker = marker;
        showClickedMarkerMenu();
        moveCameraToPos(marker.getPosition());

        if (sitePoiMap.containsKey(marker.getId())){
            SitePoi poi = sitePoiMap.get(marker.getId());
            txtAddress.setText(poi.getAddress());
            edtSiteName.setText(poi.getName());
            edtSiteDesc.setText(poi.getDescription());
        }

        return true;
    }

    /**
     * Reverse-geocodes through Utils; onMarkerDragEnd calls this from a background thread.
     */
    private String getAddressFromLocation(LatLng latLng){
            return Utils.getAddressFromLocation(getContext(),latLng);
    }

    private void moveCameraToPos(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Hides add-photo and add-site and shows remove and cancel, then greys the toolbar with the
     * reveal animation.
     */
    private void showClickedMarkerMenu() {
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.action_add_photo).setVisible(false);
        menu.findItem(R.id.action_add_site).setVisible(false);
        menu.findItem(R.id.action_remove_site).setVisible(true);
        menu.findItem(R.id.action_cancel_remove).setVisible(true);
        animateToolbar(EXPANDED);
    }

    /**
     * Does not animate; cancelSiteRemove and removeSite call animateToolbar(COLLAPSED) after it to
     * restore the color.
     */
    private void showRegularMenu(){
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.action_add_photo).setVisible(true);
        menu.findItem(R.id.action_add_site).setVisible(true);
        menu.findItem(R.id.action_remove_site).setVisible(false);
        menu.findItem(R.id.action_cancel_remove).setVisible(false);
    }

    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PICK_PHOTO);
    }

    /**
     * Latitude 0 counts as no position chosen, so both coordinates are replaced by the city
     * default. If nothing was tapped and centering has not run yet, that default is still 0,0.
     */
    private MarkerOptions getMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        if (latPos == 0){
            latPos = defaultLat;
            lngPos = defaultLng;
        }
        LatLng latLng = new LatLng(latPos,lngPos);
        Bitmap markImage = siteBitmap;
        Bitmap markIcon = getMarkerIcon(markImage);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markIcon);
        markerOptions.position(latLng).draggable(true).icon(icon).visible(true);
        return markerOptions;
    }

    // Renders the custom marker layout holding the site image into a bitmap
    private Bitmap getMarkerIcon(Bitmap markImage) {
        // Inflated with no parent, so layout params are set explicitly. The view is measured and
        // laid out at screen size, then drawn into an ARGB_8888 bitmap of its measured size.
        View marker = LayoutInflater.from(getContext()).inflate(R.layout.custom_marker,null);
        ImageView imgThumb = (ImageView) marker.findViewById(R.id.imgThumb);
        imgThumb.setImageBitmap(markImage);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        marker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        marker.measure(metrics.widthPixels, metrics.heightPixels);
        marker.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        marker.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(),
                marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * A successful pick stores the decoded image as the next marker's photo and shows it in the
     * preview; decoding errors are printed, and siteBitmap keeps its previous value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO){
            if(resultCode == Activity.RESULT_OK){
                if (data != null) {
                    try {
                        siteBitmap = ImageManager.getImageFromUri(data.getData().toString());
                        ImageManager.displayImage(imgPreview,data.getData().toString());
                        animateView(imgPreview,true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {

        // Only markers known to this screen are updated and saved. Any dragged marker is still
        // re-centered afterwards.
        if (sitePoiMap.containsKey(marker.getId())){
            final LatLng pos = marker.getPosition();
            // The position is read here on the UI thread; the reverse-geocode lookup and the save
            // run on a new thread.
            final String location = marker.getPosition().latitude + "," + marker.getPosition().longitude;
            runOnThread(new Runnable() {
                @Override
                public void run() {
                    SitePoi poi = sitePoiMap.get(marker.getId());
                    final String address = getAddressFromLocation(pos);
                    poi.setLocation(location);
                    poi.setAddress(address);
                    updateDb();
                }
            });

        }
        moveCameraToPos(marker.getPosition());

    }

    /**
     * Starts a fresh unpooled thread for each call, so concurrent saves and loads may overlap.
     */
    private void runOnThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Copies the sites while holding the map's lock, then saves one SiteInfo for the tour uuid
     * that holds all of them. The copy keeps the save from seeing changes made halfway through.
     */
    private void updateDb() {

        runOnThread(new Runnable() {
            @Override
            public void run() {
                final List<SitePoi> sitePois = new ArrayList<>();
                synchronized (sitePoiMap) {
                    for (String id : sitePoiMap.keySet()){
                        SitePoi poi = sitePoiMap.get(id);
                        sitePois.add(poi);
                    }
                }
                SiteInfo siteInfo = new SiteInfo();
                siteInfo.setTourId(getArguments().getString("uuid"));
                siteInfo.setSitePois(sitePois);
                CustomTourDbManager.getInstance().saveCustomSite(siteInfo);
            }
        });



    }

    private static final String LOG_TAG = CustomUserSiteFragment.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;

    /**
     * Turns a chosen suggestion into its place id and requests the place details asynchronously;
     * mUpdatePlaceDetailsCallback handles the reply.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i(LOG_TAG, "Selected: " + item.description);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i(LOG_TAG, "Fetching details for ID: " + item.placeId);
        }
    };

    /**
     * On failure it logs the status and releases the buffer. On success it takes the first place,
     * copies out its LatLng before releasing the buffer, sets it as the next marker position and
     * moves the camera there.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e(LOG_TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            final Place place = places.get(0);
            final LatLng latLng = place.getLatLng();
            places.release();
            latPos = latLng.latitude;
            lngPos = latLng.longitude;
            moveCameraToPos(new LatLng(latPos,lngPos));
        }
    };


    /**
     * The adapter can query predictions only after the client is connected; onConnectionSuspended
     * clears the client from it again.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.i(LOG_TAG, "Google Places API connected.");

    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e(LOG_TAG, "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(LOG_TAG, "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());
    }

    /**
     * On the first start the client built in init is used; a rebuild happens only after onStop has
     * run.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (apiClientStopped) {
            apiClientStopped = false;
            buildGoogleApiClient();
        }
    }

    /**
     * Detaches the client from the activity's automatic management and disconnects it, so it does
     * not outlive the visible fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
        apiClientStopped = true;
    }

    /**
     * Hands the same arguments, including uuid and cityId, to the route screen, which replaces
     * this one.
     */
    @Override
    public void nextButtonClick() {
        fragUsage.replaceFragment(CustomRouteFragment.newInstance(getArguments()), false);
    }

    /**
     * Leaves the screen through the activity's back handling; sites are already saved by updateDb
     * on each change.
     */
    @Override
    public void doneButtonClick() {
        getActivity().onBackPressed();
    }
}
