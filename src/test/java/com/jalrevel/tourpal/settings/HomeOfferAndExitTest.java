package com.jalrevel.tourpal.settings;

import android.preference.PreferenceManager;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.CityScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home's offer reward and its exit. */
public class HomeOfferAndExitTest extends AppTest {

    /** An offer completed earlier was stored as rewarded; home offers its city. */
    @Test
    public void rewardedOfferOpensItsCity() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("offerReward", "{\"cityId\":\"2\",\"type\":\"city\",\"rewarded\":true}").commit();
        phone.launch();
        phone.tap("onboarding_continue");
        see("You can now download the content you requested, for FREE.");
        phone.tap("button1");
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("Tel Aviv");
    }

    /** Back on home asks first; "Stay" keeps the app, "Exit" closes it. */
    @Test
    public void backOnHomeAsksBeforeExiting() {
        home();
        phone.back();
        see("Do you want to exit the app?");
        phone.tap("dialog_default_button_cancel");
        see("Featured tours");
        phone.back();
        phone.tap("dialog_default_button_ok");
        assertNull(phone.top());
    }
}
