/*
 * Pauses app audio when a phone call rings or is answered. Each broadcast stores the application
 * context in a static field and registers one shared static listener for call-state changes. That
 * listener later uses the stored context to get the AudioManager. States other than ringing and
 * off-hook leave playback alone, and any exception while pausing is logged rather than thrown.
 */
package com.jalrevel.tourpal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalrevel.tourpal.managers.AudioManager;

public class CallReceiver extends BroadcastReceiver {
	private static Context context;

	@Override
	public void onReceive(Context context, Intent incomingIntent) {

		// The application context is kept instead of the broadcast's context, because the static
		// listener uses it after this call returns.
		CallReceiver.context = context.getApplicationContext();
		TelephonyManager telephony = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);

		telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private static final PhoneStateListener phoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING : {
						AudioManager audioManager = AudioManager.getInstance(context);
						// Audio is paused only if it is already playing, so a repeated ringing or
						// off-hook event does nothing more.
						if (audioManager.isPlaying())
						    audioManager.pause();
						break;
					}

					case TelephonyManager.CALL_STATE_OFFHOOK: {
						AudioManager audioManager = AudioManager.getInstance(context);
						if (audioManager.isPlaying())
							audioManager.pause();
						break;
					}
				}
			}catch (Exception ex)
			{
				Logger.logException(ex.toString());
			}
		}
	};

}
