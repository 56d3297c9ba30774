// Stand-in for Fyber's mediated banner view holder (com.fyber.ads.banners.mediation.BannerWrapper); a mediation adapter supplies the view.
package com.fyber.ads.banners.mediation;

import android.view.View;

public abstract class BannerWrapper {

    /** Receives this banner's load, click and error events. */
    protected BannerEventListener listener;

    public void setBannerEventListener(BannerEventListener listener) {
        this.listener = listener;
    }

    public abstract View getView();

    public abstract void destroy();
}
