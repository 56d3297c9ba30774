/*
 * Checks the launch path: a first launch opens onboarding, and continuing reaches the city list
 * with Rome on the navigation screen. A restart after that skips onboarding and goes straight to
 * navigation.
 */
package com.jalrevel.tourpal;

import com.jalrevel.tourpal.activity.NavigationActivity;
import com.jalrevel.tourpal.activity.OnboardingScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstStartGoesThroughOnboardingToTheServersCitiesAndTheNextStartStraightHome() {
        assertTrue(phone.launch() instanceof OnboardingScreenActivity);
        phone.tap("onboarding_continue");
        see("Rome");
        assertTrue(phone.top() instanceof NavigationActivity);

        assertTrue(phone.restart() instanceof NavigationActivity);
    }
}
