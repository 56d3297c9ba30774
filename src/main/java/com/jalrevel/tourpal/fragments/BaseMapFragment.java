/*
 * Shows a Google map with location tracking and a list of POIs drawn as markers, for other map
 * fragments to build on. onCreate builds a fused-location API client and requests the map;
 * onMapReady stores the map, installs the info window adapter and click listeners, and schedules
 * the loaded notification. onStart and onStop connect and disconnect the client, and once it is
 * connected, location fixes are kept in loc for moveCamToMyLocation. POIs passed to
 * loadNotClusterablePois become markers on a background thread that posts each marker to the UI
 * thread, and poiMapping links marker ids back to POIs for the click handlers. A marker or info
 * window click either starts audio playback or starts an interstitial ad, and after an ad the next
 * onResume opens the dialog for clickedPoi.
 */
package com.jalrevel.tourpal.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.brinorio.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.adapter.ToolTipAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.MainApplication;
import com.jalrevel.tourpal.interfaces.OnMapLoadedListener;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.PoiList;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base Map Fragment
 * Provides common methods and behaviour
 * for other map-based Fragments
 */
public class BaseMapFragment extends SupportMapFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, com.google.android.gms.location.LocationListener {

    /**
     * Receives a "latitude,longitude" string built by concatenating two doubles, for example
     * "48.85,2.35"; moveCameraToPois calls it once, with the first POI in notClusterablePois.
     */
    public interface LocationListener {
        void setLocation(String loc);
    }

    /**
     * Argument key for the city id; getCityMap appends a type suffix to this value to name the
     * offline map file in the "maps" cache directory.
     */
    public static final String EXTRA_CITY_ID = "bmf_city_id";
    /**
     * Using the MapBoxOfflineTileProvider plugin class.
     */
    protected MapBoxOfflineTileProvider offlineTileProvider;
    /**
     * The actual offline file (stored in the cache)
     */
    protected File offlineMapFile;
    /**
     * Main Map
     */
    protected GoogleMap map;
    /**
     * Animated Map zoom/bounds
     */

    protected LatLngBounds bounds;
    /**
     * Map Location Listener
     * Must be initialized
     * in children Fragments
     */
    protected LocationListener locationListener;

    /**
     * Maps marker ids to their POIs; created on the first refresh and filled on the UI thread as
     * each marker is added, so onMarkerClick can resolve a clicked marker.
     */
    protected HashMap<String, Poi> poiMapping;

    protected SpecLogger logger = new SpecLogger(getClass().getSimpleName());

    /**
     * Ordered list without duplicates (as judged by the contains check in loadNotClusterablePois);
     * its order sets AudioPoi numbering and which POI moveCameraToPois reports.
     */
    protected List<Poi> notClusterablePois = new ArrayList<>();

    /**
     * Last POI whose marker was clicked; onResume and onInfoWindowClick open its dialog, and
     * clearClickedPoi resets it.
     */
    protected Poi clickedPoi;
    /**
     * Set when an interstitial ad is started from a click, and consumed by the next onResume so
     * the POI dialog opens exactly once after the ad.
     */
    private boolean adResume;

    private GoogleApiClient mGoogleApiClient;
    private OnMapLoadedListener listener;

