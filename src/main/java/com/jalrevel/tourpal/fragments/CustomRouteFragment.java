/*
 * Drives a tour-editing screen: a map of the tour's stops, a reorderable list of rows in a bottom
 * sheet and a horizontal strip of stop images, all built from the same poiDataList. Stored data is
 * read from CustomTourDbManager into siteDataHolder, matched against the city's audio POIs on a
 * worker thread once the map is ready, sorted by descending index and then pushed to markers, rows
 * and strip on the UI thread. Removals update siteDataHolder, and the Done and Next handlers
 * renumber it and write it back before ending the session through the host's SessionCommunication.
 * A route is requested from RouteConnector or restored from the database and drawn as a polyline,
 * with routeCreated gating repeat requests. Venue clusters, offline tiles, audio playback and a
 * Facebook collage share complete the screen.
 */
package com.jalrevel.tourpal.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.here.interfaces.NetworkResult;
import com.ralrarix.here.model.HereResponse;
import com.ralrarix.here.model.Response;
import com.ralrarix.here.network.RouteConnector;
import com.brinorio.android.gmaps.addons.mapbox.MapBoxOfflineTileProvider;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.VenueActivity;
import com.jalrevel.tourpal.adapter.AnchorRecyclerAdapter;
import com.jalrevel.tourpal.adapter.CityListDialogAdapter;
import com.jalrevel.tourpal.adapter.CustomRoutePoiAdapter;
import com.jalrevel.tourpal.adapter.PlannerMapInfoWindowAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.MainApplication;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.helper.OnItemSwipedListener;
import com.jalrevel.tourpal.helper.SimpleItemTouchHelperCallback;
import com.jalrevel.tourpal.interfaces.AdapterCommunication;
import com.jalrevel.tourpal.interfaces.AnalyticsHandler;
import com.jalrevel.tourpal.interfaces.FragmentUsage;
import com.jalrevel.tourpal.interfaces.MenuButtonClick;
import com.jalrevel.tourpal.interfaces.MenuCommunication;
import com.jalrevel.tourpal.interfaces.ToolbarUsage;
import com.jalrevel.tourpal.interfaces.VenuesHandler;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.VenueManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.map.TourPalBasicClusterRenderer;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.VenuePoi;
import com.jalrevel.tourpal.models.VenuePoiDataHolder;
import com.jalrevel.tourpal.models.smart.CustomRoute;
import com.jalrevel.tourpal.models.smart.CustomRoutePoi;
import com.jalrevel.tourpal.models.smart.PoiData;
import com.jalrevel.tourpal.models.smart.SiteDataHolder;
import com.jalrevel.tourpal.models.smart.SiteInfo;
import com.jalrevel.tourpal.models.smart.SitePoi;
import com.jalrevel.tourpal.models.smart.TourDetailsTable;
import com.jalrevel.tourpal.models.smart.TourInfo;
import com.jalrevel.tourpal.models.smart.TourPoi;
import com.jalrevel.tourpal.models.smart.TourPoiInfo;
import com.jalrevel.tourpal.models.smart.TransitPoiData;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.utils.ImageUtils;
import com.jalrevel.tourpal.utils.LangUtil;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.StringUtils;
import com.jalrevel.tourpal.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The host activity must implement AnalyticsHandler, ToolbarUsage, FragmentUsage,
 * MenuCommunication and SessionCommunication, since the context is cast to each of them in
 * onCreate and init.
 */
