/*
 * Argument-free callback fired once a list has been refreshed.
 */
package com.jalrevel.tourpal.interfaces;

public interface ListRefreshedListener {

    void listRefreshed();

}
