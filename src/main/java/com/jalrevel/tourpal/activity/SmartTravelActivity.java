/*
 * Runs a tour-building flow for one city. It reads "cityId" and "mode" from the launching intent,
 * shows the city's image and localized name in the toolbar, and picks the first fragment for the
 * main container from the mode. Hosted fragments call back through the implemented interfaces to
 * swap fragments, set the two toolbar titles, show or hide menu items, drive a panel fragment in a
 * second container, report analytics and end the session with a result. The mode field is shared
 * state: it decides which menu items show, how back presses behave and whether the toolbar action
 * means next or done.
 */
package com.jalrevel.tourpal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.fragments.CreateTourDetailsFrag;
import com.jalrevel.tourpal.fragments.CustomRouteFragment;
import com.jalrevel.tourpal.fragments.PanelPoiFragment;
import com.jalrevel.tourpal.fragments.PoiSelectFragment;
import com.jalrevel.tourpal.interfaces.AnalyticsHandler;
import com.jalrevel.tourpal.interfaces.FragmentUsage;
import com.jalrevel.tourpal.interfaces.ItemClickListener;
import com.jalrevel.tourpal.interfaces.MenuButtonClick;
import com.jalrevel.tourpal.interfaces.MenuCommunication;
import com.jalrevel.tourpal.interfaces.ToolbarUsage;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SmartTravelActivity extends BaseActivity implements FragmentUsage, ToolbarUsage, ItemClickListener, PanelPoiFragment.PanelVisibilityToggle, MenuCommunication, CustomRouteFragment.SessionCommunication, AnalyticsHandler {

    private TextView actionBarTitle1;
    private TextView actionBarTitle2;

    /**
     * Set in onCreateOptionsMenu; until then showMenuItem and hideMenuItem do nothing, so item
     * toggles requested before the menu is built are lost.
     */
    private Menu menu;

    /**
     * Taken from the "mode" extra and changeable through setMode. "edit" selects the route
     * fragment, shows done instead of next, makes back act as done, and routes toolbar clicks to
     * doneButtonClick; any other non-null value routes them to nextButtonClick.
     */
    private String mode;

    /**
     * Holds, for each event name, the category it was last sent with, so repeated reports can be
     * dropped.
     */
    private Map<String, String> analyticsMap = new HashMap<String,String>();

    @Override
    public void transmitAnalyticalData(String category, String event, String label) {

        // An event is sent when it was never sent or when its category differs from the last one
        // recorded. For example ("A","open") sends, a second ("A","open") with any label is
        // dropped, ("B","open") sends and records B, and a later ("A","open") sends again.
        if(analyticsMap.containsKey(event)){
            if(!category.equals(analyticsMap.get(event))){
                sendAnalytics(category, event, label);
            }
        }
        else{
            sendAnalytics(category, event, label);
        }
    }

    /**
     * The category is recorded after tracing, so the map holds the last category sent for each
     * event.
     */
    private void sendAnalytics(String category, String event, String label){
        AnalyticsManager.getInstance().trace(category, event, label);
        analyticsMap.put(event, category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_travel);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.blue700));
        }

        // The launching intent must carry extras with "cityId" and "mode"; a city id that
        // ContentManager cannot resolve only leaves the toolbar icon and main title unset.
        final Bundle bundle = getIntent().getExtras();
        String cityId = bundle.getString("cityId");
        City city = ContentManager.getCityById(cityId);

        // The title views are assigned whether or not the city resolves, since setTitle and
        // setMainTitle write to these fields.
        actionBarTitle1 = (TextView)findViewById(R.id.actionBarTitle1);
        actionBarTitle2 = (TextView)findViewById(R.id.actionBarTitle2);
        if(city != null){
            ImageView toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);

            ImageManager.displayImageInCircleFlat(toolbarIcon, city.img_small_url);
            actionBarTitle1.setText(city.name_localized);
        }

        mode = bundle.getString("mode");
        // The normal flow's first fragment is pushed on the back stack (noBackStack is false),
        // while the edit flow's route fragment is not; any other mode value leaves the container
        // empty.
        if(mode != null){
            if(mode.equals("normal")){
                replaceFragment(CreateTourDetailsFrag.getInstance(bundle, this), false);
            }else if(mode.equals("edit")){
                replaceFragment(CustomRouteFragment.newInstance(bundle), true);
            }
        }
    }

    /**
     * The panel is tagged with PanelPoiFragment's simple name whatever its class, and addItem and
     * removeItem look it up by that tag.
     */
    public void initPanel(Fragment panelFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.panelContainer, panelFragment, PanelPoiFragment.class.getSimpleName()).commit();
    }

    @Override
    public void replaceFragment(Fragment newFragment, boolean noBackStack) {
        if(noBackStack)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, newFragment, newFragment.getClass().getSimpleName()).commit();
        else
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, newFragment, newFragment.getClass().getSimpleName()).addToBackStack(null).commit();
    }

    @Override
    public void replaceFragment(Fragment dialogFragment) {
        initPanel(dialogFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before the items are toggled below, since showMenuItem and hideMenuItem act on
        // this field.
        this.menu = menu;
        MenuInflater menuInflater = getMenuInflater();
        // Hebrew gets a right-to-left variant of the menu; the edit-mode toggles below look up
        // action_next and action_done in whichever one is inflated.
        if(Utils.isHebrew())
            menuInflater.inflate(R.menu.menu_smart_traveler_rtl, menu);
        else
            menuInflater.inflate(R.menu.menu_smart_traveler, menu);

        if(mode != null && mode.equals("edit")){
            hideMenuItem(R.id.action_next);
            showMenuItem(R.id.action_done);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_next:
                nextDoneClickHandler();
                break;
            case R.id.action_done:
                nextDoneClickHandler();
                break;
        }
        // Returns true for every item, so no item is passed on to the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back on the route fragment triggers the done action instead of popping;
        // outside edit mode, back on the POI selection fragment closes the activity; any other
        // case falls to the default back handling.
        Fragment currFragment = findFragmentById(R.id.container);
        if(currFragment != null && mode.equals("edit") && currFragment instanceof CustomRouteFragment)
            nextDoneClickHandler();
        else if(currFragment != null && currFragment instanceof PoiSelectFragment &&
                !mode.equals("edit"))
            finish();
        else
            super.onBackPressed();
    }

    private void nextDoneClickHandler() {
        // Only the fragment in the main container receives the click, and only if it implements
        // MenuButtonClick; with a null mode nothing is sent.
        Fragment fragment = findFragmentById(R.id.container);
        if(fragment != null && fragment instanceof MenuButtonClick) {
            MenuButtonClick menuButtonClick = (MenuButtonClick) fragment;
            if(this.mode != null){
                if(this.mode.equals("edit"))
                    menuButtonClick.doneButtonClick();
                else
                    menuButtonClick.nextButtonClick();
            }
        }
    }

    private Fragment findFragmentById(int id){
        return getSupportFragmentManager().findFragmentById(id);
    }


    @Override
    public void setTitle(String title) {
        actionBarTitle2.setText(title);
    }

    @Override
    public void setMainTitle(String title) {
        actionBarTitle1.setText(title);
    }

    @Override
    public void addItem(Bundle bundle) {
        // Ignored when no fragment has been attached under the panel tag through initPanel.
        PanelPoiFragment panelPoiFragment = (PanelPoiFragment) getSupportFragmentManager().findFragmentByTag(PanelPoiFragment.class.getSimpleName());
        if(panelPoiFragment != null)
            panelPoiFragment.addItem(bundle);
    }

    @Override
    public void removeItem(Bundle bundle) {
        PanelPoiFragment panelPoiFragment = (PanelPoiFragment) getSupportFragmentManager().findFragmentByTag(PanelPoiFragment.class.getSimpleName());
        if(panelPoiFragment != null)
            panelPoiFragment.removeItem(bundle);
    }

    @Override
    public void itemToggle(Bundle bundle) {

    }

    @Override
    public void showPanel() {
        // The panel is found by container id rather than by tag and acted on only when it is a
        // PanelPoiFragment, so an empty container is ignored.
        Fragment fragment = findFragmentById(R.id.panelContainer);
        if(fragment instanceof PanelPoiFragment)
            ((PanelPoiFragment)fragment).showPanel();
    }

    @Override
    public void hidePanel() {
        Fragment fragment = findFragmentById(R.id.panelContainer);
        if(fragment instanceof PanelPoiFragment)
            ((PanelPoiFragment)fragment).hidePanel();
    }

    @Override
    public void showMenuItem(int itemId) {
        if(menu != null)
            menu.findItem(itemId).setVisible(true);
    }

    @Override
    public void hideMenuItem(int itemId) {
        if(menu != null)
            menu.findItem(itemId).setVisible(false);
    }

    @Override
    public void onEndSession(Bundle bundle) {
        // Returns RESULT_OK to the caller with the session bundle under "bundle" when one is
        // given, then closes the activity.
        Intent intent = new Intent();
        if(bundle != null)
            intent.putExtra("bundle", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void setMode(String mode) {
        this.mode = mode;
        // Entering edit mode removes the up arrow, so only back presses reach onBackPressed, which
        // then acts as done; the menu is not rebuilt here, so next and done switch only when
        // onCreateOptionsMenu runs again.
        if(mode.equals("edit")){
            if(getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
