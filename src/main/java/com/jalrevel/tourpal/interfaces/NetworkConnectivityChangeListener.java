/*
 * Argument-free callback for a change in network connectivity.
 */
package com.jalrevel.tourpal.interfaces;

public interface NetworkConnectivityChangeListener {

    void onConnectionChange();

}
