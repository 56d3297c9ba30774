/*
 * Contract for an implementer to return a View on request.
 */
package com.jalrevel.tourpal.interfaces;

import android.view.View;

public interface OnFragmentInteract {

    View returnView();

}
