/*
 * Shows a city's points of interest on a Google map and groups nearby ones with a grid-based
 * clustering algorithm wrapped in a pre-caching decorator. The clusterablePois list is created in
 * onCreate and handed to VenueManager in onResume, so the fragment and the manager share one list
 * instance. reCluster copies that list, rebuilds the cluster manager's items and notifies the
 * ListRefreshedListener. updateClusters reads the selected layers from Preferences, takes the city
 * from the host activity and may start venue loading on a background thread. Marker clicks record
 * the marker so onClusterItemClick can attach it to the clicked poi, and onInfoWindowClick then
 * acts according to the poi's type.
 */
package com.jalrevel.tourpal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.activity.VenueActivity;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.interfaces.ListRefreshedListener;
import com.jalrevel.tourpal.interfaces.VenuesHandler;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.VenueManager;
import com.jalrevel.tourpal.managers.db.DatabaseManager;
import com.jalrevel.tourpal.map.TourPalBasicClusterRenderer;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.models.VenuePoiDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that has a clustering option based on {@link GridBasedAlgorithm} <br>
 * relates to {@link ListRefreshedListener} to achive an overall list refresh.
 *
 */
public class ClusterMapFragment extends BaseMapFragment implements ClusterManager.OnClusterClickListener<Poi>, ClusterManager.OnClusterItemClickListener<Poi>, GoogleMap.OnCameraChangeListener, VenuesHandler {

    /**
     * Null until setupClusterManager or reloadClusterContents creates it, which happens once a map
     * is available or clustering is first requested.
     */
    private ClusterManager<Poi> clusterManager;
    /**
     * Passed by reference to VenueManager in onResume; resetCluster clears it in place instead of
     * replacing it, so the reference VenueManager holds stays the same list.
     */
    private List<Poi> clusterablePois;

    private ListRefreshedListener listRefreshedListener;

    private ArrayList<MapPoiType> selectedMapPoiLayers;
    private City city;

    /**
     * updateClusters starts venue loading only while this is false.
     */
    private boolean duringCall = false;

    /**
     * Last marker passed to onMarkerClick; onClusterItemClick copies it onto the poi that was
     * clicked.
     */
    Marker clickedMarker;


