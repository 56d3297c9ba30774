/*
 * Tracks a two-minute cooldown between interstitial ads and reads or writes the upgrade state kept
 * in Preferences. startInterstitialAd restarts the cooldown and asks the Fyber requester for an
 * ad, launching it when one is returned. Callers check isAdTimerOn to decide whether another ad
 * may be shown, and the shared instance comes from getInstance.
 */
package com.jalrevel.tourpal.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.Preferences;

public class AdUtils {

	private static AdUtils instance = null;
	private SpecLogger logger;
    /**
     * Cooldown length in milliseconds: 120000 ms is two minutes.
     */
    private static final int AD_TIME_DELAY = 120000;
	private boolean adTimerOn;
	public static final int INTERSTITIAL_PLAY_REQUEST = 7;

	public AdUtils()
	{
		logger = new SpecLogger(getClass().getSimpleName());
	}

	public static AdUtils getInstance()
	{
		if (instance == null)
			instance = new AdUtils();

		return instance;
	}

	public boolean isAdTimerOn()
	{
		// With no connection this reports the timer as on, so callers treat ads as blocked without
		// reading the flag.
		if (!NetworkChangeReceiver.isInternetAvailable())
		{
			//No Need to check for ads if the internet is not connected.
			return true;
		}

		return adTimerOn;
	}

	public boolean isUpgraded()
	{
		return Preferences.getInstance().getUpgradeState();
	}

	public void setUpgradeState(boolean ugpraded)
	{
		Preferences.getInstance().setUpgradeState(ugpraded);
	}

	public void resetAdTimer()
	{
		adTimerOn = true;

		// The reset runs on the main thread's looper after AD_TIME_DELAY. Each call posts its own
		// callback, so a callback from an earlier call can clear the flag before the latest delay
		// ends.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				adTimerOn = false;
			}
		}, AD_TIME_DELAY);
	}

	public void startInterstitialAd(final Context context)
	{
		// The cooldown starts before the request, so it runs even when no ad comes back or the
		// request fails.
		AdUtils.getInstance().resetAdTimer();

		InterstitialRequester.create(new RequestCallback() {
			@Override
			public void onAdAvailable(Intent intent) {
				context.startActivity(intent);
			}

			@Override
			public void	onAdNotAvailable(AdFormat adFormat) {
				// Missing ads and request errors are only logged, and nothing retries the request.
				logger.showLog("Ad not available - INTERSTITIAL");
			}

			@Override
			public void onRequestError(RequestError requestError) {
				logger.showLog("Ad Request Error - " + requestError.getDescription());
			}
		}).request(context);
	}
}
