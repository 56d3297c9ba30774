package com.jalrevel.tourpal.city;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.audio.AudioPlayer;
import com.jalrevel.tourpal.base.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends AppTest {

    private String text(String id) {
        return ((TextView) phone.need(id)).getText().toString();
    }

    private static boolean playing() {
        return shadowOf((MediaPlayer) AudioPlayer.getInstance()).isReallyPlaying();
    }

    /**
     * Rome's coupons: the backend tells discounted, free or not valid (an empty code is not sent); a
     * free one, used, buys the city, which downloads. Its guides then play in full, from the phone.
     */
    @Test
    public void theBackendChecksTheCodeAndAFreeCouponBuysTheCity() throws Exception {
        // the phone's media player: every guide, streamed or downloaded, is three minutes long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Buy 4.99");
        phone.tapText("Coupons");

        phone.tap("frg_coupon_check_code_button");
        assertTrue(phone.drainLog().contains("toast: Please enter your coupon's code."));
        phone.type("frg_coupon_input", "SUMMER2019");
        phone.tap("frg_coupon_check_code_button");
        see("This coupon code is not valid.");
        phone.tap("button1");
        phone.type("frg_coupon_input", "TOURPAL20");
        phone.tap("frg_coupon_check_code_button");
        see("3.99");
        see("This coupon gives You 20% for Rome");
        phone.type("frg_coupon_input", "FREETOUR");
        phone.tap("frg_coupon_check_code_button");
        see("FREE");
        phone.tap("frg_coupon_check_code_button");

        // the purchase is reported to the backend for this device, and Rome downloads
        String restored = read(System.getProperty("tourpal.server") + "/Mobileapi03/restore?device_id="
                + Preferences.getInstance().getDeviceId());
        assertTrue(restored, restored.contains("\"id\":\"1\"") && restored.contains("\"isPurchased\":true"));
        assertTrue(phone.until(() -> notified("Download finished"), 60000));

        // bought and downloaded: no longer for sale, and its guides play in full from the phone,
        // without the network too
        phone.tap("imgCity");
        see("Ancient Rome Walk");
        assertFalse(phone.texts().contains("Buy 4.99"));
        phone.network(false);
        phone.tapText("Audio guides");
        phone.tap("li_ai_play_demo");
        see("Pause");
        assertEquals("03:00", text("audioplayer_fulltime"));
        phone.until(() -> text("audioplayer_playedtime").equals("00:40"), 60000);
        assertTrue(playing());
    }

    private static boolean notified(String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
