/*
 * Lists ticketed events for a city and lets the user search, open, save and delete them. It reads
 * a "bundle" extra, shows the tabbed events fragment for the city's location and country, and
 * fills a CityEvent on a background thread, downloading and encoding the city image when none was
 * passed in. The search menu forwards queries to the tabbed fragment and animates the toolbar
 * colors. Opening an event first waits for that thread, then copies the city fields into the
 * event's bundle and starts the event screen. Saved events are stored as JSON rows alongside a
 * single row for their city.
 */
package com.jalrevel.tourpal.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.adapter.ExpandedTicketEventAdapter;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.fragments.TicketsTabFragment;
import com.jalrevel.tourpal.interfaces.DataHandler;
import com.jalrevel.tourpal.interfaces.FragmentCommunication;
import com.jalrevel.tourpal.interfaces.OnFragmentCommunication;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.CityEvent;
import com.jalrevel.tourpal.models.EventData;
import com.jalrevel.tourpal.models.ticketmaster.EventParent;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class TicketActivity extends BaseActivity implements
        ExpandedTicketEventAdapter.OnClickListener, OnFragmentCommunication, DataHandler,
        ExpandedTicketEventAdapter.GetDataInfo, FragmentCommunication {


    /**
     * False until the first replaceFragment call; the first fragment is committed without a
     * back-stack entry and every later one is pushed.
     */
    private boolean committed;

    private Toolbar mToolbar;

    private CityEvent cityEvent;
    /**
     * Fills cityEvent off the main thread; onClick and saveData join it through awaitCityEvent
     * before reading cityEvent.
     */
    private Thread cityEventThread;
    /**
     * Toolbar states passed to animateToolbar, where they pick the toolbar and status bar colors.
     */
    private final static int EXPANDED = 1;
    private final static int COLLAPSED = 2;

    /**
     * Returned by getData; stays empty when there is no "bundle" extra or no action bar.
     */
    private String cityName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        }
        getInfoFromBundle();
    }

    private void getInfoFromBundle() {
        // Without a "bundle" extra no fragment is shown, and cityEvent and its thread stay null.
        if(getIntent().hasExtra("bundle")){
            cityEvent = new CityEvent();
            final Bundle bundle = getIntent().getBundleExtra("bundle");
            final String latlong = bundle.getString("cityLocation");
            String countryName = bundle.getString("countryName");

            Bundle args = new Bundle();
            args.putString("latlong", latlong);
            args.putString("countryName", countryName);
            // The tabbed fragment is tagged with its class name, which clearKeyword,
            // searchTickets, setFragment and setData use to find it.
            replaceFragment(TicketsTabFragment.getInstance(args), TicketsTabFragment.class.getSimpleName());

            // Fill the city event in the background; the city image may need to be downloaded
            cityEventThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    cityEvent.setCityId(bundle.getString("cityId"));
                    cityEvent.setCityName(bundle.getString("cityName"));
                    cityEvent.setCityLocation(latlong);
                    cityEvent.setCountryName(bundle.getString("countryName"));

                    String cityImageBase64;
                    // A bundled "cityImage" string is used as is; otherwise the image is
                    // downloaded from "cityImageUrl" and encoded to a string, which is why this
                    // work runs on a separate thread.
                    if(!bundle.containsKey("cityImage")){
                        String imageUrl = bundle.getString("cityImageUrl");
                        Bitmap image = DownloadsManager.getInstance().DownloadCityImage(imageUrl);
                        cityImageBase64 = PhotoDbManager.getInstance().getEncodedBytesFromBitmap(image);
                    }
                    else {
                        cityImageBase64 = bundle.getString("cityImage");
                    }
                    cityEvent.setCityImage(cityImageBase64);
                }
            });
            cityEventThread.start();

            // The title, built as the city name followed by " Events", and the page-view event are
            // produced only when an action bar exists.
            if(getSupportActionBar() != null){
                cityName = bundle.getString("cityName");
                getSupportActionBar().setTitle(cityName + " Events");
                AnalyticsManager.getInstance().trace("EVENTS", "Event Page view", bundle.getString("cityName"));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu can be prepared many times, so it is inflated only while the search item is
        // missing, which avoids duplicate items; the listeners are attached again on each pass.
        if(menu.findItem(R.id.action_search) == null)
            getMenuInflater().inflate(R.menu.menu_ticketmaster, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus is dropped before searching, so the field stops taking input once a query
                // is submitted.
                searchView.clearFocus();
                searchTickets(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Emptying the field clears the keyword filter in the tabbed fragment; returning
                // false lets the SearchView perform its default action.
                if(TextUtils.isEmpty(newText))
                    clearKeyword();
                return false;
            }
        });

        // Expanding the search greys the toolbar and collapsing restores the blue color; returning
        // true lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                animateToolbar(EXPANDED);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                animateToolbar(COLLAPSED);
                return true;
            }
        });

        return true;
    }

    private void clearKeyword() {
        TicketsTabFragment fragment = (TicketsTabFragment) getSupportFragmentManager().findFragmentByTag(TicketsTabFragment.class.getSimpleName());
        if(fragment != null)
            fragment.clearKeyword();
    }

    private void animateToolbar(int state) {
        if(mToolbar != null) {
            // The reveal grows from the toolbar's center, from radius 0 to half its width; for a
            // 1080 by 168 pixel toolbar it centers at (540, 84) and ends at radius 540. The color
            // is set when the animation starts, so the reveal shows the new color.
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mToolbar, mToolbar.getWidth() / 2, mToolbar.getHeight() / 2, 0, mToolbar.getWidth() / 2);
            animator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    if(state == EXPANDED)
                        mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey500));
                    else if(state == COLLAPSED)
                        mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tourpalblue));
                }

                @Override
                public void onAnimationEnd() {

                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
            animator.start();
        }
        // The system-bar flag is needed for setStatusBarColor to take effect; expanded uses
        // grey700 and collapsed returns to black, the color set in onCreate.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(state ==EXPANDED)
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.grey700));
            else if(state == COLLAPSED)
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
    }

    private void searchTickets(String info) {
        TicketsTabFragment fragment = (TicketsTabFragment) getSupportFragmentManager().findFragmentByTag(TicketsTabFragment.class.getSimpleName());

        if(fragment != null)
            fragment.setSearchQuery(info);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // Home runs the back action and still passes the item to the superclass; the search
            // item is consumed here, since its expansion is handled by the expand listener.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            case R.id.action_search:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View view, @Nullable Bundle bundle) {
        Intent intent = new Intent(getApplicationContext(), TicketEventActivity.class);
        // Waits for the background fill so the city fields copied into the event's bundle are
        // complete, blocking the UI thread until the image is ready.
        awaitCityEvent();
        bundle.putString("cityId", cityEvent.getCityId());
        bundle.putString("cityImage", cityEvent.getCityImage());
        bundle.putString("cityLocation", cityEvent.getCityLocation());
        bundle.putString("cityName", cityEvent.getCityName());
        bundle.putString("countryName", cityEvent.getCountryName());
        intent.putExtra("bundle", bundle);

        // On API 21 and above, the clicked view is shared with the event screen through its
        // transition name.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, view.getTransitionName());
            startActivity(intent, options.toBundle());
        }else {
            startActivity(intent);
        }
    }

    private void awaitCityEvent() {
        // join also makes the background thread's writes to cityEvent visible here, and it returns
        // at once after the thread has ended. If the wait is interrupted, the interrupt flag is
        // restored and the caller continues with whatever fields are already set.
        if(cityEventThread != null) {
            try {
                cityEventThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void OnFragmentCommunicateListener() {

    }

    @Override
    public void OnFragmentCommunicateListener(View view) {

    }

    @Override
    public void OnFragmentCommunicateListener(Fragment newFragment, @Nullable String tag) {
        replaceFragment(newFragment, tag);
    }

    @Override
    public void OnFragmentCommunicateListener(Object object) {

    }

    private void replaceFragment(@Nullable Fragment newFragment, @Nullable String tag) {
        if(!committed) {
            committed = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, newFragment, tag).commit();
        }
        else{
            committed = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, newFragment, tag).addToBackStack(null).commit();
        }
    }

    @Override
    public void saveData(Object data) {
        // Only EventParent data is stored. The city row is written once per city id, and the event
        // is saved as Gson JSON only if its id is not stored yet, so saving the same event twice
        // keeps a single row.
        if(data instanceof EventParent){
            EventParent eventParent = (EventParent) data;
            awaitCityEvent();
            String cityId = cityEvent.getCityId();
            String eventId = eventParent.getEventId();

            if(!TicketMasterDbManager.getInstance().isCityEventExists(cityId)){
                TicketMasterDbManager.getInstance().saveCityEvent(cityEvent);
            }

            if(!TicketMasterDbManager.getInstance().isEventDataExists(eventId)){
                Gson gson = new Gson();
                EventData eventData = new EventData();

                String json = gson.toJson(eventParent);
                eventData.setCityId(cityId);
                eventData.setEventId(eventId);
                eventData.setJson(json);

                TicketMasterDbManager.getInstance().saveEventData(eventData);
            }
        }
    }

    @Override
    public void deleteData(Object data) {

        // Only the event row is removed; the city row written by saveData stays.
        if(data instanceof EventParent){
            EventParent eventParent = (EventParent) data;
            String eventId = eventParent.getEventId();

            if(TicketMasterDbManager.getInstance().isEventDataExists(eventId)){
                TicketMasterDbManager.getInstance().deleteEvent(eventId);
            }
        }
    }

    @Override
    public String getData() {
        return cityName;
    }

    @Override
    public void setFragment(Fragment fragment) {
        // Forwards the current tab's fragment to the tabbed fragment found by tag; does nothing
        // when that fragment is absent.
        TicketsTabFragment tabFragment = (TicketsTabFragment)getSupportFragmentManager().findFragmentByTag(TicketsTabFragment.class.getSimpleName());
        if(tabFragment != null){
            tabFragment.setCurrentTabFragment(fragment);
        }
    }

    @Override
    public void setData(Object data) {
        // Passes the data to the tabbed fragment found by tag; does nothing when that fragment is
        // absent.
        TicketsTabFragment tabFragment = (TicketsTabFragment)getSupportFragmentManager().findFragmentByTag(TicketsTabFragment.class.getSimpleName());
        if(tabFragment != null){
            tabFragment.setData(data);
        }
    }
}
