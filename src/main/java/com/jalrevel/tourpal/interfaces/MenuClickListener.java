/*
 * Menu click callback carrying an int id and a path string.
 */
package com.jalrevel.tourpal.interfaces;

public interface MenuClickListener {

    void menuClicked(int id, String path);
}
