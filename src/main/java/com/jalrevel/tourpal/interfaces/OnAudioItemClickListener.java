/*
 * Click callback carrying the int id of the chosen audio POI.
 */
package com.jalrevel.tourpal.interfaces;

public interface OnAudioItemClickListener {

    void onClickedAudioItem(int audioPoiId);

}
