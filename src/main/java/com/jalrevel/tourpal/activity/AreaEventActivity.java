package com.jalrevel.tourpal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.ExpandedAreaEventAdapter;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.AreaEventChild;
import com.jalrevel.tourpal.models.AreaEventParent;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventData;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.util.ArrayList;
import java.util.List;

/**
 * All the events the user saved in one city (extra "cityId"): the city card, with one row per
 * event. A row opens the event's ticket page; the card's button searches more events.
 */
public class AreaEventActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_event);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String cityId = getIntent().getStringExtra("cityId");
        CityEvent cityEvent = TicketMasterDbManager.getInstance().getCityEvent(cityId);
        getSupportActionBar().setTitle(cityEvent.getCityName());

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new ExpandedAreaEventAdapter(this, getEventParents(cityEvent),
                R.layout.area_event_parent_row, R.layout.area_event_child_row));
    }

    /**
     * One parent, the city, whose children are its saved events in database order. Each event's
     * name and url come from the EventParent JSON it was saved as.
     */
    private List<AreaEventParent> getEventParents(CityEvent cityEvent) {
        AreaEventParent parent = new AreaEventParent();
        parent.setCityEvent(cityEvent);
        Gson gson = new Gson();
        for (EventData eventData : TicketMasterDbManager.getInstance().getEventsData(cityEvent.getCityId())) {
            EventParent event = gson.fromJson(eventData.getJson(), EventParent.class);
            AreaEventChild child = new AreaEventChild();
            child.setEventName(event.getEventName());
            child.setEventUrl(event.getEventUrl());
            parent.addChild(child);
        }
        List<AreaEventParent> parents = new ArrayList<>();
        parents.add(parent);
        return parents;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
