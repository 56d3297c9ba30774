/*
 * Displays a list of cities, filters it by text from a child action-bar fragment, and passes a
 * tapped city to the hosting activity once fine-location permission is held. onCreateView fills
 * cityList from the DataStore cache or, when that is empty, from an asynchronous ContentManager
 * load, and sets an adapter over it. searchedFor builds cityListToDisplay and swaps the adapter to
 * it, while searchDeleted restores the full list and sets cityListToDisplay back to null.
 * onItemClick picks from whichever of the two lists is shown, so the tapped position matches the
 * adapter. A denied permission leads to a rationale dialog or a settings snackbar.
 */
package com.jalrevel.tourpal.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.PopularCitiesListAdapter;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.utils.Utils;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the list of popular cities with a search filter. Uses <code>PopularCitiesListAdapter</code>
 * for the list and passes a clicked city to the parent <code>BaseActivity</code>.
 */
public class PopularCitiesFragment extends BaseFragment implements SearchListener, AdapterView.OnItemClickListener {
    /**
     * Request code checked in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 123;

    private ListView list;
    private ProgressBar pb;
    /**
     * Full, unfiltered city list; the adapter is built over it after loading and again after a
     * search is cleared.
     */
    private List<City> cityList;
    /**
     * Results of the last search, or null when no search is active; onItemClick uses this null
     * check to decide which list its position indexes.
     */
    private List<City> cityListToDisplay;
    private View nodata;
    private View mainView;

    public static PopularCitiesFragment newInstance() {
        return new PopularCitiesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mainView = inflater.inflate(R.layout.fragment_featours_popcities_listview, container, false);
        ((TypefaceTextView) mainView.findViewById(R.id.tours_cities_title)).setText(getResources().getString(R.string.popular_cities));
        pb = (ProgressBar) mainView.findViewById(R.id.tours_cities_progressbar);
        nodata = mainView.findViewById(R.id.tours_cities_no_data);
        list = (ListView) mainView.findViewById(R.id.tours_cities_list);
        list.setOnItemClickListener(this);
        // Reuses the action-bar child fragment if one is already in the container, so only one is
        // added; either way this fragment subscribes to its search callbacks.
        ActionBarFragment fragment = (ActionBarFragment) getChildFragmentManager().findFragmentById(R.id.tours_cities_actionbar_container);
        if (fragment == null) {
            fragment = new ActionBarFragment();
            getChildFragmentManager().beginTransaction().add(R.id.tours_cities_actionbar_container, fragment).commit();
        }
        fragment.subscribeForSearch(this);
        pb.setVisibility(View.VISIBLE);
        // Works on a new list holding the store's cities, so reassigning or filtering here leaves
        // the store's own list untouched.
        cityList = new ArrayList<>(DataStore.getInstance().getCities());
        if (cityList.isEmpty()) {
            // Only load the city list when the data store has none.
            ContentManager.getCityListLight(new CityListCallBack() {

                @Override
                public void errorDuringCommunication(Exception e) {
                    // On failure the spinner is hidden and the no-data view shown, and the list
                    // gets no adapter.
                    pb.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTaskDone(ArrayList<City> clist) {
                    // The loaded list replaces cityList, and each city is initialized with the
                    // activity before the adapter is built over it.
                    cityList = clist;
                    for (City cObj : cityList) {
                        cObj.initalize(getActivity());
                    }
                    list.setAdapter(new PopularCitiesListAdapter(getActivity(), cityList));
                    pb.setVisibility(View.GONE);
                }
            });
        } else {
            list.setAdapter(new PopularCitiesListAdapter(getActivity(), cityList));
            pb.setVisibility(View.GONE);
        }
        ((TypefaceTextView) mainView.findViewById(R.id.tours_cities_title)).setText(getResources().getString(R.string.popular_cities));
        return mainView;
    }

    private void showPermissionRequest() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * True below Android M, where location permission is granted at install; otherwise true only
     * when the runtime check reports it granted.
     */
    private boolean checkLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without permission the tap only asks for it; nothing opens, so the user must tap the
        // city again after granting.
        if (checkLocationPermission()) {
            if (cityListToDisplay == null) {
                ((BaseActivity) getActivity()).onCityClick(cityList.get(position));
            } else {
                ((BaseActivity) getActivity()).onCityClick(cityListToDisplay.get(position));
            }
        } else {
            showPermissionRequest();
        }

    }

    @Override
    public void searchedFor(String searchText) {
        logger.showLog("Searched for: " + searchText);
        // Matches case-insensitively on name, localized name or country; for example, the search
        // "par" keeps a city named "Paris" and also any city whose country contains "par".
        cityListToDisplay = new ArrayList<City>();
        for (City city : cityList) {
            searchText = searchText.toLowerCase();
            if (city.name.toLowerCase().contains(searchText)
                    || city.name_localized.toLowerCase().contains(searchText)
                    || city.country.toLowerCase().contains(searchText)) {
                cityListToDisplay.add(city);
            }
        }
        // An empty result hides the list and shows the no-data view; the earlier adapter stays
        // attached but hidden.
        if (cityListToDisplay.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            list.setAdapter(new PopularCitiesListAdapter(getActivity(),
                    cityListToDisplay));
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void searchDeleted(boolean isdeleted) {
        // Rebuilds the adapter over the full list and clears the filter, so later clicks index
        // cityList again; the isdeleted flag is not read.
        list.setVisibility(View.GONE);
        list.setAdapter(new PopularCitiesListAdapter(getActivity(),
                cityList));
        list.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        cityListToDisplay = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Only a denial is handled here; a grant needs no action, and an empty result
                // array, which Android returns when the request is interrupted, is ignored.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // While Android still allows a rationale, the dialog either closes the
                    // activity (negative) or asks again (positive); otherwise a snackbar is shown
                    // on the main view.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Utils.showDialog(getContext(), getString(R.string.location_permission_access), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        showPermissionRequest();
                                        break;
                                }
                            }
                        });
                    } else {
                        Utils.showSettingsSnackBar(mainView, getActivity(), R.string.location_permission_access);
                    }
                }
                break;
        }
    }

}
