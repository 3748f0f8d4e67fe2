/*
 * Keeps a seek bar in step with a MediaControllerCompat session. A SeekBarCallback sets the
 * maximum from the track duration and, while the session reports playing, runs a linear
 * ValueAnimator from the current position to the end. A user drag stops the animation through
 * userTracking and sends a seek on release. Every progress change is forwarded to an optional
 * PositionListener, and nothing animates until setMediaController has attached a controller.
 */
package com.fentalor.fullscreen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

public class MediaSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    private MediaControllerCompat mediaController;
    private SeekBarCallback callback;
    /**
     * Stays non-null while an animation exists, even a cancelled one, and startProgressAnimation
     * does nothing in that case.
     */
    private ValueAnimator progressAnimator = null;
    /**
     * True between touch start and release; while it is set, animation updates cancel the animator
     * instead of moving the thumb.
     */
    private boolean userTracking = false;
    private PositionListener progressListener = null;

    public MediaSeekBar(Context context) {
        super(context);
        // The listener is registered through super because the overridden setter always throws, so
        // outside code cannot replace it.
        super.setOnSeekBarChangeListener(seekBarListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(seekBarListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(seekBarListener);
    }


    /**
     * After this call, startProgressAnimation returns at once and the bar no longer receives
     * session updates.
     */
    public void releaseController() {
        if( mediaController != null) {
            mediaController.unregisterCallback(callback);
            callback = null;
            mediaController = null;
        }
    }

    /**
     * A non-null controller gets a fresh callback registered, while passing null unregisters the
     * old callback and detaches the bar.
     */
    public void setMediaController( MediaControllerCompat mediaController, PositionListener progressListener) {

        if (mediaController != null) {
            // A controller held before stops driving this bar.
            if (this.mediaController != null) {
                this.mediaController.unregisterCallback(callback);
            }
            callback = new MediaSeekBar.SeekBarCallback();
            mediaController.registerCallback( callback);
        }
        else if (this.mediaController != null) {
            this.mediaController.unregisterCallback(callback);
            callback = null;
        }
        this.mediaController = mediaController;
        this.progressListener = progressListener;
    }

    public void startProgressAnimation() {

        if (mediaController == null) {
            return;
        }

        PlaybackStateCompat state = mediaController.getPlaybackState();

        // An existing animator is left running, so repeated calls do not stack animations.
        if (progressAnimator == null) {

            int nowProgress = state != null ? (int) state.getPosition() : 0;
            setProgress(nowProgress);

            if ((state != null) && (state.getState() == PlaybackStateCompat.STATE_PLAYING)) {

                // Remaining time scaled by the playback speed
                int timeToEnd = (int) ((getMax() - nowProgress) / state.getPlaybackSpeed());
                if (timeToEnd >= 0) {
                    progressAnimator = ValueAnimator.ofInt( nowProgress, getMax()).setDuration(timeToEnd);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.addUpdateListener(callback);
                    progressAnimator.start();
                }
            }
        }
    }

    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        throw new UnsupportedOperationException("Cannot add listeners to a MediaSeekBar");
    }


    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if( progressListener != null) {
                progressListener.onPositionChanged( progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaController.getTransportControls().seekTo(getProgress());
            userTracking = false;
        }
    };


    /**
     * Serves both as the session callback and as the animator's update listener, so session events
     * and animation frames share one object.
     */
    private class SeekBarCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // The duration in milliseconds becomes the maximum, matching the unit of playback
            // positions; missing metadata gives 0.
            int duration = metadata != null ? (int)metadata.getLong( MediaMetadataCompat.METADATA_KEY_DURATION) : 0;
            setProgress(0);
            setMax(duration);
            startProgressAnimation();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat newState) {

            super.onPlaybackStateChanged(newState);

            // The old animator is cancelled first so only one drives the thumb, and a new one
            // starts only in the playing state.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
            int nowProgress = newState != null ? (int) newState.getPosition() : 0;
            setProgress(nowProgress);

            if ((newState != null) && (newState.getState() == PlaybackStateCompat.STATE_PLAYING)) {

                int timeToEnd = (int) ((getMax() - nowProgress) / newState.getPlaybackSpeed());
                if (timeToEnd >= 0) {
                    progressAnimator = ValueAnimator.ofInt( nowProgress, MediaSeekBar.this.getMax())
                                                    .setDuration( timeToEnd);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.addUpdateListener(this);
                    progressAnimator.start();
                }
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Cancelling on touch leaves progressAnimator set, so startProgressAnimation will not
            // restart it and only the next playback state change builds a new animator.
            if ( userTracking ) {
                animation.cancel();
            }
            else {
                setProgress((int) animation.getAnimatedValue());
            }
        }
    }

}