public class CustomRouteFragment extends Fragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks ,
        NetworkResult, CustomRoutePoiAdapter.MapCommunication, OnItemSwipedListener, View.OnClickListener,
        MenuButtonClick, AdapterCommunication, VenuesHandler, ClusterManager.OnClusterClickListener<Poi>,
        ClusterManager.OnClusterItemClickListener<Poi>, GoogleMap.OnCameraChangeListener {

    /**
     * Row count at which the list stops wrapping its content and is pinned to the measured wrapper
     * height; also the number of rows the anchor list is given.
     */
    private static final int MAX_RECYCLER_ITEMS = 4;
    /**
     * Number of image slots the collage layout must hold; setCollageViews fills exactly this many.
     */
    private static final int MAX_COLLAGE_ELEMENTS = 6;
    /**
     * Set in onMapReady; marker loading starts from there, so the methods that draw markers,
     * polylines or snapshots run with it set.
     */
    private GoogleMap map;
    private Toolbar toolbar;
    private ImageView imgLastPlay;
    private AudioManager audioManager;
    /**
     * Set as a side effect of getAudioPoiFromCity; venue launches, offline map naming and tour
     * languages read it afterwards.
     */
    private City city;
    private SessionCommunication sessionCommunication;
    private List<String> tourLanguages;
    private LinearLayout imageContainer;
    private FragmentUsage fragUsage;
    private RelativeLayout recyclerWrapper;
    private CustomRoutePoiAdapter adapter;
    private RecyclerView recycler;
    private HorizontalScrollView poiScroll;
    private RecyclerView anchorRecycler;
    private SiteDataHolder siteDataHolder;
    /**
     * Handed to VenueManager in onCreate; it is the source list that reloadClusters copies into
     * the cluster manager.
     */
    private List<Poi> clusterPoiList;
    /**
     * The cluster item last tapped; a cluster tap clears it, so an info-window click after that
     * opens nothing.
     */
    private Poi clickedClusterPoi;
    private ClusterManager<Poi> clusterManager;
    /**
     * True after a polyline has been drawn; reset whenever loadMapMarkers clears the map, and
     * checked by createRoute to skip a second request.
     */
    private boolean routeCreated;
    private Logger logger;

    /**
     * The arguments bundle carries the keys this fragment reads: "uuid" for the tour, "cityId",
     * "cityName", and optionally "preview" and "mode".
     */
    public static CustomRouteFragment newInstance(Bundle args){
        CustomRouteFragment f = new CustomRouteFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Kept across onCreateView calls so the layout and its listeners are built only once per
     * fragment instance.
     */
    private View rootView;
    /**
     * Markers keyed by POI id, rebuilt on each marker load; strip items look their marker up here
     * by their id tag.
     */
    private Map<String, Marker> markerMap;
    /**
     * The displayed stops in row order, highest index first; rows, strip, markers, collage and the
     * saved numbering all read this list.
     */
    private List<PoiData> poiDataList;
    private BottomSheetBehavior<View> behavior;
    private SimpleItemTouchHelperCallback callback;
    private ItemTouchHelper mItemTouchHelper;
    private String tourName;
    private AnalyticsHandler analyticsHandler;
    /**
     * True while the tour is shown read-only: rows cannot be dragged or swiped and the edit
     * buttons are hidden.
     */
    private boolean preview;
    private ToolbarUsage toolbarUsage;
    /**
     * Created lazily by getCityMap and reused after that.
     */
    private File offlineMapFile;
    /**
     * Set in onMarkerClick before the click is forwarded to the cluster manager, so
     * onClusterItemClick can link the tapped POI to it.
     */
    private Marker clickedMarker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markerMap = new HashMap<>();
        poiDataList = new ArrayList<>();
        clusterPoiList = new ArrayList<>();
        // These casts throw ClassCastException unless the host activity implements both
        // interfaces.
        analyticsHandler = (AnalyticsHandler)getContext();
        toolbarUsage = (ToolbarUsage)getContext();
        // VenueManager is given this fragment and clusterPoiList itself, the same list
        // reloadClusters later reads.
        VenueManager.getInstance().init(getContext(),this, clusterPoiList);
    }

    private void sendAnalytics(String cat, String act, String label) {
        analyticsHandler.transmitAnalyticalData(cat,act,label);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The first call inflates the layout matching the language and runs init; later calls keep
        // the cached view.
        if (rootView == null) {

            if (!Utils.isHebrew()) {
                rootView = inflater.inflate(R.layout.fragment_custom_route, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_custom_route_he, container, false);
            }

            // Any exception from init is printed and swallowed, so the view is still returned even
            // if wiring stopped part way.
            try {
                init(savedInstanceState);
                sendAnalytics("SMART_TRAVELER","Reached Edit tour page",getArguments().getString("cityName"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // On a reused view the data is re-read from the database and markers, rows and strip
            // are rebuilt, without running init again.
            initSiteData();
            initMarkerOptions();
            audioManager = AudioManager.getInstance(getContext());
            audioManager.setCityId(getArguments().getString("cityId"));
        }
        return rootView;
    }

    /**
     * Wires the toolbar, buttons and bottom sheet, asks for the map asynchronously and loads site
     * data; markers and rows are built later, once the map is ready.
     */
    private void init(Bundle savedInstanceState) throws Exception{
        recycler = (RecyclerView)rootView.findViewById(R.id.recycler);
        TextView btnEditToggle = (TextView)rootView.findViewById(R.id.btnEdit);
        TextView btnDelete = (TextView)rootView.findViewById(R.id.btnDelete);
        imageContainer = (LinearLayout)rootView.findViewById(R.id.imageContainer);
        anchorRecycler = (RecyclerView)rootView.findViewById(R.id.anchorRecycler);
        fragUsage = (FragmentUsage)getContext();
        toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_custom_route);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                // Both arrow items toggle the sheet; onSlide and expandBottomSheets decide which
                // arrow is visible. Returning false leaves the item unconsumed.
                switch(id){
                    case R.id.action_layers:
                        showLayersDialog();
                        break;
                    case R.id.action_share:
                        shareClicked();
                        sendAnalytics("SMART_TRAVELER","Click on Share",getArguments().getString("cityName"));
                        break;
                    case R.id.action_route_preview:
                        createRoute();
                        break;
                    case R.id.action_up_arrow:
                        moveBottomSheets();
                        break;
                    case R.id.action_down_arrow:
                        moveBottomSheets();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        if(Utils.isHebrew()){
            btnEditToggle.setText(getString(R.string.edit_tour_planner_he));
            btnDelete.setText(getString(R.string.delete_tour_planner_he));
        }

        btnEditToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editToggleClicked();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteTourDialog();
            }
        });

        String cityId = getArguments().getString("cityId");
        // Sharing is hidden for a city not yet purchased; with no cityId the item stays visible.
        if(cityId!=null) {
            if (!DownloadsManager.getInstance().isCityPurchased(cityId)) {
                hideShareOnMenu();
            }
        }
        poiScroll = (HorizontalScrollView)rootView.findViewById(R.id.poiScroll);
        View bottomSheet = rootView.findViewById(R.id.bottomSheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NotNull View bottomSheet, int newState) {
                // The image strip follows the sheet: shown when it is fully expanded, hidden when
                // collapsed; other states leave it as is.
                switch (newState){
                    case BottomSheetBehavior.STATE_EXPANDED:{
                        expandPoiScroll();
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:{
                        collapsePoiScroll();
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                        break;
                    }
                }
            }

            @Override
            public void onSlide(@NotNull View bottomSheet, float slideOffset) {

                // Past halfway open the toolbar shows the down arrow, otherwise the up arrow.
                if(slideOffset>0.5){
                    showMenuArrowDown();
                }else{
                    showMenuArrowUp();
                }
                Log.i("BottomSheetCallback", "slideOffset: "+slideOffset);
            }
        });

        MenuCommunication menuCommunication = (MenuCommunication)getContext();
        menuCommunication.hideMenuItem(R.id.action_next);
        menuCommunication.showMenuItem(R.id.action_done);
        // The sheet starts expanded with the down arrow showing.
        expandBottomSheets();
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady receives the map later and starts marker and row loading from there.
        mapFrag.getMapAsync(this);

        initSiteData();

        Button btnEditTour = (Button)rootView.findViewById(R.id.btnEditTour);
        Button btnAddSite = (Button)rootView.findViewById(R.id.btnAddSite);
        Button btnCustomSite = (Button)rootView.findViewById(R.id.btnCustomSite);
        btnEditTour.setOnClickListener(this);
        btnAddSite.setOnClickListener(this);
        btnCustomSite.setOnClickListener(this);
        sessionCommunication = (SessionCommunication)getContext();
        audioManager = AudioManager.getInstance(getContext());
        audioManager.setCityId(getArguments().getString("cityId"));
        // The host is told the session is in edit mode whether or not it opens read-only.
        sessionCommunication.setMode("edit");

        // With "preview" true the screen opens read-only: the add/edit button row and route
        // preview item are hidden and the edit toggle is shown.
        if(getArguments().containsKey("preview")){
            preview = getArguments().getBoolean("preview");
            if(preview){
                rootView.findViewById(R.id.buttonContainer).setVisibility(View.GONE);
                btnEditToggle.setVisibility(View.VISIBLE);
                toolbar.getMenu().findItem(R.id.action_route_preview).setVisible(false);
            }
        }

        // Read last, so an exception from getTourName leaves the rest of the screen already wired.
        tourName = getTourName();
    }

    private void showDeleteTourDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Delete tour");
        builder.setMessage(Utils.isHebrew()?R.string.delete_custom_tour_dialog_he:R.string.delete_custom_tour_dialog);

        builder.setPositiveButton((Utils.isHebrew()?R.string.delete_tour_pos_btn_he:R.string.delete_tour_pos_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the stored tour by the "uuid" argument and ends the session with no
                // result bundle.
                String tourId = getArguments().getString("uuid");
                CustomTourDbManager.getInstance().deleteTour(tourId);
                sessionCommunication.onEndSession(null);
            }
        });
        // The empty listener lets this button just dismiss the dialog.
        builder.setNegativeButton(R.string.delete_tour_neg_btn,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests the route first (skipped when one is already drawn), then shares once a Facebook
     * token exists.
     */
    private void shareClicked() {
        createRoute();
        checkFacebookConnection();
    }

    /**
     * Flips between read-only and edit mode: row flags, button visibility, toolbar title, row
     * rebinding and drag/swipe state all follow the new preview value.
     */
    private void editToggleClicked() {
        preview = !preview;
        setPoiPreviewMode();

        rootView.findViewById(R.id.buttonContainer).setVisibility(preview?View.GONE:View.VISIBLE);
        rootView.findViewById(R.id.btnDelete).setVisibility(preview?View.GONE:View.VISIBLE);
        if(!preview){
            if(Utils.isHebrew()) {
                toolbarUsage.setMainTitle(getString(R.string.tour_edit_he));
            }else {
                toolbarUsage.setMainTitle(getString(R.string.tour_edit));
            }
        }else{
            // In read-only mode the stored tour name is the title when there is one; otherwise the
            // edit title is used.
            if(tourName!=null) {
                toolbarUsage.setMainTitle(tourName);
            }else{
                if(Utils.isHebrew()) {
                    toolbarUsage.setMainTitle(getString(R.string.tour_edit_he));
                }else {
                    toolbarUsage.setMainTitle(getString(R.string.tour_edit));
                }
            }
        }

        // Rows are rebound after their PoiData preview flags changed.
        adapter.notifyDataSetChanged();
        editRowsToggle();
    }

    /**
     * With no current Facebook token the login flow runs first and its success callback starts the
     * collage; otherwise the collage starts at once.
     */
    private void checkFacebookConnection() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken==null){
            loginFacebook();
        }else{
            startCollageCreation();
        }
    }

    /**
     * Takes a bitmap of the current map view; a null snapshot ends with no message, while an
     * exception while building the collage shows a failure toast.
     */
    private void startCollageCreation() {
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if(bitmap!=null){
                    try {
                        createCollage(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Error: Share failed");
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same title choice as editToggleClicked, applied again whenever the fragment resumes.
        if(!preview){
            if(Utils.isHebrew()) {
                toolbarUsage.setMainTitle(getString(R.string.tour_edit_he));
            }else {
                toolbarUsage.setMainTitle(getString(R.string.tour_edit));
            }
        }else{
            if(tourName!=null) {
                toolbarUsage.setMainTitle(tourName);
            }else{
                if(Utils.isHebrew()) {
                    toolbarUsage.setMainTitle(getString(R.string.tour_edit_he));
                }else {
                    toolbarUsage.setMainTitle(getString(R.string.tour_edit));
                }
            }
        }
    }

    /**
     * Registers the callback before both login requests; results reach it because onActivityResult
     * forwards them to the same callback manager.
     */
    private void loginFacebook(){
        FacebookUtil.getInstance().getLoginManager().registerCallback(FacebookUtil.getInstance().getCallbackManager(), loginResultFacebookCallback);
        FacebookUtil.getInstance().getLoginManager().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos"));
        FacebookUtil.getInstance().getLoginManager().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
    }

    /**
     * Success starts the collage directly; cancel does nothing and an error is only printed.
     */
    private FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            startCollageCreation();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            e.printStackTrace();
        }
    };

    /**
     * Inflates the collage layout off-screen, fills its slots, puts the map snapshot in imgRoute,
     * renders the whole view into one bitmap and posts it to the Facebook feed, then ends the
     * session.
     */
    private void createCollage(Bitmap bitmap) throws Exception {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.collage, null);

        if(v!=null) {
            ImageView imgRoute = (ImageView) v.findViewById(R.id.imgRoute);

            if (imgRoute!=null) {
                boolean isSet = setCollageViews(v);
                // A false result (fewer than six stops and no city POIs to pad with) aborts with a
                // toast and posts nothing.
                if (isSet) {
                    imgRoute.setImageBitmap(bitmap);

                    Bitmap collage;
                    try {
                        collage = ImageUtils.loadBitmapFromView(getContext(), v);
                        if (collage != null) {
                            FacebookUtil.getInstance().postImageToFeed(collage);
                            showToast(getString(R.string.collage_facebook_share));
                            // The session ends only after a non-null collage was posted; a null
                            // render leaves the screen open with no message.
                            sessionCommunication.onEndSession(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Error: Share failed");
                    }
                } else {
                    showToast("Error: Share failed");
                }
            }
        }
    }

    /**
     * Goes through runOnUiThread so it can be called from any thread; on the UI thread the toast
     * shows at once.
     */
    private void showToast(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns whether the slots were filled. Cards are taken from imagesContainer children at the
     * same index, and each card's first child is searched for its TextView and ImageView.
     */
    private boolean setCollageViews(View v) throws Exception {
        List<AudioPoi> poiList = getAudioPoiFromCity();

        RelativeLayout imagesContainer = (RelativeLayout) v.findViewById(R.id.imagesContainer);
        CardView[] cards = new CardView[MAX_COLLAGE_ELEMENTS];
        ImageView[] images = new ImageView[MAX_COLLAGE_ELEMENTS];
        TextView[] textViews = new TextView[MAX_COLLAGE_ELEMENTS];
        // cards[i] uses the child position, so the layout must hold MAX_COLLAGE_ELEMENTS CardViews
        // as its first children for every slot to be found.
        for(int i=0;i<imagesContainer.getChildCount();i++){
            View view = imagesContainer.getChildAt(i);
            if(view instanceof CardView){
                cards[i] = (CardView) view;
            }
        }
        for(int i=0;i<cards.length;i++){
            View wrapper = cards[i].getChildAt(0);
            if(wrapper instanceof RelativeLayout){
                for(int j=0;j<((RelativeLayout) wrapper).getChildCount();j++){
                    View po = ((RelativeLayout) wrapper).getChildAt(j);
                    if(po instanceof TextView){
                        textViews[i] = (TextView)po;
                    }else if(po instanceof ImageView){
                        images[i] = (ImageView)po;
                    }
                }
            }
        }


        boolean isSet = false;
        // Six or more stops: the first six rows fill every slot, custom sites from the photo store
        // and the others from their image URI.
        if(poiDataList.size()>=MAX_COLLAGE_ELEMENTS){
            for(int i=0;i<images.length;i++){
                Bitmap bitmap;
                if(poiDataList.get(i).isCustom()){
                    bitmap = PhotoDbManager.getInstance().getBitmap(poiDataList.get(i).getImage());
                }else{
                    bitmap =  ImageManager.getImageFromUri(poiDataList.get(i).getImage());
                }
                textViews[i].setText(poiDataList.get(i).getName());
                images[i].setImageBitmap(bitmap);
            }
            isSet = true;
        }else if(!poiDataList.isEmpty()){
            boolean done = false;
            for(int i=0;i<MAX_COLLAGE_ELEMENTS;i++){

                if(i < poiDataList.size()){
                    Bitmap bitmap;
                    if(poiDataList.get(i).isCustom()){
                        bitmap = PhotoDbManager.getInstance().getBitmap(poiDataList.get(i).getImage());
                    }else{
                        bitmap =  ImageManager.getImageFromUri(poiDataList.get(i).getImage());
                    }
                    textViews[i].setText(poiDataList.get(i).getName());
                    images[i].setImageBitmap(bitmap);
                    done = true;
                } else {
                    if (!poiList.isEmpty()) {
                        // Fill the remaining slots with other city sites, or a placeholder when none are left
                        int remainder = MAX_COLLAGE_ELEMENTS - poiDataList.size();

                        // j counts padding slots from zero while i keeps advancing through the
                        // slots, so padding always starts at city POI 0; the outer loop is left
                        // right after.
                        for(int j=0;j<remainder;j++,i++){
                            Bitmap bitmap;
                            if(j<poiList.size()){
                                bitmap = ImageManager.getImageFromUri(poiList.get(j).imageUrl1);
                                textViews[i].setText(poiList.get(j).getTitle());
                            }else{
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_placeholder);
                            }
                            images[i].setImageBitmap(bitmap);
                        }
                        done = true;
                        break;
                    } else if(poiList.isEmpty()){
                        done = false;
                        break;
                    }
                }
            }
            isSet = done;
        }else if(poiDataList.isEmpty()){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cover_placeholder);
            for(int i=0;i<MAX_COLLAGE_ELEMENTS;i++){
                images[i].setImageBitmap(bitmap);
            }
            isSet = true;
        }
        return isSet;
    }

    /**
     * Loads the tour's stored custom sites and tour POI entries, using only the first record of
     * each query; a missing or empty result leaves that list null in the holder.
     */
    private void initSiteData() {
        String tourId = getArguments().getString("uuid");
        List<SiteInfo> siteInfoList = CustomTourDbManager.getInstance().getSiteInfo(tourId);
        List<TourPoi> tourPois = CustomTourDbManager.getInstance().getTourPois(tourId);
        List<SitePoi> sitePoiList = null;
        List<TourPoiInfo> tourPoiInfoList = null;

        if(siteInfoList!=null && !siteInfoList.isEmpty()) {
            if(!siteInfoList.isEmpty()) {
                SiteInfo siteInfo = siteInfoList.get(0);
                sitePoiList = siteInfo.getSitePois();
            }
        }
        if(tourPois!=null && !tourPois.isEmpty()) {
            tourPoiInfoList = tourPois.get(0).getTourPoiInfo();
        }
        // A new holder replaces the previous one on every call, so removals not yet written by
        // updateTourPoiDB or updateSitePoiDB are dropped.
        siteDataHolder = new SiteDataHolder();
        siteDataHolder.setSitePoiList(sitePoiList);
        siteDataHolder.setTourPoiInfoList(tourPoiInfoList);
    }

    /**
     * Writes the current tour POI info, numbered in the rows' current order. A missing or empty
     * list writes nothing.
     */
    public void updateTourPoiDB() {
        List<TourPoiInfo> list = siteDataHolder.getTourPoiInfoList();
        if(list!=null && !list.isEmpty()) {
            // Rows may have been dragged: each POI gets the number its row shows now.
            for (int i = 0; i < poiDataList.size(); i++) {
                // Every tour entry whose POI id matches the row is renumbered; entries with no row
                // keep their old index.
                for (TourPoiInfo tourPoiInfo : list) {
                    if (tourPoiInfo.getPoiId().equals(poiDataList.get(i).getId())) {
                        // With three rows, row 0 is written as "3" and row 2 as "1", the same
                        // descending order setPoiDataList sorts by on the next load.
                        tourPoiInfo.setPoiIndex("" + (poiDataList.size() - i));
                    }
                }
            }
            // The whole list is saved as one TourPoi record.
            TourPoi tourPoi = new TourPoi();
            tourPoi.setTourPoiInfo(list);
            CustomTourDbManager.getInstance().saveTourPoi(tourPoi);
        }
    }

    /**
     * Writes the current custom sites, tagged with the tour id; an empty list (the last site
     * deleted) is written too. A missing list writes nothing.
     */
    public void updateSitePoiDB(){
        List<SitePoi> list = siteDataHolder.getSitePoiList();
        if(list!=null) {
            SiteInfo siteInfo = new SiteInfo();
            siteInfo.setTourId(getArguments().getString("uuid"));
            siteInfo.setSitePois(siteDataHolder.getSitePoiList());
            CustomTourDbManager.getInstance().saveCustomSite(siteInfo);
        }
    }

    /**
     * Height of the list wrapper, measured in initRecycler's posted runnable; zero until then.
     */
    private int recyclerHeight = 0;
    /**
     * At four rows or more the list is pinned to the wrapper height and scrolls; below that it
     * wraps its rows. Nothing happens while poiDataList is null.
     */
    private void checkItemCount(){
        if(poiDataList!=null) {
            if (poiDataList.size() >= MAX_RECYCLER_ITEMS) {
                ViewGroup.LayoutParams params = recycler.getLayoutParams();
                params.height = recyclerHeight;
                recycler.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = recycler.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                recycler.setLayoutParams(params);
            }
        }
    }

    /**
     * The work is posted to run after the current main-thread message; recyclerHeight is read
     * there and checkItemCount is applied again with it.
     */
    private void initRecycler() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerWrapper = (RelativeLayout)rootView.findViewById(R.id.recyclerWrapper);
                recyclerHeight = recyclerWrapper.getHeight();
                // The anchor list set up in initAnchorRecycler is hidden once the real list is
                // attached.
                anchorRecycler.setVisibility(View.GONE);
                // The adapter gets poiDataList and this fragment as its callback target.
                adapter = new CustomRoutePoiAdapter(poiDataList,CustomRouteFragment.this);
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(new LinearLayoutManager(getContext()));
                recycler.setAdapter(adapter);
                // Drag and swipe come from SimpleItemTouchHelperCallback; editRowsToggle switches
                // both, so it needs callback to exist first.
                callback = new SimpleItemTouchHelperCallback(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recycler);
                if(!preview){
                    editRowsToggle();
                }
                checkItemCount();

            }
        });
    }

    /**
     * Row of the last play tap handled by updatePosition, -1 before any.
     */
    private int rowLastPos = -1;

    /**
     * Plays or stops a row's audio. The first tap plays; a tap on another row clears every row's
     * play flag, rebinds all rows and plays the new one; a repeat tap on the same row toggles.
     * Example: tap row 2 (plays), tap row 2 (stops), tap row 5 (row 2 cleared, row 5 plays). Rows
     * without an AudioPoi are ignored and leave rowLastPos unchanged.
     */
    @Override
    public void updatePosition(int pos) {
        AudioPoi poi = poiDataList.get(pos).getAudioPoi();
        try {
            if (poi != null) {
                if (rowLastPos < 0) {
                    poiDataList.get(pos).setPlayClicked(true);
                    poi.setPlayActive(true);
                    audioManager.play(poi);
                    adapter.notifyItemChanged(pos);
                } else {
                    if (rowLastPos != pos) {
                        for (PoiData data : poiDataList) {
                            if (data.isPlayClicked()) {
                                data.setPlayClicked(false);
                                if (data.getAudioPoi() != null) {
                                    data.getAudioPoi().setPlayActive(false);
                                }
                            }
                        }
                        poiDataList.get(pos).setPlayClicked(true);
                        adapter.notifyDataSetChanged();
                        poi.setPlayActive(true);
                        audioManager.play(poi);
                    } else {
                        if (poiDataList.get(pos).isPlayClicked()) {
                            poiDataList.get(pos).setPlayClicked(false);
                            poi.setPlayActive(false);
                            audioManager.stop();
                        } else {
                            poiDataList.get(pos).setPlayClicked(true);
                            poi.setPlayActive(true);
                            audioManager.play(poi);
                        }
                        adapter.notifyItemChanged(pos);
                    }
                }
                rowLastPos = pos;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drag and swipe are both on only outside read-only mode.
     */
    private void editRowsToggle() {
        callback.setDragEnabledState(!preview);
        callback.setSwipeEnableState(!preview);
    }

    /**
     * Rebuilds the image strip from poiDataList, one inflated item per stop in row order; an empty
     * list collapses the strip instead.
     */
    private void initHorizontalScroll() throws Exception{
        if(!poiDataList.isEmpty()) {
            // Called for its side effect: each PoiData gets its matching city AudioPoi, which
            // decides whether the play button shows.
            getSelectedAudioPois(poiDataList);
            // Cleared first so a repeat call replaces the items instead of appending to them.
            imageContainer.removeAllViews();
            for (PoiData poiData : poiDataList) {

                final View view = LayoutInflater.from(getContext()).inflate(R.layout.route_horizontal_image, null);
                final ImageView image = (ImageView)view.findViewById(R.id.imageScroll);
                final TextView txtPoiName = (TextView)view.findViewById(R.id.txtPoiName);
                TextView txtIndex = (TextView)view.findViewById(R.id.txtIndex);
                final ImageView imgPlay = (ImageView)view.findViewById(R.id.imgPlay);

                if(poiData.getAudioPoi()==null){
                    imgPlay.setVisibility(View.INVISIBLE);
                }
                imgPlay.setTag(poiData.getAudioPoi());

                txtPoiName.setText(poiData.getName());
                txtIndex.setText(poiData.getIndex());
                final String poiId = poiData.getId();
                // The item view is tagged with the POI id, which moveMarkerToCenter and
                // itemRemoved look up; the play button carries its AudioPoi as tag.
                view.setTag(poiId);


                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveMarkerToCenter(view);
                    }
                });

                // imgLastPlay is the button of the last strip item tapped: a first tap plays; a
                // tap on a different item marks the old one as stopped and plays the new one; a
                // repeat tap toggles play and stop. This state is separate from rowLastPos in the
                // list.
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            AudioPoi poi = (AudioPoi)imgPlay.getTag();

                            if(imgLastPlay==null){
                                imgLastPlay = imgPlay;
                                if(poi!=null) {
                                    poi.setPlayActive(true);
                                    try {
                                        audioManager.play(poi);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    imgPlay.setImageResource(R.drawable.pause_shape);
                                }
                            } else {
                                if(poi!=null) {
                                    if (imgLastPlay != imgPlay) {
                                        AudioPoi lastPoi = (AudioPoi)imgLastPlay.getTag();
                                        lastPoi.setPlayActive(false);
                                        poi.setPlayActive(true);

                                        imgLastPlay.setImageResource(R.drawable.play_shape);
                                        imgPlay.setImageResource(R.drawable.pause_shape);
                                        imgLastPlay = imgPlay;
                                        try {
                                            audioManager.play(poi);
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (poi.isPlayActive()) {
                                            poi.setPlayActive(false);
                                            audioManager.stop();
                                            imgLastPlay.setImageResource(R.drawable.play_shape);
                                        } else {
                                            poi.setPlayActive(true);
                                            try {
                                                audioManager.play(poi);
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            imgLastPlay.setImageResource(R.drawable.pause_shape);
                                        }
                                    }
                                }
                        }
                    }
                });

                // Custom sites load their photo from PhotoDbManager and keep the layout's image
                // when none is stored; other stops load by URI through ImageManager.
                if (poiData.isCustom()) {
                    Bitmap bitmap = PhotoDbManager.getInstance().getBitmap(poiData.getImage());
                    if(bitmap!=null) {
                        image.setImageBitmap(bitmap);
                    }
                } else {
                    ImageManager.displayImage(image, poiData.getImage());
                }
                imageContainer.addView(view);
            }
        }else{
            collapsePoiScroll();
        }
    }

    /**
     * Moves the camera so the marker lands in the part of the map left visible above the strip and
     * sheet. Visible height is container minus action bar, strip and sheet; the camera target is
     * the screen point half that height below the marker. Example: 1600 - 168 - 300 - 600 = 532,
     * so a marker at y=400 gives a target at y=666, leaving the marker 266 px above screen center.
     */
    private void moveMarkerToCenter(View view) {
        Marker marker = markerMap.get(view.getTag());
        FrameLayout mapContainer = (FrameLayout)rootView.findViewById(R.id.mapContainer);
        FrameLayout bottomSheet = (FrameLayout)rootView.findViewById(R.id.bottomSheet);

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        int mapContainerHeight = mapContainer.getHeight();
        int bottomSheetHeight = bottomSheet.getHeight();
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        int poiScrollHeight = poiScroll.getHeight();
        int mapViewHeight = mapContainerHeight - actionBarHeight - poiScrollHeight - bottomSheetHeight;

        Projection projection = map.getProjection();

        // A strip item whose id has no marker only has its heights measured; the camera stays put.
        if(marker!=null) {
            LatLng markerPos = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            Point markerScreenPosition = projection.toScreenLocation(markerPos);
            Point pointCenter = new Point(markerScreenPosition.x, markerScreenPosition.y + mapViewHeight / 2);
            LatLng markerCenterPosition = projection.fromScreenLocation(pointCenter);
            map.animateCamera(CameraUpdateFactory.newLatLng(markerCenterPosition));
        }
    }

    /**
     * Collects every POI of every tour of the city, reading the city from the downloads database
     * when purchased and from ContentManager otherwise, and stores it in city. An unknown city or
     * one with no tours gives an empty list.
     */
    private List<AudioPoi> getAudioPoiFromCity() {
        List<AudioPoi> poiList = new ArrayList<>();
        String cityId = getArguments().getString("cityId");
        if (DownloadsManager.getInstance().isCityPurchased(cityId)) {
            city = DownloadsManager.getInstance().getCityFromDb(cityId);
        }
        else {
            city = ContentManager.getCityById(cityId);
        }
        if(city!=null && city.tours!=null) {
            for (Tour tour : city.tours) {
                if(tour.pois!=null && !tour.pois.isEmpty()) {
                    poiList.addAll(tour.pois);
                }
            }
        }
        return poiList;
    }

    /**
     * Matches by id; a row with no matching city POI keeps whatever AudioPoi it had.
     */
    private List<AudioPoi> getSelectedAudioPois(List<PoiData> poiDataList) {
        List<AudioPoi> selectedPois = new ArrayList<>();
        List<AudioPoi> audioPois = getAudioPoiFromCity();

        for(AudioPoi audioPoi:audioPois){
            for(PoiData poiData:poiDataList){
                if(audioPoi.getId().equals(poiData.getId())){
                    selectedPois.add(audioPoi);
                    poiData.setAudioPoi(audioPoi);
                }
            }
        }
        return selectedPois;
    }

    /**
     * Runs on the worker thread started by initMarkerOptions. An empty city POI list skips
     * everything and poiDataList stays as it was; otherwise the list is rebuilt, and markers are
     * placed only when it is not empty.
     */
    private void loadPoiInfo() {

        List<AudioPoi> poiList = getAudioPoiFromCity();
        if(!poiList.isEmpty()) {
            setPoiDataList(poiList);

            if(poiDataList!=null && !poiDataList.isEmpty()) {

                loadMapMarkers();

                // Only "edit" mode restores the route saved earlier; any other mode passes an
                // empty list, which attachRoute ignores, and a missing mode skips both the marker
                // reload and the route.
                String mode = getArguments().getString("mode");
                if (mode != null) {
                        final ArrayList<TransitPoiData> transitData = new ArrayList<>();

                        if (mode.equals("edit")) {
                            List<CustomRoute> customRouteList = CustomTourDbManager.getInstance().getCustomRoutes(getArguments().getString("uuid"));
                            if (customRouteList != null && !customRouteList.isEmpty()) {
                                for (CustomRoute customRoute : customRouteList) {
                                    List<CustomRoutePoi> customRoutePois = customRoute.getCustomRoutePois();
                                    for (CustomRoutePoi customRoutePoi : customRoutePois) {
                                        // Stored coordinates are the strings written by
                                        // saveCustomRoute; each becomes one polyline vertex in
                                        // stored order.
                                        float lat = Float.parseFloat(customRoutePoi.lat);
                                        float lng = Float.parseFloat(customRoutePoi.lng);
                                        LatLng latLng = new LatLng(lat, lng);
                                        TransitPoiData transit = new TransitPoiData();
                                        transit.setLatLng(latLng);
                                        transitData.add(transit);
                                    }
                                }
                            }
                        }

                    // reloadMarkers must run before attachRoute: loading markers clears the map,
                    // which would erase a polyline drawn earlier, and resets routeCreated, which
                    // attachRoute then sets again. Since this runs on the UI thread, the
                    // runOnUiThread inside loadMapMarkers executes at once.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadMarkers();
                            attachRoute(transitData);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds marker options and camera bounds from each "lat,lng" location on the calling thread,
     * then clears and fills the map on the UI thread. A location without a comma or with
     * non-numeric parts throws.
     */
    private void loadMapMarkers(){
        final List<MarkerOptions> optionsList = new ArrayList<>();
        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for(PoiData poiData : poiDataList){

            MarkerOptions options = getMarkerOptions(poiData);
            String[] coords = poiData.getLocation().split(",");
            LatLng pos = new LatLng(Double.parseDouble(coords[0]),Double.parseDouble(coords[1]));
            boundsBuilder.include(pos);
            optionsList.add(options);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // map.clear also removes any route polyline, so the route flag is reset with it.
                routeCreated = false;
                map.clear();
                int i=0;
                markerMap.clear();
                // Without internet the offline tiles, toolbar and buttons are set up each time
                // markers load.
                if(!NetworkChangeReceiver.isInternetAvailable()) {
                    setupOfflineMode();
                }
                // Markers are paired with poiDataList by position, which holds because optionsList
                // was built from that list in the same order.
                for(MarkerOptions options: optionsList){
                    Marker marker = map.addMarker(options);
                    String poiId = poiDataList.get(i++).getId();
                    markerMap.put(poiId,marker);
                }

                // Fits all markers within the display size less 30 by 50 px, with 40 px padding;
                // skipped when there are none, since an empty bounds builder cannot build.
                if(!markerMap.isEmpty()) {
                    LatLngBounds bounds = boundsBuilder.build();
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, MainApplication.getDisplaySize().x - 30, MainApplication.getDisplaySize().y - 50, 40));
                }
            }
        });
    }

    /**
     * Switches the screen to offline use: local tiles replace the map base, share and route
     * preview are hidden, the add/edit buttons go and every row is flagged offline.
     */
    private void setupOfflineMode() {
        setupOfflineMap();
        setupOfflineToolbar();
        setupOfflineButtons();
    }

    private void setupOfflineToolbar() {
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_route_preview).setVisible(false);
    }

    private void hideShareOnMenu() {
        toolbar.getMenu().findItem(R.id.action_share).setVisible(false);
    }

    private void setupOfflineButtons() {
        rootView.findViewById(R.id.buttonContainer).setVisibility(View.GONE);
        for(PoiData data : poiDataList) {
            data.setOffline(true);
        }
        // adapter does not exist yet on the first load, since initRecycler creates it afterwards;
        // the rows then start with the flag already set.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Custom sites show their stored photo inside the custom marker layout; tour stops get a blue
     * pin carrying their index text. The "lat,lng" string is parsed again here for the position.
     */
    private MarkerOptions getMarkerOptions(PoiData poiData) {

        MarkerOptions options = new MarkerOptions();
        BitmapDescriptor icon;
        String[] coords = poiData.getLocation().split(",");
        LatLng pos = new LatLng(Double.parseDouble(coords[0]),Double.parseDouble(coords[1]));

        Bitmap markIcon;
        if(poiData.isCustom()){
            Bitmap markImage = PhotoDbManager.getInstance().getBitmap(poiData.getImage());
            markIcon = getMarkerIcon(markImage);
        }else{
            markIcon = Utils.getBluePoiWithText(poiData.getIndex());
        }
        icon = BitmapDescriptorFactory.fromBitmap(markIcon);
        options.position(pos).icon(icon);

        return options;
    }

    /**
     * Renders the marker layout off-screen: measured and laid out against the display size, then
     * drawn into an ARGB_8888 bitmap of its measured size.
     */
    private Bitmap getMarkerIcon(Bitmap markImage) {
        View markerView = LayoutInflater.from(getContext()).inflate(R.layout.custom_marker,null);
        ImageView imgThumb = (ImageView)markerView.findViewById(R.id.imgThumb);

        imgThumb.setImageBitmap(markImage);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        markerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markerView.measure(displayMetrics.widthPixels,displayMetrics.heightPixels);
        markerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(),markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerView.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the display list from two sources. Tour POIs keep their stored index, and custom
     * sites are numbered after the highest tour index.
     */
    private void setPoiDataList(List<AudioPoi> poiList) {
        int max = 0;
        List<PoiData> list = new ArrayList<>();
        if(siteDataHolder.getTourPoiInfoList()!=null) {
            for (TourPoiInfo tourPoiInfo : siteDataHolder.getTourPoiInfoList()) {
                // Each stored tour entry is matched to a city POI by id; entries with no match are
                // dropped and do not count toward max.
                for (AudioPoi audioPoi : poiList) {
                    if (tourPoiInfo.getPoiId().equals(audioPoi.getId())) {
                        PoiData poiData = new PoiData();
                        poiData.setId(tourPoiInfo.getPoiId());
                        poiData.setIndex(tourPoiInfo.getPoiIndex());
                        poiData.setLocation(audioPoi.lat + "," + audioPoi.lng);
                        poiData.setName(audioPoi.getTitle());
                        list.add(poiData);
                        poiData.setImage(audioPoi.imageUrl1);
                        poiData.setCustom(false);
                        // A non-numeric stored index throws NumberFormatException here.
                        int index = Integer.parseInt(tourPoiInfo.getPoiIndex());
                        max = Math.max(max, index);
                    }
                }
            }
        }

        if(siteDataHolder.getSitePoiList()!=null) {
            // Example: tour indices 3, 1 and 2 give max 3, so two custom sites get "4" and "5";
            // after the descending sort the rows read 5, 4, 3, 2, 1.
            int index = max;
            for (SitePoi sitePoi : siteDataHolder.getSitePoiList()) {
                PoiData poiData = new PoiData();
                poiData.setId(sitePoi.getId());
                poiData.setLocation(sitePoi.getLocation());
                poiData.setName(sitePoi.getName());
                poiData.setIndex("" + (++index));
                poiData.setImage(sitePoi.getImage());
                poiData.setCustom(true);
                list.add(0, poiData);
            }
        }
        sortPoiDataByIndex(list);
        poiDataList = list;
        // The new PoiData objects take the current preview flag.
        setPoiPreviewMode();
    }

    /**
     * Sorts highest index first by numeric value, so "10" comes before "9"; equal indices keep
     * their relative order since Collections.sort is stable.
     */
    private void sortPoiDataByIndex(List<PoiData> poiDataList) {
        Collections.sort(poiDataList, new Comparator<PoiData>() {
            @Override
            public int compare(PoiData o1, PoiData o2) {
                int index1 = Integer.parseInt(o1.getIndex());
                int index2 = Integer.parseInt(o2.getIndex());

                return index1==index2?0:index1>index2?-1:1;
            }
        });
    }

    private void expandBottomSheets(){
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        showMenuArrowDown();
    }

    /**
     * Reads the first stored details row for the tour and parses its JSON into TourInfo; no row
     * gives null.
     */
    private String getTourName() throws Exception{
        String tourName;
        List<TourDetailsTable> tourDetails = CustomTourDbManager.getInstance().getTourDetails("tourId",getArguments().getString("uuid"));
        if(tourDetails!=null && !tourDetails.isEmpty()) {
            Gson gson = new Gson();
            TourInfo tourInfo = gson.fromJson(tourDetails.get(0).getTourInfo(), TourInfo.class);
            tourName = tourInfo.getTourName();
        }else{
            tourName = null;
        }
        return tourName;
    }

    private void showMenuArrowDown(){
        toolbar.getMenu().findItem(R.id.action_up_arrow).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_down_arrow).setVisible(true);
    }

    private void showMenuArrowUp(){
        toolbar.getMenu().findItem(R.id.action_up_arrow).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_down_arrow).setVisible(false);
    }

    /**
     * Toggles the sheet: any state other than collapsed (expanded, dragging, settling) collapses
     * it. The strip is animated here as well as by the state callback; the visibility guards keep
     * the second call from animating again.
     */
    private void moveBottomSheets() {
        if(behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            expandPoiScroll();
        } else{
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            collapsePoiScroll();
        }
    }

    /**
     * Animates only from GONE, so a call while the strip already shows does nothing.
     */
    private void expandPoiScroll(){
        if(poiScroll.getVisibility() == View.GONE){
            startAnimation(poiScroll,true);
        }
    }

    private void collapsePoiScroll(){
        if(poiScroll.getVisibility() == View.VISIBLE){
            startAnimation(poiScroll,false);
        }
    }

    /**
     * true slides the view in and shows it, false slides it out and hides it; visibility changes
     * at once while the animation runs.
     */
    private void startAnimation(View view, boolean viewState) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), viewState ?  R.anim.slide_from_up_to_down : R.anim.slide_from_down_to_up);
        view.startAnimation(animation);
        if(viewState){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(@NotNull ConnectionResult connectionResult) {

    }

    /**
     * Only a tapped VenuePoi opens a screen; clickedClusterPoi is null after a cluster tap and set
     * by onClusterItemClick.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        if (clickedClusterPoi==null){
            Log.i("CustomRouteFragment", "Clicked Poi is null");
        } else {

            if(clickedClusterPoi instanceof VenuePoi){
                startVenueActivity((VenuePoi) clickedClusterPoi);
            }


        }


    }
    /**
     * Opens the venue screen with a data holder built for the current city; city must already be
     * set by getAudioPoiFromCity.
     */
    public void startVenueActivity(VenuePoi venuePoi) {
        AnalyticsManager.getInstance().trace("FS_CLICK_ON_MAP",venuePoi.getTitle(),"opened");
        VenuePoiDataHolder poiDataHolder = ContentManager.getVenuePoiHolder(venuePoi, city);
        Intent intent = new Intent(getActivity(), VenueActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("holder", poiDataHolder);
        bundle.putString("type", "map");
        bundle.putString("cityName", city.name);
        intent.putExtra("bundle", bundle);
        getActivity().startActivity(intent);
    }


    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Stores the marker first because the cluster manager calls onClusterItemClick for a cluster
     * item, and that reads clickedMarker. Returning false keeps the map's default tap behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        clickedMarker = marker;
        if(clusterManager!=null){
            clusterManager.onMarkerClick(marker);
        }

        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * Listeners are set and marker loading starts only once the map exists, since loading ends in
     * loadMapMarkers, which uses map. The cluster manager is created afterwards, so onMarkerClick
     * checks it for null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        initMapSettings();
        initMarkerOptions();
        initClusterManager();
        startVenuesHandler();
    }

    /**
     * Venue loading runs on a new thread with the current cityId; VenueManager was given this
     * fragment and clusterPoiList in onCreate.
     */
    private void startVenuesHandler() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cityId = getArguments().getString("cityId");
                VenueManager.getInstance().startVenuesHandler(cityId, 1);
            }
        }).start();
    }

    /**
     * Shows one checkbox per venue layer, ticked from the saved selection. OK replaces the saved
     * layers with the ticked ones and restarts venue loading; cancel keeps them. Example: ticking
     * only restaurants and nightlife saves EAT and DRINK.
     */
    private void showLayersDialog() {
        final ArrayList<MapPoiType> selectedMapPoiLayers = Preferences.getInstance().getSelectedMapPoiLayers();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_maplayers, null);
        final Dialog dialog = new Dialog(getContext(), R.style.RouteLayerDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final CheckBox restauratnsChkBox = (CheckBox) view.findViewById(R.id.dialog_layers_chkbox_restaurants);
        final CheckBox shoppingChkBox = (CheckBox) view.findViewById(R.id.dialog_layers_chkbox_shopping);
        final CheckBox nightlifeChkBox = (CheckBox) view.findViewById(R.id.dialog_layers_chkbox_nightlife);
        final CheckBox sitesChkBox = (CheckBox) view.findViewById(R.id.dialog_layers_chkbox_sites);
        final CheckBox partyChkBox = (CheckBox) view.findViewById(R.id.dialog_layers_chkbox_party);

        restauratnsChkBox.setChecked(selectedMapPoiLayers.contains(MapPoiType.EAT));
        shoppingChkBox.setChecked(selectedMapPoiLayers.contains(MapPoiType.SHOP));
        nightlifeChkBox.setChecked(selectedMapPoiLayers.contains(MapPoiType.DRINK));
        sitesChkBox.setChecked(selectedMapPoiLayers.contains(MapPoiType.OUTDOOR));
        partyChkBox.setChecked(selectedMapPoiLayers.contains(MapPoiType.PARTY));

        view.findViewById(R.id.dialog_maplayers_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MapPoiType> selected = new ArrayList<>();
                if (restauratnsChkBox.isChecked()) {
                    selected.add(MapPoiType.EAT);
                }
                if (shoppingChkBox.isChecked()) {
                    selected.add(MapPoiType.SHOP);
                }
                if (nightlifeChkBox.isChecked()) {
                    selected.add(MapPoiType.DRINK);
                }
                if (sitesChkBox.isChecked()) {
                    selected.add(MapPoiType.OUTDOOR);
                }
                if (partyChkBox.isChecked()) {
                    selected.add(MapPoiType.PARTY);
                }

                // Copied into an array in tick order for addSelectedMapPoiLayers.
                MapPoiType[] selectedTypes = new MapPoiType[selected.size()];
                int i = 0;
                for (MapPoiType mapPoiType : selected) {
                    selectedTypes[i++] = mapPoiType;
                }

                Preferences.getInstance().clearSelectedMapPoiLayers();
                Preferences.getInstance().addSelectedMapPoiLayers(selectedTypes);

                startVenuesHandler();

                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_maplayers_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();


    }

    /**
     * Items are clustered on a grid wrapped in a pre-caching decorator and drawn by
     * TourPalBasicClusterRenderer; cluster and item clicks come back to this fragment.
     */
    private void initClusterManager() {
        clusterManager = new ClusterManager<Poi>(getContext(),map);

        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);

        clusterManager.setRenderer(new TourPalBasicClusterRenderer(getActivity(), map, clusterManager));



        clusterManager.setAlgorithm(new PreCachingAlgorithmDecorator<Poi>(new GridBasedAlgorithm<Poi>()));
    }

    /**
     * Replaces the base map with tiles from the city's offline file: MAP_TYPE_NONE hides the
     * online base, and z-index 0 keeps the tiles below the route polyline at 1.
     */
    public void setupOfflineMap() {
        MapBoxOfflineTileProvider offlineTileProvider = new MapBoxOfflineTileProvider(getCityMap());

        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(offlineTileProvider);
        TileOverlay overlay = map.addTileOverlay(options);
        overlay.setZIndex(0);
    }

    /**
     * The offline tiles file is the one DownloadsManager saved in the "maps" cache folder: the
     * cityId plus "_tp" for the city's own map, "_iz" for the izi one. The File object is created
     * once, and null is returned while it is not an existing regular file.
     */
    private File getCityMap() {
        if (offlineMapFile == null) {
            offlineMapFile = new File(DownloadsManager.getExternalCacheDir(getActivity(), "maps"), getArguments().getString("cityId") + (city.isCityExist() ? "_tp" : "_iz"));
        }

        return (!offlineMapFile.isFile() ? null : offlineMapFile);
    }

    @Override
    public List<Poi> getClusteredPoiList() {
        return clusterPoiList;
    }

    /**
     * Every city audio POI as a Poi list, fetched anew on each call.
     */
    @Override
    public List<Poi> getAudioPoiList() {
        List<Poi> poiList = new ArrayList<>();
        List<AudioPoi> audioPois = getAudioPoiFromCity();
        poiList.addAll(audioPois);
        return poiList;
    }

    /**
     * Re-adds every venue from a copy of clusterPoiList and re-clusters; with no cluster manager
     * yet nothing happens.
     */
    @Override
    public void reloadClusters() {
        List<Poi> list = new ArrayList<>();
        list.addAll(clusterPoiList);

        if (clusterManager != null) {
            clusterManager.clearItems();
            for (Poi poi : list) {
                clusterManager.addItem(poi);
            }
            clusterManager.cluster();
        }
    }

    /**
     * Clears the last item first so an info-window click after a cluster tap opens nothing, then
     * shows the cluster dialog. Returning false keeps default handling.
     */
    @Override
    public boolean onClusterClick(Cluster<Poi> cluster) {
        clearClickedPoi();
        DialogManager.getInstance().showClusterDialog(getActivity(), cluster, city);
        return false;
    }


    public void clearClickedPoi() {
        clickedClusterPoi = null;
    }

    /**
     * Remembers the tapped item and links it to the marker from onMarkerClick; the marker's tag
     * holds the POI only for venues.
     */
    @Override
    public boolean onClusterItemClick(Poi poi) {
        clickedClusterPoi = poi;
        if(clickedClusterPoi!=null) {
            if(poi instanceof VenuePoi){
                clickedMarker.setTag(poi);
            }else{
                clickedMarker.setTag(null);
            }
            clickedClusterPoi.marker = clickedMarker;
        }
        return false;
    }

    /**
     * Each camera move updates the cluster manager and rebuilds the items from clusterPoiList; any
     * failure is printed.
     */
    @Override
    public void onCameraChange(CameraPosition pos) {
        try {
            if (clusterManager != null) {
                clusterManager.onCameraChange(pos);
                reloadClusters();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches stops and places markers on a worker thread, then on the UI thread builds the lists
     * the first time or hands the adapter the new poiDataList on later calls, rebuilds the strip
     * and resizes the list.
     */
    private void initMarkerOptions() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadPoiInfo();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // recyclerWrapper is set only inside initRecycler's posted runnable,
                            // so it also tells whether the list was built.
                            if (recyclerWrapper == null) {
                                initAnchorRecycler();
                                initRecycler();
                            } else {
                                // Already on the UI thread, so this runs at once.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setPoiDataList(poiDataList);
                                    }
                                });
                            }
                            initHorizontalScroll();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        checkItemCount();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Shows MAX_RECYCLER_ITEMS rows of the row layout until initRecycler hides it.
     */
    private void initAnchorRecycler() {
        AnchorRecyclerAdapter adapter = new AnchorRecyclerAdapter(R.layout.route_poi_row);
        adapter.setItemCount(MAX_RECYCLER_ITEMS);
        anchorRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        anchorRecycler.setAdapter(adapter);
    }

    /**
     * Zoom controls and compass are off; marker, camera and info-window events go to this
     * fragment, with PlannerMapInfoWindowAdapter drawing info windows.
     */
    private void initMapSettings() {
        if(map!=null) {
            map.setOnMapLoadedCallback(CustomRouteFragment.this);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            map.setOnMarkerDragListener(CustomRouteFragment.this);
            map.setOnMarkerClickListener(this);
            map.setOnCameraChangeListener(this);

            map.setOnInfoWindowClickListener(this);
            map.setInfoWindowAdapter(new PlannerMapInfoWindowAdapter(getContext()));
        }
    }

    /**
     * Handles RouteConnector results: every maneuver position of every leg of every route becomes
     * one polyline vertex, in order. Other result types and empty route lists are ignored;
     * coordinate strings that are not numbers throw.
     */
    @Override
    public void onResultSuccess(Object object) {
        HereResponse hereResponse;
        if(object instanceof HereResponse) {
            hereResponse = (HereResponse) object;
            List<Response.Route> routeList = hereResponse.response.route;
            if(!routeList.isEmpty()) {

                final List<TransitPoiData> transitList = new ArrayList<>();

                for (Response.Route route : routeList) {

                    for (Response.Route.Leg leg : route.leg) {

                        for (Response.Route.Leg.Maneuver maneuver : leg.maneuver) {

                            String lat = maneuver.position.latitude;
                            String lng = maneuver.position.longitude;
                            LatLng latLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
                            TransitPoiData transitPoiData = new TransitPoiData();
                            transitPoiData.setLatLng(latLng);
                            transitList.add(transitPoiData);
                        }
                    }
                }

                try {
                    // Drawn on the UI thread; attachRoute also saves the points and sets
                    // routeCreated.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!transitList.isEmpty()) {
                                attachRoute(transitList);
                            }
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Draws the route in the tours_greenblue color at z-index 1, above the offline tiles, stores
     * it for the tour and marks it created; an empty list does nothing.
     */
    private void attachRoute(List<TransitPoiData> transitData) {
        if(!transitData.isEmpty()) {
            PolylineOptions polyLineOpts = new PolylineOptions();
            polyLineOpts.color(ContextCompat.getColor(getContext(), R.color.tours_greenblue));
            for (TransitPoiData transitPoiData : transitData) {
                polyLineOpts.add(transitPoiData.getLatLng());
            }
            Polyline polyline = map.addPolyline(polyLineOpts);
            polyline.setZIndex(1);
            saveCustomRoute(transitData);
            routeCreated = true;
        }
    }

    /**
     * Each vertex is stored as strings of its lat and lng under the tour id; loadPoiInfo reads
     * them back in edit mode.
     */
    private void saveCustomRoute(List<TransitPoiData> transitData) {
        List<CustomRoutePoi> customRoutePois = new ArrayList<>();
        for(TransitPoiData transitPoiData : transitData) {
            CustomRoutePoi routePoi = new CustomRoutePoi();
            routePoi.lat = "" + transitPoiData.getLatLng().latitude;
            routePoi.lng = "" + transitPoiData.getLatLng().longitude;
            customRoutePois.add(routePoi);
        }
        CustomRoute customRoute = new CustomRoute();
        customRoute.setTourId(getArguments().getString("uuid"));
        customRoute.setCustomRoutePois(customRoutePois);
        CustomTourDbManager.getInstance().saveCustomRoute(customRoute);
    }

    /**
     * Route errors are only logged; routeCreated is left unchanged, so a later createRoute asks
     * again when no route is drawn.
     */
    @Override
    public void onResultFailure(String error) {
        Log.e("RouteResultFailure", error);
    }

    /**
     * Requests a route through every stop in row order once at least two stops exist; skipped
     * while a route is drawn. The result arrives through onResultSuccess or onResultFailure.
     */
    private void createRoute() {

        if(!routeCreated) {
            List<String> wayPoints = new ArrayList<>();
            RouteConnector connector = new RouteConnector(this);

            if (poiDataList != null && poiDataList.size() > 1) {

                for (PoiData poiData : poiDataList) {

                    wayPoints.add(poiData.getLocation());
                }

                if (!wayPoints.isEmpty()) {
                    connector.startRouteRequest(wayPoints);
                }
            }
        }
    }

    @Override
    public void reloadMarkers() {
        loadMapMarkers();
    }

    /**
     * Removes the stop's strip item by its id tag and drops the id from whichever stored list
     * holds it.
     */
    @Override
    public void itemRemoved(String id) {
        View v = imageContainer.findViewWithTag(id);
        if(v!=null){
            imageContainer.removeView(v);
        }
        removeTourPoiInfo(id);
        removeSitePoiInfo(id);
    }

    /**
     * Collapses the strip, then 400 ms later rebuilds and expands it again.
     */
    @Override
    public void reloadData() {
        collapsePoiScroll();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initHorizontalScroll();
                }catch(Exception e){
                    e.printStackTrace();
                }
                expandPoiScroll();
            }
        },400);
    }

    private void setPoiPreviewMode(){
        for(PoiData poiData: poiDataList){
            poiData.setPreview(preview);
        }
    }

    /**
     * Drops the entry with this id, then rebuilds the whole tour list from poiDataList as it
     * stands, numbered downward from its size. Example: three rows left become "3", "2", "1" from
     * the top. Every row gets an entry, custom sites included. Nothing happens when there is no
     * tour list.
     */
    private void removeTourPoiInfo(String id){
        if(siteDataHolder.getTourPoiInfoList()!=null) {
            int pos = -1;
            int i=0;
            for (TourPoiInfo tourPoiInfo : siteDataHolder.getTourPoiInfoList()) {
                if (tourPoiInfo.getPoiId().equals(id)) {
                    pos = i;
                    break;
                }
                i++;
            }
            if(pos >= 0) {
                siteDataHolder.getTourPoiInfoList().remove(pos);
            }

            int index = poiDataList.size();
            List<TourPoiInfo> list = new ArrayList<>();
            for (PoiData poiData : poiDataList) {

                TourPoiInfo tourPoiInfo = new TourPoiInfo();
                tourPoiInfo.setTourId(getArguments().getString("uuid"));
                tourPoiInfo.setPoiId(poiData.getId());
                tourPoiInfo.setPoiName(poiData.getName());
                tourPoiInfo.setPoiIndex("" + (index--));
                list.add(tourPoiInfo);
            }
            siteDataHolder.setTourPoiInfoList(list);
        }
    }

    /**
     * Removes only the first site with this id; an id not found leaves the list as is.
     */
    private void removeSitePoiInfo(String id){
        if(siteDataHolder.getSitePoiList()!=null) {
            int pos = -1;
            int i=0;
            for (SitePoi sitePoi : siteDataHolder.getSitePoiList()) {
                if(sitePoi.getId().equals(id)){
                    pos = i;
                    break;
                }
                i++;
            }
            if(pos >= 0) {
                siteDataHolder.getSitePoiList().remove(pos);
            }
        }
    }

    /**
     * Resizes the list at once, then rebinds all rows 400 ms later.
     */
    @Override
    public void itemSwiped(String id) {
        checkItemCount();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        },400);
    }

    /**
     * Each edit button writes mode "edit" into the arguments before passing them to the next
     * screen, so a later loadPoiInfo restores the saved route.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btnEditTour:
                getArguments().putString("mode","edit");
                editTourDetails();
                break;
            case R.id.btnAddSite:
                getArguments().putString("mode","edit");
                editBuiltInSites();
                break;
            case R.id.btnCustomSite:
                getArguments().putString("mode","edit");
                editCustomSites();
                break;
        }
    }

    private void editCustomSites() {
        fragUsage.replaceFragment(CustomUserSiteFragment.newInstance(getArguments()),false);
    }

    private void editBuiltInSites() {
        fragUsage.replaceFragment(PoiSelectFragment.newInstance(fragUsage,getArguments()),false);
    }

    private void editTourDetails() {
        fragUsage.replaceFragment(CreateTourDetailsFrag.getInstance(getArguments(),getContext()),false);

    }

    /**
     * Saves the renumbered tour entries and custom sites, then: an unpurchased city shows the
     * upgrade dialog, a purchased one the share offer, and no cityId ends the session.
     */
    @Override
    public void nextButtonClick() {

        updateTourPoiDB();
        updateSitePoiDB();
        String cityId = getArguments().getString("cityId");
        if (cityId != null) {
            if(!DownloadsManager.getInstance().isCityPurchased(cityId)) {
                showPurchaseDialog();
            }else{
                showShareDialog();
            }
        } else {
            sessionCommunication.onEndSession(null);
        }
        sendAnalytics("SMART_TRAVELER","Clicked Done in Edit tour page",getArguments().getString("cityName"));
    }

    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.settings_label_share_on_facebook));
        builder.setMessage(R.string.planner_share_message);
        builder.setPositiveButton(getString(R.string.share_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareClicked();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sessionCommunication.onEndSession(null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Like nextButtonClick but also asks for a route. For a purchased city the share offer appears
     * only when the "preview" argument is present and false; read-only or unflagged sessions end
     * at once.
     */
    @Override
    public void doneButtonClick() {

        updateTourPoiDB();
        updateSitePoiDB();
        createRoute();
        String cityId = getArguments().getString("cityId");
        if (cityId != null) {
            if(!DownloadsManager.getInstance().isCityPurchased(cityId)) {
                showPurchaseDialog();
            }else{
                if(getArguments().containsKey("preview")){
                    if(!getArguments().getBoolean("preview")){
                        showShareDialog();
                    }else{
                        sessionCommunication.onEndSession(null);
                    }
                }else{
                    sessionCommunication.onEndSession(null);
                }
            }
        } else {
            sessionCommunication.onEndSession(null);
        }
        sendAnalytics("SMART_TRAVELER","Clicked Done in Edit tour page",getArguments().getString("cityName"));
    }

    /**
     * One entry per distinct language across the city's tours: numeric tour ids go through
     * langToRequest, others through codeToName. Needs city to be set.
     */
    private List<String> getToursLanguages() {
        List<String> list = new ArrayList<>();
        for (Tour tour : city.tours) {
            String lang;
            if (StringUtils.isNumeric(tour.id)) {
                lang = LangUtil.getInstance().langToRequest(tour.language);
            }
            else {
                lang = LangUtil.getInstance().codeToName(tour.language);
            }
            if (!list.contains(lang)) {
                list.add(lang);
            }
        }
        return list;
    }


    /**
     * Nothing shows without a "cityName" argument. Download ends the session with buyState true
     * and the language list; Exit opens showPurchaseDialogAgain; the back button only dismisses.
     * The language list shows only when there is more than one.
     */
    private void showPurchaseDialog(){
        final String cityName = getArguments().getString("cityName");

        if(cityName!=null){
            final Bundle bundle = new Bundle();
            tourLanguages = getToursLanguages();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View v;
            if(!Utils.isHebrew()) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.upgrade_dialog, null);
            }else{
                v = LayoutInflater.from(getContext()).inflate(R.layout.upgrade_dialog_he, null);
            }
            builder.setView(v);
            final AlertDialog dialog = builder.create();

            Button btnPurchase = (Button)v.findViewById(R.id.btnDownload);
            Button btnBack = (Button)v.findViewById(R.id.btnCancel);
            Button btnExit = (Button)v.findViewById(R.id.btnExit);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch(id){
                        case R.id.btnDownload:
                            bundle.putBoolean("buyState",true);
                            // The cast holds because getToursLanguages builds an ArrayList.
                            bundle.putStringArrayList("tourLang", (ArrayList<String>) tourLanguages);
                            sessionCommunication.onEndSession(bundle);
                            AnalyticsManager.getInstance().trace("ADS","Tour Planner","Click upgrade in popup");
                            AnalyticsManager.getInstance().trace("SMART_TRAVELER","Click on Upgrade","Click upgrade in popup");
                            break;

                        case R.id.btnExit:
                            AnalyticsManager.getInstance().trace("ADS","Tour Planner","Click Exit in popup");
                            AnalyticsManager.getInstance().trace("SMART_TRAVELER","Click on Upgrade","Click Exit in popup");
                            showPurchaseDialogAgain();
                            break;
                    }
                    dialog.dismiss();
                }
            };
            btnPurchase.setOnClickListener(clickListener);
            btnBack.setOnClickListener(clickListener);
            btnExit.setOnClickListener(clickListener);

            if(tourLanguages.size()>1) {
                ListView listView = (ListView) v.findViewById(R.id.langList);
                CityListDialogAdapter adapter = new CityListDialogAdapter(getContext(), R.layout.citylist_dialog_item, tourLanguages);
                listView.setAdapter(adapter);
            }else{
                v.findViewById(R.id.langHolder).setVisibility(View.GONE);
            }

            dialog.show();
            AnalyticsManager.getInstance().trace("ADS","Tour Planner","View Upgrade Banner");
            AnalyticsManager.getInstance().trace("SMART_TRAVELER","View on Upgrade","View banner");

        }
    }

    /**
     * Upgrade ends the session with buyState true; the negative choice deletes the stored tour and
     * ends it with buyState false.
     */
    private void showPurchaseDialogAgain() {
        final Bundle bundle = new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("");
        if(!Utils.isHebrew()) {
            builder.setMessage(getString(R.string.done_dialog_again_msg));
        }else{
            builder.setMessage(getString(R.string.done_dialog_again_msg_he));
        }

        builder.setPositiveButton(getString(!Utils.isHebrew()?R.string.upgrade:R.string.upgrade_he), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bundle.putBoolean("buyState",true);
                bundle.putStringArrayList("tourLang", (ArrayList<String>)tourLanguages);
                sessionCommunication.onEndSession(bundle);
            }
        });

        builder.setNegativeButton(getString(!Utils.isHebrew()?R.string.done_tour_negative:R.string.done_tour_negative_he), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tourId = getArguments().getString("uuid");
                CustomTourDbManager.getInstance().deleteTour(tourId);
                bundle.putBoolean("buyState",false);
                sessionCommunication.onEndSession(bundle);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forwards results to the Facebook callback manager so the login started in loginFacebook
     * reaches its callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented by the host activity: setMode gets "edit" in init, and onEndSession closes the
     * planner with null or a bundle carrying buyState and, on upgrade, tourLang.
     */
    public interface SessionCommunication{
        void onEndSession(Bundle bundle);
        void setMode(String mode);
    }
}
