/*
 * Lists the points of interest shown on a city's cluster map, narrowed to one POI type, with ad
 * POIs mixed in. newInstance stores the type labels in the arguments. onCreateView wires the
 * fragment to the map owned by CityScreenActivity and builds the list through initData. The list
 * is rebuilt from the map whenever the map reports a refresh through listRefreshed, narrowed by
 * search text through searchedFor, and restored by searchDeleted. Clicks open a venue screen or an
 * ad dialog.
 */
package com.jalrevel.tourpal.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.adapter.PoiListFragmentAdapter;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.interfaces.ListRefreshedListener;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.VenuePoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PoiListFragment extends BaseFragment implements PoiListFragmentAdapter.OnItemClickListener, SearchListener, ListRefreshedListener {

    private static final String EXTRA_TYPE = "poilist_type";
    private RecyclerView recycler;
    private TextView nodata;
    private ProgressBar pb;
    private PoiListFragmentAdapter adapter;
    /**
     * The filtered list for this fragment's type. Searches read from it and never change it.
     */
    private ArrayList<Poi> pois;
    private ArrayList<Poi> searchedPois;
    private ClusterMapFragment map;
    /**
     * The same instance is passed to the adapter, so listRefreshed can refill it in place and
     * notify the adapter.
     */
    private List<Object> itemList;
    private String cityId;
    private CityScreenActivity holderActivity;
    /**
     * Maps a type label to the text looked for in an AdPoi's categories.
     */
    private HashMap<String, String> adPoiMap = new HashMap<>();

    /**
     * Per instance. It holds the last label passed to newInstance for this fragment, and
     * filterPois filters by it.
     */
    private String typeOfPoi;


    /**
     * The labels go into the arguments so they survive recreation. typeOfPoi ends up with the last
     * label, so newInstance(A, B) filters the list by B while the map is told to show both A and
     * B.
     */
    public static PoiListFragment newInstance(MapPoiType ... type) {

        PoiListFragment fragment = new PoiListFragment();

        Bundle b = new Bundle();
        String[] types = new String[type.length];
        int i = 0;
        for (MapPoiType mapPoiType : type) {
            types[i++] = mapPoiType.getLabel();
            fragment.typeOfPoi = mapPoiType.getLabel();
        }
        b.putStringArray(EXTRA_TYPE, types);

        fragment.setArguments(b);
        return fragment;
    }

    /**
     * These strings are getting from AdPoi categories, so they determines the filtering of the
     * AdPois categories if the user switches between the other categories.
     */
    private void initAdPoiMap() {
        adPoiMap.put("Eat", "Places to eat");
        adPoiMap.put("Drink", "Going out");
        adPoiMap.put("Shop", "Shopping");

    }

    public MapPoiType[] getType() {
        // Reads the labels back and maps each one to its MapPoiType, keeping the order given to
        // newInstance.
        String[] labels = getArguments().getStringArray(EXTRA_TYPE);
        MapPoiType[] types = new MapPoiType[labels.length];
        int i = 0;
        for (String label : labels) {
            types[i++] = MapPoiType.getMapPoiType(label);
        }

        return types;
    }

    public int getCode() {
        // A single type gives that type's code, while zero or several types give 99.
        return getType().length == 1 ? getType()[0].getCode(): 99;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_poilist, null, false);
        initAdPoiMap();
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());

        nodata = (TextView) rootView.findViewById(R.id.txtNoData);

        pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
        pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.tourpalblue), PorterDuff.Mode.MULTIPLY);
        // The spinner is shown only when online, and listRefreshed hides it once the list is
        // filled.
        if (!NetworkChangeReceiver.isOffline) {
            pb.setVisibility(View.VISIBLE);
        }

        if (getActivity() instanceof CityScreenActivity) {
            holderActivity = (CityScreenActivity) getActivity();
        }
        map = holderActivity.getMap();
        // Registers for refreshes so that the list follows the map's POIs after it is first built.
        map.setListRefreshedListener(this);
        cityId = map.getCityId();
        // A restored fragment gets its label back from its arguments.
        String[] labels = getArguments().getStringArray(EXTRA_TYPE);
        if (labels != null && labels.length > 0)
            typeOfPoi = labels[labels.length - 1];
        // The map is told to show only this fragment's types before the list is read from it.
        map.clearAndShowOnlyType(getType());
        initData();
        logger.showLog("PoiFragment OK");
        return rootView;
    }

    private void initData() {
        pois = new ArrayList<>();
        // Offline, the shuffled ad POIs go in first, and clusterable POIs are kept only if their
        // type is among the layers chosen in Preferences. Online, all clusterable POIs are taken
        // and no ads are added here.
        if (!NetworkChangeReceiver.isInternetAvailable()) {
            initAdPoiList();
        }

        List<Poi> listOfPois = map.getClusterablePois();
        if (NetworkChangeReceiver.isInternetAvailable()) {
            pois.addAll(listOfPois);
        } else {
            for (Poi poi : map.getClusterablePois()) {
                if (Preferences.getInstance().getSelectedMapPoiLayers().contains(poi.getType())) {
                    pois.add(poi);
                }
            }
        }
        filterPois();

        // A search typed before this fragment was created is applied at once, so the first list
        // shown is already narrowed.
        if (!holderActivity.searchedFor().equals("")) {
            logger.showLog("Searh was");
            searchedFor(holderActivity.searchedFor());
        } else {
            itemList = new ArrayList<>();
            itemList.addAll(pois);

            adapter = new PoiListFragmentAdapter(getContext(), itemList, this);
            // Every place that builds an adapter passes these same ad positions.
            adapter.setAdPositions(2, 4);
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void filterPois() {
        // Any exception leaves pois as it was, unfiltered.
        try {
            ArrayList<Poi> poiList = new ArrayList<>();
            ArrayList<Poi> typeList = new ArrayList<>();
            // An AdPoi is kept if its categories contain the mapped text. For example, typeOfPoi
            // "Eat" keeps an ad with categories "Places to eat, Shopping". Any other POI is kept
            // if its type label contains typeOfPoi.
            for (Poi poi : pois) {
                if (poi instanceof AdPoi) {
                    String categories = ((AdPoi) poi).getCategories();
                    // With no map entry for typeOfPoi this is null and the ad is left out.
                    String mapType = adPoiMap.get(typeOfPoi);
                    if (mapType != null && categories.contains(mapType)) {
                        typeList.add(poi);
                    }
                } else {
                    if (poi.type.getLabel().contains(typeOfPoi)) {
                        typeList.add(poi);
                    }
                }
            }
            // Keeps the first POI for each title, in order, by comparing each candidate against
            // all POIs kept so far, so titles "A", "B", "A" become "A", "B".
            if (typeList.size() > 0) {
                poiList.add(typeList.get(0));

                for (int i = 1; i < typeList.size(); i++) {
                    boolean dupe = false;
                    Poi typePoi = typeList.get(i);
                    for (int j = 0; j < poiList.size(); j++) {
                        Poi listPoi = poiList.get(j);
                        if (typePoi.getTitle().equals(listPoi.getTitle())) {
                            dupe = true;
                            break;
                        }
                    }
                    if (!dupe) {
                        poiList.add(typePoi);
                    }
                }
                pois.clear();
                pois.addAll(poiList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdPoiList() {
        // Only the AdPoi entries among the map's non-clusterable POIs are taken, shuffled and
        // appended to pois.
        List<Poi> poiList = map.getNotClusterablePois();
        List<AdPoi> adPoiList = new ArrayList<>();
        for (Poi poi : poiList) {
            if (poi instanceof AdPoi) {
                adPoiList.add((AdPoi) poi);
            }
        }
        if (!adPoiList.isEmpty()) {
            listShuffle(adPoiList);
            pois.addAll(adPoiList);
        }
    }

    private List listShuffle(List list) {
        // A fresh time-based seed gives a different ad order on each call. The list is shuffled in
        // place, and the value returned is that same list.
        long seed = System.nanoTime();
        Collections.shuffle(list, new Random(seed));
        return list;
    }

    @Override
    public void searchedFor(String s) {
        logger.showLog("searched for " + s);
        // Searches that arrive while the fragment is detached are ignored, since getContext and
        // getString need an attached fragment.
        if (isAdded()) {
            logger.showLog(PoiListFragment.class.getSimpleName() + " is attached");
            searchedPois = new ArrayList<>();
            for (Poi poi : pois) {
                // Case-insensitive substring match on the title, so "cafe" matches "Blue Cafe".
                if (poi.getTitle().toLowerCase().contains(s.toLowerCase())) {
                    searchedPois.add(poi);
                }
            }
            if (!searchedPois.isEmpty()) {
                logger.showLog("searchedPoi is not empty.");
                itemList = new ArrayList<>();

                itemList.addAll(searchedPois);

                adapter = new PoiListFragmentAdapter(getContext(), itemList, this);
                adapter.setAdPositions(2, 4);
                recycler.setAdapter(adapter);
                nodata.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);

            } else {
                // With no match, the recycler is hidden and the no-result text is shown. pois is
                // left untouched, so clearing the search restores the full list.
                nodata.setText(getString(R.string.no_search_result));
                nodata.setTextColor(ContextCompat.getColor(getContext(), R.color.city_scr_blue));
                nodata.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                logger.showLog("searchedTours is empty.");
            }
        }
    }

    @Override
    public void searchDeleted(boolean deleted) {
        // Restores the unsearched list, and does nothing before the views and pois exist.
        if (deleted && isAdded()) {
            searchedPois = null;
            if (pois != null && recycler != null) {
                itemList = new ArrayList<>();
                itemList.addAll(pois);
                adapter = new PoiListFragmentAdapter(getActivity(), itemList, this);
                adapter.setAdPositions(2, 4);
                recycler.setAdapter(adapter);
                nodata.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void listRefreshed() {
        // Rebuilds pois from ads and clusterable POIs on every call. filterPois then drops entries
        // whose titles repeat, but only when at least one POI matches the type.
        pois.clear();
        // Unlike initData, ads are added whatever the connection state, and the layer preference
        // is not applied.
        initAdPoiList();
        List<Poi> list = map.getClusterablePois();
        pois.addAll(list);
        filterPois();
        // Before the first adapter exists, pois is still updated but nothing is shown. While a
        // search is active, its results are replaced here by the full list.
        if (adapter != null) {
            // Refills the list instance held by the current adapter.
            itemList.clear();
            itemList.addAll(pois);
            adapter.notifyDataSetChanged();
            adapter.refreshAds();
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, Object item) {
        // Items that are neither a VenuePoi nor an AdPoi are ignored, and so are all clicks when
        // the host is not a CityScreenActivity, since holderActivity is then null.
        Poi poi = (Poi) item;
        if (poi != null && holderActivity != null) {
            if (poi instanceof VenuePoi) {
                map.startVenueActivity((VenuePoi) poi);
            } else if (poi instanceof AdPoi) {
                holderActivity.showAdDialog((AdPoi) poi);
            }
        }
    }

}