    /**
     * Returns null until onMapReady has run.
     */
    public GoogleMap getGoogleMap() {
        return map;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // All map setup and the loaded notification are skipped when no map is delivered.
        if(map != null) {
            ToolTipAdapter toolTipAdapter = new ToolTipAdapter(this, getActivity());
            map.setInfoWindowAdapter(toolTipAdapter);
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            // Errors from scheduling the loaded notification are printed rather than thrown, so
            // the listeners set above stay installed.
            try {
                mapLoadedListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera target saved before jumping to the user's location; while non-null, the next
     * moveCamToMyLocation call returns there instead.
     */
    private LatLng previousPos;
    /**
     * Makes moveCameraToPois report a location to locationListener only once per fragment
     * instance.
     */
    private boolean locationEnabled;

    /**
     * The city id stored here is read back by getCityMap when building the offline map file name.
     */
    public static BaseMapFragment newInstance(String csId) {
        BaseMapFragment f = new BaseMapFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_CITY_ID, csId);
        f.setArguments(b);
        return f;
    }

    /**
     * Appends only POIs not already held and refreshes the map only if at least one was new: with
     * A and B held, loading A and C appends C and refreshes, while loading A alone does nothing.
     * The refresh adds a marker for every POI in the list, not only the new ones.
     */
    public void loadNotClusterablePois(PoiList list) {
        boolean change = false;
        for (Poi poi: list.getList()) {
            if (!notClusterablePois.contains(poi)) {
                notClusterablePois.add(poi);
                change = true;
            }
        }
        if (change) {
            refreshNotClusterablePoisToMap();
        }
    }

    public List<Poi> getNotClusterablePois() {
        return notClusterablePois;
    }



    /**
     * Builds a new list on each call, holding the AdPoi entries in list order.
     */
    public ArrayList<AdPoi> getAdpoiList() {
        ArrayList<AdPoi> adPoiArr = new ArrayList<AdPoi>();
        for (Poi poi : notClusterablePois) {
            if (poi instanceof AdPoi) {
                adPoiArr.add((AdPoi) poi);
            }
        }
        return adPoiArr;
    }

    /**
     * Synchronized so concurrent callers build their snapshots one at a time; nothing happens
     * until the map is ready.
     */
    private synchronized void refreshNotClusterablePoisToMap() {
        logger.showLog("refreshNotClusterPoiListToMap..");
        if (poiMapping == null) {
            poiMapping = new HashMap<>();
        }

        if (map != null) {
            // The worker thread iterates this copy, so later additions to notClusterablePois do
            // not disturb its loop.
            final List<Poi> pois = new ArrayList<>(notClusterablePois);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts only AudioPois that have coordinates, so they are numbered 1, 2, ...
                    // in list order: for [audio a, ad x, audio b], a gets 1 and b gets 2.
                    int i = 0;
                    for (Poi poi : pois) {
                        logger.showLog("ADDing poi: " + poi.getTitle() + " | type: " + poi.getClassType());
                        // Pois whose latitude or longitude is exactly 0 are skipped here, so they
                        // get neither a marker nor a number.
                        if (Float.compare(poi.lat, 0) == 0 || Double.compare(poi.getPosition().longitude, 0) == 0) {
                            continue;
                        }
                        if (poi instanceof AudioPoi) {
                            AudioPoi p = (AudioPoi) poi;
                            i = i + 1;
                            p.setIcon(i);
                        }
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(poi.getPosition());
                        markerOptions.icon(poi.getIcon());
                        // If the fragment is detached, the loop stops and the remaining POIs get
                        // no marker.
                        if (getActivity() == null) {
                            break;
                        }
                        // Markers are added on the UI thread, as Google Maps requires; the marker
                        // options were built off it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Marker marker = map.addMarker(markerOptions);
                                poi.marker = marker;
                                if (poi instanceof AdPoi) {
                                    logger.showLog("AdPoi: " + poi.getTitle() + " added.");
                                }
                                // Keyed by marker id so onMarkerClick can find the POI behind a
                                // marker.
                                poiMapping.put(marker.getId(), poi);
                                marker.setVisible(true);
                            }
                        });
                    }
                }
            });
            // The worker thread is started only while the fragment is attached to an activity.
            if (getActivity() != null) {
                t.start();
            }
        }
    }

    /**
     * Builds the location client and requests the map
     *
     * @param savedInstanceState Saved fragment state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure here is printed; mGoogleApiClient then stays null, and onStart logs that
        // instead of connecting.
        try {
            super.onCreate(savedInstanceState);

            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Delivers the map to onMapReady once it is available.
            this.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            logger.showLog("GoogleApiClient is null");
        }
        super.onStart();

    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so later resumes do not reopen it.
        if (adResume) {
            adResume = false;
            if (clickedPoi != null) {
                //Open up the POI Dialog
                DialogManager.getInstance().createAndShowPoiDialog(getActivity(), clickedPoi);
            }
        }
    }

    /**
     * Switches the map to type none so that only the offline tiles drawn by the overlay appear.
     * Requires a ready map; because getCityMap caches the file, only the type passed on the first
     * call affects the path.
     */
    public void setupOfflineMap(String type) {
        logger.showLog("OFFLINE MAP SETUP, file: " + getCityMap(type).getPath());
        offlineTileProvider = new MapBoxOfflineTileProvider(getCityMap(type));
        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        map.addTileOverlay(new TileOverlayOptions()
                .tileProvider(offlineTileProvider))
                .setZIndex(0);
    }

    /**
     * Returns null when the file does not exist on disk.
     */
    private File getCityMap(String type) {
        if (offlineMapFile == null) {
            offlineMapFile = new File(DownloadsManager.getExternalCacheDir(getActivity(),
                    "maps"), getArguments().getString(EXTRA_CITY_ID) + type);
        }
        if (offlineMapFile.isFile()) return offlineMapFile;
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Requests high-accuracy fixes, which arrive in onLocationChanged.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000); // Update location every second
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.showLog("onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    /**
     * The handler posts on the thread that calls this (the main thread when reached from
     * onMapReady); listener is read when the delay ends, so one set within that second is still
     * notified.
     */
    public void mapLoadedListener() throws Exception {
        // Notify the listener one second after the map is ready
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    try {
                        listener.onMapLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            }, 1000);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        listener = l;
    }

    /**
     * Without a map, it waits for the map and then for its first full load before animating, since
     * the padding-only bounds update needs the map to have been laid out. Otherwise it uses the
     * display size minus 30 and 50 pixels with 40 pixels of padding: a 1080x1920 display gives a
     * 1050x1870 area.
     */
    public void moveCameraToBounds(final LatLngBounds bounds) {
        if (map == null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                        }
                    });
                }
            });
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, MainApplication.getDisplaySize().x - 30, MainApplication.getDisplaySize().y - 50, 40));
        }
    }

    public void moveCameraToPois() {
        if (notClusterablePois != null && !notClusterablePois.isEmpty()) {
            logger.showLog("moveToCamtoPois//notClusterablePois Size: " + notClusterablePois.size());

            // POIs with a zero latitude or longitude are left out of the bounds, matching the
            // markers skipped in refreshNotClusterablePoisToMap.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (Poi p : notClusterablePois) {
                if (Float.compare(p.lat, 0) != 0 && Double.compare(p.getPosition().longitude, 0) != 0) {
                    boundsBuilder.include(new LatLng(p.getPosition().latitude, p.getPosition().longitude));
                }
            }
            bounds = boundsBuilder.build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, MainApplication.getDisplaySize().x - 30, MainApplication.getDisplaySize().y - 50, 40));
            try {
                // Uses the first POI even if its coordinates are zero; an unset locationListener
                // throws here, which is caught and printed.
                if (!locationEnabled) {
                    Poi p = notClusterablePois.get(0);
                    locationListener.setLocation(p.getPosition().latitude + "," + p.getPosition().longitude);
                    locationEnabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private Location loc;

    /**
     * Toggles between views. The first call saves the current camera target, shows the my-location
     * dot with its button hidden and zooms to the last fix; the next call returns to the saved
     * target. With no fix yet, it shows a toast.
     */
    public void moveCamToMyLocation() {
        if (loc != null) {
            if (previousPos == null) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                previousPos = map.getCameraPosition().target;
                moveCamToPoi(new LatLng(loc.getLatitude(), loc.getLongitude()));
            } else {
                moveCamToPoi(previousPos);
                previousPos = null;
            }
        } else {
            String msg = getActivity().getString(R.string.location_error);
            showToast(msg);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void moveCamToPoi(LatLng trg) {
        // Animates to a fixed zoom level of 16.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(trg, 16));
    }

    /**
     * When the ad timer is on, an AudioPoi clicked in a city or tour screen starts playback and
     * adds the player; otherwise, users who are not upgraded get an interstitial, and adResume
     * defers the dialog to onResume. In both cases the POI is remembered, and returning false
     * keeps the map's default marker click behaviour, such as showing the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (poiMapping.get(marker.getId()) != null) {
            Poi poi = poiMapping.get(marker.getId());
            if (poi != null && poi.getCity() != null) {
                AnalyticsManager.getInstance().trace("Map_View", "CLICKED_ON_POI", poi.getCity().name+":"+poi.title);
                logger.showLog("Marker, Poi found: " + poi.getClassType());
            }
            if (AdUtils.getInstance().isAdTimerOn()) {
                if (getActivity() instanceof CityScreenActivity) {
                    if (poi instanceof AudioPoi) {
                        AudioPoi p = (AudioPoi) poi;
                        ((CityScreenActivity)getActivity()).onAudioPoiClicked(p);
                        ((CityScreenActivity)getActivity()).addPlayerToMap();
                    }
                } else if (getActivity() instanceof TourScreenActivity) {
                    if (poi instanceof AudioPoi) {
                        AudioPoi p = (AudioPoi) poi;
                        ((TourScreenActivity)getActivity()).onAudioPoiClicked(p);
                        ((TourScreenActivity)getActivity()).addPlayerToMap();
                    }
                }
            } else {
                if (!AdUtils.getInstance().isUpgraded()) {
                    //Ad interstitial
                    AdUtils.getInstance().startInterstitialAd(getContext());
                    adResume = true;
                }
            }
            clickedPoi = poi;

        } else {
            logger.showLog("Clicked Poi Not Found");
        }
        return false;
    }

    public Poi getClickedPoi() {
        return clickedPoi;
    }

    public void clearClickedPoi() {
        clickedPoi = null;
    }

    /**
     * Keeps only the latest fix, which moveCamToMyLocation reads.
     */
    @Override
    public void onLocationChanged(Location location) {
        loc = location;
    }

    /**
     * Applies the same ad gating as onMarkerClick; the dialog uses clickedPoi from the preceding
     * marker click, not the marker passed in.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        logger.showLog("onInfoWindowClick");
        if (AdUtils.getInstance().isAdTimerOn()) {
            if (clickedPoi != null) {
                //Open up the POI Dialog
                DialogManager.getInstance().createAndShowPoiDialog(getActivity(), clickedPoi);
            }
        } else {
            if (!AdUtils.getInstance().isUpgraded()) {
                //Ad interstitial
                AdUtils.getInstance().startInterstitialAd(getContext());
                adResume = true;
            }
        }
    }

}
