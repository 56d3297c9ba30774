/*
 * Builds the home screen: a spinning splash shows while cities load, then a horizontal list of
 * popular cities, a search box hosted in ActionBarFragment, and a two-tab pager. onCreateView runs
 * init(), which starts the splash and wires the list and tabs, and then getCities(), which reads
 * cities from DataStore or, when it holds none, fetches and stores them. showCities() then hides
 * the splash, and hiding the splash runs the reward check. Clicking a city first asks for fine
 * location permission, and the city is kept in clickedCity until the permission result arrives.
 */
package com.jalrevel.tourpal.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.adapter.FeaturedToursPagerAdapter;
import com.jalrevel.tourpal.adapter.PopularCitiesAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.LocationServiceManager;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.interfaces.OnFragmentCommunication;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.db.IziTravelDbManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.OfferState;
import com.jalrevel.tourpal.models.izitravel.IziCityDataTable;
import com.jalrevel.tourpal.utils.LangUtil;
import com.jalrevel.tourpal.utils.RewardUtil;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/*
 * Home screen: popular cities list, and tabs for featured tours and my area
 */
public class HomeFrontFragment extends BaseFragment implements PopularCitiesAdapter.OnItemClickListener,
        SearchListener {

    //widgets
    private ActionBarFragment actionBarFragment;
    private AppBarLayout app_bar;
    private ProgressBar progressBar;
    /**
     * Holds the horizontal city list; searchedFor() may later give it a different adapter built on
     * a filtered list.
     */
    private RecyclerView recycler;
    //vars
    private List<City> mCityList = new ArrayList<>();
    /**
     * The adapter built in init() over mCityList, so showCities() refills that same list in place
     * and only has to notify the adapter.
     */
    private PopularCitiesAdapter adapter;
    //interfaces
    private OnFragmentCommunication fragmentCommunication;
    //fields
    private Context mContext;
    private View rootView;
    /**
     * Request code passed to requestPermissions() and matched again in
     * onRequestPermissionsResult().
     */
    private static final int REQUEST_LOCATION_PERMISSION = 521;
    /**
     * The city the user tapped while location permission was missing; it is opened once the
     * permission is granted.
     */
    private City clickedCity;

    public static HomeFrontFragment getInstance() {
        return new HomeFrontFragment();
    }

    /*
    * need to attach context
    * */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host activity does not implement
        // OnFragmentCommunication, so every host of this fragment must implement it.
        fragmentCommunication = (OnFragmentCommunication) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept in a field because the splash, snackbar and list helpers all look up
        // views through it after creation.
        rootView = inflater.inflate(R.layout.fragment_home_front, container, false);
        app_bar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        //search view fragment
        actionBarFragment = new ActionBarFragment();
        // The search bar is placed with the outer fragment manager into the R.id.actionBar
        // container inside this layout.
        getFragmentManager().beginTransaction().replace(R.id.actionBar, actionBarFragment).commit();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // init() has to run before getCities(), because showCities() needs the adapter and the
        // splash views that init() sets up.
        init();
        //show cities
        getCities();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search subscription is made here rather than in onCreateView, so it is renewed every
        // time the fragment resumes; actionBarFragment is already set by then.
        actionBarFragment.subscribeForSearch(this);
    }

    /*
    * get cities from the store, or from the server if not stored yet
    * */
    private void getCities() {
        // The progress bar and splash are hidden by showCities(), or with a message when the server
        // load fails.
        showProgressBar();
        // A non-empty store counts as loaded, so after a first successful load later visits to the
        // home screen skip the server call.
        if (isCitiesInDb()) {
            //cities in db show them
            List<City> cityList = DataStore.getInstance().getCities();
            showCities(cityList);
        } else {
            //get cities from server first time
            ContentManager.getCityListLight(new CityListCallBack() {
                // The server list is extended with izi cities before it is stored, so the store
                // and the displayed list contain the same cities.
                @Override
                public void afterTaskDone(ArrayList<City> cityList) {
                    //check if izi is switched on
                    if (Preferences.getInstance().getIziSwitch()) {
                        //integrate with izi travel
                        addIziCities(cityList);
                    }
                    //add to store and show
                    DataStore.getInstance().addCities(cityList);
                    // A home screen left before the cities came shows them from the store when it
                    // is made again.
                    if (isAdded())
                        showCities(cityList);
                }

                @Override
                public void errorDuringCommunication(Exception e) {
                    // The splash gives way to home with a message; the cities are asked for again
                    // when home is made again.
                    e.printStackTrace();
                    // The callback can arrive after the fragment has been detached, and
                    // getContext() and the views would then be unusable.
                    if (!isAdded()) return;
                    hideProgressBar();
                    hideSplashScreen();
                    Toast.makeText(getContext(), R.string.NoNetworkConnection, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /*
    * integrate izi cities
    * */
    private void addIziCities(List<City> cityList) {
        // Each stored izi row becomes a City with price and discount set to 0, its one image used
        // for both sizes, empty tour and ad lists, and a country name looked up from its ISO code.
        List<IziCityDataTable> list = IziTravelDbManager.getInstance().getIziCities();
        if (!list.isEmpty()) {
            for (IziCityDataTable table : list) {
                City city = new City();
                city.city_id_api = table.getCityId();
                city.discount_percentage = 0;
                city.name = table.getCityName();
                city.name_localized = table.getCityName();
                city.img_small_url = table.getCityImage();
                city.img_big_url = table.getCityImage();
                city.country = LangUtil.getInstance().getCountryName(table.getCountryIso());
                city.tours = new ArrayList<>();
                city.adPois = new ArrayList<>();
                //set map url
                city.setIziMapUrl(table.getMapUrl());
                //check if exist
                city.setCityExist(Boolean.parseBoolean(table.getCityExist()));
                city.price = 0;
                // The rows are appended to the caller's list, so the izi cities appear after the
                // server's cities.
                cityList.add(city);
            }
        }
    }

    /*
    * show splash cities screen while waiting for communication
    * */
    private void showSplashScreen() {
        ImageView imgSpinner = (ImageView) rootView.findViewById(R.id.imgSpinner);
        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        imgSpinner.startAnimation(rotate);
        // The app bar stays hidden under the splash and is shown again by hideSplashScreen().
        app_bar.setVisibility(View.GONE);
    }

    /*
    * hide the splash cities screens
    * */
    private void hideSplashScreen() {
        rootView.findViewById(R.id.splashWrapper).setVisibility(View.GONE);
        rootView.findViewById(R.id.imgSpinner).clearAnimation();
        app_bar.setVisibility(View.VISIBLE);
        // Because showCities() calls this, the reward check runs each time cities are shown,
        // including after reloadContent().
        checkReward();
    }

    //init views
    private void init() {
        //start splash screen
        showSplashScreen();
        //see all cities
        TextView txtSeeAll = (TextView) rootView.findViewById(R.id.txtSeeAll);
        txtSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragmentCommunication != null) {
                    // Opens the full city list through the host activity; the empty string is
                    // passed unchanged as the second argument.
                    fragmentCommunication.OnFragmentCommunicateListener(new PopularCitiesFragment(), "");
                }
            }
        });
        //adapter
        adapter = new PopularCitiesAdapter(mCityList, this);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        //layout manager
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(llm);
        //performance
        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
        //adapter
        recycler.setAdapter(adapter);
        //tabs
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabRoot);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        final FeaturedToursPagerAdapter pagerAdapter = new FeaturedToursPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This syncs the tabs with swipes in one direction; the tab listener below moves the pager
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        assert tabLayout != null;
        //Hebrew tab titles
        if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
            // getTabAt(0) and getTabAt(1) assume the layout defines at least two tabs, otherwise
            // setText is called on null.
            tabLayout.getTabAt(0).setText(mContext.getString(R.string.featured_tours_he));
            tabLayout.getTabAt(1).setText(mContext.getString(R.string.my_area_he));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int pos = tab.getPosition();
                switch (pos) {
                    case 0:
                        // Both cases log under the same "MY_AREA" category and differ only in the
                        // action text.
                        AnalyticsManager.getInstance().trace("MY_AREA", "Click on Featured Tours", "TourPal_Android");
                        break;
                    case 1:
                        AnalyticsManager.getInstance().trace("MY_AREA", "Click on My_Area", "TourPal_Android");
                        break;
                }
                viewPager.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /*
    * Cities in DB
    * */
    private boolean isCitiesInDb() {
        // Counts as "in db" whenever DataStore's city list is non-empty; nothing else is checked.
        return !DataStore.getInstance().getCities().isEmpty();
    }

    /*
    * show cities in adapter
    * */
    private void showCities(List<City> cityList) {
        hideProgressBar();
        hideSplashScreen();
        //available cities
        mCityList.clear();
        //filter cities
        mCityList.addAll(filterCity(cityList, "68303"));
        adapter.notifyDataSetChanged();
    }

    //filter cities
    private List<City> filterCity(List<City> cityList, String... ids) {
        List<City> list = new ArrayList<>();
        for (City city : cityList) {
            for (String id : ids) {
                // A city is added once for each id it does not match; with the single id passed by
                // showCities, every other city is kept once and the matching one is dropped.
                if (!city.city_id_api.equals(id)) {
                    list.add(city);
                }
            }
        }
        return list;
    }

    /*
    * check if rewarded
    * */
    private void checkReward() {
        // A reward that was already recorded skips the server query and shows the dialog straight
        // away.
        if (RewardUtil.getInstance().isRewarded()) {
            showRewardDialog();
        } else {
            VirtualCurrencyRequester.create(new VirtualCurrencyCallback() {
                @Override
                public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                    logger.showLog("VirtualCurrency error: " + virtualCurrencyErrorResponse.getErrorMessage());
                }

                @Override
                public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                    logger.showLog("Currency is: " + virtualCurrencyResponse.getDeltaOfCoins());
                    // Only a positive change in coins counts as a reward; zero or a negative delta
                    // leaves the offer state unchanged.
                    if (virtualCurrencyResponse.getDeltaOfCoins() > 0) {
                        //set rewarded, got items
                        RewardUtil.getInstance().setOfferRewarded();
                        // A home screen left meanwhile shows the dialog when it is made again.
                        if (isAdded())
                            showRewardDialog();
                    }
                }

                @Override
                public void onRequestError(RequestError requestError) {
                    logger.showLog("VirtualCurrency request error: " + requestError.getDescription());
                }
            }).request(getContext());
        }
    }

    /*
    * Show reward dialog
    * */
    private void showRewardDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Reward");
        builder.setMessage("You can now download the content you requested, for FREE.\nClick OK to start downloading.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // The dialog opens the city stored in the offer state by casting the context to
            // NavigationActivity, so this needs that activity as host.
            public void onClick(DialogInterface dialog, int which) {
                //get offer state
                OfferState offerState = RewardUtil.getInstance().getOfferState();
                //start city dialog
                City city = ContentManager.getCityById(offerState.cityId);
                ((NavigationActivity) getContext()).onCityClick(city);
            }
        });
        builder.setNegativeButton("Cancel", null);
        final AlertDialog dialog = builder.create();
        //show dialog
        dialog.show();
    }

    @Override
    public void onItemClick(City city) {
        if (parentActivity != null) {
            // On devices below Android M the check passes at once, so the city opens without a
            // prompt.
            if (checkLocationPermission()) {
                parentActivity.onCityClick(city);
            } else {
                clickedCity = city;
                //permission is off, turn on
                showPermissionRequest();
            }
        }
    }

    /*
    * Request location permissions
    * */
    private void showPermissionRequest() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /*
    * check location permission
    * */
    private boolean checkLocationPermission() {
        // Below Android M, permissions are granted at install time, so only M and later need the
        // runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //get location
                    LocationServiceManager.getInstance().getLocation(getContext().getApplicationContext());
                    //continue
                    if (parentActivity != null && clickedCity != null)
                        parentActivity.onCityClick(clickedCity);
                } else {
                    // permission denied
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                        Utils.showSettingsSnackBar(rootView, getActivity(), R.string.location_permission_access);
                    else
                        Utils.showDialog(getContext(), getString(R.string.location_permission_access), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Choosing the negative button closes the whole activity,
                                        // not just this screen.
                                        if (getActivity() != null)
                                            getActivity().finish();
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        showPermissionRequest();
                                        break;
                                }
                            }
                        });
                }
                break;
            }
        }
    }

    /*
    * reload content
    * */
    public void reloadContent() {
        try {
            mCityList.clear();
            // With the store emptied, isCitiesInDb() reports no cities, so getCities() goes back
            // to the server and shows the splash again.
            DataStore.getInstance().getCities().clear();
            DataStore.getInstance().clearFeaturedTours();
            getCities();
            // The adapter sees the cleared list at once, while the new cities arrive later through
            // showCities().
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * show progress bar
    * */
    private void showProgressBar() {
        // The progress bar is shown only if it has been found, but hideProgressBar() uses it
        // without checking.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /*
    * hide progress bar
    * */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void searchedFor(String searchText) {
        logger.showLog("Searched for: " + searchText);
        List<City> mCityFilterList = new ArrayList<>();
        for (City city : mCityList) {
            // Lowercasing here converts the query on each pass; after the first pass the text is
            // already lowercase, so later passes leave it unchanged.
            searchText = searchText.toLowerCase();
            // Matches are substring matches on the English name, the localized name or the
            // country; a null in any of these fields would throw.
            if (city.name.toLowerCase().contains(searchText)
                    || city.name_localized.toLowerCase().contains(searchText)
                    || city.country.toLowerCase().contains(searchText)) {
                mCityFilterList.add(city);
            }
        }
        // A query with no matches keeps the previous list on screen, and mCityList itself is never
        // changed, so later searches always filter the full list.
        if (!mCityFilterList.isEmpty()) {
            adapter = new PopularCitiesAdapter(mCityFilterList, this);
            recycler.setAdapter(adapter);
        }
    }

    @Override
    public void searchDeleted(boolean delete) {

    }
}
