// Stand-in for Pushwoosh's internal registration settings (com.pushwoosh.internal.utils.h).
package com.pushwoosh.internal.utils;

import android.content.Context;

public class h {

    /** @return the Pushwoosh application code, manifest meta-data "PW_APPID" */
    public static String e(Context context) {
        return a.a(context).metaData.getString("PW_APPID");
    }

    /** @return the stored user id, or null */
    public static String j(Context context) {
        return d.prefs(context).getString("userId", null);
    }
}
