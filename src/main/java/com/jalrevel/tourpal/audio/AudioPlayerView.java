/*
 * Shows the on-screen controls for the shared AudioPlayer: title, elapsed and total time, a seek
 * bar in whole seconds, a play/pause button and an exit button. Each view that is built registers
 * itself as the player's Ticker and AudioPlayerListener, so the most recently built view receives
 * tick, finish and playingStarted, which update the widgets. User actions go to the player as
 * play, pause or seekTo and are mirrored to the app's AudioManager, which is fetched lazily
 * because it needs a context. getInstance keeps a single view, and showView attaches that instance
 * to a parent the caller supplies.
 */
package com.jalrevel.tourpal.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.interfaces.AudioPlayerListener;
import com.jalrevel.tourpal.interfaces.Ticker;
import com.jalrevel.tourpal.managers.AudioManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.views.TypefaceTextView;

import java.util.concurrent.TimeUnit;

public class AudioPlayerView extends FrameLayout implements View.OnClickListener, Ticker, AudioPlayerListener {
    /**
     * getInstance overwrites the static context on every call, and the constructors set it as
     * well.
     */
    private static AudioPlayerView instance = null;
    private static Context context;
    /**
     * Static flag read by showView to decide whether the exit button is visible.
     */
    private static boolean showCloseBtn = true;
    private ImageView exitBtn;
    private ImageView playPauseButton;

    private TypefaceTextView playedTitle;
    private TypefaceTextView playedTime;
    private TypefaceTextView fullTime;


