/*
 * Drives the app's drawer menu on a simulated phone that has location permission and a GPS fix,
 * checking that the drawer names the city for the given coordinates and that each entry opens its
 * screen. Each test calls phoneAt before home(), and drawerSays polls the drawer's label with a
 * limit of 10000 rather than reading it once. The first test also logs in to Facebook and compares
 * the drawer picture's profile id with the current access token's user id. The second test covers
 * a named city that the app does not open, where NavigationActivity stays on top.
 */
package com.jalrevel.tourpal.settings;

import android.Manifest;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.widget.ProfilePictureView;
import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.activity.YoutubeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu; the phone has a location, which its geocoder names. */
public class DrawerTest extends AppTest {

    @Test
    public void drawerShowsTheCurrentCityAndLeadsToEachScreen() {
        phoneAt(41.90, 12.49);
        home();
        phone.tap("ab_button_menu");
        drawerSays("Rome");
        phone.tap("nav_current_location_container");
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("Rome");
        phone.back();

        phone.tap("watch_video");
        assertTrue(phone.top() instanceof YoutubeActivity);
        phone.back();
        phone.tap("settings_restore");
        see("There are no purchases to restore.");
        phone.back();

        phone.tap("nav_button_offline_datas");
        see("My downloads");
        phone.tap("nav_button_my_favorites");
        see("Favorite tours");
        phone.tap("nav_button_my_albums");
        see("You don't have any albums yet.");
        phone.tap("nav_button_settings");
        see("Rate TourPal");
        phone.tap("nav_button_home");
        see("Featured tours");

        // Log in: the user signs in to Facebook, and the drawer shows their picture
        phone.tap("nav_button_fb_loginout");
        ProfilePictureView picture = (ProfilePictureView) phone.need("nav_user_image");
        assertTrue(phone.until(() -> picture.getProfileId() != null, 10000));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), picture.getProfileId());
    }

    /** A current city the server has no guide for is named, but not opened. */
    @Test
    public void aCurrentCityWithoutGuideIsNotOpened() {
        phoneAt(48.86, 2.35);
        home();
        phone.tap("ab_button_menu");
        drawerSays("Paris");
        // Drains the log collected so far and drops it, so that the check after the tap sees only
        // what that tap logged.
        phone.drainLog();
        phone.tap("nav_current_location_container");
        assertTrue(phone.drainLog().contains("toast: Your current city is not available, retrying."));
        assertTrue(phone.top() instanceof NavigationActivity);
    }

    private void drawerSays(String city) {
        TextView current = (TextView) phone.view("nav_current_location");
        // The message argument is built before phone.until starts waiting, so a failure reports
        // the label's text as it was when the wait began, not its final text.
        assertTrue(current.getText().toString(), phone.until(() -> current.getText().toString().equals(city), 10000));
    }

    /** The user has let the app use the location, and the GPS has a fix. */
    private void phoneAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.locate(lat, lng);
    }
}