    /**
     * Stores the city id under "bmf_city_id", the key getCityId reads back;
     * ClusterMapWithLineFragment uses the same key.
     */
    public static ClusterMapFragment newInstance(String cityId) {
        ClusterMapFragment f = new ClusterMapFragment();

        Bundle b = new Bundle();
        b.putString("bmf_city_id", cityId);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to implement LocationListener; if the cast fails, the
            // exception is caught and logged and locationListener is left as it was.
            this.locationListener = (LocationListener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // returns the city id received as an argument
    public String getCityId() {
        String cityId = getArguments().getString("bmf_city_id");
        return cityId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clusterablePois = new ArrayList<Poi>();

        logger.showLog("ClusterMapFragment initiated.");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and passes this fragment as the VenuesHandler together with the
        // shared poi list.
        VenueManager.getInstance().init(getActivity(), this, clusterablePois);
    }

    /**
     * Needs map to be set and does nothing while the fragment is detached. It registers this
     * fragment for cluster and item clicks and takes over the map's marker click listener, so
     * onMarkerClick can forward each click to the cluster manager.
     */
    public void setupClusterManager() {
        if (getActivity() != null) {
            clusterManager = new ClusterManager<Poi>(getActivity(), map);
            clusterManager.setOnClusterClickListener(this);
            clusterManager.setOnClusterItemClickListener(this);

            map.setOnMarkerClickListener(this);
            clusterManager.setRenderer(new TourPalBasicClusterRenderer(getActivity(), map, clusterManager));
            // The grid algorithm buckets items into screen grid cells, and the decorator caches
            // the clusters computed for neighbouring zoom levels.
            clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<Poi>(new GridBasedAlgorithm<Poi>()));
        }
    }

    /* retrieves the poi list of a city from the offline db */
    public List<AdPoi> getOfflinePois(String cityId) {
        // Null and empty results both become a new empty list, so callers never receive null.
        List<AdPoi> pois = DatabaseManager.getInstance().getPoisByCityId(cityId);
        if (pois == null || pois.isEmpty()) {
            pois = new ArrayList<AdPoi>();
        }
        return pois;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Stored before forwarding, so onClusterItemClick, which is reached through the cluster
        // manager, can attach it to the poi.
        clickedMarker = marker;
        if (clusterManager != null) {
            clusterManager.onMarkerClick(marker);
        }
        return super.onMarkerClick(marker);
    }

    /**
     * Replaces every item in the cluster manager with the given list and runs clustering again,
     * creating the manager first when it does not exist.
     */
    private void reloadClusterContents(List<? extends Poi> clusterablePois) {

        if (clusterManager == null && map != null) {
            setupClusterManager();
        } else if (clusterManager == null) {
            clusterManager = new ClusterManager<Poi>(getActivity(), null);
        }

        if (clusterManager != null || getActivity() != null) {
            clusterManager.clearItems();
            // The parameter hides the field of the same name, so this loop iterates the copy that
            // reCluster passes in.
            for (Poi item : clusterablePois) {
                clusterManager.addItem(item);
            }

            if (clusterManager != null) {

                try {
                    // Exceptions from clustering are caught and logged so they do not propagate
                    // into camera or refresh callbacks.
                    clusterManager.cluster();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    public void reCluster() {
        // Clusters a snapshot taken here rather than iterating the list that is shared with
        // VenueManager.
        ArrayList<Poi> toCluster = new ArrayList<Poi>();
        toCluster.addAll(clusterablePois);
        reloadClusterContents(toCluster);

        // The listener is notified after every recluster, which includes each camera change.
        if (listRefreshedListener != null) {
            listRefreshedListener.listRefreshed();
        }
    }

    public void resetCluster() {
        clusterablePois.clear();
    }

    /**
     * When no call is in progress, it saves the layers back and chooses the city by host activity.
     * On CityScreenActivity with a map, an online device starts loading only if the clustered list
     * is empty and the non-clusterable list is not, while an offline device always starts loading.
     * On TourScreenActivity, loading starts whenever the non-clusterable list is not empty.
     * Finally it reclusters if the list has items.
     */
    public void updateClusters() {
        checkSelectedType();

        if (!duringCall) {
            logger.showLog("NOT duringcall");
            // Reads the layers from Preferences and writes them back through
            // setSelectedMapPoiLayers, which also keeps them in the field.
            setSelectedMapPoiLayers(Preferences.getInstance().getSelectedMapPoiLayers());
            if (getActivity() instanceof CityScreenActivity) {
                city = ((CityScreenActivity) getActivity()).getCity();
                logger.showLog("ParentActivity is CityScreen.. ");

                boolean isConnected = true;

                if (map != null) {

                    if (NetworkChangeReceiver.isInternetAvailable()) {
                        if (clusterablePois.isEmpty()) {
                            if (notClusterablePois != null && !notClusterablePois.isEmpty()) {
                                // Every call that reaches this point starts a new thread for the
                                // venue load.
                                new Thread(new Runnable() {

                                    public void run() {
                                        VenueManager.getInstance().startVenuesHandler(getCityId(), 1);
                                    }
                                }).start();
                            }
                        }

                    } else {
                        isConnected = false;
                    }

                    // isConnected is false only on the offline branch above, so this load starts
                    // regardless of what either list contains.
                    if (!isConnected) {
                        duringCall = false;
                        new Thread(new Runnable() {

                            public void run() {
                                VenueManager.getInstance().startVenuesHandler(getCityId(), 1);
                            }
                        }).start();
                    }
                }
            } else if (getActivity() instanceof TourScreenActivity) {
                city = ((TourScreenActivity) getActivity()).getCity();
                logger.showLog("ParentActivity is TourScreenActivity..");
                if (notClusterablePois != null && !notClusterablePois.isEmpty()) {
                    new Thread(new Runnable() {

                        public void run() {
                            VenueManager.getInstance().startVenuesHandler(getCityId(), 1);
                        }
                    }).start();
                }
            }
        }

        // Clusters whatever the list holds right now; loads started above run on their own threads
        // and are not awaited here.
        if (!clusterablePois.isEmpty()) {
            reCluster();
        }
    }

    @Override
    public boolean onClusterItemClick(Poi poi) {
        logger.showLog("onClusterItemClick");
        // onInfoWindowClick later reads this to decide what to open.
        clickedPoi = poi;

        if (clickedMarker != null) {
            logger.showLog("ClickedMarkerNotNull");
            clickedPoi.marker = clickedMarker;
            logger.showLog("ClickedPoi type? " + clickedPoi.getClassType());
        } else {
            logger.showLog("ClickedMarker is null");
        }

        return false;
    }

    @Override
    public boolean onClusterClick(Cluster<Poi> cluster) {

        // Clearing the clicked poi keeps a later info-window click from acting on a poi selected
        // before this cluster tap.
        clearClickedPoi();
        DialogManager.getInstance().showClusterDialog(getActivity(), cluster, city);
        logger.showLog("onClusterClick");
        return false;
    }

    public List<Poi> getClusterablePois() {
        return clusterablePois;
    }

    /**
     * Each camera move rebuilds and reclusters all items, and any exception is caught and logged.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        try {
            if (clusterManager != null) {
                reCluster();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        logger.showLog("xxx cameraChange: " + (NetworkChangeReceiver.isConnected ? "Connected to Net" : "Not connected to Net"));
        logger.showLog("xxx cameraChange: " + (duringCall ? "During call" : "Not during call"));

    }

    /**
     * Has no effect while map is null, so it has to be called once the map is ready.
     */
    public void setupCameraChangeListener() {
        if (map != null) {
            map.setOnCameraChangeListener(this);
            map.getUiSettings().setRotateGesturesEnabled(true);
            map.getUiSettings().setTiltGesturesEnabled(true);
            map.getUiSettings().setCompassEnabled(true);

        }
    }

    /**
     * Requires map to be non-null.
     */
    public void setMapPadding(int left, int top, int right, int bottom) {
        map.setPadding(left, top, right, bottom);
    }

    /**
     * Copies the list into an array for Preferences, so [A, B] becomes an array of length 2, then
     * keeps the list reference itself.
     */
    public void setSelectedMapPoiLayers(ArrayList<MapPoiType> selectedLayers) {
        MapPoiType[] selectedTypeArray = new MapPoiType[selectedLayers.size()];
        for (int i = 0; i < selectedLayers.size(); i++) {
            selectedTypeArray[i] = selectedLayers.get(i);
        }
        Preferences.getInstance().addSelectedMapPoiLayers(selectedTypeArray);

        this.selectedMapPoiLayers = selectedLayers;
    }



    /**
     * Replaces the stored layers with only the given types, empties the shared list and runs
     * updateClusters; with the list now empty, the online CityScreenActivity path can start a
     * fresh venue load.
     */
    public void clearAndShowOnlyType(MapPoiType... type) {
        Preferences.getInstance().clearSelectedMapPoiLayers();
        Preferences.getInstance().addSelectedMapPoiLayers(type);
        try {
            resetCluster();
            updateClusters();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only writes the currently selected layer names to the log.
     */
    private void checkSelectedType() {
        logger.showLog("--------");
        logger.showLog("Selected types : ");
        for (MapPoiType type : Preferences.getInstance().getSelectedMapPoiLayers()) {
            logger.showLog(type.name());
        }
        logger.showLog("--------");
    }


    /**
     * Ad and audio pois are handled by the base class and venue pois open VenueActivity; a null
     * poi or any other type only produces a log line.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (clickedPoi == null) {
            logger.showLog("Clicked Poi is null");
        } else {
            logger.showLog("Clicked Poi is " + clickedPoi.getClassType());
            if (clickedPoi instanceof AdPoi || clickedPoi instanceof AudioPoi) {
                super.onInfoWindowClick(marker);
            } else if (clickedPoi instanceof VenuePoi) {
                startVenueActivity((VenuePoi) clickedPoi);
            }
        }
    }

    /**
     * Reads city.name, so city must already have been set by updateClusters; the extras are nested
     * inside the intent under the "bundle" key.
     */
    public void startVenueActivity(VenuePoi clickedInfoPoi) {

        AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP", clickedInfoPoi.getTitle(), "opened");

        VenuePoiDataHolder holder = ContentManager.getVenuePoiHolder(clickedInfoPoi, city);

        Intent venueIntent = new Intent(getActivity(), VenueActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("holder", holder);
        extras.putString("type", "map");
        extras.putString("cityName", city.name);
        venueIntent.putExtra("bundle", extras);
        getActivity().startActivity(venueIntent);
    }

    /**
     * Clears VenueManager's dupe list in place when it exists.
     */
    public void clearVenuesDupes() {
        if (VenueManager.getDupeList() != null) {
            VenueManager.getDupeList().clear();
        }
    }

    public void setListRefreshedListener(ListRefreshedListener listRefreshedListener) {
        this.listRefreshedListener = listRefreshedListener;
    }

    @Override
    public List<Poi> getClusteredPoiList() {
        return getClusterablePois();
    }

    /**
     * Audio pois are the base class's non-clusterable pois.
     */
    @Override
    public List<Poi> getAudioPoiList() {
        return getNotClusterablePois();
    }

    @Override
    public void reloadClusters() {
        reCluster();
    }

}
