package com.jalrevel.tourpal.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.jalrevel.tourpal.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12, offline mode: by losing the network, and by the drawer's offline toggle; and a start without network. */
public class OfflineTest extends AppTest {

    @Test
    public void offlineScreenComesWithTheNetworkOrTheToggleAndGoOnlineReturnsHome() {
        home();
        phone.tap("watch_video");   // another screen is on top when the network goes
        network(false);
        phone.back();
        see("No internet connection");
        phone.tap("offline_go_online");   // still no network: the phone's Wi-Fi settings are offered
        phone.tap("dialog_default_button_ok");
        assertTrue(phone.drainLog().toString().contains("act=android.settings.WIFI_SETTINGS"));

        network(true);
        phone.tap("offline_go_online");
        see("Featured tours");

        phone.tap("settings_offline_mode_toggle");
        see("Offline mode");
        phone.tap("offline_go_online");
        see("You are in offline mode. Go online to see all tours and cities.");
        phone.tap("dialog_default_button_ok");
        see("Featured tours");
    }

    /** Job 45 without network at start: the version is not asked (the izi switch stays off); the offline screen shows. */
    @Test
    public void startingWithoutNetworkShowsTheOfflineScreenAndAsksNoVersion() {
        network(false);
        phone.launch();
        phone.tap("onboarding_continue");
        see("No internet connection");
        phone.settle(2000);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("iziSwitch", false));
    }

    /** The phone's network goes away or comes back, and Android tells the apps. */
    private void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
        phone.settle(1000);
    }
}
