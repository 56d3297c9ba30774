package com.jalrevel.tourpal.city;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.audio.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioGuideTest extends AppTest {

    /** What the phone's media player finds at the stream the city's audio POIs name: three minutes of audio. */
    @Before
    public void streams() {
        String url = System.getProperty("tourpal.server") + "/media/audio/rome.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private String text(String id) {
        return ((TextView) phone.need(id)).getText().toString();
    }

    private void openRomesAudioGuides() {
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        phone.tapText("Audio guides");
        see("Colosseum");
    }

    /** Rome is not bought: its guide streams as a 30 s demo of the three minutes, and a phone call pauses a guide. */
    @Test
    public void anUnpaidCitysGuideStopsAfterTheDemoAndACallPausesIt() {
        openRomesAudioGuides();
        // the guides searched for; a second search shows only its own
        phone.type("city_scr_search", "colosseum");
        phone.enter("city_scr_search");
        see("Colosseum");
        phone.type("city_scr_search", "fountain");
        phone.enter("city_scr_search");
        see("Trevi Fountain");
        assertFalse(phone.texts().contains("Colosseum"));
        phone.tap("li_ai_play_demo");
        see("Pause");
        assertEquals("Trevi Fountain", text("audioplayer_song_title"));
        assertEquals("00:30", text("audioplayer_fulltime"));
        phone.until(() -> text("audioplayer_playedtime").equals("00:29"), 60000);
        assertTrue(playing());
        phone.settle(1500);
        assertEquals("00:30", text("audioplayer_playedtime"));
        assertFalse(playing());
        // a row of the guides searched for opens its own guide (a tap may only ask for an ad first)
        phone.row("basic_list", 0, false);
        if (phone.dialog() == null) phone.row("basic_list", 0, false);
        see("Throw a coin to come back to Rome.");
        phone.back();

        phone.tap("city_scr_search_delete");
        phone.tapText("Play");
        see("Pause");
        assertTrue(playing());
        phone.incomingCall("+15550100");
        assertFalse(playing());
        assertFalse(phone.texts().contains("Pause"));
    }

    /** A paused guide moved on its bar waits there, paused, and plays on from that point. */
    @Test
    public void aPausedGuideMovedOnItsBarPlaysOnFromThere() {
        openRomesAudioGuides();
        phone.tapText("Play");
        see("Pause");
        phone.until(() -> text("audioplayer_playedtime").equals("00:03"), 60000);
        phone.tap("audioplayer_play_button");
        SeekBar bar = (SeekBar) phone.need("audioplayer_seekbar");
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        phone.settle(30000);
        assertFalse(playing());
        phone.tap("audioplayer_play_button");
        phone.settle(1500);
        assertTrue(text("audioplayer_playedtime"), text("audioplayer_playedtime").startsWith("00:1"));
        assertTrue(playing());
    }

    private static boolean playing() {
        return shadowOf((MediaPlayer) AudioPlayer.getInstance()).isReallyPlaying();
    }
}
