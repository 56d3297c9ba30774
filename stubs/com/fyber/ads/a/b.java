// Stand-in for Fyber's internal ad display states (com.fyber.ads.a.b).
package com.fyber.ads.a;

public enum b {
    READY_TO_CHECK_OFFERS, SHOWING_OFFERS;

    /** @return whether a new ad may be shown in this state */
    public boolean a() {
        return this == READY_TO_CHECK_OFFERS;
    }
}
