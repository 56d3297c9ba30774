/*
 * Single-method callback that passes the implementer an int position to remove.
 */
package com.jalrevel.tourpal.interfaces;

public interface AdapterItemRemove {

    void remove(int position);

}
