/*
 * Exercises city downloads. A download from the city screen without a purchase ends in My
 * downloads with its tours and map, a finished notification and no audio. A purchase download that
 * was stored in shared preferences before the process ended is taken up again when My downloads
 * opens.
 */
package com.jalrevel.tourpal.buy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.jalrevel.tourpal.activity.CityScreenActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download a city (DownloadsManager), and resume an interrupted download after a restart (PersistTask). */
public class DownloadTest extends OwnPhoneTest {

    @Test
    public void aDownloadedCityKeepsItsToursImagesAndMapAndOpensFromMyDownloads() {
        home();
        openCity("Tel Aviv");
        phone.tap("city_scr_download");
        see("Share");  // the offer to share the city, over My downloads
        phone.tap("dialog_share_button_cancel");
        see("My downloads");
        see("Downloaded");
        see("3 Tours");

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the progress notification ends finished", phone.until(() -> {
            // The notification is fetched again on every poll, because its text only reads
            // finished once the download has ended.
            Notification shown = shadowOf(notifications).getNotification(1);
            return shown != null && "Download finished".equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }, 5000));
        assertTrue(stored("maps/2_tp").length() > 0);
        File[] audio = stored("audio").listFiles((dir, name) -> name.startsWith("2_"));
        // listFiles returns null when the audio folder was never created; that case counts as zero
        // files.
        assertEquals("a download without a purchase brings no audio", 0, audio == null ? 0 : audio.length);

        phone.row("downloaded_stuff_list", 0, false);
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("Old Jaffa");
        // Once the city is downloaded, the city screen no longer shows Download.
        assertFalse(phone.texts().contains("Download"));
    }

    @Test
    public void aPurchaseCutOffByTheAppsEndIsDownloadedWhenMyDownloadsOpensAfterTheRestart() {
        // what the app had stored when its process ended in the middle of downloading a bought New York
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("downloading", "CityPurchaseTask#3,").commit();
        home();
        myDownloads();
        see("New York");
        see("Downloaded");
        assertTrue(stored("audio/3_1028").isFile());
        assertTrue(stored("maps/3_tp").isFile());
    }
}
