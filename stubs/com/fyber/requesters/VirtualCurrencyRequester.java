// Stand-in for Fyber's virtual currency requester (com.fyber.requesters.VirtualCurrencyRequester): no offers run, so no coins were earned.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /** Answers later on the main thread with the coins earned since the last request: none. */
    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new VirtualCurrencyResponse(0)));
    }
}
