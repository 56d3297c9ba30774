/*
 * Hide and show callbacks, each taking an int that selects the menu item.
 */
package com.jalrevel.tourpal.interfaces;

public interface MenuCommunication {

    void hideMenuItem(int no);

    void showMenuItem(int no);

}
