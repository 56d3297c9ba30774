// Stand-in for Fyber's ad formats (com.fyber.ads.AdFormat).
package com.fyber.ads;

public enum AdFormat {
    BANNER, INTERSTITIAL
}
