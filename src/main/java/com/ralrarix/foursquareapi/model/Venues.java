/*
 * One entry of a venue search result, adding menu and store fields to the shared venue base;
 * isHasMenu and setHasMenu read and write the hasMenu flag.
 */
package com.ralrarix.foursquareapi.model;

import com.ralrarix.foursquareapi.base.VenueBase;

public final class Venues extends VenueBase {

    private boolean hasMenu;
    private String storeId;
    private VenueMenu menu;
    private String referralId;

    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
