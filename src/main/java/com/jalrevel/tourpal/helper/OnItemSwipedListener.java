/*
 * Callback invoked with a string tag when an item is swiped.
 */
package com.jalrevel.tourpal.helper;

public interface OnItemSwipedListener {

    void itemSwiped(String tag);
}
