/*
 * Callbacks a view holder gets when selected and when cleared.
 */
package com.jalrevel.tourpal.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
