package com.jalrevel.tourpal.city;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.activity.TicketActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CityScreenTest extends AppTest {

    /** Home → Rome: its tours (the izi.TRAVEL ones too), search, about, audio guides, a POI category, events, planner. */
    @Test
    public void cityScreenShowsItsToursListsAndOpensEventsAndPlanner() {
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        assertTrue(phone.top() instanceof CityScreenActivity);
        // the izi.TRAVEL tours come in after the city's own
        phone.until(() -> phone.view("pBar") == null || !phone.view("pBar").isShown(), 30000);

        phone.type("city_scr_search", "evening");
        phone.enter("city_scr_search");
        see("Trastevere Evening");
        assertFalse(phone.texts(), phone.texts().contains("Ancient Rome Walk"));
        phone.tap("city_scr_search_delete");
        see("Ancient Rome Walk");
        phone.type("city_scr_search", "hidden");
        phone.enter("city_scr_search");
        see("Hidden Rome");
        phone.tap("city_scr_search_delete");

        phone.tapText("About");
        see("The Eternal City");
        phone.tapText("Audio guides");
        see("Colosseum");
        phone.tapText("Eat");
        see("Trattoria da Luigi");

        phone.tapText("Events");
        assertTrue(phone.top() instanceof TicketActivity);
        phone.back();
        phone.tapText("Create tour");
        assertTrue(phone.top() instanceof SmartTravelActivity);
        System.out.println(phone.screen());
    }
}
