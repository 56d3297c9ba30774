// Stand-in for Fyber's interstitial requester (com.fyber.requesters.InterstitialRequester): there is no ad network, so no ad is available.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

public class InterstitialRequester {

    private final RequestCallback callback;

    private InterstitialRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    /** Answers later on the main thread, as after the SDK's network round trip. */
    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdNotAvailable(AdFormat.INTERSTITIAL));
    }
}
