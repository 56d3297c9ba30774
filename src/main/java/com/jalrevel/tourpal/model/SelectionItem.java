/*
 * Plain holder that pairs an id and a display name with a selected flag.
 */
package com.jalrevel.tourpal.model;

public class SelectionItem {
    public String id;
    public String name;
    public boolean isSelected;
}
