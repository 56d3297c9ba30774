/*
 * Hands the implementer a support Fragment and untyped data through separate calls.
 */
package com.jalrevel.tourpal.interfaces;

import android.support.v4.app.Fragment;

public interface FragmentCommunication {

    void setFragment(Fragment fragment);

    void setData(Object data);

}
