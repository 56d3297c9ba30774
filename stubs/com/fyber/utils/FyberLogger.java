// Stand-in for Fyber's logger (com.fyber.utils.FyberLogger).
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {

    public static void d(String tag, String message) {
        Log.d("Fyber." + tag, message);
    }
}
