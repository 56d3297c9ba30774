/*
 * Checks the onboarding screen's two gates. In the first test, the terms link opens a web view,
 * and Continue is refused until the box is ticked. In the second, the app's start is marked as
 * failed, and Continue then asks for storage and phone access before it reaches home. Both tests
 * start from a fresh launch and go only through taps and permission answers.
 */
package com.jalrevel.tourpal.home;

import android.webkit.WebView;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.activity.OnboardingScreenActivity;
import com.jalrevel.tourpal.activity.WebViewActivity;
import com.jalrevel.tourpal.base.Preferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding's terms page and box, and Continue when the app's start failed. */
public class OnboardingTest extends AppTest {

    @Test
    public void termsPageOpensAndContinueNeedsTheTickedBox() {
        phone.launch();
        phone.tap("onboarding_agree");
        assertTrue(phone.top() instanceof WebViewActivity);
        // The web view's shadow records the last URL it was told to load, so the terms page is
        // checked without any network.
        assertEquals("http://www.guideapp.example/contactus/termAndConditions",
                shadowOf((WebView) phone.need("web_view")).getLastLoadedUrl());
        phone.back();

        // After this first tap the box is unticked, so Continue is refused with a toast and
        // onboarding stays on top.
        phone.tap("onboarding_checkbox");
        phone.tap("onboarding_continue");
        assertTrue(phone.drainLog().contains("toast: Please accept the \"Terms and Conditions\" to continue!"));
        assertTrue(phone.top() instanceof OnboardingScreenActivity);

        // The second tap ticks it again, and the same Continue now reaches home.
        phone.tap("onboarding_checkbox");
        phone.tap("onboarding_continue");
        see("Featured tours");
        assertTrue(phone.top() instanceof NavigationActivity);
    }

    /** A start that failed (no storage or phone access) is finished on Continue once both are granted. */
    @Test
    public void afterAFailedStartContinueAsksForStorageAndPhoneAndFinishesTheStart() {
        phone.launch();
        // Marking the start as failed after launch is what makes Continue ask for the permissions
        // instead of going straight on.
        Preferences.getInstance().setApplicationInitState(false);

        phone.tap("onboarding_continue");
        // A denial shows the storage reason and leaves the user on onboarding, so Continue can be
        // tried again.
        phone.answerPermissions(false);
        see("TourPal needs access to your storage to save tours and photos for offline use.");
        assertTrue(phone.top() instanceof OnboardingScreenActivity);

        phone.tap("onboarding_continue");
        phone.answerPermissions(true);
        see("Rome");
        assertTrue(phone.top() instanceof NavigationActivity);
        // A restart that lands on home shows that the finished start was kept.
        assertTrue(phone.restart() instanceof NavigationActivity);
    }
}
