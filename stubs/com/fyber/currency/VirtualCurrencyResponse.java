// Stand-in for Fyber's virtual currency answer (com.fyber.currency.VirtualCurrencyResponse).
package com.fyber.currency;

public class VirtualCurrencyResponse {

    private final double deltaOfCoins;

    public VirtualCurrencyResponse(double deltaOfCoins) {
        this.deltaOfCoins = deltaOfCoins;
    }

    /** @return coins earned since the last request */
    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }
}
