/*
 * Argument-free callbacks for a next button and a done button.
 */
package com.jalrevel.tourpal.interfaces;

public interface MenuButtonClick {

    void nextButtonClick();

    void doneButtonClick();

}
