/*
 * Hosts the app's main screen: a navigation drawer holding a MenuFragment beside a content frame
 * whose fragment is swapped by replaceFragment. A hand-kept stack of BaseFragment instances drives
 * Back. loadFragment runs from onResume and on connectivity changes; it shows the stack top or an
 * OfflineFragment depending on network state, and it starts loading the city list into mCityList.
 * Drawer clicks arrive in onClick and pick the next screen, while results from child activities
 * arrive in onActivityResult and may restart the activity, open a screen or start a purchase. The
 * paused flag, set by onPause and cleared by onResume, decides how fragment transactions are
 * committed.
 */
package com.jalrevel.tourpal.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.fyber.Fyber;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.AnalyticsManager;
import com.jalrevel.tourpal.base.BaseActivity;
import com.jalrevel.tourpal.base.LocationManager;
import com.jalrevel.tourpal.base.LocationServiceManager;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.callbacks.CityListCallBack;
import com.jalrevel.tourpal.enums.TaskStatus;
import com.jalrevel.tourpal.fragments.BaseFragment;
import com.jalrevel.tourpal.fragments.CityAlbumFragment;
import com.jalrevel.tourpal.fragments.FeatureToursFrag;
import com.jalrevel.tourpal.fragments.HomeFrontFragment;
import com.jalrevel.tourpal.fragments.MenuFragment;
import com.jalrevel.tourpal.fragments.MyDownloadsFragment;
import com.jalrevel.tourpal.fragments.MyFavoritesFragment;
import com.jalrevel.tourpal.fragments.OfflineFragment;
import com.jalrevel.tourpal.fragments.SettingsFragment;
import com.jalrevel.tourpal.interfaces.DoCallback;
import com.jalrevel.tourpal.interfaces.NetworkConnectivityChangeListener;
import com.jalrevel.tourpal.interfaces.OnFragmentCommunication;
import com.jalrevel.tourpal.interfaces.Ticker;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DialogManager;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.DataStore;
import com.jalrevel.tourpal.models.VersionNetCaller;
import com.jalrevel.tourpal.utils.FacebookUtil;
import com.jalrevel.tourpal.utils.Logger;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.Nullable;

