/*
 * A Robolectric UI test that drives the app through AppTest's phone helper. It goes from home to
 * Rome's city screen and opens an ad deal's dialog there, checking the logged dial and directions
 * intents and the saved favourite. It then opens the Colosseum audio POI offline, online and once
 * more for the camera. favourites() reads the saved titles back from the database, and
 * openColosseum() opens the POI dialog from the list's first row.
 */
package com.jalrevel.tourpal.city;

import android.widget.TextView;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.activity.CameraActivity;
import com.jalrevel.tourpal.audio.AudioPlayer;
import com.jalrevel.tourpal.audio.AudioPlayerView;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.MySaves;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PoiDialogTest extends AppTest {

    /**
     * Collects the title of each row ContentManager returns from the saves database; callers only
     * use contains, so order and duplicates don't matter.
     */
    private List<String> favourites() {
        List<String> titles = new ArrayList<>();
        for (MySaves ms : ContentManager.getAllMySavesFromDb()) titles.add(ms.title);
        return titles;
    }

    private void openColosseum() {
        // The first row of basic_list is expected to be the Colosseum, which the description check
        // below confirms.
        phone.row("basic_list", 0, false);
        // a tap may only ask for an interstitial ad first, which the ad network's stand-in has none of
        if (phone.dialog() == null) phone.row("basic_list", 0, false);
        see("The largest amphitheatre ever built");
    }

    /** Rome's deal dialog (call, directions, save) and an audio POI's (plays, favourite, share, camera). */
    @Test
    public void poiDialogsCallGiveDirectionsSavePlayShareAndOpenTheCamera() {
        // Any media source reports 180000 ms, three minutes, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // a new app process: no guide has played yet
        for (Class<?> c : new Class<?>[]{AudioPlayer.class, AudioPlayerView.class, AudioManager.class}) ReflectionHelpers.setStaticField(c, "instance", null);
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");

        phone.tapText("Eat");
        see("Gelato for two");
        phone.tapText("Gelato for two");
        see("Two scoops each at the corner of the Pantheon square.");
        see("20% off");
        // Emptying the log puts the dial intent at index 0 and the directions intent at index 1,
        // in the order of the taps below.
        phone.drainLog();
        phone.tap("imgCall");
        phone.tap("poilayout_adpoi_directions_button");
        phone.tap("poilayout_adpoi_favorites_button");
        List<String> log = phone.drainLog();
        // The number is dialed as the deal shows it, spaces kept.
        assertTrue(log.toString(), log.get(0).contains("android.intent.action.DIAL") && log.get(0).endsWith("tel:+1 555 010 010"));
        // to the deal's place (41.899, 12.476)
        assertTrue(log.toString(), log.get(1).matches(".* http://maps.google.com/maps\\?daddr=41\\.89\\d*,12\\.47\\d*"));
        assertTrue(log.toString(), log.contains("toast: Deal saved"));
        assertTrue(favourites().contains("Gelato for two"));
        phone.back();

        // offline, a guide neither stored nor streamed does not play; its share still opens
        phone.tapText("Audio guides");
        phone.network(false);
        openColosseum();
        phone.tap("poilayout_audio_shareicon");
        see("Share:");
        phone.tap("dialog_share_button_cancel");
        phone.back();
        phone.network(true);

        openColosseum();
        // Online, the guide has reached the audio player, which shows its title.
        assertEquals("Colosseum", ((TextView) phone.need("audioplayer_song_title")).getText().toString());
        phone.tap("poilayout_audio_favicon");
        assertTrue(favourites().contains("Colosseum"));
        phone.tap("poilayout_audio_shareicon");
        see("Share:");
        phone.tap("dialog_share_button_cancel");
        // back: the guide plays on above the map
        phone.back();
        // Back closed the POI dialog but stayed on the city screen, whose player still holds the
        // guide.
        assertNull(phone.dialog());
        assertEquals("Colosseum", ((TextView) phone.need("audioplayer_song_title")).getText().toString());

        openColosseum();
        phone.tap("imgCamera");
        // The camera opens only once its permission is granted.
        phone.answerPermissions(true);
        assertTrue(phone.top() instanceof CameraActivity);
    }
}
