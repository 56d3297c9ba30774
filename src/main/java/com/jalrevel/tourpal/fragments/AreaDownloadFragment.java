/*
 * Shows the user's downloaded city areas and lets them pick another city from a spinner to open
 * that city's screen. onCreateView builds the views and fills the spinner, but only while
 * NetworkChangeReceiver reports a connection: it uses the cities cached in DataStore, or fetches
 * them from the network when that cache is empty. onResume rebuilds the downloaded list each time,
 * or plays an empty-state reveal when nothing is downloaded. Opening a city needs fine location
 * permission. When that permission is missing, the chosen id is kept in mCityId and used once the
 * permission result comes back.
 */
package com.jalrevel.tourpal.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.adapter.AreaDownloadAdapter;
import com.jalrevel.tourpal.base.DownloadCitiesList;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaDownloadFragment extends Fragment {
    /**
     * Matched in onRequestPermissionsResult to recognise the location permission request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 231;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach, which runs before onCreateView, so the view-building code can use it.
     */
    private Context mContext;
    private View rootView;
    /**
     * Sorted city names followed by one title entry; rebuilt by setCityNameList and indexed by
     * spinner position in onItemSelected.
     */
    private List<String> cityNameList;
    private Spinner spinCities;
    private LoginButton btnFacebookLogin;
    /**
     * Starts empty in onCreate so getCityId works before any cities arrive; later replaced by the
     * cached or fetched list.
     */
    private List<City> mCityList;
    /**
     * True until the spinner's first selection callback has been swallowed, so setting up the
     * spinner never opens a city by itself.
     */
    private boolean firstRun;

    /**
     * Factory that attaches the given arguments; nothing in this fragment reads them back.
     */
    public static AreaDownloadFragment getInstance(Bundle args) {
        AreaDownloadFragment fragment = new AreaDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCityList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_area_download, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);

        spinCities = (Spinner) rootView.findViewById(R.id.spinCities);
        View spinnerCardView = rootView.findViewById(R.id.spinnerCardView);

        //assemble facebook features
        btnFacebookLogin = (LoginButton) rootView.findViewById(R.id.btnFacebookLogin);
        // Hides the login button as soon as it is tapped; onResume also hides it whenever a
        // Facebook access token already exists.
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnFacebookLogin.setVisibility(View.GONE);
            }
        });

        // The card around the spinner forwards taps to it, so tapping anywhere on the card opens
        // the dropdown.
        spinnerCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinCities.performClick();
            }
        });
        // Reset on every view build, because the new spinner reports a first selection again.
        firstRun = true;
        // Offline, the spinner card is hidden and no city list is loaded.
        if (NetworkChangeReceiver.isConnected) {
            // Cached cities come first; the network is asked only when the cache is empty.
            mCityList = DataStore.getInstance().getCities();
            if (!mCityList.isEmpty()) {
                showSpinCities();
            } else {
                ContentManager.getCityListLight(new CityListCallBack() {
                    @Override
                    public void afterTaskDone(ArrayList<City> cityList) {
                        mCityList = cityList;
                        // The fetch finishes later, possibly after the fragment was removed.
                        // showSpinCities calls getString, which needs an attached fragment, so it
                        // is skipped then, though the list is still stored.
                        if (isAdded())
                            showSpinCities();
                    }

                    @Override
                    public void errorDuringCommunication(Exception e) {
                        // On failure the spinner gets no adapter and nothing is retried.
                        e.printStackTrace();
                    }
                });
            }
        } else
            spinnerCardView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Maps a shown name back to the city's API id by case-insensitive comparison; the first match
     * wins, and null comes back when no city has that name.
     */
    private String getCityId(String cityName) {
        for (City city : mCityList) {
            if (city.name.equalsIgnoreCase(cityName))
                return city.city_id_api;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null)
            btnFacebookLogin.setVisibility(View.GONE);
        // Rebuilt on every resume, so downloads finished elsewhere appear when the user returns.
        DownloadCitiesList downloadCitiesList = ContentManager.getDownloadCitiesList();
        if (!downloadCitiesList.getDownloadCites().isEmpty()) {
            AreaDownloadAdapter adapter = new AreaDownloadAdapter(mContext, downloadCitiesList.getDownloadCites());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // The reveal layer holds the empty-state card and is hidden while there is something
            // to list.
            rootView.findViewById(R.id.revealRoot).setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            startAnimation();
        }
    }

    /**
     * Compares the stored language name to "Hebrew", ignoring case; used to choose the Hebrew
     * title string.
     */
    private boolean isHebrew() {
        return Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew");
    }

    /*
     * creates an adapter for spinner with the last item displaying a title
     */
    private void showSpinCities() {
        setCityNameList();
        // getCount() is one less than the number of entries. The last entry of cityNameList, the
        // "select city" title added after the names, is therefore left out of the dropdown and
        // drawn as the preselected title instead. Example: with 5 names the dropdown lists
        // positions 0 to 4, and position 5 is the title.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, cityNameList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText(getString(isHebrew() ? R.string.select_city_he : R.string.select_city));
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1;
            }
        };
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinCities.setAdapter(adapter);

        // The first call after setup is ignored through firstRun. Later picks turn the name into
        // an id, then either open the city or ask for location permission first.
        spinCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (!firstRun) {
                    String cityName = cityNameList.get(pos);
                    String cityId = getCityId(cityName);
                    if (cityId != null) {
                        if (checkLocationPermission())
                            showCity(cityId);
                        else {
                            // Stored before the request so onRequestPermissionsResult knows which
                            // city to open once access is granted.
                            mCityId = cityId;
                            showPermissionRequest();
                        }
                    } else
                        Log.d("spinCities", "cityId is null");

                } else
                    firstRun = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // With an empty city list only the title is left, at position 0.
        int defaultPos = adapter.getCount();
        if (defaultPos >= 0)
            spinCities.setSelection(defaultPos, false);
    }

    /**
     * The answer arrives in onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
     */
    private void showPermissionRequest() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Below Android 6.0 (API 23) permissions are granted at install, so only newer versions are
     * checked at run time.
     */
    private boolean checkLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Empty state: shows the reveal layer and fades the info card in with alpha_anim_show. The
     * card text switches to Hebrew when that is the app language.
     */
    private void startAnimation() {
        rootView.findViewById(R.id.revealRoot).setVisibility(View.VISIBLE);
        final View view = rootView.findViewById(R.id.revealView);
        final View cardView = rootView.findViewById(R.id.cardViewInfo);
        view.setVisibility(View.VISIBLE);
        Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim_show);
        cardView.setVisibility(View.VISIBLE);
        cardView.startAnimation(alphaAnim);
        if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
            TextView txtEmptyInfo = (TextView) rootView.findViewById(R.id.txtEmptyInfo);
            txtEmptyInfo.setText(mContext.getString(R.string.empty_cities_he));
        }
    }

    /**
     * Names are sorted ignoring case, then the English "select city" title is appended last; the
     * spinner adapter hides that entry from the dropdown and shows the title in its place.
     * Example: Rome, amsterdam, Paris become amsterdam, Paris, Rome, then the title.
     */
    private void setCityNameList() {
        List<String> spinList = new ArrayList<>();
        for (City city : mCityList)
            spinList.add(city.name);
        Collections.sort(spinList, String.CASE_INSENSITIVE_ORDER);
        spinList.add(getString(R.string.select_city));
        cityNameList = new ArrayList<>(spinList);
    }

    /**
     * Passed to the host activity's startActivityForResult, so the city screen's result goes to
     * the activity and not to this fragment.
     */
    private static final int REQ_CODE = 19312;

    /**
     * Opens the city screen with the API id under the "city_id" extra; nothing starts once the
     * fragment has lost its activity.
     */
    private void showCity(String cityId) {
        Intent intent = new Intent(mContext, CityScreenActivity.class);
        intent.putExtra("city_id", cityId);
        if (getActivity() != null && isAdded())
            getActivity().startActivityForResult(intent, REQ_CODE);
    }

    /**
     * City waiting for the permission answer; it stays set after use and is overwritten by the
     * next pick.
     */
    private String mCityId;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An empty result array counts as a denial.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (mCityId != null)
                        showCity(mCityId);
                } else {
                    // True when the user denied before without choosing not to be asked again. A
                    // dialog then explains the need: its positive button asks again and its
                    // negative button closes the host activity. Otherwise the settings snackbar
                    // from Utils is shown instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Utils.showDialog(getContext(), getString(R.string.location_permission_access),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                showPermissionRequest();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                if (getActivity() != null)
                                                    getActivity().finish();
                                        }
                                    }
                                });
                    } else if (getActivity() != null)
                        Utils.showSettingsSnackBar(rootView, getActivity(), R.string.location_permission_access);
                }
        }
    }
}
