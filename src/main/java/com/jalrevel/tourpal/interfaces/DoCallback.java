/*
 * Argument-free callbacks for a dialog's positive and negative buttons.
 */
package com.jalrevel.tourpal.interfaces;

public interface DoCallback {

    void doThisOnPositiveClick();

    void doThisOnNegativeClick();

}
