// Stand-in for Pushwoosh's internal manifest configuration (com.pushwoosh.internal.utils.a).
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class a {

    final Bundle metaData;

    private a(Bundle metaData) {
        this.metaData = metaData != null ? metaData : new Bundle();
    }

    /** Reads the application's manifest meta-data. */
    public static a a(Context context) {
        try {
            return new a(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            return new a(null);
        }
    }

    /** @return the API base URL set as meta-data "PushwooshUrl", or null when none is set */
    public String f() {
        return metaData.getString("PushwooshUrl");
    }
}
