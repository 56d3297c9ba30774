// Stand-in for Fyber's banner listener (com.fyber.ads.banners.BannerAdListener).
package com.fyber.ads.banners;

public interface BannerAdListener {

    void onAdLoaded(BannerAd ad);

    void onAdClicked(BannerAd ad);

    void onAdError(BannerAd ad, String message);

    void onAdLeftApplication(BannerAd ad);
}
