/*
 * Shows a city picker and a list of purchased, downloaded cities with their saved custom tours.
 * init fills the picker only while the network receiver reports a connection, using the DataStore
 * cache or, when that is empty, a ContentManager request. Picking a city checks location
 * permission and then opens CityScreenActivity. Without permission, the picker stores the city id
 * in mCityId and asks for permission, and onRequestPermissionsResult continues from there. The
 * tour list is rebuilt from local storage on every onResume and whenever the adapter calls
 * reloadData.
 */
package com.jalrevel.tourpal.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.adapter.AreaCustomToursAdapter;
import com.jalrevel.tourpal.base.DownloadCity;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.smart.TourAreaRowInfo;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaCustomToursFragment extends BaseFragment implements AreaCustomToursAdapter.DataHandler {


    /**
     * Request code that links the permission request to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 322;
    private RecyclerView recyclerView;
    private View rootView;
    private Spinner spinCities;
    /**
     * Stays null when offline; the spinner then never gets an adapter, so the name lookups that
     * read this list never run.
     */
    private List<City> mCityList;
    /**
     * Set as a side effect of getCityId to the last matched city.
     */
    private City city;
    private String mCityId;
    /**
     * Reset in init on each view creation, so the first onItemSelected callback after setup is
     * dropped.
     */
    private boolean firstRun;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_area_custom_tours, container, false);
        init();

        return rootView;
    }

    private void init() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        spinCities = (Spinner) rootView.findViewById(R.id.spinCities);
        View spinnerCardView = rootView.findViewById(R.id.spinnerCardView);
        // Tapping the card around the spinner opens its dropdown too.
        spinnerCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinCities.performClick();
            }
        });
        firstRun = true;

        // Offline, the picker card is hidden and no city list is loaded; the tour list still comes
        // from local data in onResume.
        if (NetworkChangeReceiver.isConnected) {
            mCityList = DataStore.getInstance().getCities();

            // A non-empty cached list is used directly, with no network call.
            if (!mCityList.isEmpty()) {
                showSpinCities();

            } else {
                ContentManager.getCityListLight(new CityListCallBack() {
                    @Override
                    public void afterTaskDone(ArrayList<City> cityList) {
                        // The response can arrive after the fragment has gone, so nothing is done
                        // unless it is still attached.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        mCityList = cityList;
                        showSpinCities();
                    }

                    @Override
                    public void errorDuringCommunication(Exception e) {
                        // On failure only the stack trace is printed, and the spinner is left
                        // without an adapter.
                        e.printStackTrace();
                    }
                });
            }
        } else {
            spinnerCardView.setVisibility(View.GONE);
        }

    }

    private boolean isHebrew() {
        // The stored language name is matched ignoring case, so "hebrew" also counts.
        return Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew");
    }

    private void showSpinCities() {
        final List<String> cityNameList = getCityNameList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, cityNameList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Because getCount is one less than the list size, this position is the trailing
                // title item; its text becomes the Hebrew or default select-city string, and its
                // hint becomes the appended title.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText(getString(isHebrew() ? R.string.select_city_he : R.string.select_city));
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public int getCount() {
                // With 5 names the dropdown offers positions 0–4. Position 5, the select-city
                // title added after the names, becomes the default selection, and its closed view
                // shows the select-city prompt.
                return super.getCount() - 1; // you don't display last item. It is used as hint.
            }
        };
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinCities.setAdapter(adapter);

        spinCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (!firstRun) {
                    // Get the spinner selected item text
                    String cityName = cityNameList.get(pos);
                    // The name is mapped back to its City because sorting the names broke the
                    // index match with mCityList.
                    String cityId = getCityId(cityName);
                    // A null id means no city has this name, for example when the trailing title
                    // is picked, so nothing opens.
                    if (cityId != null) {
                        //check if there is location permission in mm23 and above
                        if (checkLocationPermission()) {
                            showCity(cityId);
                        } else {
                            // Kept so that onRequestPermissionsResult can open this city once
                            // access is granted.
                            mCityId = cityId;
                            showPermissionRequest(); //ask for the permission
                        }
                    }else {
                        Log.d("spinCities", "cityId is null");
                    }
                } else {
                    //first iteration is not a user selection, so it is ignored
                    firstRun = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // set selection to last item -> default value
        int defaultPos = adapter.getCount();
        // With an empty name list only the title is left, at position 0.
        if (defaultPos >= 0) {
            // The second argument turns off the selection animation.
            spinCities.setSelection(defaultPos, false);
        }
    }

    private void showPermissionRequest() {
        // The fragment's own requestPermissions is used, so the answer comes back to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Below API 23 location access is granted at install, so the check passes there without
     * asking.
     */
    private boolean checkLocationPermission() {
        //no need for the permission prior to mm23
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private String getCityId(String name) {

        // The first city whose name matches, ignoring case, wins; with duplicate names, later
        // entries are never chosen.
        for (City city : mCityList) {

            if (city.name.equalsIgnoreCase(name)) {
                this.city = city;

                return city.city_id_api;

            }
        }

        return null;
    }

    private void showCity(String cityId) {
        Intent intent = new Intent(getContext(), com.jalrevel.tourpal.activity.CityScreenActivity.class);
        intent.putExtra("city_id", cityId);
        intent.putExtra("custom", "");

        // The intent is started from the host activity, so result code 19312 goes to that
        // activity's onActivityResult; when the fragment is detached nothing starts.
        if(getActivity() != null && isAdded()) {
            getActivity().startActivityForResult(intent, 19312);
        }
    }

    private List<String> getCityNameList() {
        List<String> spinList = new ArrayList<>();

        for (City city : mCityList) {
            spinList.add(city.name);
        }

        // Sorting ignores case, and the title is appended afterwards so it always stays last, e.g.
        // ["rome", "Berlin"] becomes ["Berlin", "rome", title].
        Collections.sort(spinList, String.CASE_INSENSITIVE_ORDER);
        spinList.add(getString(R.string.select_city));

        return spinList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes to the download list since the fragment was
        // last shown.
        initToursData();
    }

    private void initToursData() {



        // Read before the attachment check, so the lookup happens even when its result is then
        // discarded.
        final List<DownloadCity> downloadCities = ContentManager.getDownloadCitiesList().getDownloadCites();

        // If the fragment is detached, the current adapter is left as it
        // is.
        if (getActivity() != null && isAdded()) {


            List<TourAreaRowInfo> toursAreaRowInfo = new ArrayList<>();
            Gson gson = new Gson();

            for (DownloadCity downloadCity : downloadCities) {
                // Only purchased cities get a row; a purchased city with no stored tours still
                // gets a row with an empty tour list.
                if(downloadCity.isCityPurchase()) {
                    List<TourInfo> tourInfoList = new ArrayList<>();
                    // Tour rows are queried by the "cityId" key with this city's id; a null or
                    // empty result leaves the list empty.
                    List<TourDetailsTable> tourDetails = CustomTourDbManager.getInstance().getTourDetails("cityId", downloadCity.getCityId());

                    if (tourDetails != null && !tourDetails.isEmpty()) {

                        for (TourDetailsTable tourDetail : tourDetails) {
                            // Each stored row holds the tour as JSON, which is parsed back into a
                            // TourInfo with one shared Gson instance.
                            TourInfo tourInfo = gson.fromJson(tourDetail.getTourInfo(), TourInfo.class);
                            tourInfoList.add(tourInfo);
                        }
                    }

                    TourAreaRowInfo tourAreaRowInfo = new TourAreaRowInfo();
                    tourAreaRowInfo.setCityId(downloadCity.getCityId());
                    tourAreaRowInfo.setCityName(downloadCity.getCityName());
                    tourAreaRowInfo.setCityImageUri(downloadCity.getCityImage());
                    tourAreaRowInfo.setToursInfo(tourInfoList);
                    toursAreaRowInfo.add(tourAreaRowInfo);
                }
            }

            // A new adapter replaces the previous one each time, so the list is rebuilt from
            // scratch.
            AreaCustomToursAdapter adapter = new AreaCustomToursAdapter(getContext(), toursAreaRowInfo, this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void reloadData() {
        // Called by the adapter through the DataHandler interface to rebuild the rows the same way
        // onResume does.
        initToursData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // mCityId holds the city that was picked when the request was made.
                    if (mCityId != null) {
                        showCity(mCityId);
                    }
                } else {
                    // The rationale check is true after a plain denial and false once the user has
                    // chosen not to be asked again; in that case only the settings snackbar is
                    // offered.
                    if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Utils.showDialog(getContext(), getString(R.string.location_permission_access), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        showPermissionRequest();
                                        break;
                                    // Declining the explanation closes the host activity.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        if(getActivity() != null) {
                                            getActivity().finish();
                                        }
                                        break;
                                }
                            }
                        });
                    }else {
                        if(getActivity() != null) {
                            Utils.showSettingsSnackBar(rootView, getActivity(), R.string.location_permission_access);
                        }
                    }
                }
        }
    }
}
