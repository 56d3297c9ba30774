/*
 * Playback view callbacks without arguments, except interruption, which passes the AudioPoi.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.AudioPoi;

public interface AudioPlayerViewListener {


    void onPaused();

    void onExited();

    void reStarted();

    void onStarted();

    void interrupted(AudioPoi poi);

}
