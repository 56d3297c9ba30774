package com.fyber.ads.banners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.Fyber;
import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.a.b;
import com.fyber.ads.banners.mediation.BannerEventListener;
import com.fyber.ads.banners.mediation.BannerWrapper;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.d;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class represents a display advertisement. They are shown as a banner
 * inside a regular Android view in your application
 */
public class BannerAd extends Ad implements BannerEventListener
{
    /**
     * Shows the banner at the top of the screen when it is started without a {@link #container}
     * @see #withPosition(int)
     */
    public static final int POSITION_TOP = Gravity.TOP;
    /**
     * Shows the banner at the bottom of the screen when it is started without a {@link #container}
     * @see #withPosition(int)
     */
    public static final int POSITION_BOTTOM = Gravity.BOTTOM;

    protected ViewGroup container;
    protected BannerAdListener listener;

    private BannerWrapper wrapper;
    private FrameLayout bannerLayout;
    /**
     * The first load moves this from 0 to 1 and counts as the impression tracked in start(). Each
     * later load sends a ShowRotation event.
     */
    private AtomicInteger impressionCount = new AtomicInteger(0);
    /**
     * Used only when no container is given; the default is the bottom of the screen.
     */
    private int gravity = POSITION_BOTTOM;

    private final b tracker;

    /**
     * The builder's wrapper must be non-null, because this registers the ad as its event listener.
     * Without that, banner load, click and error events would not reach this class.
     */
    private BannerAd(final Builder builder)
    {
        tracker = builder.config;
        wrapper = builder.wrapper;

        wrapper.setBannerEventListener(this);
    }

