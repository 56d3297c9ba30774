// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starting its kits needs no service here.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        Log.d("Fabric", kits.length + " kit(s) started, nothing is reported");
    }
}
