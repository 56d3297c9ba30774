package com.jalrevel.tourpal.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.audio.AudioPlayer;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Constants;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.enums.MenuItem;
import com.jalrevel.tourpal.enums.PurchaseType;
import com.jalrevel.tourpal.fragments.AudioGuidesListFragment;
import com.jalrevel.tourpal.fragments.BaseMapFragment;
import com.jalrevel.tourpal.fragments.CityToursListFragment;
import com.jalrevel.tourpal.fragments.ClusterMapFragment;
import com.jalrevel.tourpal.fragments.CouponFragment;
import com.jalrevel.tourpal.fragments.PoiListFragment;
import com.jalrevel.tourpal.inapp.InAppBillingActivity;
import com.jalrevel.tourpal.interfaces.MenuClickListener;
import com.jalrevel.tourpal.interfaces.OnMapLoadedListener;
import com.jalrevel.tourpal.interfaces.SearchListener;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.AdPoi;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.responses.CityResponse;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.PoiList;
import com.jalrevel.tourpal.utils.StringUtils;
import com.jalrevel.tourpal.views.MenuBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The screen of one city, opened with the "city_id" extra. "custom" opens the tour planner as soon
 * as the city is there; "lat" and "lng" centre the map on a saved place.
 * The map of the city's audio and ad POIs fills the screen, with the audio player above it. A
 * sliding panel over the map holds what the menu bar chose: the tours, the city text, the audio
 * guides, one POI category or the coupon. Events and the planner are screens of their own.
 * The screen answers 19312 with "type" and "cityName" when the city is downloaded or bought, and
 * hands on to the home screen what the screens it started answer for it.
 */
