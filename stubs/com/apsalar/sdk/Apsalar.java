// Stand-in for the Apsalar analytics SDK (com.apsalar.sdk.Apsalar): events go to the log, not to the service.
package com.apsalar.sdk;

import android.util.Log;

import java.util.Arrays;

public class Apsalar {

    private static final String TAG = "Apsalar";

    public static void setFBAppId(String fbAppId) {
        Log.d(TAG, "Facebook app id " + fbAppId);
    }

    public static void event(String name) {
        Log.d(TAG, "event " + name);
    }

    /** args are key/value pairs. */
    public static void event(String name, Object... args) {
        Log.d(TAG, "event " + name + " " + Arrays.toString(args));
    }
}
