/*
 * Lets one holder type take an item of any type and show it.
 */
package com.jalrevel.tourpal.viewholders;

public interface ViewHolderBinder {
    void bindData(Object object);
}
