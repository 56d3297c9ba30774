/*
 * Click callback that receives the Android View that was clicked.
 */
package com.jalrevel.tourpal.interfaces;

import android.view.View;

public interface OnClickListener {

    void onClick(View v);

}
