/*
 * Tests the settings screen. Autoplay keeps its state across screens. Each entry must lead to the
 * right place, judged by the activity on top or by lines in the phone's log. With offline mode on,
 * online actions ask to go online first.
 */
package com.jalrevel.tourpal.buy;

import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.activity.RestoreActivity;
import com.jalrevel.tourpal.activity.SelectionListActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings (SettingsFragment). */
public class SettingsTest extends OwnPhoneTest {

    private void settings() {
        phone.tap("ab_button_menu");
        phone.tap("nav_button_settings");
        // The version line is what shows that the settings screen has opened.
        see("App version: 1.0");
    }

    private boolean checked(String id) {
        return ((ToggleButton) phone.view(id)).isChecked();
    }

    /**
     * Searches the lines that phone.drainLog returns. The tests drain once before an action so
     * that earlier lines cannot match.
     */
    private boolean started(String what) {
        for (String line : phone.drainLog()) {
            if (line.contains(what)) return true;
        }
        return false;
    }

    @Test
    public void settingsKeepAutoplayAndLeadToShareRateFeedbackRestoreLanguagesAndFacebookLogin() {
        home();
        settings();
        assertTrue(checked("settings_autoplay_toggle"));
        phone.tap("settings_autoplay_toggle");
        // Going round through My downloads rebuilds the settings screen. The toggle's state after
        // that must come from what was saved.
        phone.tap("settings_ab_menu");
        phone.tap("nav_button_offline_datas");
        phone.tap("downloads_actionbar_menu");
        phone.tap("nav_button_settings");
        assertFalse("autoplay stays off", checked("settings_autoplay_toggle"));

        phone.drainLog();
        phone.tap("settings_share");
        // -1 is Activity.RESULT_OK, so the share activity came back successful.
        assertTrue("the link was posted", started("FacebookActivity returned -1"));
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 5000));

        phone.drainLog();
        phone.tap("settings_rate");
        assertTrue(started("act=android.intent.action.VIEW dat=market:"));
        phone.tap("settings_feedback");
        phone.tap("feedback_report_bug");
        assertTrue(started("act=android.intent.action.CHOOSER"));
        phone.back();  // the feedback choices stay up behind the mail app

        phone.tap("settings_restore");
        assertTrue(phone.top() instanceof RestoreActivity);
        phone.back();
        phone.tap("settings_app_lang");
        assertTrue(phone.top() instanceof SelectionListActivity);
        phone.back();

        // Login logs the same result line as share. The Log out label and a non-null current
        // access token confirm that the sign-in took effect.
        phone.tap("settings_login");
        assertTrue("the user signed in", started("FacebookActivity returned -1"));
        see("Log out of Facebook");
        assertTrue(AccessToken.getCurrentAccessToken() != null);
    }

    @Test
    public void offlineTheOnlineActionsOfferToGoOnlineInstead() {
        home();
        settings();
        // The offline switch is kept in memory only, and OwnPhone resets it to off in each fresh
        // process.
        phone.tap("settings_offline_mode_toggle");
        assertTrue(checked("settings_offline_mode_toggle"));
        phone.tap("settings_restore");
        see("Go online");
        // Cancel leaves offline mode on, so share asks again. OK then goes online, and restore
        // opens without a prompt.
        phone.tap("dialog_default_button_cancel");
        phone.tap("settings_share");
        see("Go online");
        phone.tap("dialog_default_button_ok");
        phone.tap("settings_restore");
        assertTrue(phone.top() instanceof RestoreActivity);
    }
}
