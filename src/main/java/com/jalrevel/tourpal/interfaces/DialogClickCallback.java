/*
 * Dialog button callbacks; only the positive click carries a boolean.
 */
package com.jalrevel.tourpal.interfaces;

public interface DialogClickCallback {

     void positiveClick(boolean b);

     void negativeClick();

}
