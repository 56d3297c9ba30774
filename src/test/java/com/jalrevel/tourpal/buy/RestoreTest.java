/*
 * Restores purchases from the drawer's restore entry. A device id the server knows as having
 * bought Rome gets the city listed and downloaded with its tours' audio. A fresh device id gets
 * the empty message.
 */
package com.jalrevel.tourpal.buy;

import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.activity.RestoreActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Restore purchases (RestoreActivity): the backend's list for the device id, download one. */
public class RestoreTest extends OwnPhoneTest {

    /**
     * DemoDevice1 reports the fixed id device-demo-1 instead of a random one, so the server
     * already has its purchase.
     */
    @Test
    @Config(application = OwnPhone.DemoDevice1.class)
    public void theCityThisDeviceBoughtIsListedAndDownloadedWithItsTours() {
        home();
        phone.tap("ab_button_menu");
        phone.tap("settings_restore");
        assertTrue(phone.top() instanceof RestoreActivity);
        see("Rome");
        phone.tap("li_restore_button");
        assertTrue(phone.top() instanceof NavigationActivity);

        myDownloads();
        see("Rome");
        see("Downloaded");
        assertTrue("the bought tours come with their audio", stored("audio/1_1005").isFile());
    }

    /**
     * The default OwnPhone makes up a random device id, so the server holds no purchases for it.
     */
    @Test
    public void aDeviceThatBoughtNothingIsToldThereIsNothingToRestore() {
        home();
        phone.tap("ab_button_menu");
        phone.tap("settings_restore");
        see("There are no purchases to restore.");
    }
}
