/*
 * Shows one ticketed event from values passed in the intent's "bundle" extra and lets the user
 * save it to or remove it from a local store, open its ticket page, or show its location on a map.
 * init builds an EventParent, holding one EventChild with the description, and a CityEvent from
 * that bundle, fills the views and wires three buttons. The add button flips eventAdded and calls
 * saveData or deleteData, which both work through the TicketMasterDbManager singleton. showMap
 * replaces the detail layout with a map fragment in the same activity.
 */
package com.jalrevel.tourpal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.fragments.GenericMapFragment;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventData;
import com.jalrevel.tourpal.models.ticketmaster.EventChild;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TicketEventActivity extends BaseActivity {

    /**
     * Built in init from the bundle and then read by the button handlers, showMap and saveData.
     */
    private EventParent eventParent;
    /**
     * City of the event; saveData stores it before the event itself, once per city id.
     */
    private CityEvent cityEvent;
    /**
     * Starts false on every creation of the activity, so the first press of the add button always
     * saves, whatever the store already holds.
     */
    private boolean eventAdded;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Kept as a field so its click listener can change its own label.
     */
    private Button btnAddEvent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_event);
        // Any exception from init, such as a missing "bundle" extra, is printed and ignored, so
        // the screen may stay partly filled.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        //adjusting the notification bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));


        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Images are cached in memory and on disk, fade in over 3000 ms, and show the logo
        // drawable when the URL is empty or loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .displayer(new FadeInBitmapDisplayer(3000))
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is configured with defaults before displayImage is used further
        // down.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext())); // ImageLoader Init

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImageView imgEvent = (ImageView) findViewById(R.id.imgEvent);
        TextView txtEventName = (TextView) findViewById(R.id.txtEventName);
        TextView txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
        TextView txtEventDescription = (TextView) findViewById(R.id.txtEventDescription);
        CollapsingToolbarLayout ctb = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        Button fab = (Button) findViewById(R.id.fab);
        btnAddEvent = (Button) findViewById(R.id.btnAddEvent);
        Button btnShowOnMap = (Button) findViewById(R.id.btnShowOnMap);

        // Only the stored language name "Hebrew" switches these labels; any other value keeps the
        // layout's own text.
        if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
            btnAddEvent.setText(getString(R.string.add_to_my_events_he));
            btnShowOnMap.setText(getString(R.string.show_on_map_he));
            fab.setText(getString(R.string.get_ticket_he));

        }
        // Same view as fab, looked up again; it gets the ticket-page listener at the end of init.
        final Button fab1 = (Button) findViewById(R.id.fab);


        btnAddEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press relabels the button to "remove" and saves; the next press
                // relabels it to "add" and deletes, and so on. The remove label is picked by
                // isRTL, while the add label is picked by the language name.
                if (!eventAdded) {
                    if (Preferences.getInstance().isRTL()) {
                        btnAddEvent.setText(getString(R.string.remove_from_my_events_he));
                    } else {
                        btnAddEvent.setText(getString(R.string.remove_from_my_events));
                    }
                    eventAdded = true;
                    saveData(eventParent);
                } else {
                    if (Preferences.getInstance().getApplicationLanguage().equalsIgnoreCase("Hebrew")) {
                        btnAddEvent.setText(getString(R.string.add_to_my_events_he));
                    } else {
                        btnAddEvent.setText(getString(R.string.add_to_my_events));
                    }
                    eventAdded = false;
                    deleteData(eventParent);
                }
            }
        });
        btnShowOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMap();
            }
        });


        Intent intent = getIntent();
        // Every event and city field is read from this nested bundle; if it is absent, the next
        // lines throw and onCreate's catch ends init early.
        Bundle bundle = intent.getBundleExtra("bundle");
        eventParent = new EventParent();
        eventParent.setEventId(bundle.getString("id"));
        eventParent.setEventName(bundle.getString("name"));
        eventParent.setEventDate(bundle.getString("date"));
        eventParent.setEventAddress(bundle.getString("address"));
        eventParent.setEventUrl(bundle.getString("eventUrl"));
        eventParent.setImageLargeUrl(bundle.getString("largeImageUrl"));
        eventParent.setImageSmallUrl(bundle.getString("smallImageUrl"));
        eventParent.setLocation(bundle.getString("location"));
        eventParent.setEventAttractName(bundle.getString("attractName"));
        eventParent.setEventCategoryName(bundle.getString("categoryName"));
        // The description goes into a child so that it becomes part of the JSON that saveData
        // stores.
        EventChild child = new EventChild();
        child.setEventDescription(bundle.getString("description"));
        eventParent.addChild(child);

        cityEvent = new CityEvent();
        cityEvent.setCityId(bundle.getString("cityId"));
        cityEvent.setCityImage(bundle.getString("cityImage"));
        cityEvent.setCityLocation(bundle.getString("cityLocation"));
        cityEvent.setCityName(bundle.getString("cityName"));
        cityEvent.setCountryName(bundle.getString("countryName"));


        imageLoader.displayImage(eventParent.getImageLargeUrl(), imgEvent, options);
        String dateFormat = "";
        // A null date or one that fails to parse leaves the date text empty.
        try {
            if (eventParent.getEventDate() != null) {
                dateFormat = getFormattedDate(eventParent.getEventDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        txtStartDate.setText(dateFormat);
        txtAddress.setText(eventParent.getEventAddress());
        txtEventDescription.setText(bundle.getString("description"));
        // The collapsing title and toolbar title are cleared so the name shows only in
        // txtEventName.
        ctb.setTitleEnabled(false);
        if (toolbar != null)
            toolbar.setTitle("");
        final String eventName = eventParent.getEventName();
        txtEventName.setText(eventName);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event URL is passed to openWebView with the "ticketmaster!" prefix.
                openWebView("ticketmaster!" + eventParent.getEventUrl());
            }
        });
    }

    /**
     * Does nothing when the event has no location. Otherwise it passes location and name to a new
     * map fragment, reveals mapContainer and hides the coordinator layout. It then makes tBar the
     * action bar so the up arrow still shows over the map.
     */
    private void showMap() {
        if (eventParent.getLocation() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("location", eventParent.getLocation());
            bundle.putString("title", eventParent.getEventName());
            findViewById(R.id.mapContainer).setVisibility(View.VISIBLE);
            GenericMapFragment mapFragment = new GenericMapFragment().getInstance(bundle);
            // The fragment replaces whatever is in the container, so repeated presses do not stack
            // maps.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mapFragment).commit();
            coordinatorLayout.setVisibility(View.GONE);
            Toolbar toolbar = (Toolbar) findViewById(R.id.tBar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Home acts as back; true is returned for every item, so no selection reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Ignores anything other than an EventParent. The city record is stored first if its id is
     * new. Then the event is stored as Gson JSON with its city id and event id, unless a row with
     * that event id already exists, so saving twice stores it once.
     */
    public void saveData(Object object) {
        if (object instanceof EventParent) {
            EventParent eventParent = (EventParent) object;

            String cityId = cityEvent.getCityId();
            String eventId = eventParent.getEventId();
            if (!TicketMasterDbManager.getInstance().isCityEventExists(cityId)) {
                TicketMasterDbManager.getInstance().saveCityEvent(cityEvent);
            }
            if (!TicketMasterDbManager.getInstance().isEventDataExists(eventId)) {
                Gson gson = new Gson();
                EventData eventData = new EventData();
                // The whole parent, including its description child, is serialized as it stands.
                String json = gson.toJson(eventParent);
                eventData.setCityId(cityId);
                eventData.setEventId(eventId);
                eventData.setJson(json);
                TicketMasterDbManager.getInstance().saveEventData(eventData);
            }
        }
    }

    /**
     * Removes only the event row by id; the city record saved with it stays, and an id with no row
     * is skipped.
     */
    public void deleteData(Object object) {
        if (object instanceof EventParent) {
            EventParent eventParent = (EventParent) object;
            String eventId = eventParent.getEventId();
            if (TicketMasterDbManager.getInstance().isEventDataExists(eventId)) {
                TicketMasterDbManager.getInstance().deleteEvent(eventId);
            }
        }
    }


    /**
     * Returns formatted date String in dd-MMM-yyyy HH:mm. A date with a start time
     * ("yyyy-MM-ddTHH:mm...") keeps it; a date alone shows 00:00.
     */
    private String getFormattedDate(String oldDate)
            throws ParseException {
        // Input of 10 characters or fewer is read as yyyy-MM-dd and shows 00:00. Longer input is
        // read from its start with the time pattern; parse stops after the minutes, so trailing
        // seconds or zone text are ignored. Input shorter than the pattern throws ParseException.
        String oldFormat = oldDate.length() > 10 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd";
        String newFormat = "dd-MMM-yyyy HH:mm";
        // Locale.US fixes the month abbreviations in the output to English names.
        SimpleDateFormat sdf = new SimpleDateFormat(oldFormat, Locale.US);
        Date d = sdf.parse(oldDate);
        // The same formatter, with the same time zone, is reused for output, so the parsed hour
        // and minute come back unchanged.
        sdf.applyPattern(newFormat);
        return sdf.format(d);
    }

}
