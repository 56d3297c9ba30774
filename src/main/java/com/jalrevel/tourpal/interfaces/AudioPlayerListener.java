/*
 * Listener for four playback events; only start carries a URL and mode instead of an AudioPoi.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.AudioPoi;

public interface AudioPlayerListener {

    void playingPaused(AudioPoi audioPoi, int ic_play);

    void playingFinished(AudioPoi audioPoi);

    void playingStarted(String URL, int audioMode);

    void playingInterrupted(AudioPoi name);


}
