/*
 * Plays one audio point of interest at a time through one shared MediaPlayer. It uses a downloaded
 * file from ContentManager when there is one, and otherwise streams the clip's URL if the network
 * is up. play loads the source and calls prepareAsync. onPrepared then builds the TickTack
 * countdown, applies any pending seek and calls start, which notifies the listener. The countdown
 * ticks the Ticker each second and, when it runs out, stops the player and reports the clip
 * finished, which cuts unpurchased clips off at demoLength. The private PlayerState, not the
 * native player, answers isPlaying, isPaused and isReleased.
 */
package com.jalrevel.tourpal.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.enums.AudioPoiStatus;
import com.jalrevel.tourpal.interfaces.AudioPlayerListener;
import com.jalrevel.tourpal.interfaces.Ticker;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.io.File;
import java.io.IOException;

public class AudioPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static AudioPlayer instance = null;
    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());
    /**
     * Static and shared by the single instance; start, pause, stop, release and onCompletion set
     * it, and seekTo branches on it.
     */
    private static PlayerState playerState = PlayerState.IDLE;
    private Ticker ticker;
    /**
     * Created in onPrepared and replaced by recreateCounter. Its length, not the clip's end,
     * decides when TickTack.onFinish stops playback; start and seekTo use it without a null check,
     * so a clip must have been prepared first.
     */
    private CountDownTimer countDownTimer;

    /**
     * Whether the current clip may play in full. play sets it to true for a downloaded file and to
     * cityPurchased for a stream; getDuration and initCountDownTimer read it.
     */
    private boolean purchased = false;
    private boolean cityPurchased;

    private String cityID;
    private AudioPoi currentlyPlayingPoi;
    /**
     * Start offset for the next prepared clip; onPrepared uses it only when it lies strictly
     * between 0 and the duration, then clears it.
     */
    private int pendingSeekMsec = 0;
    /**
     * Playable length of an unpurchased clip, 30 000 ms.
     */
    private int demoLength = 30 * 1000;
    private AudioPlayerListener audioPlayerListener;

    /**
     * Lazily creates the player on the first call; the constructor is private, so every caller
     * shares this one object.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setCityPurchased(boolean cityPurchased) {
        this.cityPurchased = cityPurchased;
    }

    public void play(AudioPoi item) throws Exception {
        play(item, 0);
    }

    /** With startMsec above 0 the clip starts there once prepared (a seek while stopped). */
    private void play(AudioPoi item, int startMsec) throws Exception {
        // Stored before loading so that onPrepared, which runs later, can seek there; play(item)
        // passes 0, which means no seek.
        pendingSeekMsec = startMsec;
        // A clip that is already playing is marked PAUSED and stopped before the player is reset
        // for the new one.
        if (isPlaying()) {
            if (currentlyPlayingPoi != null)
                currentlyPlayingPoi.setStatus(AudioPoiStatus.PAUSED);
            stop();
        }
        if (instance == null)
            instance = getInstance();

        setOnCompletionListener(this);
        setOnPreparedListener(this);
        // setCityID must be called before any play, because the local file lookup needs the city
        // id.
        if (cityID == null) throw new NullPointerException("CityId is not set.");
        AudioPoi poi = item;

        boolean isReadyForStart = true;
        // A non-null file means the clip is stored locally; that source wins over streaming and
        // counts as purchased.
        File file = ContentManager.getPoiAudio(cityID, poi.getId());
        try {
            if (file != null) {
                logger.showLog("offline data source choosen.");
                reset();
                setDataSource(file.getPath());
                setPurchased(true);

            } else if (NetworkChangeReceiver.isInternetAvailable()) {
                logger.showLog("online stream of music");
                // A streamed clip plays in full only if setCityPurchased(true) was called;
                // otherwise it is cut to demoLength.
                setPurchased(cityPurchased);
                reset();
                setAudioStreamType(AudioManager.STREAM_MUSIC);
                setDataSource(poi.getAudioUrl());
            } else {
                // Offline with no local file: nothing is loaded, the previous clip stays current
                // and no callback is sent.
                isReadyForStart = false;
            }
            if (isReadyForStart) {
                currentlyPlayingPoi = poi;
                // Only raises the poi's purchased flag; an unpurchased stream leaves the flag as
                // it was.
                if (isPurchased())
                    currentlyPlayingPoi.purchased = true;
                try {
                    // Asynchronous; playback begins in onPrepared, not here.
                    prepareAsync();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() throws IllegalStateException {
        // Reports the title and the duration (capped for demos by getDuration) before starting, so
        // the view can size its seek bar.
        if (getAudioPlayerListener() != null)
            getAudioPlayerListener().playingStarted(currentlyPlayingPoi.getTitle(), getDuration());
        // Needs the countdown built in onPrepared or recreateCounter; starting it together with
        // the audio keeps the ticks in step with playback.
        countDownTimer.start();
        currentlyPlayingPoi.setStatus(AudioPoiStatus.PLAYING);
        playerState = PlayerState.STARTED;
        super.start();
    }

    @Override
    public void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.setDataSource(context, uri);
        // play loads through the String overload, which is not overridden, so only callers passing
        // a Context and Uri reach this state.
        playerState = PlayerState.INITALIZED;

    }

    @Override
    public void stop() throws IllegalStateException {
        // Exceptions are printed and swallowed, so callers such as onFinish and the view's exit
        // button carry on.
        try {
            playerState = PlayerState.STOPPED;
            countDownTimer.cancel();
            if (currentlyPlayingPoi != null)
                currentlyPlayingPoi.setStatus(AudioPoiStatus.PAUSED);
            super.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        playerState = PlayerState.PAUSED;
        if (currentlyPlayingPoi != null)
            currentlyPlayingPoi.setStatus(AudioPoiStatus.PAUSED);

        logger.showLog("Audiopoi status paused");
        // Replaces the countdown with one for the remaining time but leaves it unstarted; start
        // runs it again on resume.
        recreateCounter();
        super.pause();
    }

    @Override
    public void release() {
        playerState = PlayerState.RELEASED;
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.release();
    }

    public void continuePlaying() {
        // Resumes only from PAUSED; start runs the countdown that pause recreated.
        if (playerState == PlayerState.PAUSED) start();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // STARTED: seek, then restart a countdown sized to the new remaining time.
        if (playerState == PlayerState.STARTED) {
            super.seekTo(msec);
            recreateCounter();
            countDownTimer.start();
        } else if (playerState == PlayerState.PAUSED) {
            super.seekTo(msec);
            recreateCounter();
        } else if (playerState == PlayerState.STOPPED) {
            try {
                play(currentlyPlayingPoi, msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            logger.showLog("seekto - not started, not paused, than wtf ? " + playerState.name());
        }

    }

    @Override
    public boolean isPlaying() {
        // Answers from the tracked state, not the native player, so it is false after pause, stop
        // or onCompletion.
        return playerState == PlayerState.STARTED;
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * songLength is ignored unless purchased; for a demo the countdown lasts demoLength.
     */
    public void initCountDownTimer(long songLength) {
        if (purchased) {
            countDownTimer = new TickTack(songLength, 1000);
        } else {
            countDownTimer = new TickTack(demoLength, 1000);
        }
    }

    @Override
    public int getDuration() {
        int duration = super.getDuration();
        logger.showLog("audio duration: " + duration);
        // Caps the reported length for demos. An unpurchased 95 000 ms clip gives 30 000 and an
        // unpurchased 20 000 ms clip stays 20 000; purchased values pass through unchanged.
        if (!purchased && duration >= demoLength) return demoLength;
        else return duration;
    }

    private AudioPlayer() {
        // empty constructor, for singleton usage
    }

    /**
     * Counts down the playable length, ticking every second.
     */
    private class TickTack extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TickTack(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks go to whichever Ticker was set last; with none set, nothing shows progress.
            if (ticker != null) {
                ticker.tick();
            }
        }

        @Override
        public void onFinish() {
            // Runs when the playable time is used up, which for a demo comes before the audio
            // ends, so stop and reset end playback early.
            stop();
            reset();
            if (ticker != null) {
                ticker.finish();
                currentlyPlayingPoi.setStatus(AudioPoiStatus.PLAYED);
                // Runs only when a ticker is set, and it expects a listener to be set as well.
                getAudioPlayerListener().playingFinished(currentlyPlayingPoi);
            }

        }
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }


    public AudioPlayerListener getAudioPlayerListener() {
        return audioPlayerListener;
    }

    public void setAudioPlayerListener(AudioPlayerListener audioPlayerListener) {
        this.audioPlayerListener = audioPlayerListener;
    }

    /**
     * Cancels the counter and recreates it with the remaining playable time.
     */
    public void recreateCounter() {
        try {
            countDownTimer.cancel();
            // Remaining playable time from the capped duration: a demo at position 12 000 ms gets
            // 30 000 − 12 000 = 18 000 ms. The new timer is not started here.
            countDownTimer = new TickTack(getDuration() - getCurrentPosition(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        initCountDownTimer(getDuration());
        // Pending seek from a STOPPED seekTo. The player jumps there and the countdown is
        // shortened: seeking to 10 000 ms in a 60 000 ms purchased clip leaves a 50 000 ms
        // countdown.
        if (pendingSeekMsec > 0 && pendingSeekMsec < getDuration()) {
            super.seekTo(pendingSeekMsec);
            countDownTimer = new TickTack(getDuration() - pendingSeekMsec, 1000);
        }
        // Cleared so that a later play without a seek starts from the beginning.
        pendingSeekMsec = 0;
        start();
    }

    public boolean isReleased() {
        return playerState == PlayerState.RELEASED;
    }

    public boolean isPaused() {
        return playerState == PlayerState.PAUSED;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Native end of the audio; the countdown is not cancelled here, so it may still call
        // onFinish afterwards.
        playerState = PlayerState.PLAYBACK_COMPLETED;
        currentlyPlayingPoi.setStatus(AudioPoiStatus.PLAYED);
    }

    public AudioPoi getCurrentlyPlayingPoi() {
        return currentlyPlayingPoi;
    }

    private enum PlayerState {
        IDLE, INITALIZED, STARTED, PAUSED, STOPPED, RELEASED, PLAYBACK_COMPLETED
    }
}
