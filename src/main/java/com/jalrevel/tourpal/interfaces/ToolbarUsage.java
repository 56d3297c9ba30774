/*
 * Two setters, one for a title string and one for a main title string.
 */
package com.jalrevel.tourpal.interfaces;

public interface ToolbarUsage {

    void setTitle(String title);
    void setMainTitle(String mainTitle);

}
