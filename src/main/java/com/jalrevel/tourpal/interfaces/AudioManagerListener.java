/*
 * Listener that receives the AudioPoi whose audio playback has completed.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.models.AudioPoi;

public interface AudioManagerListener {

    void onAudioPlayingCompleted(AudioPoi audioPoi);

}
