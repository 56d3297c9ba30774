/*
 * Play and stop contract plus a read-write AudioPoiStatus kept by the implementer.
 */
package com.jalrevel.tourpal.interfaces;

import com.jalrevel.tourpal.enums.AudioPoiStatus;

public interface PlayablePoi {

    void play();

    void stop();

    AudioPoiStatus getStatus();

    void setStatus(AudioPoiStatus status);
}
