/*
 * Playback state of an audio point of interest, each state with a fixed integer code from 0 to 3.
 */
package com.jalrevel.tourpal.enums;

public enum AudioPoiStatus {

    PLAYING(0),
    PLAYED(1),
    NOTPLAYED(2),
    PAUSED(3);

    private int code;

    private AudioPoiStatus(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }

}
