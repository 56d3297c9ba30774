/*
 * Lets the user pick points of interest from a city's non-museum tours into an ordered panel
 * inside a bottom sheet, preview their audio, and save the picks as one TourPoi record.
 * onCreateView calls init, which wires the views, adapters, audio manager and bottom sheet, then
 * calls loadPoiData. After a short delay, loadPoiData fills poiList through loadTours and replays
 * earlier picks through showSavedSelection. Taps from PoiSelectAdapter arrive in onItemClick,
 * which adds or removes AudioPoiInfo rows in poiInfoList, and checkItemCount caps the panel's
 * height once there are more than five rows. The next and done menu actions call
 * createSelectedTourPoi, which writes the rows through CustomTourDbManager.
 */
package com.jalrevel.tourpal.fragments;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.PoiSelectAdapter;
import com.jalrevel.tourpal.adapter.PoiSelectRowAdapter;
import com.jalrevel.tourpal.helper.OnItemSwipedListener;
import com.jalrevel.tourpal.helper.SimpleItemTouchHelperCallback;
import com.jalrevel.tourpal.interfaces.AnalyticsHandler;
import com.jalrevel.tourpal.interfaces.AudioManagerListener;
import com.jalrevel.tourpal.interfaces.AudioPlayerViewListener;
import com.jalrevel.tourpal.interfaces.FragmentUsage;
import com.jalrevel.tourpal.interfaces.ItemClickListener;
import com.jalrevel.tourpal.interfaces.MenuButtonClick;
import com.jalrevel.tourpal.interfaces.MenuCommunication;
import com.jalrevel.tourpal.interfaces.ToolbarUsage;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.smart.AudioPoiInfo;
import com.jalrevel.tourpal.models.smart.TourPoi;
import com.jalrevel.tourpal.models.smart.TourPoiInfo;
import com.jalrevel.tourpal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiSelectFragment extends BaseFragment implements PoiSelectAdapter.AdapterListener,
                    AudioPlayerViewListener, AudioManagerListener, MenuButtonClick, OnItemSwipedListener{

    private static ItemClickListener itemClickListener;
    /**
     * Read by nextButtonClick to swap in the following screen; the field is static, so the last
     * instance created or attached decides its value.
     */
    private static FragmentUsage fragUsage;
    private ToolbarUsage toolbarUsage;
    private AudioManager audioManager;
    private ContentLoadingProgressBar progressBar;
    private View rootView;
    private AnalyticsHandler analyticsHandler;
    private String cityId;

    /**
     * Index in poiList of the poi whose play button was last used, or -1 before the first play
     * tap.
     */
    private int lastPos = -1;
    private PanelPoiFragment.PanelVisibilityToggle panelVisibilityToggle;
    private PoiSelectAdapter poiSelectAdapter;
    private BottomSheetBehavior<View> behavior;
    private PoiSelectRowAdapter poiRowAdapter;
    private CoordinatorLayout panel;
    /**
     * POIs from the saved tour that loadTours matched; showSavedSelection turns them into panel
     * rows.
     */
    private List<AudioPoi> panelList = new ArrayList<>();

    /**
     * Row count of the panel before its height stops growing; checkItemCount pins the height when
     * the sixth row arrives.
     */
    private final int MAX_PANEL_ITEMS = 5;
    /**
     * True from init until the sheet first reaches the collapsed state; while it is true, every
     * list tap re-expands the sheet.
     */
    private boolean panelUpState;

    public PoiSelectFragment() {
    }

    public static PoiSelectFragment newInstance(FragmentUsage usage, Bundle bundle) {

        // A static field shared by every instance; onCreate points it at the current host activity.
        fragUsage = usage;
        PoiSelectFragment fragment = new PoiSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getContext() instanceof FragmentUsage) {
            fragUsage = (FragmentUsage) getContext();
        }
        // The host activity must implement AnalyticsHandler, otherwise this cast throws and
        // sendAnalytics has no target.
        analyticsHandler = (AnalyticsHandler) getContext();
    }

    private void sendAnalytics(String screenName, String action, String label) {
        analyticsHandler.transmitAnalyticalData(screenName, action, label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_poi_select, container, false);
        init(savedInstanceState);
        // Arguments are read here without a null check, so the fragment needs the bundle that
        // newInstance sets.
        sendAnalytics("SMART_TRAVELER", "View Add POI page", getArguments().getString("cityName"));
        return rootView;
    }

    private void loadPoiData() {

        if(getArguments() != null) {

            List<TourPoi> toursPoi = null;
            // Delay in milliseconds before the lists are filled: 1 normally, 6500 while the city's
            // tours are not ready yet.
            int interval = 1;

            if(poiList != null) {
                // The list is cleared rather than replaced because PoiSelectAdapter holds this
                // same list instance.
                poiList.clear();
            }

            String mode = getArguments().getString("mode");
            // coming from edit mode, retrieve the previously selected poi data
            if(mode != null && mode.equals("edit")) {
                MenuCommunication menuCommunication = (MenuCommunication) getContext();
                menuCommunication.hideMenuItem(R.id.action_next);
                menuCommunication.showMenuItem(R.id.action_done);
                // The "uuid" argument names the custom tour whose saved POIs are reloaded.
                toursPoi = loadPoiDataFromDb(getArguments().getString("uuid"));
            }

            cityId = getArguments().getString("cityId");

            City city;

            // Purchased cities are read from the local database; others come from ContentManager.
            if(DownloadsManager.getInstance().isCityPurchased(cityId)) {
                city = DownloadsManager.getInstance().getCityFromDb(cityId);
            } else {
                city = ContentManager.getCityById(cityId);
            }

            if(city != null && city.tours != null) {
                List<Tour> list = new ArrayList<>(city.tours);

                // tours or their pois are not loaded yet, wait longer before filling the adapter
                if(city.tours.isEmpty() || list.get(0).pois == null) {
                    // A city whose first tour has null pois waits 6500 ms; a null city keeps 1 ms,
                    // and the run then adds nothing and just hides the progress bar.
                    interval = 6500;
                }
            }

            final List<TourPoi> finalToursPoi = toursPoi;
            final City finalCity = city;
            // The Handler is created on the thread running onCreateView, so the runnable also runs
            // there and may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTours(finalCity, finalToursPoi);
                    // If the fragment has been detached by the time the delay ends, the lists are
                    // still filled but the view updates are skipped.
                    if(getActivity() != null) {
                        showSavedSelection();
                        poiSelectAdapter.notifyDataSetChanged();
                        progressBar.hide();
                    }
                }
            }, interval);
        }
    }

    /**
     * Appends every POI of each tour that has POIs and is not of type "museum" to poiList, in tour
     * order. Each POI whose id matches a saved TourPoiInfo poi id is marked clicked and appended
     * to panelList once per match. Example: tour A (p1, p2), museum B (p3), saved p2 gives poiList
     * [p1, p2] and panelList [p2].
     */
    private void loadTours(City city, List<TourPoi> toursPoi) {

        if(city != null && city.tours != null) {
            for (Tour tour : city.tours) {

                if(tour.pois != null && !tour.pois.isEmpty()) {
                    // if not a museum
                    if(!tour.tourType.equals("museum")) {
                        for(AudioPoi poi : tour.pois) {
                            // check if saved poi list are not null
                            if(toursPoi != null && !toursPoi.isEmpty()) {
                                for(TourPoi tourPoi : toursPoi) {
                                    if(tourPoi != null && !tourPoi.getTourPoiInfo().isEmpty()) {
                                        for(TourPoiInfo tourPoiInfo : tourPoi.getTourPoiInfo()) {
                                            if (poi.getId().equals(tourPoiInfo.getPoiId())) {
                                                poi.setClicked(true);
                                                panelList.add(poi);
                                            }
                                        }
                                    }
                                }
                            }
                            poiList.add(poi);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the TourPoi records stored for the given tour id.
     */
    private List<TourPoi> loadPoiDataFromDb(String tourId) {
        return CustomTourDbManager.getInstance().getTourPois(tourId);
    }

    /**
     * Shared by reference with PoiSelectAdapter, so positions reported by the adapter index this
     * list.
     */
    private List<AudioPoi> poiList = new ArrayList<>();
    /**
     * Panel rows, shared with PoiSelectRowAdapter; createSelectedTourPoi saves them in this order.
     */
    private List<AudioPoiInfo> poiInfoList = new ArrayList<>();

    @Override
    public void onItemClick(int pos, boolean clickState) {
        if(clickState) {
            AudioPoi poi = poiList.get(pos);
            addPanelItem(poi);
        } else {
            String id = poiList.get(pos).getId();
            removePanelItem(id);
        }

        if(panelUpState) {
            expandBottomSeets();
        }
    }

    /**
     * Only the id and title are copied into the row. The row count is checked before the refresh,
     * so the height change is applied together with the new row.
     */
    public void addPanelItem(AudioPoi poi) {
        String id = poi.getId();
        String title = poi.getTitle();
        AudioPoiInfo poiInfo = new AudioPoiInfo();

        poiInfo.setId(id);
        poiInfo.setPoiTitle(title);
        addPoiRow(poiInfo);
        checkItemCount();
        poiRowAdapter.notifyDataSetChanged();
    }

    public void removePanelItem(String id) {
        removePoiRow(id);
        // Dropping from six rows to five gives the panel a wrap-content height again.
        checkItemCount();
    }

    private void removePoiRow(String id) {
        for(AudioPoiInfo poiInfo : poiInfoList) {
            if(poiInfo.getId().equals(id)) {
                poiInfoList.remove(poiInfo);
                // Only the first matching row is removed, and the break is required: removing
                // inside a for-each and then continuing would throw
                // ConcurrentModificationException.
                break;
            }
        }
        poiRowAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only at exact counts. Reaching 6 rows pins the panel to its current height, so later
     * rows scroll inside it. Falling back to 5 restores wrap_content. Other counts leave the
     * layout as it is.
     */
    private void checkItemCount() {
        if (poiInfoList.size() == (MAX_PANEL_ITEMS + 1)) {
            int h = panel.getHeight();
            fixLayoutHeight(h);
        } else if (poiInfoList.size() == MAX_PANEL_ITEMS) {
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newParams.gravity = Gravity.BOTTOM;
            panel.setLayoutParams(newParams);
        }
    }

    private void fixLayoutHeight(int h) {
        // The panel keeps a wrap-content width, takes h pixels of height and stays anchored to the
        // bottom.
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
        newParams.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(newParams);
    }

    private void addPoiRow(AudioPoiInfo poiInfo) {
        poiInfoList.add(poiInfo);
    }

    private void init(@Nullable Bundle savedInstanceState) {

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the toolbar reopens the sheet only when it is collapsed.
                if(isBottomSheetCollapsed()) {
                    expandBottomSeets();
                }
            }
        });

        panelUpState = true;
        panel = (CoordinatorLayout) rootView.findViewById(R.id.panelRoot);
        progressBar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressBar);
        // Stays visible until the delayed load in loadPoiData hides it.
        progressBar.show();
        // The host context must implement ItemClickListener, ToolbarUsage and
        // PanelPoiFragment.PanelVisibilityToggle for these casts to succeed.
        itemClickListener = (ItemClickListener) getContext();
        toolbarUsage = (ToolbarUsage) getContext();

        if(toolbarUsage != null) {
            toolbarUsage.setTitle("");
            toolbarUsage.setMainTitle("");
        }

        panelVisibilityToggle = (PanelPoiFragment.PanelVisibilityToggle) getContext();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        RecyclerView recyclerPoi = (RecyclerView) rootView.findViewById(R.id.recyclerPoi);

        recyclerView.setHasFixedSize(true);

        poiSelectAdapter = new PoiSelectAdapter(getContext(), this, poiList);

        if(DownloadsManager.getInstance().isCityPurchased(cityId)) {
            poiSelectAdapter.setCityPurchased(true);
        } else {
            poiSelectAdapter.setCityPurchased(false);
        }

        recyclerView.setAdapter(poiSelectAdapter);

        poiRowAdapter = new PoiSelectRowAdapter(poiInfoList, this);
        recyclerPoi.setAdapter(poiRowAdapter);

        // Drag is enabled in the callback built around the row adapter, and the helper attached
        // below handles touch gestures on the panel list.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(poiRowAdapter);
        callback.setDragEnabledState(true);
        recyclerPoi.setLayoutManager(new LinearLayoutManager(getContext()));
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerPoi);

        // While the item animator runs, paints a grey700 rectangle over the gap between rows that
        // are sliding, so the gap left by a removed row is not transparent.
        recyclerPoi.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initiated;

            private void init() {
                // Built on the first draw, and only once, because it needs a Context.
                background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.grey700));
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initiated) {
                    init();
                }
                if (parent.getItemAnimator().isRunning()) {
                    //some items will be animating as they being removed
                    //we want to cover the space from underneath them
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;
                    //this is fixed
                    int left = 0;
                    int right = parent.getWidth();
                    int top = 0; //this we need to find out
                    int bottom = 0; //this we need to find out too
                    //the disappearing elements are automatically added to the layoutManger's buffer
                    //so all elements are all kept as children of the parent
                    //which means they are accessible via getChildAt() call
                    int childCount = parent.getLayoutManager().getChildCount();
                    // Keeps the last child with negative translationY and the first child with
                    // positive translationY, scanning in child order.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        // if the current item is animating it's Y axis property
                        if (child.getTranslationY() < 0) {
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    // When no child is translated, top and bottom stay 0, so the rectangle has no
                    // height and nothing shows.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                // The super call comes after the background is drawn.
                super.onDraw(c, parent, state);
            }
        });

        audioManager = AudioManager.getInstance(getContext());
        // The fragment receives both the audio UI actions and the completion events from the
        // shared AudioManager.
        audioManager.subscribeUIActions(this);
        audioManager.subscribeOnCompletetionListener(this);

        audioManager.setCityId(cityId);

        // The other POI panel is hidden while this screen is shown.
        panelVisibilityToggle.hidePanel();

        View bottomSheet = rootView.findViewById(R.id.bottomSheet);
        behavior = BottomSheetBehavior.from(bottomSheet);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseBottomSheets();
            }
        });

        // The button starts hidden. onSlide shows it once the sheet is more than half open, and
        // tapping it collapses the sheet.
        fab.hide();
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                        if(panelUpState) {
                            // The first collapse clears the flag for the rest of this view, so
                            // later list taps no longer reopen the sheet.
                            panelUpState = false;
                        }
                        break;
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if(slideOffset > 0.5) {
                    fab.show();
                } else {
                    fab.hide();
                }
                Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });

        // Runs last because its delayed task uses poiSelectAdapter, progressBar and poiRowAdapter,
        // which are all set above.
        loadPoiData();

        showExplanationDialog();
    }

    /**
     * Puts the earlier selections queued by loadTours into the panel, once loadTours has run.
     */
    private void showSavedSelection() {
        if(!panelList.isEmpty()) {

            // Example with eight saved picks: picks 0 to 4 are added now, which ends at five rows
            // with wrap content. The posted task then pins the height and adds picks 5 to 7.
            if(panelList.size() > MAX_PANEL_ITEMS) {
                for(int i = 0; i < MAX_PANEL_ITEMS; i++) {
                    addPanelItem(panelList.get(i));
                }

                // show the first items, fix the panel height, then add the rest
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        RelativeLayout wrapper =
                                (RelativeLayout) rootView.findViewById(R.id.wrapper);
                        // Read in a posted task, not right away, so the five rows just added can
                        // be laid out before the wrapper is measured.
                        int h = wrapper.getHeight();
                        fixLayoutHeight(h);

                        for(int i = MAX_PANEL_ITEMS; i < panelList.size(); i++) {
                            addPanelItem(panelList.get(i));
                        }
                    }
                });
            } else {
                for(AudioPoi audioPoi : panelList) {
                    addPanelItem(audioPoi);
                }
            }
        }
    }

    private void showExplanationDialog() {
        // Shown each time the view is created. The message depends on Utils.isHebrew, and the OK
        // button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(Utils.isHebrew()? R.string.add_site_dialog_ex_he:R.string.add_site_dialog_ex);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean isBottomSheetCollapsed() {
        return behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * Clears the clicked flag on the first poi with this id and redraws the whole list, so a
     * swiped-away row also unchecks its poi.
     */
    public void toggleItem(String id) {
        for(AudioPoi audioPoi : poiList) {
            if(audioPoi.getId().equals(id)) {
                audioPoi.setClicked(false);
                break;
            }
        }
        poiSelectAdapter.notifyDataSetChanged();
    }

    private void expandBottomSeets() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapseBottomSheets() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Example: a tap at pos 2 moves lastPos from -1 to 2 and plays. A tap at 5 deactivates 2, sets
     * lastPos to 5 and plays. Another tap at 5 stops, and a further one plays again. If play
     * throws, the poi's active flag is reset. Negative positions are ignored.
     */
    @Override
    public void onPlayButtonClick(View v, int pos) {
        if(pos >= 0) {
            final AudioPoi poi = poiList.get(pos);

            if (lastPos != pos) {

                if(lastPos < 0) {
                    lastPos = pos;
                } else {
                    poiList.get(lastPos).setPlayActive(false);
                    poiSelectAdapter.notifyItemChanged(lastPos);
                    lastPos = pos;
                }

                poi.setPlayActive(true);

                // The city id is set again before each new play.
                audioManager.setCityId(cityId);

                try {
                    audioManager.play(poi);
                } catch (Exception e) {
                    e.printStackTrace();
                    poi.setPlayActive(false);
                }
            } else {

                if(poi.isPlayActive()) {
                    poi.setPlayActive(false);

                    audioManager.stop();
                } else {
                    poi.setPlayActive(true);

                    try {
                        audioManager.play(poi);
                    } catch (Exception e) {
                        e.printStackTrace();
                        poi.setPlayActive(false);
                    }
                }
            }

            poiSelectAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * The audio callbacks are empty; in this class, play state changes only through
     * onPlayButtonClick.
     */
    @Override
    public void onStarted() {
        // audio started
    }

    @Override
    public void onExited() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void reStarted() {

    }

    @Override
    public void interrupted(AudioPoi interruptedPoi) {

    }

    @Override
    public void onAudioPlayingCompleted(AudioPoi poi) {

    }

    /**
     * Saves the panel, then shows CustomUserSiteFragment with the same arguments and reports the
     * number of rows to analytics.
     */
    @Override
    public void nextButtonClick() {
        createSelectedTourPoi();
        fragUsage.replaceFragment(CustomUserSiteFragment.newInstance(getArguments()), false);
        sendAnalytics("SMART_TRAVELER", "User added Number of POI", "" + poiInfoList.size());
    }


    @Override
    public void doneButtonClick() {
        createSelectedTourPoi();
        getActivity().onBackPressed();
    }

    @Override
    public void itemSwiped(String id) {
        checkItemCount();
        toggleItem(id);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                poiRowAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Builds one TourPoiInfo per row, tagged with the "uuid" argument as tour id. The index counts
     * down from the row count, so three rows get "3", "2" and "1", top row first. Nothing is
     * written when the panel is empty.
     */
    public void createSelectedTourPoi() {

        int i = poiInfoList.size();

        List<TourPoiInfo> list = new ArrayList<>();

        for(AudioPoiInfo poiInfo : poiInfoList) {
            TourPoiInfo tourPoiInfo = new TourPoiInfo();
            tourPoiInfo.setTourId(getArguments().getString("uuid"));
            tourPoiInfo.setPoiId(poiInfo.getId());
            tourPoiInfo.setPoiName(poiInfo.getPoiTitle());
            tourPoiInfo.setPoiIndex(""+i--);
            list.add(tourPoiInfo);
        }

        if(!list.isEmpty()) {
            TourPoi tourPoi = new TourPoi();
            tourPoi.setTourPoiInfo(list);
            CustomTourDbManager.getInstance().saveTourPoi(tourPoi);
        }
    }
}
