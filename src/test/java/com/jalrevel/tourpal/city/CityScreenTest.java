package com.jalrevel.tourpal.city;

import android.graphics.Point;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.CityScreenActivity;
import com.jalrevel.tourpal.activity.SmartTravelActivity;
import com.jalrevel.tourpal.activity.TicketActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CityScreenTest extends AppTest {

    /**
     * Home → Rome: its tours (the izi.TRAVEL ones too), search, about, audio guides, a POI category,
     * the map's POIs, events, planner.
     */
    @Test
    public void cityScreenShowsItsToursListsMapAndOpensEventsAndPlanner() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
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

        // on the map, POI 1 (the Colosseum), panned to the top of the map above the list, plays its guide
        CityScreenActivity city = (CityScreenActivity) phone.top();
        LatLng colosseum = city.getPoiList().getAudioPoiList().get(0).getPosition();
        Point poi = city.getMap().getGoogleMap().getProjection().toScreenLocation(colosseum);
        phone.drag("city_scr_map_container", 360, 300, 360 + 360 - poi.x, 300 + 150 - poi.y);
        poi = city.getMap().getGoogleMap().getProjection().toScreenLocation(colosseum);
        // the pin stands on its place; a tap may only ask for an interstitial ad first, which the
        // ad network's stand-in has none of
        phone.tapAt("city_scr_map_container", poi.x, poi.y - 20);
        if (phone.view("audioplayer_song_title") == null) {
            // (the tapped pin is now in the map's centre)
            poi = city.getMap().getGoogleMap().getProjection().toScreenLocation(colosseum);
            phone.tapAt("city_scr_map_container", poi.x, poi.y - 20);
        }
        assertEquals("Colosseum", ((TextView) phone.need("audioplayer_song_title")).getText().toString());

        phone.tapText("Events");
        assertTrue(phone.top() instanceof TicketActivity);
        phone.back();
        phone.tapText("Create tour");
        assertTrue(phone.top() instanceof SmartTravelActivity);
    }
}
