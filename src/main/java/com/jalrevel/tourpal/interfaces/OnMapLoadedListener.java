/*
 * Argument-free callback signalling that a map has loaded.
 */
package com.jalrevel.tourpal.interfaces;

public interface OnMapLoadedListener {

    void onMapLoaded();

}
