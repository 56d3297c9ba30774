// Stand-in for Pushwoosh's internal device helper (com.pushwoosh.internal.utils.b).
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class b {

    /** @return this installation's hardware id, made once and kept in the preferences */
    public static String a(Context context) {
        SharedPreferences prefs = d.prefs(context);
        String hwid = prefs.getString("hwid", null);
        if (hwid == null) {
            hwid = UUID.randomUUID().toString();
            prefs.edit().putString("hwid", hwid).apply();
        }
        return hwid;
    }

    /** @return whether this is an Amazon device */
    public static boolean a() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
