/*
 * Fragment swap contract; the overload adds a topLayer flag the implementer interprets.
 */
package com.jalrevel.tourpal.interfaces;

import android.support.v4.app.Fragment;

public interface FragmentUsage {

    void replaceFragment(Fragment fragment);

    void replaceFragment(Fragment fragment, boolean topLayer);
}
