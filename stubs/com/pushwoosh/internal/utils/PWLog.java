// Stand-in for Pushwoosh's logger (com.pushwoosh.internal.utils.PWLog).
package com.pushwoosh.internal.utils;

import android.util.Log;

/**
 * Writes each message to Android's log under one fixed tag, with the caller's tag in brackets
 * first.
 */
public class PWLog {

    private static final String TAG = "Pushwoosh";

    public static void info(String tag, String message) {
        Log.i(TAG, "[" + tag + "] " + message);
    }

    public static void debug(String tag, String message) {
        Log.d(TAG, "[" + tag + "] " + message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(TAG, "[" + tag + "] " + message, e);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, "Exception", e);
    }
}
