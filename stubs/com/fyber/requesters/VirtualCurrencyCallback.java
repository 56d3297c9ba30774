// Stand-in for Fyber's virtual currency callback (com.fyber.requesters.VirtualCurrencyCallback).
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {

    void onError(VirtualCurrencyErrorResponse errorResponse);

    void onSuccess(VirtualCurrencyResponse response);

    void onRequestError(RequestError requestError);
}
