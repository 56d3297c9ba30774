package com.jalrevel.tourpal.settings;

import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.managers.ContentManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home page 2 (My area) and the tour filter. */
public class MyAreaAndFilterTest extends AppTest {

    /** With a refused location first: nothing opens, the app says why. */
    @Test
    public void myAreaSpinnerOpensAnyCityOnceLocationIsAllowed() {
        home();
        phone.row("pager", 1, false);
        see("Select a city");

        phone.row("spinCities", position("Rome"), false);
        phone.answerPermissions(false);
        see("TourPal needs your location to show tours and places near you.");

        phone.row("spinCities", position("Tel Aviv"), false);   // the last city in the list
        phone.answerPermissions(true);
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("Tel Aviv");
    }

    /** A city downloaded after My area showed none takes the place of the empty card. */
    @Test
    public void myAreaListsACityDownloadedAfterItHadNone() {
        home();
        phone.row("pager", 1, false);
        see("You have not downloaded any city yet.");
        phone.row("pager", 0, false);
        phone.type("ab_search_view", "amst");
        phone.tap("imgCity");
        phone.answerPermissions(true);
        phone.tap("city_scr_buy");   // Get it free
        assertTrue(phone.until(() -> ContentManager.getDownloadCitiesList().getDownloadCites().size() == 1, 10000));
        phone.tap("imgCity");
        phone.back();

        phone.row("pager", 1, false);
        RecyclerView downloads = phone.top().findViewById(R.id.wrapper).findViewById(R.id.recycler);
        assertTrue(downloads.isShown() && downloads.getAdapter().getItemCount() == 1);
        assertFalse(phone.texts().contains("You have not downloaded any city yet."));
    }

    /** A sort order and a harder difficulty change what the server sends home. */
    @Test
    public void filterReloadsHomeWithTheToursOfTheNewQuery() {
        home();
        assertFalse(phone.texts().contains("Coastline Bike Ride"));   // a moderate tour

        phone.tap("ab_button_filter");
        phone.tap("filter_sort");
        phone.row("selection_list_listview", 0, false);   // Most popular
        phone.back();
        ((SeekBar) phone.view("filter_difficulty_seekbar")).setProgress(150);
        see("Difficult");
        phone.back();

        see("Coastline Bike Ride");   // moderate, and the second most downloaded
        String shown = phone.texts();
        assertTrue(shown, !shown.contains("Ancient Rome Walk") || shown.indexOf("Coastline") < shown.indexOf("Ancient Rome Walk"));

        // the styles and ways of touring chosen, and one chosen away, are stored as they are chosen
        phone.tap("ab_button_filter");
        phone.tap("filter_tour_type_bybike");
        phone.tapText("Culinary");
        phone.tapText("Romantic");
        phone.tap("filter_tour_type_bycar");
        phone.tapText("Culinary");
        String stored = storedPreferences();
        for (int id : new int[]{R.string.PreferencesManagerFilterTourStyleRomantic, R.string.PreferencesManagerFilterTourTypeBicycle,
                R.string.PreferencesManagerFilterTourTypeCar}) {
            assertTrue(stored, stored.contains(">" + id + "<"));
        }
        assertFalse(stored, stored.contains(">" + R.string.PreferencesManagerFilterTourStyleCulinary + "<"));
    }

    /** The app's preferences as written to the phone's storage. */
    public static String storedPreferences() {
        try {
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir,
                    "shared_prefs/com.jalrevel.tourpal_preferences.xml").toPath()), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int position(String city) {
        SpinnerAdapter cities = ((android.widget.Spinner) phone.view("spinCities")).getAdapter();
        for (int i = 0; i < cities.getCount(); i++) {
            if (city.equals(cities.getItem(i))) return i;
        }
        throw new AssertionError(city + " is not offered");
    }
}
