package com.fentalor.mediasession;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.fentalor.lib.PreferenceUtil;
import app.model.MusicItem;
import app.net.AgreementChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Media browser service that owns the session, the player and the playback notification. Playback
 * runs from a session queue of at most one item. The play list and the current position live in
 * MusicLibrary.
 */
public class MusicService extends MediaBrowserServiceCompat {
    private MediaSessionCompat session;
    private MediaNotificationBuilder notificationHelper;
    private Playback player;

    private QueueCallback queueCallback;
    /**
     * True from the first playing state until the next stopped state. It keeps
     * startForegroundService to one call per playing run.
     */
    private boolean foreground = false;

    /**
     * Required override.
     * Returns the root id for browsing clients.
     */
    @Nullable @Override public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, whatever its package or uid.
        return new MediaBrowserServiceCompat.BrowserRoot(MusicLibrary.getRootId(), null);
    }

    /**
     * Required override.
     * Sends the list of all the songs to the client.
     */
    @Override public void onLoadChildren(@NonNull String parentId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // parentId is ignored, so any subscribed id gets the full song list.
        result.sendResult(MusicLibrary.getMediaItems());
    }

    @Override public void onCreate() {
        super.onCreate();

        session = new MediaSessionCompat(this, MusicService.class.getSimpleName());
        queueCallback = new QueueCallback();
        session.setCallback(queueCallback);
        session.setFlags(7);
        setSessionToken(session.getSessionToken());

        notificationHelper = new MediaNotificationBuilder(this);
        player = new MediaPlayerPlayback(this, new PlaybackListener());
    }

    @Override public void onDestroy() {
        notificationHelper.release();
        player.stop();
        session.release();
    }

    /**
     * Swiping the app away from recents ends the service, whether or not it is playing.
     */
    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Reacts to player events and keeps the session and the notification in sync.
     */
    public class PlaybackListener extends PlaybackCallback {
        private final NotificationUpdater notifier = new NotificationUpdater();

        PlaybackListener() {}

        @Override public void onPlaybackCompleted() {
            queueCallback.handleCompletion();
        }

        /**
         * The session state is set before the notification, so clients and the notification show
         * the same state. Only playing, paused and stopped touch the notification. Any other state
         * changes the session only.
         */
        @Override
        public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
            session.setPlaybackState(state);

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    notifier.startForegroundNotification(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    notifier.updateNotification(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    notifier.stopPlayback(state);
                    break;
            }
        }

        /**
         * Shows, updates and removes the playback notification
         * for the start playing, paused and stopped states.
         */
        class NotificationUpdater {
            /**
             * Drops the notification and clears the flag, so the next playing state starts the
             * service again.
             */
            private void stopPlayback(@NonNull PlaybackStateCompat state) {
                stopForeground(true);
                stopSelf();
                foreground = false;
            }

            /**
             * The same id 708412 is used each time, so repeated playing states replace one
             * notification instead of adding more.
             */
            private void startForegroundNotification(@NonNull PlaybackStateCompat state) {
                Notification notification = notificationHelper.createNotification(player.getMetadata(), state, getSessionToken());
                if (!foreground) {
                    // Starting the service on itself keeps it running after clients unbind. This
                    // happens only once per playing run.
                    ContextCompat.startForegroundService(MusicService.this, new Intent(MusicService.this, MusicService.class));
                    foreground = true;
                }
                startForeground(708412, notification);
            }

            /**
             * stopForeground(false) leaves the paused notification showing but lets it be
             * dismissed. It is then reposted under the same id.
             */
            private void updateNotification(@NonNull PlaybackStateCompat state) {
                stopForeground(false);
                Notification notification = notificationHelper.createNotification(player.getMetadata(), state, getSessionToken());
                notificationHelper.getNotificationManager().notify(708412, notification);
            }
        }
    }

    /**
     * Handles the transport controls and the play queue.
     */
    public class QueueCallback extends MediaSessionCompat.Callback {
        private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        private MediaMetadataCompat currentMetadata;
        private int queueIndex = -1;

        /**
         * Returns the index of the next song, depending on the repeat type.
         * @return the index, or -1 if there is none
         */
        public int getNextIndex(){

            if( MusicLibrary.getPlayingQueue().size()<1)
                return -1;
            int count = MusicLibrary.getCount();
            ArrayList<MusicItem> playingList = MusicLibrary.getPlayingQueue();
            // A stored position past the end, for example after the list shrank, is clamped to the
            // last item.
            if(count >= playingList.size()){
                count = playingList.size() - 1;
            }

            int repeatMode = PreferenceUtil.getIntPref(MusicService.this, "PLAY_REPEAT_TYPE", 0);
            // Repeat type 0 wraps, type 1 stops after the last item, and type 3 picks a random
            // other item. Any other value keeps the current item. With 5 items at index 4, type 0
            // gives 0 and type 1 gives -1.
            switch(repeatMode){
                case 0:
                {
                    if( playingList.size()==0)
                        return count;
                    return (count+1) % playingList.size();
                }
                case 1:
                {
                    if(playingList.size() <= (count+1)) {
                        return -1;
                    }
                    else
                        return (count+1) % playingList.size();
                }
                case 3:{
                    // The loop redraws until the pick differs from the current index. With one
                    // item the current index is returned, so playIndex reports no change.
                    if(playingList.size()>1)
                    {
                        boolean bFind = true;
                        int nRandom = count;
                        while(bFind) {
                            nRandom = (new Random()).nextInt(playingList.size());
                            if(nRandom == playingList.size()) {
                                nRandom = playingList.size() -1;
                            }
                            if(count != nRandom) {
                                count = nRandom;
                                bFind = false;
                            }
                        }
                    }

                    return count;
                }
            }
            return count;
        }

        /**
         * Returns the index of the previous song, depending on the repeat type.
         * @return the index, or -1 if there is none
         */
        private int getPreviousIndex(){

            if( MusicLibrary.getPlayingQueue().size()<1)
                return -1;
            int count = MusicLibrary.getCount();
            ArrayList<MusicItem> playingList = MusicLibrary.getPlayingQueue();
            if(count >= playingList.size()){
                count = playingList.size() - 1;
            }

            int repeatMode = PreferenceUtil.getIntPref(MusicService.this, "PLAY_REPEAT_TYPE", 0);
            switch(repeatMode){
                case 0:
                {
                    // Type 0 wraps backwards, so index 0 of 5 items gives 4.
                    if((count -1) <= -1)
                        return playingList.size() - 1;
                    return (count-1);
                }
                case 1:
                {
                    if((count -1) <= -1) {
                        return -1;
                    }
                    else
                        return (count-1);
                }
                case 3:{
                    if(playingList.size()>1)
                    {
                        boolean bFind = true;
                        int nRandom = count;
                        while(bFind) {
                            nRandom = (new Random()).nextInt(playingList.size());
                            if(nRandom == playingList.size()) {
                                nRandom = playingList.size() -1;
                            }
                            if(count != nRandom) {
                                count = nRandom;
                                bFind = false;
                            }
                        }
                    }

                    return count;
                }
            }
            return count;
        }

        @Override
        public void onPrepare() {
            if (queueIndex < 0 && queue.isEmpty()) {
                // Nothing to play.
                return;
            }

            final String mediaId = queue.get(queueIndex).getDescription().getMediaId();
            if(mediaId != null) {

                // Only the current item's metadata is built, on demand, from its media id.
                currentMetadata = MusicLibrary.buildBrowserMetadata(MusicService.this, mediaId);
                session.setMetadata(currentMetadata);

                // Make sure the media session is marked as active, or else it won't receive callbacks.
                if (!session.isActive()) {
                    session.setActive(true);
                }
            }
        }

        @Override
        public void onPlay() {
            if (!hasQueue()) {
                return;
            }
            // onPlayFromMediaId clears this, so a newly chosen item is prepared before it plays.
            if (currentMetadata == null) {
                onPrepare();
            }

            // 설정 - 3.G LTE 에서 재생 설정 검사
            if( !PreferenceUtil.getBooleanPref(getBaseContext(), "SETTING_3GLTE", Boolean.valueOf(true))
                    && AgreementChecker.isNetworkType(getBaseContext(), AgreementChecker.TYPE_MOBILE )){
                // Playback is refused on a mobile network when the SETTING_3GLTE preference, true
                // by default, is off. The session is stopped instead.
                Toast.makeText(getBaseContext(), "인터넷 인결이 LTE/3G로 연결되어 음악을 재생할 수 없습니다. 설정에서 확인해 주세요", Toast.LENGTH_SHORT).show();
                onStop();
            }
            else {
                player.playMetadata(currentMetadata);
            }
        }

        @Override
        public void onSeekTo(long position) {
            player.seekTo(position);
        }

        @Override
        public void onPause() {
            player.pause();
        }

        @Override
        public void onStop() {
            player.stop();
            session.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            playIndex(getNextIndex());
        }

        @Override
        public void onSkipToPrevious() {
            playIndex(getPreviousIndex());
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            for (int i = 0; i < queue.size(); i++) {
                // Matching is by media id. With no match the index is unchanged, and onPlay plays
                // whatever is queued.
                if (queue.get(i).getDescription().getMediaId().equals(mediaId)) {
                    queueIndex = i;
                    currentMetadata = null;
                    break;
                }
            }
            onPlay();
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // Each add replaces the previous item, so the session queue never holds more than one
            // entry.
            queue.clear();
            queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            session.setQueue(queue);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // The description is not checked; the whole queue is cleared.
            queue.clear();
            queueIndex = -1;
            session.setQueue(queue);
        }

        /**
         * Play the item at the provided index of the playing list.
         * An index of -1 seeks to the start and stops playback.
         *
         * @return false if the index is the one already playing, true otherwise.
         */
        private boolean playIndex(int index) {
            // -1 means the repeat type gives no next or previous item, so playback rewinds and
            // stops.
            if(index == -1){
                onSeekTo(0);
                onStop();
                return true;
            }
            // Choosing the item already at the library position does nothing and returns false.
            // handleCompletion relies on this to restart the same item.
            if (index==MusicLibrary.getCount())
                return false;

            MusicItem musicItem = (MusicItem) MusicLibrary.getPlayingQueue().get(index);
            final String mediaId = musicItem.getItemKey();
            // The item becomes the only queue entry before it is played by media id. Only after
            // that are the library position and current song updated.
            onAddQueueItem(MusicLibrary.buildMetadata(musicItem).getDescription());
            onPlayFromMediaId(mediaId, null);
            MusicLibrary.setCount(index);
            MusicLibrary.addToCurrent(musicItem);
            return true;
        }

        private boolean hasQueue() {
            return !queue.isEmpty();
        }

        /**
         * When a track completes, play the next track.
         */
        public void handleCompletion() {
            // A false result means the next index equals the current one, as with a single item or
            // a repeat type that keeps the item. Unless the type is 1, the item is rewound and
            // replayed after 300 ms.
            if( !playIndex(getNextIndex())
                    && PreferenceUtil.getIntPref(MusicService.this, "PLAY_REPEAT_TYPE", 0) != 1)
            {
                // Restart the current item from the beginning.
                onSeekTo(0);
                new Handler().postDelayed( new Runnable(){
                    public void run() {
                        onPlay();
                    }
                }, 300 );
            }
        }
    }
}
