package com.jalrevel.tourpal.host;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The phone's connections for the Facebook SDK's Graph requests. The SDK asks every connection to
 * stream its body in chunks; Android's connection then sends a GET without a body, while the JVM's
 * refuses to read the answer of one that wrote none. The phone's connection is opened with the
 * SDK's headers and left to send its body whole, as the JVM's can.
 */
@Implements(GraphRequest.class)
public class PhoneGraphConnection {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