    private SeekBar seekBar;
    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());
    private AudioPlayer player;
    private AudioPoi item;
    /**
     * The app's own AudioManager, fetched lazily with getContext() wherever it is first needed.
     */
    private AudioManager audioManager;
    private ViewGroup parent;

    /**
     * Creates the view on the first call only; later contexts are stored, but the view keeps the
     * one it was built with.
     */
    public static AudioPlayerView getInstance(Context context) {
        AudioPlayerView.context = context;
        if (instance == null) {
            instance = new AudioPlayerView(context);
        }
        return instance;
    }

    public AudioPlayerView(Context context){
        super(context);
        this.context = context;
        // In edit mode nothing is inflated and the player is not touched.
        if (!isInEditMode()) {
            initViews();
        }
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            initViews();
        }
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (!isInEditMode()) {
            initViews();
        }
    }
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_audio_player, null);
        exitBtn = (ImageView) view.findViewById(R.id.audioplayer_button_exit);
        exitBtn.setOnClickListener(this);

        playPauseButton = (ImageView) view.findViewById(R.id.audioplayer_play_button);
        playPauseButton.setOnClickListener(this);
        playedTitle = (TypefaceTextView) view.findViewById(R.id.audioplayer_song_title);

        playedTime = (TypefaceTextView) view.findViewById(R.id.audioplayer_playedtime);
        fullTime = (TypefaceTextView) view.findViewById(R.id.audioplayer_fulltime);
        seekBar = (SeekBar) view.findViewById(R.id.audioplayer_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek bar progress is in seconds, because playingStarted sets its max in seconds,
                // so it is converted to ms: progress 42 seeks to 42 000.
                logger.showLog("Touched @ " + (seekBar.getProgress() * 1000));
                player.seekTo(seekBar.getProgress() * 1000);
                seekBar.setProgress(seekBar.getProgress());
            }
        });
        addView(view);
        // Registering here replaces any earlier view as the player's Ticker and listener.
        player = AudioPlayer.getInstance();
        player.setTicker(this);
        player.setAudioPlayerListener(this);

    }

    public void setCityID(String id) {
        player.setCityID(id);
    }

    public void setCityPurchased(boolean purchased){
        player.setCityPurchased(purchased);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void play(AudioPoi poi) throws Exception {
        // Kept so the play button can reload this clip after it was stopped or finished.
        item = poi;
        player.play(poi);
    }

    public void pause() {
        player.pause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.audioplayer_button_exit) {
            // Exit removes every child of the parent given to showView, not only this view, and
            // then stops playback unless the player was released.
            if (parent != null) parent.removeAllViews();
            audioManager = AudioManager.getInstance(getContext());
            audioManager.exited();
            audioManager.clearParent();
            if (!player.isReleased())
                player.stop();
        } else if (v.getId() == R.id.audioplayer_play_button) {
            if (player.isPlaying()) {
                pauseOnUserTouch();
            } else {
                // A paused player resumes through start, which runs the countdown that pause
                // recreated; any other non-playing state reloads item.
                if (player.isPaused()) {
                    player.start();
                    audioManager.reStarted();
                } else {
                    try {
                        player.play(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        playPauseButton.setImageResource(R.drawable.button_play_audio);
                        // On a failed load the icon goes back to play, and the pause icon below is
                        // skipped.
                        return;
                    }

                }
                playPauseButton.setImageResource(R.drawable.button_pause_audio);

            }
        }
    }

    public void continuePlaying() {
        player.continuePlaying();
        playPauseButton.setImageResource(R.drawable.button_pause_audio);
    }

    public void pauseOnUserTouch() {
        player.pause();
        playPauseButton.setImageResource(R.drawable.button_play_audio);
        // Now it's a bit of a hack. The entire part is that Audiomanager needs a context.
        if (audioManager == null)
            audioManager = AudioManager.getInstance(getContext());
        audioManager.paused();
    }

    public void showView(ViewGroup parentView) {
        this.parent = parentView;
        // Adds the singleton view, then sets the exit button from the static flag and the icon
        // from the player's state.
        parentView.addView(AudioPlayerView.getInstance(getContext()));
        if (isShowCloseBtn())
            exitBtn.setVisibility(VISIBLE);
        else exitBtn.setVisibility(INVISIBLE);
        if (AudioPlayer.getInstance().isPlaying())
            playPauseButton.setImageResource(R.drawable.button_pause_audio);
        else
            playPauseButton.setImageResource(R.drawable.button_play_audio);
    }

    @Override
    public void tick() {
        // Position is read only while the player is not released.
        if (!player.isReleased()) {
            playedTime.setText(formatTime(player.getCurrentPosition()));
            // Progress is kept in whole seconds to match the max set in playingStarted: 61 500 ms
            // gives 61.
            seekBar.setProgress(player.getCurrentPosition() / 1000);
        }


    }

    @Override
    public void error(Exception ex) {

    }

    @Override
    public void finish() {
        playPauseButton.setImageResource(R.drawable.button_play_audio);
        // When the countdown ends, the bar is filled and the elapsed text copies the total, even
        // when a demo stopped before the audio's real end.
        seekBar.setProgress(seekBar.getMax());
        playedTime.setText(fullTime.getText().toString());
    }

    @Override
    public void playingStarted(String title, int duration) {
        playPauseButton.setImageResource(R.drawable.button_pause_audio);
        // duration is the capped value from AudioPlayer.getDuration, so a demo's bar spans 30
        // seconds.
        seekBar.setMax(duration / 1000);
        playedTitle.setText(title);
        fullTime.setText(formatTime(duration));
        if (audioManager == null)
            audioManager = AudioManager.getInstance(getContext());
        audioManager.started();
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    private String formatTime(int time) {
        // Formats mm:ss without wrapping minutes: 95 000 ms gives 1 minute and 95 − 60 = 35
        // seconds, "01:35"; 3 725 000 ms gives "62:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        );
    }

    @Override
    public void playingFinished(AudioPoi poi) {
        if (audioManager == null)
            audioManager = AudioManager.getInstance(getContext());
        // Forwards the end of the playable time, reported by the countdown's onFinish, to
        // AudioManager.
        audioManager.onCompletion(poi);
    }

    @Override
    public void playingInterrupted(AudioPoi poi) {
        if (audioManager == null)
            audioManager = AudioManager.getInstance(getContext());
        audioManager.interrupted(poi);

    }

    public AudioPoi getPlayedAudioPoi() {

        return player.getCurrentlyPlayingPoi();
    }

    @Override
    public void playingPaused(AudioPoi poi, int duration) {
        audioManager.paused();
    }

    public static boolean isShowCloseBtn() {
        return showCloseBtn;
    }
    /**
     * Takes effect on the next showView.
     */
    public static void setShowCloseBtn(boolean state) {
        showCloseBtn = state;
    }

}
