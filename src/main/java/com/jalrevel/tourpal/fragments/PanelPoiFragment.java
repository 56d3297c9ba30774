/*
 * Keeps a sliding bottom panel listing the points of interest picked for a custom tour, with
 * swipe-to-remove rows. The host context must implement ItemClickListener and FragmentUsage.
 * addItem and removeItem let the host add or drop rows by id, and a swipe reports the id back
 * through itemToggle. While rows animate, a row decoration fills the gap left by moving rows with
 * grey. The next button writes the list as TourPoiInfo records through CustomTourDbManager and
 * asks the host to show CustomUserSiteFragment with the same arguments.
 */
package com.jalrevel.tourpal.fragments;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.PoiSelectRowAdapter;
import com.jalrevel.tourpal.helper.OnItemSwipedListener;
import com.jalrevel.tourpal.helper.SimpleItemTouchHelperCallback;
import com.jalrevel.tourpal.interfaces.FragmentUsage;
import com.jalrevel.tourpal.interfaces.ItemClickListener;
import com.jalrevel.tourpal.interfaces.MenuButtonClick;
import com.jalrevel.tourpal.managers.db.CustomTourDbManager;
import com.jalrevel.tourpal.models.smart.AudioPoiInfo;
import com.jalrevel.tourpal.models.smart.TourPoi;
import com.jalrevel.tourpal.models.smart.TourPoiInfo;
import com.jalrevel.tourpal.utils.AnimateUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelPoiFragment extends Fragment implements OnItemSwipedListener, MenuButtonClick {
    private View rootView;
    private RelativeLayout panel;
    private ItemClickListener itemClickListener;
    /**
     * Created in onCreate and shared with the adapter, so changes made here are what the rows show
     * after a notify.
     */
    private List<AudioPoiInfo> poiInfoList;
    private PoiSelectRowAdapter poiRowAdapter;
    private FragmentUsage fragUsage;

    public PanelPoiFragment() {
    }

    public static PanelPoiFragment newInstance(Bundle bundle) {
        PanelPoiFragment f = new PanelPoiFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_panel, container, false);
        init();
        return rootView;
    }

    public void showPanel() {
        panel.setVisibility(View.VISIBLE);
        AnimateUtil.slideToTop(panel);
    }

    public void hidePanel() {
        AnimateUtil.slideToBottom(panel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so the picked rows outlive a recreated view
        // while the fragment itself lives.
        poiInfoList = new ArrayList<>();
    }

    private void init() {
        // Both casts require the host context to implement these interfaces, otherwise they throw
        // ClassCastException here.
        itemClickListener = (ItemClickListener) getContext();
        fragUsage = (FragmentUsage) getContext();
        RecyclerView recyclerPoi = (RecyclerView) rootView.findViewById(R.id.recyclerPoi);
        panel = (RelativeLayout) rootView.findViewById(R.id.panelRoot);
        // The adapter gets this fragment as its OnItemSwipedListener, and the touch helper below
        // drives swipes on it.
        poiRowAdapter = new PoiSelectRowAdapter(poiInfoList, this);
        recyclerPoi.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerPoi.setAdapter(poiRowAdapter);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(poiRowAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerPoi);

        recyclerPoi.addItemDecoration(new RecyclerView.ItemDecoration() {

            Drawable background;
            boolean initiated;

            // Reads the color on the first draw, when the fragment has a context.
            private void init() {
                background = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.grey700));
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initiated) {
                    init();
                }

                // Paints only while the item animator runs, such as after a row is removed.
                if (parent.getItemAnimator().isRunning()) {
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        // Negative translation means the view is drawn above its final place and
                        // is moving down; the loop keeps the last such view and the first one
                        // moving up.
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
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
                        // Only views moving down: the gap runs from their drawn bottom to their
                        // laid-out bottom.
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        // Only views moving up: the gap runs from their laid-out top to their
                        // drawn top.
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }


                    // With no translating view, top and bottom stay 0 and the bounds are empty.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }

        });
    }

    public void addItem(Bundle bundle) {
        // Expects "id" and "title" keys; the new row goes at the end.
        String id = bundle.getString("id"),
                title = bundle.getString("title");
        AudioPoiInfo poiInfo = new AudioPoiInfo();
        poiInfo.setId(id);
        poiInfo.setPoiTitle(title);
        addPoiRow(poiInfo);
        checkItemCount();
    }

    public void removeItem(Bundle bundle) {
        String id = bundle.getString("id");
        removePoiRow(id);
        checkItemCount();
    }


    private void addPoiRow(AudioPoiInfo poiInfo) {
        poiInfoList.add(poiInfo);
        poiRowAdapter.notifyDataSetChanged();
    }

    private void removePoiRow(String id) {
        for (AudioPoiInfo poiInfo : poiInfoList) {
            if (poiInfo.getId().equals(id)) {
                // Stopping right after the removal keeps the for-each loop from iterating a
                // changed list; only the first row with that id is removed.
                poiInfoList.remove(poiInfo);
                break;
            }
        }
        poiRowAdapter.notifyDataSetChanged();
    }

    private void checkItemCount() {
        // At six rows the panel height is fixed at its current height so it stops growing;
        // dropping back to five restores wrap_content, and other counts leave the params
        // unchanged.
        if (poiInfoList.size() == 6) {
            int h = panel.getHeight();
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
            newParams.gravity = Gravity.BOTTOM;
            panel.setLayoutParams(newParams);

        } else if (poiInfoList.size() == 5) {
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            newParams.gravity = Gravity.BOTTOM;
            panel.setLayoutParams(newParams);
        }
    }

    @Override
    public void itemSwiped(String id) {
        // Sizes the panel for the current count, then passes the id to the host under the same
        // "id" key addItem reads.
        checkItemCount();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        itemClickListener.itemToggle(bundle);
        // All rows are refreshed 400 ms later on this thread's looper rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                poiRowAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    @Override
    public void nextButtonClick() {

        createSelectedTourPoi();
        fragUsage.replaceFragment(CustomUserSiteFragment.newInstance(getArguments()), false);
    }

    @Override
    public void doneButtonClick() {

    }

    public void createSelectedTourPoi() {
        // Indexes count down from the list size: with three rows the first gets 3, then 2, then 1.
        int i = poiInfoList.size();
        List<TourPoiInfo> list = new ArrayList<>();
        for (AudioPoiInfo poiInfo : poiInfoList) {
            TourPoiInfo tourPoiInfo = new TourPoiInfo();
            // Needs a "uuid" argument; every record gets that same tour id.
            tourPoiInfo.setTourId(getArguments().getString("uuid"));
            tourPoiInfo.setPoiId(poiInfo.getId());
            tourPoiInfo.setPoiName(poiInfo.getPoiTitle());
            tourPoiInfo.setPoiIndex(i + "");
            list.add(tourPoiInfo);
            i--;

        }
        // Nothing is saved when no rows were picked.
        if (!list.isEmpty()) {
            TourPoi tourPoi = new TourPoi();
            tourPoi.setTourPoiInfo(list);
            CustomTourDbManager.getInstance().saveTourPoi(tourPoi);
        }
    }

    /**
     * Declares the same pair of panel methods this fragment exposes, for callers that only show or
     * hide it.
     */
    public interface PanelVisibilityToggle {
        void showPanel();

        void hidePanel();
    }

}
