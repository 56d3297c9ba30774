/*
 * Single-method callback that hands an int position to its implementer.
 */
package com.jalrevel.tourpal.interfaces;

public interface AdapterCommunication {

    void updatePosition(int position);


}
