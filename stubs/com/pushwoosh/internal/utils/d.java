// Stand-in for Pushwoosh's internal preferences (com.pushwoosh.internal.utils.d): the stored API base URL.
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class d {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.pushwoosh.pushnotifications", Context.MODE_PRIVATE);
    }

    /** @return the stored base URL, or null */
    public static String g(Context context) {
        return prefs(context).getString("base_url", null);
    }

    public static void a(Context context, String baseUrl) {
        prefs(context).edit().putString("base_url", baseUrl).apply();
    }
}
