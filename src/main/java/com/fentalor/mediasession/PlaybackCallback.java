/*
 * Receives playback state reports and track completion from a Playback.
 */
package com.fentalor.mediasession;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackCallback {
    public abstract void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat);

    public abstract void onPlaybackCompleted();
}
