/*
 * Plays one streamed track at a time with a MediaPlayer, on top of the audio focus and noisy-audio
 * handling that Playback provides. playMetadata stores the metadata and hands it to playTrack,
 * which either resumes the current player or releases it, builds a new one, prepares it
 * asynchronously and lets onPrepared start playback through play(). Every state change goes
 * through updatePlaybackState, which builds a PlaybackStateCompat with the actions allowed in that
 * state and passes it to the callback. A one-minute timer, held in a field of Playback, reports a
 * play count over the network. The Wi-Fi lock and the player are held from preparation until
 * releaseResources.
 */
package com.fentalor.mediasession;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.net.HttpURLConnection;

import app.model.MusicItem;
import app.net.ApiResponse;
import app.net.NetworkManager;
import app.store.MediaRepository;

public final class MediaPlayerPlayback extends Playback {

    private PlaybackCallback callback;
    private MediaMetadataCompat metadata;
    private String mediaId;
    private MediaPlayer mediaPlayer;
    /**
     * Last state reported to the callback; getAvailableActions and seekTo read it.
     */
    private int state;
    /**
     * Set when STOPPED is reported, so the next playTrack prepares a new player even for the same
     * media id, because onStop has already released the old one.
     */
    private boolean stopped;
    /**
     * True from prepareAsync until onPrepared; start() is not allowed in between.
     */
    private boolean preparing;
    /**
     * Position in milliseconds from a seek made while not playing, or -1; updatePlaybackState
     * reports it instead of the player position until PLAYING is reported.
     */
    private int seekPosition = -1;
    private final Context context;
    /**
     * Acquired once preparation starts and released in releaseResources.
     */
    private final WifiManager.WifiLock wifiLock;

    public MediaPlayerPlayback(Context context, PlaybackCallback callback) {
        super(context);
        this.context = context.getApplicationContext();
        this.callback = callback;
        wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
    }

    /**
     * Example: while paused, seekTo(90000) sets seekPosition to 90000, so the PAUSED report shows
     * 90000. On resume the PLAYING report still shows 90000 and then sets seekPosition back to -1,
     * after which the player's own position is used. With no player and no pending seek the
     * position is 0.
     */
    private void updatePlaybackState(int newState) {
        this.state = newState;
        if (this.state == PlaybackStateCompat.STATE_STOPPED) {
            stopped = true;
        }

        long position = 0L;
        if (seekPosition >= 0) {
            position = seekPosition;
            if (this.state == PlaybackStateCompat.STATE_PLAYING) {
                seekPosition = -1;
            }
        } else if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        PlaybackStateCompat.Builder playbackState = new PlaybackStateCompat.Builder();
        playbackState.setActions(getAvailableActions());
        // Speed 1.0 and the elapsed-realtime timestamp let controllers extrapolate the position
        // while playing.
        playbackState.setState(this.state, position, 1.0f, SystemClock.elapsedRealtime());
        callback.onPlaybackStateChanged(playbackState.build());
    }

