/*
 * Shows the tours of the city held by the hosting CityScreenActivity, adds the user's saved custom
 * tours to the top when that city is purchased, and filters the list by name when the host has
 * search text or searchedFor is called. Taps open a custom tour for editing in
 * SmartTravelActivity, while other tours do nothing here. The working list is a copy of the city's
 * tours, so network results through onResultSuccess are appended to both the city and the copy.
 * searchedTours is non-null only while a search is shown, and click positions follow whichever
 * list is on screen.
 */
package com.jalrevel.tourpal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrarix.izitravel.interfaces.NetworkRequestResult;
import com.ralrarix.izitravel.network.NetworkConnector;
import com.ralrarix.izitravel.network.RequestParams;
import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.adapter.ToursListAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.izitravel.IziTourDataTable;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class ToursListFragment extends BaseFragment implements AdapterView.OnItemClickListener, SearchListener,
        NetworkRequestResult {

    private ListView list;
    /**
     * Copy of the city's tours plus any custom tours inserted at the front.
     */
    private ArrayList<Tour> tours;
    /**
     * Null when no search is active; onItemClick relies on that to choose the list.
     */
    private ArrayList<Tour> searchedTours;
    private TypefaceTextView nodata;
    private City city;

    public static ToursListFragment newInstance() {
        ToursListFragment f = new ToursListFragment();
        return f;
    }

    public ToursListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.basic_list, container, false);
        list = (ListView) mainView.findViewById(R.id.basic_list);
        nodata = (TypefaceTextView) mainView.findViewById(R.id.basic_list_nodata);
        if (parentActivity != null) {
            try {
                // Copying keeps the custom tours inserted below out of the city's own tour list.
                tours = new ArrayList<>(((CityScreenActivity) parentActivity).getCity().tours);
                // The city is read from the first tour; an empty list throws, the exception is
                // printed, and the list never gets an adapter.
                this.city = tours.get(0).getCity();

                // Custom tours are added before the adapter is built and before any initial
                // search, so both include them.
                if (DownloadsManager.getInstance().isCityPurchased(city.city_id_api)) {
                    initTourPlannerData();
                }

                list.setAdapter(new ToursListAdapter(parentActivity, tours,
                        ToursListAdapter.TYPE_CITY));
                final String searchedFor = ((CityScreenActivity) parentActivity).searchedFor();
                // Applies a search typed on the host before this fragment's view existed.
                if (!searchedFor.equals("")) {
                    searchedFor(searchedFor);
                }

                List<IziTourDataTable> list = IziTravelDbManager.getInstance().getIziData();
                if (!list.isEmpty()) {
                    try {
                        String tourId = "3e20d54e-2e19-4bcc-9e57-742373f04c5d";
                        if (NetworkChangeReceiver.isInternetAvailable()) {
                            RequestParams requestParams = new RequestParams.ToursDataBuilder()
                                    .languages("en")
                                    .tourId(tourId)
                                    .build();
                            NetworkConnector connector = new NetworkConnector(this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set even when setup failed, in which case a click would find tours null or empty.
        list.setOnItemClickListener(this);
        return mainView;
    }

    private void initTourPlannerData() {
        if (tours != null && !tours.isEmpty()) {
            Tour tour;
            TourInfo tourInfo;
            Gson gson = new Gson();
            List<TourDetailsTable> tourDetails = CustomTourDbManager.getInstance()
                    .getTourDetails("cityId", city.city_id_api);
            if (tourDetails != null && !tourDetails.isEmpty()) {
                for (TourDetailsTable tourDetail : tourDetails) {
                    tourInfo = gson.fromJson(tourDetail.getTourInfo(), TourInfo.class);
                    tour = new Tour();
                    tour.setName(tourInfo.getTourName());
                    tour.setCityId(city.city_id_api);
                    tour.setId(tourInfo.getTourId());
                    tour.setSmallImageUrl(city.img_small_url);
                    tour.setPurchased(false);
                    tour.setCustom(true);
                    // Each custom tour goes to index 0, so they end up ahead of the city tours in
                    // reverse of stored order: rows A then B give B, A, then the city tours.
                    tours.add(0, tour);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a search is shown, positions refer to the filtered list
        Tour tour = searchedTours != null ? searchedTours.get(position) : tours.get(position);
        // Only custom tours respond to a tap; the city name is logged for analytics.
        if (tour.isCustom()) {
            startCreatedTour(tour);
            AnalyticsManager.getInstance().trace("SMART_TRAVELER", "Click on Tour Planner button", city.name);
        }
    }

    private void startCreatedTour(Tour tour) {
        // The "edit" mode, the tour id as "uuid" and preview true are what the started activity
        // receives.
        Intent intent = new Intent(this.getContext().getApplicationContext(), SmartTravelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cityId", tour.getCityId());
        bundle.putString("cityName", city.name);
        bundle.putString("mode", "edit");
        bundle.putString("uuid", tour.getId());
        bundle.putBoolean("preview", true);
        intent.putExtras(bundle);
        this.getContext().startActivity(intent);
    }

    @Override
    public void searchedFor(String s) {
        logger.showLog("searched for " + s);
        // Skipped when the fragment is not attached, since getString and getResources need a
        // context.
        if (isAdded()) {
            logger.showLog(ToursListFragment.class.getSimpleName() + " is attached");
            searchedTours = new ArrayList<>();

            for (Tour t : tours) {
                // Case-insensitive substring match; an empty query matches every tour.
                if (t.getName().toLowerCase().contains(s.toLowerCase())) {
                    searchedTours.add(t);
                }
            }

            if (!searchedTours.isEmpty()) {
                logger.showLog("searchedTours is not empty.");
                list.setAdapter(new ToursListAdapter(parentActivity, searchedTours, ToursListAdapter.TYPE_CITY));
                nodata.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            } else {
                nodata.setText(getString(R.string.no_search_result));
                nodata.setTextColor(this.getResources().getColor(R.color.city_scr_blue));
                nodata.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                logger.showLog("searchedTours is empty.");
            }
        }
    }

    @Override
    public void searchDeleted(boolean search_deleted) {
        if (search_deleted && isAdded()) {
            // Clearing to null sends click positions back to the full list.
            searchedTours = null;
            if (tours != null && list != null) {
                list.setAdapter(new ToursListAdapter(parentActivity, tours, ToursListAdapter.TYPE_CITY));
                nodata.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
            }
        }
    }

    public void tourListUpdated() {
        // Assumes an adapter was set in onCreateView; the call fails if setup had thrown first.
        final ToursListAdapter adapter = (ToursListAdapter) list.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResultSuccess(Object object) {
        Tour tour = (Tour) object;
        // Duplicates are judged by Tour equality against the city's list, so a tour already known
        // is not added again.
        if (tour != null && city != null && !city.tours.contains(tour)) {
            tour.setCityId(city.city_id_api);
            tour.setCityName(city.name);
            tour.setCity(city);
            city.tours.add(tour);
            // Both lists need the tour, because tours is a separate copy of city.tours.
            tours.add(tour);
            ((ToursListAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onResultFailure(String error) {

    }
}
