/*
 * Callbacks to move an item between positions, end a drag, and dismiss one.
 */
package com.jalrevel.tourpal.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDragReleased();

    void onItemDismiss(int position);

}
