/*
 * Base class for a player that couples playback with audio focus and the becoming-noisy broadcast.
 * play requests focus and only then registers the receiver and calls onPlay. pause and stop
 * unregister the receiver and call onPause or onStop, giving up focus except after a transient
 * loss. The focus listener resumes, ducks, pauses or stops playback as focus changes, and uses
 * pausedByFocusLoss to tell a focus pause from a user pause. Subclasses set playCountTimer, and
 * stop cancels it.
 */
package com.fentalor.mediasession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.support.v4.media.MediaMetadataCompat;

public abstract class Playback {

    private static final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final Context appContext;
    /**
     * Guards registration so the receiver is never registered twice or unregistered when absent,
     * which Context rejects.
     */
    private boolean receiverRegistered = false;
    private final AudioManager audioManager;
    private final AudioFocusListener audioFocusListener;

    /**
     * Pauses while playing when the system reports that audio is becoming noisy, such as when
     * headphones are unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if ((AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(i.getAction()))
                    && (isPlaying())) {
                pause();
            }
        }
    };

    /**
     * True only while paused by a transient focus loss; in that case pause keeps focus and a later
     * GAIN resumes playback.
     */
    private boolean pausedByFocusLoss = false;

    public Playback(Context mContext) {
        appContext = mContext.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            appContext.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            appContext.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    public final void pause() {
        // Focus is kept after a transient loss so that the system can return it with GAIN.
        if (!pausedByFocusLoss) {
            audioFocusListener.abandonFocus();
        }
        unregisterNoisyReceiver();
        onPause();
    }

    public final void play() {
        // A pause from here on is the user's own, so it gives up focus and no later GAIN resumes.
        pausedByFocusLoss = false;
        // If focus is denied, nothing starts and no state is reported.
        if (audioFocusListener.requestFocus()) {
            registerNoisyReceiver();
            onPlay();
        }
    }

    public abstract MediaMetadataCompat getMetadata();

    public abstract void setVolume(float volume);

    public abstract void seekTo(long position);

    public abstract void playMetadata(MediaMetadataCompat metaData);

    public abstract boolean isPlaying();

    protected abstract void onPause();

    protected abstract void onPlay();

    public final void stop() {
        audioFocusListener.abandonFocus();
        unregisterNoisyReceiver();
        onStop();
        try {
            if (playCountTimer != null) {
                playCountTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private void abandonFocus() {
            audioManager.abandonAudioFocus(this);
        }

        private boolean requestFocus() {
            return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Resumes only a pause caused by focus loss; otherwise restores full volume after
                // ducking.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedByFocusLoss && !isPlaying()) {
                        play();
                    } else if (isPlaying()) {
                        setVolume(1.0f);
                    }
                    pausedByFocusLoss = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss stops playback, which releases the player through onStop.
                    audioManager.abandonAudioFocus(this);
                    pausedByFocusLoss = false;
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    setVolume(0.2f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        pausedByFocusLoss = true;
                        pause();
                    }
                    break;
            }
        }
    }

    protected abstract void onStop();

    protected CountDownTimer playCountTimer = null;
}
