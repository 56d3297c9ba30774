package com.jalrevel.tourpal.settings;

import android.preference.PreferenceManager;

import com.jalrevel.tourpal.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Offline mode: by losing the network, and by the drawer's offline toggle; and a start without network. */
public class OfflineTest extends AppTest {

    @Test
    public void offlineScreenComesWithTheNetworkOrTheToggleAndGoOnlineReturnsHome() {
        home();
        phone.tap("watch_video");   // another screen is on top when the network goes
        phone.network(false);
        phone.back();
        see("No internet connection");
        phone.tap("offline_go_online");   // still no network: the phone's Wi-Fi settings are offered
        phone.tap("dialog_default_button_ok");
        assertTrue(phone.drainLog().toString().contains("act=android.settings.WIFI_SETTINGS"));

        phone.network(true);
        phone.tap("offline_go_online");
        see("Featured tours");

        phone.tap("settings_offline_mode_toggle");
        see("Offline mode");
        phone.tap("offline_go_online");
        see("You are in offline mode. Go online to see all tours and cities.");
        phone.tap("dialog_default_button_ok");
        see("Featured tours");
    }

    /** Coming back to the app offline adds no second offline screen: one Back leaves it. */
    @Test
    public void theOfflineScreenIsShownOnceHoweverOftenTheAppComesBack() {
        home();
        phone.network(false);
        see("No internet connection");
        phone.leaveAndReturn();
        phone.back();
        assertFalse(phone.texts().contains("No internet connection"));
    }

    /** Without network at start: the version is not asked (the izi switch stays off); the offline screen shows. */
    @Test
    public void startingWithoutNetworkShowsTheOfflineScreenAndAsksNoVersion() {
        phone.network(false);
        phone.launch();
        phone.tap("onboarding_continue");
        see("No internet connection");
        phone.settle(2000);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("iziSwitch", false));
    }
}