/**
 * Serves as the drawer's click listener, as a Ticker that ContentManager notifies while cities
 * preload, as a connectivity listener and as the fragments' communication target.
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener, Ticker, NetworkConnectivityChangeListener, OnFragmentCommunication {

    private MenuFragment menuFragment;
    private DrawerLayout mDrawerLayout;

    /**
     * Simple class name of the fragment last passed to replaceFragment, set even when its commit
     * failed; it starts empty so the first loadFragment never matches it.
     */
    private String content = "";

    /**
     * Created once in onCreate and reused, so the same instance can sit in mStack several times
     * when Home is chosen repeatedly.
     */
    private HomeFrontFragment homeFragment;
    /**
     * True between onPause and onResume; replaceFragment then commits allowing state loss, and
     * onConnectionChange ignores events.
     */
    private boolean paused;

    /**
     * Stays null until cities come from DataStore, a finished preload, tick or the light download;
     * the current-location click does nothing while it is null.
     */
    private List<City> mCityList;
    /**
     * Screens kept for Back, apart from the FragmentManager's own back stack, which is never used
     * here; replaceFragment pushes when asked and onBackPressed pops.
     */
    private Stack<BaseFragment> mStack = new Stack<>();
    /**
     * Set lazily in onDestroy only.
     */
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        // Starts the Fyber SDK with the app id and security token taken from string resources.
        Fyber.with(getString(R.string.fyber_app_id), this)
                .withSecurityToken(getString(R.string.fyber_token))
                .start();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        findViewById(R.id.left_drawer).setOnClickListener(this);
        // The menu fragment is declared in the layout under left_drawer, so it exists right after
        // setContentView and can be cast and given this activity as its click listener.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        menuFragment.setMenuItemClickListener(this);
        homeFragment = new HomeFrontFragment();

        FacebookUtil.getInstance().initialize(menuFragment);

        // Version data is requested only if the network is up at creation.
        if (NetworkChangeReceiver.isInternetAvailable())
            VersionNetCaller.setVersionData();
    }

    /**
     * Scores how alike two strings are, from 0 to 1, as (longer length minus edit distance)
     * divided by longer length, ignoring case because editDistance lowercases. Example: Rome
     * against Roma has distance 1, giving (4 - 1) / 4 = 0.75. Two empty strings score 1.0, and so
     * does any input that throws, such as null.
     */
    public static double similarity(String s1, String s2) {
        String longer = s1;
        String shorter = s2;
        try {
            if (s1.length() < s2.length()) {
                longer = s2;
                shorter = s1;
            }
            int longerLength = longer.length();
            if (longerLength == 0) {
                return 1.0;
            }
            return (longerLength - editDistance(longer, shorter)) / (double) longerLength;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1.0;
    }

    /**
     * Levenshtein distance kept in one row: costs[j] holds the previous row's value until it is
     * overwritten, and lastValue carries the current row's value at column j - 1.
     */
    private static int editDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();

        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            // Column 0 of row i costs i, the deletion of every character of s1 read so far.
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0)
                    costs[j] = j;
                else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        // Matching characters take the diagonal cost unchanged; otherwise one edit
                        // is added to the cheapest of substitution (diagonal), insertion
                        // (lastValue) and deletion (costs[j]).
                        if (s1.charAt(i - 1) != s2.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                        // The old costs[j - 1] was only needed as the diagonal, so it now takes
                        // the current row's value.
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            // The last cell is written after the inner loop because the loop stores only index j -
            // 1.
            if (i > 0)
                costs[s2.length()] = lastValue;
        }
        // Example: rome against roma ends with 1. An empty s2 yields the length of s1.
        return costs[s2.length()];
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.showLog("NavigationActivity onResume");

        // Subscribed on each resume; while paused, onConnectionChange ignores events.
        NetworkChangeReceiver.subscribeConnectivityChangeListener(this);
        paused = false;
        loadFragment();
    }

    /**
     * Empties only the Back stack and leaves the screen shown; the next loadFragment with content
     * other than Home pushes homeFragment.
     */
    public void clearFragStack() {
        mStack.clear();
    }

    public void loadFragment() {

        if (NetworkChangeReceiver.isInternetAvailable()) {
            logger.showLog("content: " + content);
            // When Home is already showing, nothing is redone, and the city list is not loaded
            // either.
            if (!content.equals(HomeFrontFragment.class.getSimpleName())) {
                if (mStack.empty())
                    replaceFragment(homeFragment, true);
                else {
                    // With Home on top but the offline flag set, an OfflineFragment is shown
                    // without being pushed, so Home stays under it on the stack.
                    if (mStack.peek().getClass().getSimpleName().equals(HomeFrontFragment.class.getSimpleName()) && NetworkChangeReceiver.isOffline) {
                        replaceFragment(OfflineFragment.newInstance(), false);
                    } else
                        replaceFragment(mStack.peek(), false);
                }

                final DataStore dStore = DataStore.getInstance();
                // Cities are taken from the DataStore cache first, then awaited through tick while
                // a preload runs, then read after a finished preload, and otherwise fetched with a
                // fresh light download.
                if (dStore.getCities() != null && !dStore.getCities().isEmpty()) {
                    mCityList = dStore.getCities();
                } else if (ContentManager.getPreloadingCitiesStatus() == TaskStatus.STARTED) {
                    ContentManager.subscribeToTickers(this);
                } else if (ContentManager.getPreloadingCitiesStatus() == TaskStatus.FINISHED) {
                    Logger.log("Downloading Cities has been already finished");
                    mCityList = dStore.getCities();
                } else {
                    ContentManager.getCityListLight(new CityListCallBack() {
                        @Override
                        public void afterTaskDone(ArrayList<City> cityList) {
                            for (City city : cityList) {
                                // Each city is initialized with the application context before
                                // being added to DataStore.
                                city.initalize(getApplicationContext());
                            }
                            dStore.addCities(cityList);
                            mCityList = cityList;
                            // Marking the preload FINISHED lets a later loadFragment read cached
                            // cities instead of downloading again.
                            ContentManager.setPreloadingCitiesStatus(TaskStatus.FINISHED);
                        }

                        @Override
                        public void errorDuringCommunication(Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
        else {
            // The downloads screen stays up offline, and so does an offline screen already shown.
            // Any other screen is replaced by a new OfflineFragment that is pushed.
            if (!content.equals(MyDownloadsFragment.class.getSimpleName())
                    && !content.equals(OfflineFragment.class.getSimpleName()))
                replaceFragment(OfflineFragment.newInstance(), true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch falls through to closeDrawer at the end, so a branch that only closes the
        // drawer simply does nothing else.
        if (id == R.id.nav_button_home) {
            AnalyticsManager.getInstance().trace("Main_Menu", "Clicked_Home", "TourPal_Android");
            // On FeatureToursFrag, Home keeps that screen; otherwise, online, it pushes
            // homeFragment again, and offline it pushes a new OfflineFragment unless one is
            // already current.
            if (getCurrentFragment().equals(FeatureToursFrag.class.getSimpleName())) {
                closeDrawer();
            } else if (NetworkChangeReceiver.isInternetAvailable()) {
                replaceFragment(homeFragment, true);
            } else if (!getCurrentFragment().equals(OfflineFragment.class.getSimpleName())) {
                replaceFragment(OfflineFragment.newInstance(), true);
            } else {
                closeDrawer();
            }
        } else if (id == R.id.settings_restore) {
            // Restore and video are ignored without a connection, apart from the drawer closing.
            if (NetworkChangeReceiver.isInternetAvailable()) {
                AnalyticsManager.getInstance().trace("Main_Menu", "Clicked_Restore", "TourPal_Android");
                showRestoreScreen();
            }
        } else if (id == R.id.watch_video) {
            if (NetworkChangeReceiver.isInternetAvailable()) {
                Intent intent = new Intent(getApplicationContext(), YoutubeActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.nav_button_offline_datas) {
            AnalyticsManager.getInstance().trace("Main_Menu", "Clicked_Offline_Cities", "TourPal_Android");
            if (getCurrentFragment().equals(MyDownloadsFragment.class.getSimpleName())) {
                closeDrawer();
            } else {
                replaceFragment(MyDownloadsFragment.getInstance(), true);
            }
        } else if (id == R.id.nav_button_my_favorites) {
            AnalyticsManager.getInstance().trace("Main_Menu", "Clicked_Favorites", "TourPal_Android");
            if (getCurrentFragment().equals(MyFavoritesFragment.class.getSimpleName())) {
                closeDrawer();
            } else {
                replaceFragment(MyFavoritesFragment.getInstance(), true);
            }
        } else if (id == R.id.nav_button_my_albums) {
            // Unlike the other menu items, albums always pushes a fresh CityAlbumFragment, even
            // when one is already shown.
            replaceFragment(new CityAlbumFragment(), true);
        } else if (id == R.id.nav_button_settings) {
            AnalyticsManager.getInstance().trace("Main_Menu", "Clicked_Settings", "TourPal_Android");
            if (getCurrentFragment().equals(SettingsFragment.class.getSimpleName())) {
                closeDrawer();
            } else {
                replaceFragment(SettingsFragment.getInstance(), true);
            }
        } else if (id == R.id.nav_current_location_container || id == R.id.nav_city_image) {
            if (NetworkChangeReceiver.isInternetAvailable() && mCityList != null) {
                City neededCity = null;
                String currentCityName = MenuFragment.getCurrentCityName();
                for (City city : mCityList) {
                    // Scaled to a percentage: a current name Roma against a city named Rome gives
                    // 75, above the threshold of 50, so that city is picked.
                    double result = similarity(city.name, currentCityName) * 100;
                    try {
                        // The first city whose name or localized name contains the current name,
                        // or that scores above 50, wins; an empty name or the text null never
                        // matches, and a null value throws inside the try, so that city is
                        // skipped.
                        if (!currentCityName.isEmpty() && (city.name.contains(currentCityName) || (city.name_localized.contains(currentCityName)) || result > 50))
                            if (!currentCityName.equalsIgnoreCase("null")) {
                                neededCity = city;
                                break;
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (neededCity != null)
                    onCityClick(neededCity);
                else {
                    Toast.makeText(getApplicationContext(),
                            "Your current city is not available, retrying.",
                            Toast.LENGTH_SHORT).show();
                    // When no city matches, the geocoder is run again, from LocationManager's
                    // location if it has one, else from the last known location, and not at all if
                    // both are null.
                    Location location = LocationManager.getInstance().getLocation();
                    if (location == null) {
                        logger.showLog("Location is null.");
                        location = LocationServiceManager.getInstance().getLastKnownLocationLocation(this);
                        if (location != null) {
                            logger.showLog("LocService Is ok. " + location.getLatitude() + " - " + location.getLongitude());
                            menuFragment.executeGeocoder(location);
                        }
                    } else {
                        logger.showLog("exec geocoder");
                        menuFragment.executeGeocoder();
                    }
                }
            }
        }
        closeDrawer();
    }

    /**
     * Puts fr in the content frame, pushes it on mStack only when addtostack is true, and records
     * its simple class name in content.
     */
    public void replaceFragment(BaseFragment fr, boolean addtostack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Animations are chosen by simple class name strings, so a renamed class would lose its
        // slide animation.
        if (fr.getClass().getSimpleName().equals("PopularCitiesFragment"))
            ft.setCustomAnimations(R.anim.from_right, R.anim.exit_from_left);
        else if (fr.getClass().getSimpleName().equals("HomeFrontFragment"))
            ft.setCustomAnimations(R.anim.from_left, R.anim.exit_from_right);
        ft.replace(R.id.content_frame, fr);
        if (addtostack) {
            mStack.add(fr);
            logger.showLog("Fragment " + fr.getClass().getSimpleName() + " added to stack (" + mStack.size() + ")");
            logger.showLog("Fragment stack: " + mStack.toString());
        }
        try {
            // After onPause the state may already be saved, and a plain commit would then throw
            // IllegalStateException, so state loss is allowed instead; any other failure is
            // printed and content is still updated.
            if (paused) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        content = fr.getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        logger.showLog("OnBackPressed (" + mStack.size() + ") : " + mStack.toString());
        // With one screen left, Back asks before leaving; otherwise the top is popped and the new
        // top shown without being pushed again.
        if (mStack.size() == 1)
            showExitDialog();
        else {
            mStack.pop();
            // As in loadFragment, a Home top while offline is covered by an OfflineFragment that
            // is not pushed.
            if (mStack.peek().getClass().getSimpleName().equals(HomeFrontFragment.class.getSimpleName())
                    && NetworkChangeReceiver.isOffline)
                replaceFragment(OfflineFragment.newInstance(), false);
            else
                replaceFragment(mStack.peek(), false);
        }
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
        // Each opening also asks the menu to run its geocoder.
        menuFragment.execGeoCoder();
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Fetched here if never set, so audio still playing when the activity is destroyed gets
        // closed.
        if (audioManager == null)
            audioManager = AudioManager.getInstance(this);

        if (audioManager.isPlaying())
            audioManager.closeAndDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void showShareDialog(String type, final String cityName) {
        // Both choices are recorded with analytics and Apsalar; only the positive one shares,
        // through shareFB with the city name.
        DialogManager.getInstance().showShareDialog(this, type, new DoCallback() {
            @Override
            public void doThisOnPositiveClick() {
                AnalyticsManager.getInstance().trace("Facebook_Share", "OK_Clicked", "TourPal_Android");
                Apsalar.event("facebook dialog ok clicked");
                NavigationActivity.this.shareFB(cityName);
            }

            @Override
            public void doThisOnNegativeClick() {
                AnalyticsManager.getInstance().trace("Facebook_Share", "Cancel_Clicked", "TourPal_Android");
                Apsalar.event("facebook dialog cancel clicked");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.showLog("OnActivityResult");

        // Result codes are checked in order and only the first match runs; requestCode 19 is
        // tested only after every result code before it fails to match. The super call and the
        // Facebook callback manager run for every result.
        if (resultCode == 369) {
            restartActivity();
        } else if (resultCode == 14 || resultCode == 12) {
            logger.showLog("From Filters. Reloading the stuff..");
            homeFragment.reloadContent();
            restartActivity();
        } else if (resultCode == 10) {
            logger.showLog("AppLangChanged");
            restartActivity();
            homeFragment.reloadContent();
        } else if (resultCode == 19312) {
            logger.showLog("Coming back, user oriented to downlads..");
            // Skipped when the downloads screen is already current, so neither the screen, the
            // share dialog nor the Branch action repeats.
            if (!getCurrentFragment().equals(MyDownloadsFragment.class.getSimpleName())) {
                if (data != null) {
                    final String type = data.getStringExtra("type");
                    final String cityName = data.getStringExtra("cityName");
                    if (type != null) {
                        // The Handler is created on the main thread, so the share dialog opens
                        // there 1.5 seconds later, after the downloads screen has been requested
                        // below.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showShareDialog(type, cityName);
                            }
                        }, 1500);
                    }
                }
                replaceFragment(MyDownloadsFragment.getInstance(), true);
                Branch branch = Branch.getInstance();
                branch.userCompletedAction("City or Tour Download Started");
            }
        } else if (resultCode == 110) {
            // The tour is marked as not offline before tracking and the server purchase run.
            tourToBuy.setOffline(false);
            logger.showLog("<OnActivityRersult> -- buyTour");
            track();
            buyTourFromTourPalServer();
        } else if (resultCode == 112) {
            logger.showLog("<OnActivityRersult> -- buyCity");
            buyCityFromTourPalServer();

        } else if (requestCode == 19 || resultCode == 63206) {
            replaceFragment(MyDownloadsFragment.getInstance(), true);
        } else if (resultCode == 19313) {
            replaceFragment(new CityAlbumFragment(), true);
        }
        super.onActivityResult(requestCode, resultCode, data);

        FacebookUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void tick() {
        // Rereads the cities from DataStore, since the tick carries no data.
        mCityList = DataStore.getInstance().getCities();
    }

    @Override
    public void error(Exception ex) {
        logger.showLog("error downloading the citilist: " + ex.getMessage());
    }

    @Override
    public void onConnectionChange() {
        logger.showLog("ConnectionChange");
        // The downloads screen is left as it is when connectivity changes. So is a paused
        // activity (another screen on top, or finished): onResume loads the fragment again.
        if (!paused && !getCurrentFragment().equals(MyDownloadsFragment.class.getSimpleName()))
            loadFragment();
    }

    /**
     * Relaunches with the same Intent that started this activity, so its extras arrive again; this
     * instance finishes and a new one starts from onCreate.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Builds the exit confirmation from the shared default dialog layout; inflating without a
     * parent is why InflateParams is suppressed.
     */
    @SuppressLint("InflateParams")
    private void showExitDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_default, null);

        ((TextView) layout.findViewById(R.id.dialog_default_title)).setText(getString(R.string.dialog_exit_title));

        ((TextView) layout.findViewById(R.id.dialog_default_label_infotext)).
                setText(getString(R.string.dialog_exit_message));

        ((TextView) layout.findViewById(R.id.dialog_default_button_ok)).
                setText(getString(R.string.dialog_exit_button_yes));

        ((TextView) layout.findViewById(R.id.dialog_default_button_cancel)).
                setText(getString(R.string.dialog_exit_button_no));

        layout.findViewById(R.id.dialog_default_button_cancel).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        // Yes dismisses the dialog, stops any audio that is playing and finishes the activity; No
        // only dismisses.
        layout.findViewById(R.id.dialog_default_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AudioManager audioManager = AudioManager.getInstance(getBaseContext());
                if (audioManager.isPlaying())
                    audioManager.closeAndDestroy();
                finish();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Only the Fragment overload acts; the other three are empty.
     */
    @Override
    public void OnFragmentCommunicateListener() {

    }

    @Override
    public void OnFragmentCommunicateListener(View view) {

    }

    /**
     * The fragment must be a BaseFragment because it is cast; it is always pushed, and name is
     * ignored.
     */
    @Override
    public void OnFragmentCommunicateListener(Fragment fragment, @Nullable String name) {
        replaceFragment((BaseFragment) fragment, true);
    }

    @Override
    public void OnFragmentCommunicateListener(Object object) {

    }
}
