package com.jalrevel.tourpal.host;

import android.net.Uri;

import com.facebook.internal.ServerProtocol;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's way to Facebook, which can't be reached from here: the Facebook SDK's Graph API and
 * its web dialogs (sign-in, share) go to the local stand-in server at the {@code tourpal.server}
 * address, as the app's own servers do. The phone's WebView plays the dialogs' pages (see Phone).
 */
@Implements(ServerProtocol.class)
public class PhoneFacebook {

    @Implementation
    protected static String getGraphUrlBase() {
        return System.getProperty("tourpal.server");
    }

    @Implementation
    protected static String getGraphVideoUrlBase() {
        return System.getProperty("tourpal.server");
    }

    /** The dialogs' host (the SDK puts "https://" before it; the phone fetches the page from the stand-in). */
    @Implementation
    protected static String getDialogAuthority() {
        return Uri.parse(System.getProperty("tourpal.server")).getEncodedAuthority();
    }
}
