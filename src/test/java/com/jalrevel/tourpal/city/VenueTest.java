/*
 * A Robolectric UI test that goes from home through Rome's Eat layer to a Foursquare venue in
 * VenueActivity. It checks the venue's shown details and rating, its favourite in the saves
 * database, and the dial and directions intents written to the log. It then opens the venue's
 * website and image screens.
 */
package com.jalrevel.tourpal.city;

import android.widget.RatingBar;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.VenueActivity;
import com.jalrevel.tourpal.activity.VenueImageActivity;
import com.jalrevel.tourpal.activity.WebViewActivity;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.MySaves;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VenueTest extends AppTest {

    /**
     * Titles of the saved rows from ContentManager, checked with contains only.
     */
    private List<String> favourites() {
        List<String> titles = new ArrayList<>();
        for (MySaves ms : ContentManager.getAllMySavesFromDb()) titles.add(ms.title);
        return titles;
    }

    /** Rome → Eat → a Foursquare venue: its details, photos, tips, favourite, call, website and directions. */
    @Test
    public void aVenueShowsItsFoursquareDetailsPhotosAndTips() {
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        phone.tapText("Eat");
        see("Trattoria da Luigi");
        phone.tapText("Trattoria da Luigi");
        assertTrue(phone.top() instanceof VenueActivity);
        see("Address: 10 Trattoria Street,Rome");
        see("+1 555 216 5061");
        see("Website: www.trattoriadaluigi.example");
        see("43");
        // rating 6.9 of 10: three and a half stars of five
        assertEquals(3.5f, ((RatingBar) phone.need("ratingBar")).getRating(), 0.01f);
        see("Try to come early, Trattoria da Luigi gets busy.");
        see("Jul 15 2017");

        phone.tap("imgBtnStar");
        assertTrue(favourites().contains("Trattoria da Luigi"));
        // Clears the log so the call and directions taps below leave the first two entries.
        phone.drainLog();
        phone.tap("txtVenuePhone");
        // The device location is set before the directions tap, so the maps URL starts from it:
        // saddr=41.8902,12.4922.
        phone.locate(41.8902, 12.4922);
        phone.tap("fab");
        List<String> log = phone.drainLog();
        // The number is dialed without its spaces: "+1 555 216 5061" becomes "+15552165061".
        assertTrue(log.toString(), log.get(0).contains("android.intent.action.DIAL") && log.get(0).endsWith(" tel:+15552165061"));
        assertTrue(log.toString(), log.get(1).endsWith(" http://maps.google.com/maps?saddr=41.8902,12.4922&daddr=41.88621,12.49241"));

        phone.tap("txtVenueWebsite");
        assertTrue(phone.top() instanceof WebViewActivity);
        // Back returns to the venue, so its image can be tapped next.
        phone.back();
        phone.tap("venueImage");
        assertTrue(phone.top() instanceof VenueImageActivity);
    }
}
