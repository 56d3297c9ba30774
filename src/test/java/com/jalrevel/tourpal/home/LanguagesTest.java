package com.jalrevel.tourpal.home;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.activity.SelectionListActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3 and 4: the app language and the tour languages. */
public class LanguagesTest extends AppTest {

    /** Chosen on onboarding (result 10 restarts it), then changed back in Settings (restarts home). */
    @Test
    public void appLanguageRestartsTheScreenThatAskedAndTheServerNamesFollowIt() {
        phone.launch();
        phone.tap("onboarding_app_lang");
        assertTrue(phone.top() instanceof SelectionListActivity);
        phone.row("selection_list_listview", 1, false);  // עברית
        phone.back();
        see("המשך");
        assertTrue(phone.texts().contains("Hebrew"));

        phone.tap("onboarding_continue");
        see("רומא");
        assertTrue(phone.texts().contains("סיורים מומלצים"));

        phone.tap("ab_button_menu");
        phone.tap("nav_button_settings");
        phone.tap("settings_app_lang");
        phone.row("selection_list_listview", 0, false);  // English
        phone.back();
        see("Rome");
        assertTrue(phone.top() instanceof NavigationActivity);
        assertTrue(phone.texts().contains("Featured tours"));
        assertFalse(phone.texts().contains("רומא"));
    }

    /** Hebrew added in Settings (result 12 reloads home): the server sends Hebrew tours too; English stays on. */
    @Test
    public void tourLanguagesAreSentToTheServerAndEnglishStaysOn() {
        home();
        assertFalse(phone.texts().contains("רומא העתיקה"));

        phone.tap("ab_button_menu");
        phone.tap("nav_button_settings");
        phone.tap("settings_tour_lang");
        phone.row("selection_list_listview", 0, false);  // English: stays ticked
        phone.row("selection_list_listview", 1, false);  // Hebrew
        phone.back();
        see("רומא העתיקה");
        assertTrue(phone.texts().contains("Ancient Rome Walk"));

        phone.tap("ab_button_menu");
        phone.tap("nav_button_settings");
        see("English, Hebrew");
    }
}
