/*
 * Toggle, add and remove item callbacks, each passing its details in a Bundle.
 */
package com.jalrevel.tourpal.interfaces;

import android.os.Bundle;

public interface ItemClickListener {

    void itemToggle(Bundle bundle);

    void addItem(Bundle bundle);

    void removeItem(Bundle bundle);

}
