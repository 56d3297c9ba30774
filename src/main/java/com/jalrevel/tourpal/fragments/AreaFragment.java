package com.jalrevel.tourpal.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.AreaEventsAdapter;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventsHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my area" page: the user's downloaded cities (AreaDownloadFragment), the events they saved, a
 * card a city (AreaEventsAdapter), and the planned tours of the purchased cities
 * (AreaCustomToursFragment), one under another on a page that scrolls. All parts work offline, so
 * the offline screen shows this page too.
 */
public class AreaFragment extends Fragment {

    /**
     * Fixed ids for the two parts, so that after a state restore the child fragments find their
     * containers again.
     */
    private static final int DOWNLOADS_CONTAINER_ID = R.id.wrapper;
    private static final int CUSTOM_TOURS_CONTAINER_ID = R.id.panelContainer;

    private RecyclerView events;

    public static AreaFragment getInstance() {
        return new AreaFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parts are added once per fragment instance. After a restore, or when only the view is
        // rebuilt, the child fragment manager still holds them and puts them back into the new
        // containers.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(DOWNLOADS_CONTAINER_ID, AreaDownloadFragment.getInstance(new Bundle()))
                    .add(CUSTOM_TOURS_CONTAINER_ID, new AreaCustomToursFragment())
                    .commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each part is as tall as its content, and the page scrolls.
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(createContainer(DOWNLOADS_CONTAINER_ID));
        events = new RecyclerView(getContext());
        events.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        events.setLayoutManager(new LinearLayoutManager(getContext()));
        events.setNestedScrollingEnabled(false);
        rootView.addView(events);
        rootView.addView(createContainer(CUSTOM_TOURS_CONTAINER_ID));
        NestedScrollView page = new NestedScrollView(getContext());
        page.addView(rootView);
        return page;
    }

    /**
     * The saved events are read again each time the page shows, so events saved on the events
     * screens appear on return; the list is hidden while no city has any.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<EventsHolder> holders = new ArrayList<>();
        for (CityEvent cityEvent : TicketMasterDbManager.getInstance().getCityEvents()) {
            holders.add(new EventsHolder(cityEvent, TicketMasterDbManager.getInstance().getEventsData(cityEvent.getCityId())));
        }
        events.setVisibility(holders.isEmpty() ? View.GONE : View.VISIBLE);
        events.setAdapter(new AreaEventsAdapter(getContext(), getView(), holders));
    }

    private FrameLayout createContainer(int id) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setId(id);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frameLayout;
    }
}
