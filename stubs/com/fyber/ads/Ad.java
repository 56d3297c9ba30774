// Stand-in for Fyber's ad base type (com.fyber.ads.Ad).
package com.fyber.ads;

import android.app.Activity;

public abstract class Ad {

    public abstract void start(Activity activity);

    public abstract boolean canStart();

    public abstract AdFormat getAdFormat();
}
