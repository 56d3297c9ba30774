package com.jalrevel.tourpal.home;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.TourScreenActivity;
import com.jalrevel.tourpal.base.Preferences;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 5 to 8: home's cities, the city search, all popular cities and the featured tours. */
public class HomeTest extends AppTest {

    private static final String LOCATION = "TourPal needs your location to show tours and places near you.";

    /** True when a shown view has exactly this text (a city name, not a tour name holding it). */
    private boolean shows(String text) {
        return Arrays.asList(phone.texts().split("\n")).contains(text);
    }

    private static String tourName(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txtTourName)).getText().toString();
    }

    /** The next start after the version check turned izi on lists the izi city too, all at a glance. */
    @Test
    public void homeShowsTheServersAndIziCitiesAndOpensOneOnceLocationIsAllowed() {
        home();
        assertTrue(phone.until(() -> Preferences.getInstance().getIziSwitch(), 10000));
        freshProcess();
        phone.restart();
        see("Amsterdam");
        assertTrue(phone.screen(), shows("Rome") && shows("Tel Aviv") && shows("New York"));

        phone.tap("imgCity");  // Rome
        phone.answerPermissions(false);
        see(LOCATION);
        phone.tap("imgCity");
        phone.answerPermissions(true);
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("Rome");
    }

    @Test
    public void searchFiltersCitiesByNameAndCountryAndDeleteShowsAllAgain() {
        home();
        phone.type("ab_search_view", "isr");
        see("Tel Aviv");
        assertFalse(shows("Rome"));
        phone.type("ab_search_view", "york");
        see("New York");
        assertFalse(shows("Tel Aviv"));
        phone.tap("ab_delete_search");
        see("Rome");
        assertTrue(shows("Tel Aviv") && shows("New York"));

        phone.tap("txtSeeAll");
        see("Popular cities");
        phone.type("ab_search_view", "  ");
        phone.enter("ab_search_view");
        assertTrue(phone.drainLog().contains("toast: Please enter some characters to be able to search, or press the back button."));
        phone.type("ab_search_view", "united");
        phone.enter("ab_search_view");
        see("New York");
        assertFalse(shows("Rome"));
        phone.type("ab_search_view", "zzz");
        phone.enter("ab_search_view");
        see("No results found");
        assertFalse(shows("New York"));
        phone.tap("ab_delete_search");
        see("Rome");
        assertTrue(shows("New York") && !shows("No results found"));
    }

    @Test
    public void allPopularCitiesOpenTheTappedCity() {
        home();
        phone.tap("txtSeeAll");
        see("Popular cities");
        phone.row("tours_cities_list", 0, false);  // Rome: asks for location first
        phone.answerPermissions(true);
        phone.row("tours_cities_list", 0, false);
        see("Ancient Rome Walk");
        phone.back();
        // the visit moves Rome in the app's list of cities; a row still opens its own city
        phone.row("tours_cities_list", 2, false);
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("New York");
    }

    /** Ten tours make a full page: the end of the list loads the next page, and a short page is the last. */
    @Test
    public void featuredToursPageOnAndOpenTheTappedTour() {
        // a user who earlier chose Hebrew tours too and the "Difficult" filter: 11 tours
        Preferences.getInstance().addTourLanguage("English");
        Preferences.getInstance().addTourLanguage("Hebrew");
        Preferences.getInstance().setTourDifficulty(100);
        home();
        String first = ((TextView) phone.need("txtTourName")).getText().toString();
        phone.tap("cardViewInfo");
        phone.answerPermissions(true);
        assertTrue(phone.top() instanceof TourScreenActivity);
        see(first);
        phone.back();

        assertTrue(phone.screen().contains("#recycler RecyclerView rows=10"));
        phone.scroll("cardViewInfo", 9);
        assertTrue(phone.until(() -> phone.screen().contains("#recycler RecyclerView rows=11"), 10000));
        phone.scroll("cardViewInfo", 10);
        RecyclerView list = (RecyclerView) phone.need("cardViewInfo").getParent();
        String tenth = tourName(list, 9);
        String eleventh = tourName(list, 10);
        assertTrue(tenth + " / " + eleventh, !eleventh.isEmpty() && !eleventh.equals(tenth));
        phone.settle(1500);
        assertTrue(phone.screen(), phone.screen().contains("#recycler RecyclerView rows=11"));
    }
}
