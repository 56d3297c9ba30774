/*
 * Drives audio playback through the one AudioPlayerView returned by AudioPlayerView.getInstance:
 * play, pause and stop calls pass straight to it, addPlayerToLayout moves it into a given
 * FrameLayout, and the started, paused, exited, restarted, interrupted and completion methods
 * relay playback events to subscribed listeners. getInstance keeps one shared instance. The two
 * listener lists stay null until the first subscribe call, and the notify methods do nothing
 * before that.
 */
package com.jalrevel.tourpal.managers;

import android.content.Context;
import android.widget.FrameLayout;

import com.jalrevel.tourpal.audio.AudioPlayerView;
import com.jalrevel.tourpal.interfaces.AudioManagerListener;
import com.jalrevel.tourpal.interfaces.AudioPlayerViewListener;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.Poi;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;

public class AudioManager {
	
	private static AudioManager instance = null;
	
	private Context c;
	private AudioPlayerView audioPlayerView;
	/**
	 * Receives started, paused, exited, restarted and interrupted events.
	 */
	private List<AudioPlayerViewListener> viewListeners;
	/**
	 * Remembers the layout the player was last put in so a repeat attach to the same layout is
	 * skipped.
	 */
	private FrameLayout currentParent;
	private SpecLogger logger;
	
	/**
	 * Receives only completion events.
	 */
	private List<AudioManagerListener> playerListeners;

	public AudioManager(Context c) {
		this.c = c;
		logger = new SpecLogger(getClass().getSimpleName());
		logger.showLog("AudioManager created");
		
		audioPlayerView = AudioPlayerView.getInstance(c);
	}
	
	public void setCityId(String cityID) {
		audioPlayerView.setCityID(cityID);
	}
	
	/**
	 * Lazily creates the shared instance; the Context from the first call is kept, and later
	 * Context arguments are ignored.
	 */
	public static AudioManager getInstance(Context c) {
		if (instance == null) {
			instance = new AudioManager(c);
		}
		return instance;
	}
	
	/**
	 * Attaches the player, then casts and plays. A Poi that is not an AudioPoi throws
	 * ClassCastException, which is caught and printed along with any play failure, so the caller
	 * is never told.
	 */
	public void startAudio(Poi poiToPlay, FrameLayout parentOfPlayer) {
		try{
			logger.showLog("Starting Auido Playing");
			
			addPlayerToLayout(parentOfPlayer);
			play((AudioPoi)poiToPlay);		

		}catch(Exception e){
			e.printStackTrace();

		}
	}
	
	public void play(AudioPoi poi) throws Exception {
		audioPlayerView.play(poi);
	}
	
	/**
	 * Calls the view's plain pause, while pause below calls pauseOnUserTouch; the two differ only
	 * in which view method runs.
	 */
	public void stop() {
		audioPlayerView.pause();
	}
	
	public void pause() {
		 audioPlayerView.pauseOnUserTouch();
	}
	
	public boolean isPlaying() {
		return audioPlayerView.isPlaying();
	}
	
	public void addPlayerToLayout(FrameLayout parent) {
		
		logger.showLog("Adding player to parent...");
		// The same parent twice returns here; clearParent resets this so the next call attaches
		// again.
		if (currentParent != null && currentParent == parent) {
			logger.showLog("Adding player to parent... already added.");
			return;
		}
		
		currentParent = parent;
		
		AudioPlayerView apv = AudioPlayerView.getInstance(c);
		
		// Any current parent holding children is emptied completely before the view is shown in
		// the new parent; the cast assumes that parent is a FrameLayout.
		if(apv.getParent()!=null && ((FrameLayout)apv.getParent()).getChildCount() > 0) {
			((FrameLayout)apv.getParent()).removeAllViews();
		}
		apv.showView(parent);
		logger.showLog("Adding player to parent... Success.");
	}
	
	public void subscribeUIActions(AudioPlayerViewListener listener) {
		if (viewListeners == null) {
			viewListeners = new ArrayList<AudioPlayerViewListener>();
		}
		viewListeners.add(listener);
	}

	public void subscribeOnCompletetionListener(AudioManagerListener listener) {
		if (playerListeners == null) {
			playerListeners = new ArrayList<AudioManagerListener>();
		}
		playerListeners.add(listener);
	}
	
	public void clearParent() {
		currentParent = null;
	}
	public void exited() {
		if (viewListeners != null) {
			for(AudioPlayerViewListener listener : viewListeners) {
				listener.onExited();
			}
		}
	}
	
	public void started() {
		if (viewListeners != null) {
			for(AudioPlayerViewListener listener : viewListeners) {
				listener.onStarted();
			}
		}
	}
	
	public void paused() {
		if (viewListeners != null) {
			for(AudioPlayerViewListener listener : viewListeners) {
				listener.onPaused();
			}
		}
	}
	
	public void reStarted() {
		if (viewListeners != null) {
			for(AudioPlayerViewListener listener : viewListeners) {
				listener.reStarted();
			}
		}
	}
	
	public void onCompletion(AudioPoi poi) {
		logger.showLog("onAudioCompleted");
		// Listeners are called in subscription order with the finished poi.
		if (playerListeners != null && !playerListeners.isEmpty()) {
			logger.showLog("listeners not empty");
			for(AudioManagerListener listener : playerListeners) {
				listener.onAudioPlayingCompleted(poi);
			}
		}
	}
	
	public void interrupted(AudioPoi interruptedPoi) {
		// Reads interruptedPoi.title, so a null poi throws here before any listener is called.
		logger.showLog("Interrupted playing "+interruptedPoi.title+"playing.");
		if  (viewListeners != null) {
			for(AudioPlayerViewListener listener : viewListeners) {
				listener.interrupted(interruptedPoi);
			}
		}
	}
	
	/**
	 * Stops and releases the underlying player; the shared instance and its view remain.
	 */
	public void closeAndDestroy() {
		audioPlayerView.getPlayer().stop();
		audioPlayerView.getPlayer().release();
	}

	public AudioPoi getPlayedOrPlayingAudioPoi() {
		return audioPlayerView.getPlayedAudioPoi();
	}
	
	public void continuePlaying(FrameLayout frame)
	{
		// Playback resumes first, then the view is attached, and the attach is skipped if frame is
		// already the current parent.
		audioPlayerView.continuePlaying();		
		addPlayerToLayout(frame);
	}

	public void setCityPurchased (boolean cityPurchased) {
		this.audioPlayerView.setCityPurchased(cityPurchased);
	}
	
}