    private void playTrack(MediaMetadataCompat metaData) {
        // A new player is prepared when nothing has loaded yet or the id differs; the same id
        // reuses the existing player.
        boolean prepare = (mediaId == null || !metaData.getDescription().getMediaId().equals(mediaId));
        if (stopped) {
            prepare = true;
            stopped = false;
        }

        if (!prepare) {
            // While preparing, onPrepared starts playback itself.
            if (!isPlaying() && !preparing)
                play();
        } else {
            // The old player is released and nulled first, so createMediaPlayerIfNeeded always
            // builds a new MediaPlayer here.
            releaseResources();
            createMediaPlayerIfNeeded();

            mediaId = metaData.getDescription().getMediaId();
            // Cancels any timer left from the previous track, so a minute begun on that track is
            // not counted for this one.
            if (playCountTimer != null) {
                try {
                    playCountTimer.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            playCountTimer = null;

            // Reports a play count once the track has been playing for a minute
            playCountTimer = new CountDownTimer(1000 * 60, 1000 * 60) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // mediaId is read when the timer fires, so the count goes to whatever track is
                    // current then. The timer restarts each time playback starts and pause()
                    // cancels it, so only a minute of play counts, and only once.
                    playCountTimer = null;
                    NetworkManager manager = new NetworkManager(context, String.format("http://app.playcount.example/api/app/playcount?MetaId=%s", mediaId)) {
                        public void onResult(boolean succeed, ApiResponse response, String message) {
                            try {
                                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                                    Log.d("result", "ok");
                                } else Log.d("result", "not");
                            } catch (Exception e) {
                            }
                        }
                    };
                    manager.requestPut();
                }
            };
            // Started here, but onPlay cancels and restarts it when onPrepared calls play(), so
            // the minute effectively runs from the start of playback.
            playCountTimer.start();

            try {
                MediaPlayer playerTmp = mediaPlayer;
                playerTmp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerTmp.setDataSource(context, metaData.getDescription().getMediaUri());

                playerTmp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Cleared before play(), so a later playTrack for the same id can resume
                        // through play() again.
                        preparing = false;
                        play();
                        // Tracks played from the history list are not saved to history again.
                        if(MusicLibrary.getPosition()!= MusicLibrary.POSITION_HISTORY) {
                            MusicItem currentSong = MusicLibrary.getCurrentSong();
                            MediaRepository repository = new MediaRepository();
                            repository.saveHistory(currentSong);
                        }
                    }
                });
                // Set just before prepareAsync; playTrack checks it so it does not call play() on
                // a player that is still preparing.
                preparing = true;
                playerTmp.prepareAsync();

                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The player that failed is dropped, so a later play prepares again; controllers
                // see the error, and no play count is reported.
                playCountTimer.cancel();
                releaseResources();
                mediaId = null;
                updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
            }
        }
    }

    // Bitmask of playback actions offered in the current state
    private long getAvailableActions() {
        // SEEK_TO is offered only while playing. States outside the three cases, such as ERROR or
        // NONE, fall through to the final return, the only set that includes PLAY_PAUSE.
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                return PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
            case PlaybackStateCompat.STATE_PAUSED:
                return PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
            case PlaybackStateCompat.STATE_PLAYING:
                return PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SEEK_TO |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        }
        return PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
    }

    /**
     * Creates the player only when none exists. The partial wake lock keeps the CPU running during
     * playback, and the completion listener is attached once per player.
     */
    private void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    int duration = mp.getDuration();
                    // Streams without a usable duration stop instead of advancing
                    if (duration == 0 || duration >= 9000001) {
                        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    } else {
                        // Tracks with a finite duration pass completion on to the callback.
                        callback.onPlaybackCompleted();
                    }
                }
            });
        }
    }

    /**
     * Nulls the player after release, so isPlaying reports false and setVolume and seekTo do
     * nothing until a new track is prepared. A failing Wi-Fi lock release is ignored.
     */
    private void releaseResources() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (wifiLock.isHeld()) {
            try {
                wifiLock.release();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                // The cast gives the int milliseconds MediaPlayer expects. The value is kept only
                // when not playing, for updatePlaybackState to report.
                seekPosition = (int) position;
            }
            mediaPlayer.seekTo((int) position);
            // Re-reports the current state so that controllers pick up the new position.
            updatePlaybackState(state);
        }
    }

    @Override
    public void playMetadata(MediaMetadataCompat metaData) {
        // Null metadata is ignored. An exception that escapes playTrack is logged and leaves the
        // reported state unchanged.
        if (metaData != null) {
            metadata = metaData;
            try {
                playTrack(metaData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    protected void onPause() {
        // Does nothing unless the player is actually playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (playCountTimer != null) {
                playCountTimer.cancel();
            }
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    protected void onPlay() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (playCountTimer != null) {
                playCountTimer.cancel();
                playCountTimer.start();
            }
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    public void onStop() {
        // The state is reported before release, so the position is still read from the live player
        // and stopped is set for the next playTrack.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        releaseResources();
    }


}
