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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.audio.AudioPlayer;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.enums.MenuItem;
import com.jalrevel.tourpal.enums.PurchaseType;
import com.jalrevel.tourpal.fragments.AudioGuidesListFragment;
import com.jalrevel.tourpal.fragments.ClusterMapWithLineFragment;
import com.jalrevel.tourpal.fragments.CouponFragment;
import com.jalrevel.tourpal.interfaces.MenuClickListener;
import com.jalrevel.tourpal.interfaces.OnMapLoadedListener;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Feedback;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.TourGuide;
import com.jalrevel.tourpal.models.TransitPoi;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.PoiList;
import com.jalrevel.tourpal.utils.StringUtils;
import com.jalrevel.tourpal.utils.Utils;
import com.jalrevel.tourpal.views.MenuBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collection;

/**
 * The screen of one tour, opened with the "tour_id" extra. The map shows the tour's audio POIs and
 * its line, with the camera on the tour and the audio player above it. A sliding panel over the
 * map holds what the menu bar chose: the tour's info, its guide, its feedback, the audio guides or
 * the coupon. The tour can be marked a favourite, bought or downloaded.
 * The screen answers 19312 with "type" and "cityName" when the tour is downloaded or bought.
 */
public class TourScreenActivity extends BaseActivity implements MenuClickListener, View.OnClickListener,
        OnMapLoadedListener {

    private static final int REQUEST_CAMERA = 19313;
    private static final int REQUEST_CAMERA_PERMISSION = 40;

    private Tour tour;
    private City city;
    private PoiList audioPois = new PoiList();
    private ClusterMapWithLineFragment mapFragment;
    private boolean mapLoaded;

    private AudioManager audioManager;

    private SlidingUpPanelLayout panel;
    private TextView panelTitle;
    private View listContainer;
    private View infoView;
    private ImageView infoImage;
    private TextView infoText;
    private ImageView favorite;
    private FrameLayout playerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is rebuilt from its extras; restored lists would ask for a tour not there yet.
        super.onCreate(null);
        setContentView(R.layout.activity_tour_screen);

        // The tour is looked up in the cache, then in the downloads.
        tour = ContentManager.getTourById(getIntent().getStringExtra("tour_id"));
        if (tour == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.screen_tour_missing), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        city = tour.getCity() != null ? tour.getCity() : ContentManager.getCityById(tour.getCityId());

        // In tour order; the map and the audio guide list number them 1..n in this order.
        for (AudioPoi poi : ListUtils.nullSafeCollection(tour.getPois())) {
            if (poi.getCity() == null)
                poi.setCity(city);
            audioPois.add(poi);
        }

        panel = (SlidingUpPanelLayout) findViewById(R.id.tour_scr_sliding_layout);
        panelTitle = (TextView) findViewById(R.id.tour_scr_panel_title);
        panel.setDragView(panelTitle);
        listContainer = findViewById(R.id.tour_scr_list_container);
        infoView = findViewById(R.id.tour_scr_info);
        infoImage = (ImageView) findViewById(R.id.tour_scr_info_image);
        infoText = (TextView) findViewById(R.id.tour_scr_info_text);
        favorite = (ImageView) findViewById(R.id.tour_scr_favorite);
        playerContainer = (FrameLayout) findViewById(R.id.tour_scr_player_container);

        ((TextView) findViewById(R.id.tour_scr_tour_name)).setText(tour.getName());
        ((TextView) findViewById(R.id.tour_scr_city_name)).setText(city != null ? city.name : tour.getCityName());
        ImageManager.displayImageInCircleFlat((ImageView) findViewById(R.id.tour_scr_tour_image), tour.getSmallImageUrl());

        findViewById(R.id.tour_scr_my_location).setOnClickListener(this);
        findViewById(R.id.tour_scr_buy).setOnClickListener(this);
        findViewById(R.id.tour_scr_download).setOnClickListener(this);
        favorite.setOnClickListener(this);
        showFavoriteState();
        setupPurchaseActions();

        // The lists hand their scrolling views to the panel once those exist.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(panelContentCallbacks, false);

        DialogManager.setActivity(this);
        audioManager = AudioManager.getInstance(this);
        // Streams of a tour that is not paid for stop after the demo length.
        audioManager.setCityId(getCityId());
        audioManager.setCityPurchased(isPurchased());

        mapFragment = ClusterMapWithLineFragment.newInstance(getCityId());
        mapFragment.setOnMapLoadedListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tour_scr_map_container, mapFragment).commit();

        MenuBar menuBar = (MenuBar) findViewById(R.id.tour_scr_menu_bar);
        menuBar.setMenuClickListener(this);
        menuBar.addButton(MenuItem.INFO, true);
        menuBar.addButton(MenuItem.GUIDE);
        menuBar.addButton(MenuItem.FEEDBACK);
        menuBar.addButton(MenuItem.AUDIO_GUIDES);
        menuBar.addButton(MenuItem.COUPONS);
        showInfo(getString(MenuItem.INFO.getLabelId()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both are shared by every screen, so they are set again whenever this one comes back.
        DialogManager.setActivity(this);
        if (tour != null) {
            audioManager.setCityId(getCityId());
            audioManager.setCityPurchased(isPurchased());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player leaves with the screen; the next screen places it again.
        if (audioManager != null) {
            if (audioManager.isPlaying())
                audioManager.stop();
            audioManager.clearParent();
            playerContainer.removeAllViews();
        }
    }

    private String getCityId() {
        return city != null ? city.city_id_api : tour.getCityId();
    }

    /**
     * Paid for when the tour or its whole city is bought.
     */
    private boolean isPurchased() {
        return tour.isPurchased() || ContentManager.isTourPurchased(tour.getId())
                || DownloadsManager.getInstance().isCityPurchased(getCityId());
    }

    /**
     * Buy is offered until the tour is paid for; a plain download (without the audio, which only a
     * purchase brings) until it is paid for or downloaded.
     */
    private void setupPurchaseActions() {
        TextView buy = (TextView) findViewById(R.id.tour_scr_buy);
        TextView download = (TextView) findViewById(R.id.tour_scr_download);
        boolean purchased = isPurchased();
        if (!purchased) {
            buy.setText(tour.getPrice() > 0 ? getString(R.string.screen_buy, tour.getPriceString()) : getString(R.string.screen_buy_free));
            buy.setVisibility(View.VISIBLE);
        } else {
            buy.setVisibility(View.GONE);
        }
        download.setVisibility(!purchased && !ContentManager.isTourOffline(tour.getId()) ? View.VISIBLE : View.GONE);
    }

    private void showFavoriteState() {
        boolean saved = ContentManager.isMySavesInDb(Utils.getMySaveObject(tour));
        favorite.setImageResource(saved ? R.drawable.ic_star_big_filled : R.drawable.ic_star_big_empty);
    }

    private void toggleFavorite() {
        MySaves ms = Utils.getMySaveObject(tour);
        if (ContentManager.isMySavesInDb(ms)) {
            ContentManager.deleteMySaves(ms);
            Toast.makeText(this, getString(R.string.removedFromFavorites), Toast.LENGTH_SHORT).show();
        } else {
            ContentManager.addMySavesToDb(ms);
            Toast.makeText(this, getString(R.string.addedToFavorites), Toast.LENGTH_SHORT).show();
        }
        showFavoriteState();
    }

    @Override
    public void menuClicked(int id, String label) {
        if (id == MenuItem.INFO.getCode()) {
            showInfo(label);
        } else if (id == MenuItem.GUIDE.getCode()) {
            showGuide(label);
        } else if (id == MenuItem.FEEDBACK.getCode()) {
            showFeedback(label);
        } else if (id == MenuItem.AUDIO_GUIDES.getCode()) {
            showList(AudioGuidesListFragment.newInstance(), label);
        } else if (id == MenuItem.COUPONS.getCode()) {
            showList(new CouponFragment(), label);
        }
    }

    private void showInfo(String label) {
        StringBuilder text = new StringBuilder();
        appendParagraph(text, tour.getTourInfo());
        if (tour.getDuration() != null) {
            appendParagraph(text, tour.getDuration() + " " + getString(R.string.Hours));
        }
        appendParagraph(text, tour.getDescription());
        appendParagraph(text, tour.getTips());
        showText(label, null, text.toString());
    }

    private void showGuide(String label) {
        TourGuide guide = tour.getTourGuide();
        StringBuilder text = new StringBuilder();
        if (guide != null) {
            appendParagraph(text, guide.full_name);
            appendParagraph(text, guide.languages);
            appendParagraph(text, guide.experience);
            appendParagraph(text, guide.about_user);
        }
        showText(label, guide != null ? guide.img_url : null, text.toString());
    }

    private void showFeedback(String label) {
        StringBuilder text = new StringBuilder();
        for (Feedback feedback : ListUtils.nullSafeCollection(tour.getFeedbacks())) {
            appendParagraph(text, feedback.name + " (" + feedback.rating + ")\n" + feedback.feedback);
        }
        showText(label, null, text.toString());
    }

    private void appendParagraph(StringBuilder text, String paragraph) {
        if (paragraph == null || paragraph.equals(""))
            return;
        if (text.length() > 0)
            text.append("<br><br>");
        text.append(paragraph.replace("\n", "<br>"));
    }

    /**
     * Texts may hold HTML, as the tour descriptions do.
     */
    private void showText(String label, String imageUrl, String html) {
        if (imageUrl != null) {
            ImageManager.displayImageInCircleFlat(infoImage, imageUrl);
            infoImage.setVisibility(View.VISIBLE);
        } else {
            infoImage.setVisibility(View.GONE);
        }
        infoText.setText(StringUtils.fromHtml(html));
        listContainer.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        panel.setScrollableView(infoView);
        openPanel(label);
    }

    private void showList(Fragment fragment, String label) {
        infoView.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tour_scr_list_container, fragment).commitAllowingStateLoss();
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
            if (f instanceof AudioGuidesListFragment) {
                ((AudioGuidesListFragment) f).setSlidingContent(panel);
            } else if (f.getId() == R.id.tour_scr_list_container) {
                panel.setScrollableView(v);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tour_scr_my_location) {
            if (mapLoaded)
                mapFragment.moveCamToMyLocation();
        } else if (id == R.id.tour_scr_favorite) {
            toggleFavorite();
        } else if (id == R.id.tour_scr_buy) {
            // The store's answer goes to the screen that opened this one, which reports and
            // downloads.
            setTourToBuy(tour);
            inAppPurchase(PurchaseType.TOUR, tour.getPriceString());
            returnToNavActivity(19312);
        } else if (id == R.id.tour_scr_download) {
            // An offline tour is downloaded without its audio.
            tour.setOffline(true);
            ContentManager.purchaseTour(tour, null);
            returnToNavActivity(19312);
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        mapFragment.setupClusterManager();
        mapFragment.setupCameraChangeListener();
        if (!NetworkChangeReceiver.isInternetAvailable() && city != null
                && DownloadsManager.getInstance().isCityDownloaded(city.city_id_api)) {
            mapFragment.setupOfflineMap(city.isCityExist() ? "_tp" : "_iz");
        }
        mapFragment.loadNotClusterablePois(audioPois);
        Collection<TransitPoi> line = tour.getTransitPois();
        if (line != null && !line.isEmpty()) {
            mapFragment.addPolyline(line);
            mapFragment.moveCameratoTour(line);
        } else {
            mapFragment.moveCameraToPois();
        }
        mapFragment.updateClusters();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "View album" from the photo screens is handed on to the home screen.
        if (resultCode == 19313) {
            setResult(resultCode, data);
            finish();
        }
    }

    // ======= Members the hosted fragments and DialogManager use =======

    public Tour getTour() {
        return tour;
    }

    public City getCity() {
        return city;
    }

    public PoiList getAudioPois() {
        return audioPois;
    }

    /**
     * A tap on the playing guide pauses it and a tap on the paused one goes on; any other guide
     * starts from its beginning.
     */
    public void onAudioItemClicked(int position) {
        AudioPoi poi = audioPois.getAudioPoiList().get(position);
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
        audioManager.setCityId(getCityId());
        audioManager.setCityPurchased(isPurchased());
        audioManager.startAudio(poi, playerContainer);
    }

    /**
     * Puts the player back above the map, e.g. after a POI dialog played in its own frame.
     */
    public void addPlayerToMap() {
        audioManager.addPlayerToLayout(playerContainer);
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
        intent.putExtra("cityName", city != null ? city.name : tour.getCityName());
        intent.putExtra("cityId", getCityId());
        intent.putExtra("cityImageUrl", city != null ? city.img_small_url : null);
        intent.putExtra("locArr", audioPois.isEmpty() ? null : new String[]{audioPois.get(0).getPosition().latitude + "", audioPois.get(0).getPosition().longitude + ""});
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Closes the screen with the given result; "type" and "cityName" let the home screen offer to
     * share the tour's city.
     */
    public void returnToNavActivity(int resultCode) {
        Intent data = new Intent();
        data.putExtra("type", "Tour");
        data.putExtra("cityName", city != null ? city.name : tour.getCityName());
        setResult(resultCode, data);
        finish();
    }
}
