package com.jalrevel.tourpal.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's storage: its external storage is mounted, as a phone's is, from before the app starts
 * (Robolectric's own is not, unless told). The rest is Robolectric's ShadowEnvironment.
 * robolectric.properties registers it for the start and the tests.
 */
@Implements(Environment.class)
public class PhoneStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