    /**
     * @param listener Use this in order to get notified about this banner's lifecycle events.
     * @return this
     */
    public BannerAd withListener(final BannerAdListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the banner inside the given {@link ViewGroup} instead of on top of the activity's content.
     */
    public BannerAd displayInView(ViewGroup container)
    {
        if (this.wrapper == null)
        {
            reportError("This BannerAd appears to have been already destroyed");
        }
        else
        {
            this.container = container;
        }

        return this;
    }

    /**
     * You can choose to display this {@link BannerAd} at the {@link #POSITION_TOP} or {@link #POSITION_BOTTOM} of the
     * users screen, but this option only applies when you do not provide a custom {@link ViewGroup} in which to be
     * shown (using {@link #displayInView(ViewGroup)}).
     */
    public BannerAd withPosition(int gravity)
    {
        if (this.wrapper == null)
        {
            reportError("This BannerAd appears to have been already destroyed");
        }
        else
        {
            // Any other gravity is ignored, and the previous position is kept.
            if (gravity == POSITION_BOTTOM || gravity == POSITION_TOP)
            {
                this.gravity = gravity;
            }
        }

        return this;
    }

    /**
     * Helper method for showing a {@link BannerAd} at {@link #POSITION_TOP} (same as calling {@link #withPosition(int)}
     * with {@link #POSITION_TOP} as the parameter).
     */
    public BannerAd displayAtTop()
    {
        return withPosition(POSITION_TOP);
    }

    /**
     * Helper method for showing a {@link BannerAd} at {@link #POSITION_BOTTOM} (same as calling
     * {@link #withPosition(int)} with {@link #POSITION_BOTTOM} as the parameter).
     */
    public BannerAd displayAtBottom()
    {
        return withPosition(POSITION_BOTTOM);
    }

    /**
     * Hides the shown banner by changing its visibility to {@link View#GONE}.
     * @see #show()
     */
    public void hide()
    {
        if (this.wrapper != null)
        {
            d showTask = new d()
            {
                @Override
                public void a()
                {
                    // When a container was given, the whole container is hidden, including any
                    // other children it holds.
                    if (container != null)
                    {
                        container.setVisibility(View.GONE);
                    }
                    else if (bannerLayout != null)
                    {
                        bannerLayout.setVisibility(View.GONE);
                    }
                }
            };

            Fyber.getConfigs();
            Fyber.a.a(showTask);
        }
        else
        {
            reportError("This BannerAd appears to have been already destroyed");
        }
    }

    /**
     * Makes a banner hidden with {@link #hide()} visible again by changing its visibility to {@link View#VISIBLE}.
     * @see #hide()
     */
    public void show()
    {
        if (this.wrapper != null)
        {
            d showTask = new d()
            {
                @Override
                public void a()
                {
                    if (container != null)
                    {
                        container.setVisibility(View.VISIBLE);
                    }
                    else if (bannerLayout != null)
                    {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }
            };

            Fyber.getConfigs();
            Fyber.a.a(showTask);
        }
        else
        {
            reportError("This BannerAd appears to have been already destroyed");
        }
    }

    /**
     * Adds the banner to the {@link #container}, or, if none was given, to the activity's content at the chosen
     * position. Only one banner can be displayed at a time.
     * @param activity the activity to show the banner in
     */
    @Override
    public void start(final Activity activity)
    {
        if (this.wrapper == null)
        {
            reportError("There's no BannerWrapper for this BannerAd - this banner will not be shown");
        }
        else if (com.fyber.ads.banners.a.a.a().a())
        {
            com.fyber.ads.banners.a.a.a(com.fyber.ads.a.b.SHOWING_OFFERS);

            d showTask = new d()
            {
                @Override
                public void a()
                {
                    if (container != null)
                    {
                        container.addView(wrapper.getView());
                    }
                    else
                    {
                        // A new layout is created on each start. It is added with MATCH_PARENT
                        // width and the chosen gravity, centered horizontally.
                        bannerLayout = new FrameLayout(activity.getApplicationContext());

                        //will expand to MATCH_PARENT width, and WRAP_CONTENT height for the added child views
                        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams
                        (
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                gravity | Gravity.CENTER_HORIZONTAL
                        );

                        View v = wrapper.getView();
                        bannerLayout.addView(v);
                        activity.addContentView(bannerLayout, layoutParameters);
                    }

                    ((com.fyber.b.a.b) new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowImpression).a(tracker)).b();

                    // Called after the ShowImpression event, so on the first start this only moves
                    // impressionCount from 0 to 1 and sends no rotation event.
                    onBannerLoaded(wrapper.getView());
                }
            };

            Fyber.getConfigs();
            Fyber.a.a(showTask);
        }
        else
        {
            onBannerError(null, "A banner is already being displayed");
        }
    }

    /**
     * Removes the banner from the screen and destroys its wrapper; this {@link BannerAd} cannot be used afterwards.
     */
    public void destroy()
    {
        // wrapper only becomes null once the destroy task has run. Calls made before then still
        // pass this check.
        if (this.wrapper != null)
        {
            d destroyTask = new d()
            {
                @Override
                public void a()
                {
                    // The banner view is detached first, whether it sits in the container or in
                    // bannerLayout. Then bannerLayout itself is removed from the activity content.
                    if (wrapper == null) return;
                    View v = wrapper.getView();
                    ViewGroup vg = (ViewGroup) v.getParent();
                    if (vg != null) vg.removeView(v);

                    if (bannerLayout != null)
                    {
                        vg = (ViewGroup) bannerLayout.getParent();
                        if (vg != null) vg.removeView(bannerLayout);
                        bannerLayout = null;
                    }

                    wrapper.destroy();
                    // From here on, every public method reports an error instead of acting.
                    wrapper = null;

                    com.fyber.ads.banners.a.a.a(com.fyber.ads.a.b.READY_TO_CHECK_OFFERS);
                }
            };

            Fyber.getConfigs();
            Fyber.a.a(destroyTask);

            FyberLogger.d("BannerAd", "\"destroy()\" has been called on this BannerAd instance");
        }
        else
        {
            reportError("\"destroy()\" was already called on this BannerAd instance");
        }
    }

    @Override
    public boolean canStart()
    {
        // Same condition start() checks, plus a wrapper that has not been destroyed.
        return com.fyber.ads.banners.a.a.a().a() && this.wrapper != null;
    }

    @Override
    public AdFormat getAdFormat()
    {
        return AdFormat.BANNER;
    }

    @Override
    public void onBannerLoaded(View view)
    {
        // Worked example: the 1st load succeeds 0→1 and sends nothing. The 2nd fails the compare,
        // sends position "1" and leaves the count at 2. The 3rd sends "2".
        if (!impressionCount.compareAndSet(0, 1))
        {
            ((com.fyber.b.a.b) ((com.fyber.b.a.b.a) new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowRotation)
                    .a(Collections.singletonMap("position", String.valueOf(impressionCount.getAndIncrement()))))
                    .a(this.tracker))
                    .b();
        }

        if (this.listener != null) this.listener.onAdLoaded(this);
    }

    @Override
    public void onBannerClick(View view)
    {
        ((com.fyber.b.a.b) new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowClick).a(this.tracker)).b();
        if (this.listener != null) this.listener.onAdClicked(this);
    }

    @Override
    public void onBannerError(View view, String message)
    {
        ((com.fyber.b.a.b) new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowError).a(this.tracker)).b();
        // Also used for start() refusals and reportError, so every error sends a ShowError event.
        if (this.listener != null) this.listener.onAdError(this, message);
    }

    @Override
    public void onBannerLeftApplication(View view)
    {
        if (this.listener != null) this.listener.onAdLeftApplication(this);
    }

    private void reportError(String message)
    {
        FyberLogger.d("BannerAd", message);

        // The listener always receives this fixed text; the message argument goes only to the log.
        this.onBannerError(null, "The \"destroy()\" method appears to have been already called");
    }

    /**
     * Holds the tracking data and the wrapper a {@link BannerAd} is built from.
     */
    public static final class Builder
    {
        public b config;
        public BannerWrapper wrapper;

        /**
         * build() reads these public fields as they are when it is called.
         */
        public Builder(b config, BannerWrapper wrapper)
        {
            this.config = config;
            this.wrapper = wrapper;
        }

        /**
         * @return a new {@link BannerAd} instance based on the settings of this {@link BannerAd.Builder} instance
         */
        public final BannerAd build()
        {
            return new BannerAd(this);
        }
    }
}
