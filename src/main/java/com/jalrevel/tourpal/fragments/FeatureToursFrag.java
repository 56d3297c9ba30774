/*
 * Shows featured tours in a vertical list with ad slots, loading further pages when the last row
 * scrolls fully into view. If DataStore already holds featured tours, those are shown and paging
 * resumes from the stored page; otherwise page 1 is fetched from ContentManager. Paged loads and
 * searches both end in the shared tourListCallback, which appends results to dataList, updates
 * paging and marks purchased and offline tours. Tapping a tour requires fine location permission;
 * without it the tour is held until the permission result arrives.
 */
package com.jalrevel.tourpal.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.FeaturedToursAdapter;
import com.jalrevel.tourpal.base.LocationServiceManager;
import com.jalrevel.tourpal.callbacks.TourListCallback;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.LogUtil;
import com.jalrevel.tourpal.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class FeatureToursFrag extends BaseFragment implements FeaturedToursAdapter.OnItemClickListener,
        SearchListener{

    private View rootView;
    private RecyclerView recycler;
    private FeaturedToursAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The adapter is built over this same list, so appending here and calling notifyDataSetChanged
     * updates what is shown.
     */
    private List<Object> dataList = new ArrayList<Object>();
    /**
     * Together with isLoading, this stops the scroll listener from requesting more pages.
     */
    private boolean lastPageReached = false;
    private boolean isLoading = false;
    // Whether the request in flight is a search.
    private boolean searching = false;
    /**
     * Number of the next featured page to request.
     */
    private int page;
    private LogUtil logger = new LogUtil(this.getClass().getSimpleName());
    private Context context;
    /**
     * Tour tapped while permission was missing, opened after the permission is granted.
     */
    private Tour clickedTour;
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 378;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public static FeatureToursFrag getInstance(Bundle args){
        FeatureToursFrag featureToursFrag = new FeatureToursFrag();
        featureToursFrag.setArguments(args);
        return featureToursFrag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment resumes.
        adapter.notifyDataSetChanged();
    }



    public static FeatureToursFrag getInstance(){
        FeatureToursFrag featureToursFrag = new FeatureToursFrag() ;
        return featureToursFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feauture_tours,container,false);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(llm);
        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new FeaturedToursAdapter(context,getTourList(),this);
        adapter.setAdPositions(2,4);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLastItemDisplaying()){
                    if (!lastPageReached && !isLoading) {
                        showProgressBar();
                        // Scroll loads always pass a null query, so they fetch featured pages and
                        // never continue a search.
                        getToursFromWeb(page,null);
                    }
                }
            }
        });

            if (isToursInDb()){
                // The callback stores the page after incrementing it, so the stored value is the
                // next page to fetch.
                page = DataStore.getInstance().getTourPage();
            }
            else{
                page = 1;
            }
            getTours();
        return rootView;
    }

    private void getTours(){
        if (isToursInDb()){
            List<Tour> tours = DataStore.getInstance().getFeaturedTours();
            // dataList belongs to the fragment instance and survives view recreation. Clearing it
            // first stops the stored tours from being appended twice.
            getTourList().clear();
            showTours(tours);
        }
        else{
            getToursFromWeb(page,null);
        }
    }

    private void addToursToDataStore(List<Tour> tours){
        DataStore.getInstance().addFeaturedTours(tours);
    }

    private void setOfflineTourIds(){
        DownloadsManager.getInstance().setOfflineTourIds();
    }

    private void getToursFromWeb(int page,String searchInfo){
        // Set before the request so scroll events arriving in the meantime do not start a
        // duplicate fetch.
        isLoading = true;
        searching = searchInfo != null;
        ContentManager.getTours(tourListCallback, searchInfo,page);
        showProgressBar();
    }

    private void checkPurchasedTours(List<Tour> tourList) {
        for (Tour tour : tourList) {
            // Only sets flags to true and never clears them. The objects are already in dataList,
            // so the callback's notifyDataSetChanged shows the flags.
            if (ContentManager.isTourPurchased(tour.id))
                tour.setPurchased(true);
            if (ContentManager.isTourOffline(tour.id))
                tour.setOfflineDownload(true);
        }
    }

    private boolean isToursInDb(){
        return !DataStore.getInstance().getFeaturedTours().isEmpty();
    }

    /**
     * A full page is 10 tours and advances and stores the page. Any shorter result, e.g. 7, sets
     * lastPageReached and stops scroll loading. Search results do neither.
     */
    private TourListCallback tourListCallback = new TourListCallback(){
        @Override
        public void onTaskDone(List<Tour> tourList) {
            isLoading = false;
            showTours(tourList);
            // Search results are shown, but neither stored as featured tours nor counted as a
            // page of them.
            if (!searching)
                addToursToDataStore(tourList);
            setOfflineTourIds();
            checkPurchasedTours(tourList);
            if (!searching) {
                if (tourList.size() == 10){
                    page++;
                    DataStore.getInstance().setTourPage(page);
                }
                else{
                    lastPageReached = true;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public Object parseInputStream(InputStream inputStream) throws Exception {
            return super.parseInputStream(inputStream);
        }

        @Override
        public void errorDuringCommunication(Exception e) {
            super.errorDuringCommunication(e);
            // Clearing isLoading lets the next scroll retry. page is unchanged, so the retry asks
            // for the same page.
            isLoading = false;
            hideProgressBar();
        }
    };

    private void showTours(List<Tour> tourList){
        hideProgressBar();
        getTourList().addAll(filterCity(tourList, "1162"));
        // Upgraded users get the tours without an ad refresh.
        if (AdUtils.getInstance().isUpgraded())
            return;

        addNativeAds();
    }

    private List<Tour> filterCity(List<Tour> tourList, String... removeCityIds) {
        List<Tour> filterTourList = new ArrayList<Tour>();
        // Adds a tour once for every given id it differs from. With the single id passed in
        // showTours, tours A, "1162" and B become A and B.
        for (Tour t : tourList) {
            for (String id : removeCityIds) {
                if (!t.id.equals(id))
                    filterTourList.add(t);
            }
        }
        return filterTourList;
    }

    private void addNativeAds(){
        adapter.refreshAds();
    }

    @Override
    public void onItemClick(Tour tour) {
        // With no parentActivity the tap is ignored.
        if (parentActivity!=null) {
            if (checkLocationPermission())
                parentActivity.onTourClick(tour);
            else {
                clickedTour = tour;
                showPermissionRequest();
            }
        }
    }

    private void showPermissionRequest(){
            requestPermissions( new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION_REQUEST_CODE);
    }

    private boolean checkLocationPermission(){
        // Before Android M, permissions are granted at install, so the runtime check is skipped.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_LOCATION_REQUEST_CODE: {
                // For the requestCode, check if permission was granted or not.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The location lookup is given the application context, so it is not tied to
                    // this fragment's activity.
                    LocationServiceManager locationServiceManager = LocationServiceManager.getInstance();
                    locationServiceManager.getLocation(getContext().getApplicationContext());
                    //Permission was granted
                    if (parentActivity!=null && clickedTour!= null) {
                        parentActivity.onTourClick(clickedTour);
                    }


                }
                else {
                    // "if not granted then ask for permission again"
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Utils.showDialog(getContext(), getString(R.string.location_permission_access), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Positive asks for the permission again. Negative
                                        // finishes the whole activity.
                                        showPermissionRequest();
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        if (getActivity()!=null)
                                            getActivity().finish();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    else {
                        if (getActivity() != null) {
                            Utils.showSettingsSnackBar(rootView, getActivity(), R.string.location_permission_access);
                        }
                    }
                    return;
                }
            }
        }
    }

    private boolean isLastItemDisplaying(){
        // For example, with 12 items this returns true only when position 11 is completely
        // visible. NO_POSITION, meaning nothing is fully visible, gives false.
        if (recycler.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recycler.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == adapter.getItemCount() - 1)
                return true;
        }
        return false;
    }

    private void showProgressBar(){
        if (progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        if (progressBar!=null)
            progressBar.setVisibility(View.GONE);
    }

    public List<Object> getTourList(){
        return dataList;
    }

    @Override
    public void searchedFor(String searchInfo) {
        // A search always fetches page 1, and its results are appended by the shared callback,
        // which leaves the stored featured tours and their paging alone.
        getToursFromWeb(1,searchInfo);
    }

    @Override
    public void searchDeleted(boolean deleted) {

    }
}
