/*
 * Sets a TextView's text only when the view is non-null, with overloads for plain and styled
 * Spanned text.
 */
package com.jalrevel.tourpal.utils;

import android.text.Spanned;
import android.widget.TextView;

public class TextsUtils {
    public static final void setText(TextView textView, String str) {
        if (textView != null) {
            textView.setText(str);
        }
    }

    public static final void setText(TextView textView, Spanned str) {
        if (textView != null) {
            textView.setText(str);
        }
    }
}
