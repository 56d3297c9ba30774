/*
 * Single-method contract for pushing an Android Bundle into the implementer.
 */
package com.jalrevel.tourpal.interfaces;

import android.os.Bundle;

public interface FragmentCommunicate{

    void setBundle(Bundle b);

}