public class CityScreenActivity extends BaseActivity implements MenuClickListener, View.OnClickListener,
        CityToursListFragment.DataLoadStateListener, BaseMapFragment.LocationListener, OnMapLoadedListener {

    public static final int REQUEST_PLANNER = 15;
    private static final int REQUEST_CAMERA = 19313;
    private static final int REQUEST_CAMERA_PERMISSION = 40;

    private City city;
    /**
     * One list object for the screen's life: the audio guide list keeps it, so a reload refills it.
     */
    private PoiList poiList = new PoiList();
    private ClusterMapFragment mapFragment;
    private boolean mapLoaded;
    private String searchValue = "";
    /**
     * "lat,lng" of the first POI, reported by the map; the events are looked up around it.
     */
    private String cityLocation;

    private AudioManager audioManager;

    private SlidingUpPanelLayout panel;
    private MenuBar menuBar;
    private TextView panelTitle;
    private View listContainer;
    private View aboutView;
    private FrameLayout playerContainer;
    private EditText searchField;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is rebuilt from its extras. Lists restored from a saved state would ask for a
        // city and a map that are not there yet, so none is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_city_screen);

        panel = (SlidingUpPanelLayout) findViewById(R.id.city_scr_sliding_layout);
        panelTitle = (TextView) findViewById(R.id.city_scr_panel_title);
        panel.setDragView(panelTitle);
        menuBar = (MenuBar) findViewById(R.id.city_scr_menu_bar);
        listContainer = findViewById(R.id.city_scr_list_container);
        aboutView = findViewById(R.id.city_scr_about);
        playerContainer = (FrameLayout) findViewById(R.id.city_scr_player_container);
        progressBar = (ProgressBar) findViewById(R.id.city_scr_progress);

        findViewById(R.id.city_scr_my_location).setOnClickListener(this);
        findViewById(R.id.city_scr_buy).setOnClickListener(this);
        findViewById(R.id.city_scr_download).setOnClickListener(this);
        findViewById(R.id.city_scr_search_delete).setOnClickListener(this);
        setupSearch();

        // The lists hand their scrolling views to the panel once those exist.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(panelContentCallbacks, false);

        DialogManager.setActivity(this);
        audioManager = AudioManager.getInstance(this);

        loadCity(getIntent().getStringExtra("city_id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both are shared by every screen, so they are set again whenever this one comes back.
        DialogManager.setActivity(this);
        if (city != null) {
            audioManager.setCityId(city.city_id_api);
            audioManager.setCityPurchased(isCityPurchased());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player leaves with the screen; the next screen places it again.
        if (audioManager.isPlaying())
            audioManager.stop();
        audioManager.clearParent();
        playerContainer.removeAllViews();
    }

    /**
     * A downloaded city is read from the device. Otherwise the cached or stored city is taken when
     * its tours carry their POIs; the home list holds light cities, whose tours come without them,
     * so the full city is then asked from the backend.
     */
    private void loadCity(String cityId) {
        City found = null;
        if (DownloadsManager.getInstance().isCityDownloaded(cityId)) {
            found = DownloadsManager.getInstance().getCityFromDb(cityId);
        }
        if (found == null) {
            found = ContentManager.getCityById(cityId);
        }

        if (found != null && found.isFullData()) {
            onCityLoaded(found);
        } else {
            startLoading();
            ContentManager.getCityTours(Constants.urlGetCityByIdlistUrl, cityId, new TaskCallBack() {
                @Override
                public Object parseInputStream(InputStream inputStream) throws Exception {
                    Gson gson = new Gson();
                    Reader reader = new InputStreamReader(inputStream);
                    CityResponse resp = gson.fromJson(reader, CityResponse.class);
                    resp.FixReferencesAfterGsonParsing();
                    return resp;
                }

                @Override
                public void onTaskDone(int status, Object result) throws Exception {
                    if (isFinishing()) return;
                    finishLoading();
                    if (result instanceof CityResponse && ((CityResponse) result).response != null) {
                        City full = ((CityResponse) result).response;
                        DataStore.getInstance().addCity(full);
                        onCityLoaded(full);
                    } else {
                        errorDuringCommunication(new NullPointerException("No city in the answer"));
                    }
                }

                @Override
                public void errorDuringCommunication(Exception e) {
                    logger.showLog("City could not be loaded: " + e.getMessage());
                    if (isFinishing()) return;
                    finishLoading();
                    Toast.makeText(getApplicationContext(), getString(R.string.NoNetworkConnection), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    private void onCityLoaded(City loaded) {
        city = loaded;
        city.initalize(getApplicationContext());

        ((TextView) findViewById(R.id.city_scr_city_name)).setText(city.name_localized);
        ImageManager.displayImageInCircleFlat((ImageView) findViewById(R.id.city_scr_city_image), city.img_small_url);

        buildPoiList();

        // Streams of a city that is not bought stop after the demo length.
        audioManager.setCityId(city.city_id_api);
        audioManager.setCityPurchased(isCityPurchased());

        setupPurchaseActions();

        mapFragment = ClusterMapFragment.newInstance(city.city_id_api);
        mapFragment.setOnMapLoadedListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.city_scr_map_container, mapFragment).commitAllowingStateLoss();

        setupMenuBar();
        showToursList(getString(MenuItem.TOURS.getLabelId()));

        if (getIntent().hasExtra("custom")) {
            startPlanner();
        }
    }

    /**
     * Audio POIs come first, in tour order, then the ad POIs. The map numbers the audio POIs 1..n
     * in this order, and the audio guide list takes the same numbers as places in this list.
     */
    private void buildPoiList() {
        poiList.clear();
        for (Tour tour : ListUtils.nullSafeCollection(city.tours)) {
            for (AudioPoi poi : ListUtils.nullSafeCollection(tour.getPois())) {
                if (poi.getCity() == null)
                    poi.setCity(city);
                poiList.add(poi);
            }
        }
        for (AdPoi adPoi : ListUtils.nullSafeCollection(city.adPois)) {
            adPoi.setType(MapPoiType.ADPOI);
            adPoi.setIcon(BitmapDescriptorFactory.fromResource(MapPoiType.ADPOI.getIconResId()));
            poiList.add(adPoi);
        }
    }

    private boolean isCityPurchased() {
        return DownloadsManager.getInstance().isCityPurchased(city.city_id_api);
    }

    /**
     * Buy is offered until the city is bought; a plain download (without the audio, which only a
     * purchase brings) until it is bought or downloaded.
     */
    private void setupPurchaseActions() {
        TextView buy = (TextView) findViewById(R.id.city_scr_buy);
        TextView download = (TextView) findViewById(R.id.city_scr_download);
        boolean purchased = isCityPurchased();
        if (!purchased) {
            buy.setText(city.price > 0 ? getString(R.string.screen_buy, String.valueOf(city.price)) : getString(R.string.screen_buy_free));
            buy.setVisibility(View.VISIBLE);
        } else {
            buy.setVisibility(View.GONE);
        }
        download.setVisibility(!purchased && !DownloadsManager.getInstance().isCityDownloaded(city.city_id_api) ? View.VISIBLE : View.GONE);
    }

    private void setupMenuBar() {
        menuBar.setMenuClickListener(this);
        menuBar.addButton(MenuItem.TOURS, true);
        menuBar.addButton(MenuItem.ABOUT_THE_CITY);
        menuBar.addButton(MenuItem.AUDIO_GUIDES);
        menuBar.addButton(MenuItem.EAT);
        menuBar.addButton(MenuItem.SHOP);
        menuBar.addButton(MenuItem.DRINK);
        menuBar.addButton(MenuItem.SITES);
        menuBar.addButton(MenuItem.PARTY);
        menuBar.addButton(MenuItem.EVENTS);
        menuBar.addButton(MenuItem.PLANNER);
        menuBar.addButton(MenuItem.COUPONS);
    }

    @Override
    public void menuClicked(int id, String label) {
        if (id == MenuItem.TOURS.getCode()) {
            showToursList(label);
        } else if (id == MenuItem.ABOUT_THE_CITY.getCode()) {
            showAbout(label);
        } else if (id == MenuItem.AUDIO_GUIDES.getCode()) {
            showList(AudioGuidesListFragment.newInstance(), label);
        } else if (id == MenuItem.EAT.getCode()) {
            showList(PoiListFragment.newInstance(MapPoiType.EAT), label);
        } else if (id == MenuItem.SHOP.getCode()) {
            showList(PoiListFragment.newInstance(MapPoiType.SHOP), label);
        } else if (id == MenuItem.DRINK.getCode()) {
            showList(PoiListFragment.newInstance(MapPoiType.DRINK), label);
        } else if (id == MenuItem.SITES.getCode()) {
            showList(PoiListFragment.newInstance(MapPoiType.OUTDOOR), label);
        } else if (id == MenuItem.PARTY.getCode()) {
            showList(PoiListFragment.newInstance(MapPoiType.PARTY), label);
        } else if (id == MenuItem.EVENTS.getCode()) {
            showEvents();
        } else if (id == MenuItem.PLANNER.getCode()) {
            startPlanner();
        } else if (id == MenuItem.COUPONS.getCode()) {
            showList(new CouponFragment(), label);
        }
    }

    /**
     * The tour list needs its load listener before it loads.
     */
    private void showToursList(String label) {
        CityToursListFragment fragment = CityToursListFragment.newInstance();
        fragment.setDataLoadStateListener(this);
        showList(fragment, label);
    }

    private void showList(Fragment fragment, String label) {
        aboutView.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.city_scr_list_container, fragment).commitAllowingStateLoss();
        openPanel(label);
    }

    private void showAbout(String label) {
        TextView about = (TextView) findViewById(R.id.city_scr_about_text);
        about.setText(city.about_the_city != null ? StringUtils.fromHtml(city.about_the_city) : "");
        listContainer.setVisibility(View.GONE);
        aboutView.setVisibility(View.VISIBLE);
        panel.setScrollableView(aboutView);
        openPanel(label);
    }

    private void openPanel(String label) {
        panelTitle.setText(label);
        if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
            panel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    private FragmentManager.FragmentLifecycleCallbacks panelContentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            if (f instanceof CityToursListFragment) {
                ((CityToursListFragment) f).setSlidingPanel(panel);
            } else if (f instanceof AudioGuidesListFragment) {
                ((AudioGuidesListFragment) f).setSlidingContent(panel);
            } else if (f.getId() == R.id.city_scr_list_container) {
                View recycler = v.findViewById(R.id.recycler);
                panel.setScrollableView(recycler != null ? recycler : v);
            }
        }
    };

    /**
     * The search is sent to the list on show when the search key is pressed; the lists created
     * later read it through searchedFor().
     */
    private void setupSearch() {
        searchField = (EditText) findViewById(R.id.city_scr_search);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = v.getText().toString().trim();
                    if (!query.equals("")) {
                        searchValue = query;
                        SearchListener listener = getShownSearchListener();
                        if (listener != null)
                            listener.searchedFor(searchValue);
                    }
                }
                return false;
            }
        });
    }

    private SearchListener getShownSearchListener() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.city_scr_list_container);
        if (fragment instanceof SearchListener && listContainer.getVisibility() == View.VISIBLE)
            return (SearchListener) fragment;
        return null;
    }

    /**
     * The tour list restores its tours on an empty search; the other lists on searchDeleted.
     */
    private void deleteSearch() {
        searchField.setText("");
        searchValue = "";
        SearchListener listener = getShownSearchListener();
        if (listener != null) {
            listener.searchedFor("");
            listener.searchDeleted(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.city_scr_search_delete) {
            deleteSearch();
        } else if (city == null) {
            return;
        } else if (id == R.id.city_scr_my_location) {
            if (mapLoaded)
                mapFragment.moveCamToMyLocation();
        } else if (id == R.id.city_scr_buy) {
            buyCity();
        } else if (id == R.id.city_scr_download) {
            ContentManager.downloadedCity(city);
            returnToNavActivity(19312);
        }
    }

    /**
     * The store's answer goes to the screen that opened this one, which reports and downloads.
     */
    private void buyCity() {
        setCity(city);
        inAppPurchase(PurchaseType.CITY, String.valueOf(city.price));
        returnToNavActivity(19312);
    }

    /**
     * The events screen looks around the city's first POI, known once the map has shown the POIs.
     */
    private void showEvents() {
        if (cityLocation == null) {
            Toast.makeText(this, getString(R.string.location_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, TicketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cityId", city.city_id_api);
        bundle.putString("cityName", city.name);
        bundle.putString("cityLocation", cityLocation);
        bundle.putString("countryName", city.country);
        bundle.putString("cityImageUrl", city.img_small_url);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void startPlanner() {
        Intent intent = new Intent(this, SmartTravelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cityId", city.city_id_api);
        bundle.putString("cityName", city.name);
        bundle.putString("mode", "normal");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PLANNER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLANNER) {
            // The planner ends with a "bundle" when its upgrade prompt was answered: "buyState"
            // true means the user chose to buy the city, which a planned tour of an unbought city
            // needs to be kept; "tourLang" holds the languages of the city's tours shown there.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("bundle")) {
                Bundle bundle = data.getBundleExtra("bundle");
                if (bundle.getBoolean("buyState")) {
                    logger.showLog("Planner: buy the city, tour languages " + bundle.getStringArrayList("tourLang"));
                    buyCity();
                }
            }
        } else if (resultCode == 19312 || resultCode == 19313
                || resultCode == InAppBillingActivity.RESULT_USER_PAID_TOUR
                || resultCode == InAppBillingActivity.RESULT_USER_PAID_CITY) {
            // Answers meant for the home screen (download, album, a purchase made on a tour screen
            // opened here) are handed on to it.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        mapFragment.setupClusterManager();
        mapFragment.setupCameraChangeListener();
        if (!NetworkChangeReceiver.isInternetAvailable() && DownloadsManager.getInstance().isCityDownloaded(city.city_id_api)) {
            mapFragment.setupOfflineMap(city.isCityExist() ? "_tp" : "_iz");
        }
        showPoisOnMap();
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lng")) {
            mapFragment.moveCamToPoi(new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0)));
        }
    }

    private void showPoisOnMap() {
        mapFragment.loadNotClusterablePois(poiList);
        mapFragment.moveCameraToPois();
        mapFragment.updateClusters();
    }

    // ======= Members the hosted fragments and DialogManager use =======

    public City getCity() {
        return city;
    }

    /**
     * The search in force; "" when there is none.
     */
    public String searchedFor() {
        return searchValue;
    }

    public PoiList getPoiList() {
        return poiList;
    }

    public ClusterMapFragment getMap() {
        return mapFragment;
    }

    /**
     * Called by the tour list when its tours are in, the remote ones included.
     */
    public void reloadPois() {
        buildPoiList();
        if (mapLoaded)
            showPoisOnMap();
    }

    /**
     * A tap on the playing guide pauses it and a tap on the paused one goes on; any other guide
     * starts from its beginning.
     */
    public void onAudioItemClicked(int position) {
        AudioPoi poi = poiList.getAudioPoiList().get(position);
        AudioPlayer player = AudioPlayer.getInstance();
        if (poi == player.getCurrentlyPlayingPoi() && player.isPlaying()) {
            audioManager.pause();
        } else if (poi == player.getCurrentlyPlayingPoi() && player.isPaused()) {
            audioManager.continuePlaying(playerContainer);
            audioManager.reStarted();
        } else {
            onAudioPoiClicked(poi);
        }
        addPlayerToMap();
    }

    public void onAudioPoiClicked(AudioPoi poi) {
        audioManager.setCityId(city.city_id_api);
        audioManager.setCityPurchased(isCityPurchased());
        audioManager.startAudio(poi, playerContainer);
    }

    /**
     * Puts the player back above the map, e.g. after a POI dialog played in its own frame.
     */
    public void addPlayerToMap() {
        audioManager.addPlayerToLayout(playerContainer);
    }

    public void showAdDialog(AdPoi adPoi) {
        DialogManager.getInstance().createAndShowPoiDialog(this, adPoi);
    }

    /**
     * The camera of a POI dialog: asks for the camera permission, then opens the camera.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /**
     * The photo screens close back to this one; "view album" comes back as 19313.
     */
    private void startCamera() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.jalrevel.tourpal.activity.CameraActivity");
        intent.putExtra("cityName", city.name);
        intent.putExtra("cityId", city.city_id_api);
        intent.putExtra("cityImageUrl", city.img_small_url);
        intent.putExtra("locArr", cityLocation != null ? cityLocation.split(",") : null);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Closes the screen with the given result; "type" and "cityName" let the home screen offer to
     * share the city.
     */
    public void returnToNavActivity(int resultCode) {
        Intent data = new Intent();
        data.putExtra("type", "City");
        data.putExtra("cityName", city.name);
        setResult(resultCode, data);
        finish();
    }

    // ======= CityToursListFragment.DataLoadStateListener =======

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishLoading() {
        progressBar.setVisibility(View.GONE);
    }

    // ======= BaseMapFragment.LocationListener =======

    @Override
    public void setLocation(String loc) {
        cityLocation = loc;
    }
}
