// Stand-in for Fyber's mediated banner events (com.fyber.ads.banners.mediation.BannerEventListener).
package com.fyber.ads.banners.mediation;

import android.view.View;

public interface BannerEventListener {

    void onBannerLoaded(View view);

    void onBannerClick(View view);

    void onBannerError(View view, String message);

    void onBannerLeftApplication(View view);
}
