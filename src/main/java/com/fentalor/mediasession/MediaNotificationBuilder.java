/*
 * Builds the media-style notification that MusicService shows from the session's metadata and
 * playback state. The constructor prepares the transport actions once. createNotification decides
 * between play and pause and calls buildNotification, which creates the channel on Android O and
 * later, resolves artwork, and assembles a NotificationCompat.Builder whose buttons send
 * media-button intents back to the session. Artwork that is not in the bitmap cache is shown as a
 * default image first. The real image is then fetched asynchronously and reposted under the
 * notification id MusicService uses, but only while the builder that asked for it is still
 * latestBuilder.
 */
package com.fentalor.mediasession;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import app.core.image.BitmapLoader;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.mangotplayer.R;

public class MediaNotificationBuilder {

    private final MusicService service;
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action previousAction;
    private final NotificationCompat.Action stopAction;
    /**
     * Also handed to MusicService through getNotificationManager, so paused-state updates are
     * posted through the same manager.
     */
    private final NotificationManager notificationManager;
    /**
     * The last builder made; a late artwork load reposts only this one.
     */
    private NotificationCompat.Builder latestBuilder;

    /**
     * Each action's PendingIntent is built by MediaButtonReceiver for one PlaybackStateCompat
     * action, so a tap reaches the session as a media-button event rather than as a direct call
     * into this class.
     */
    public MediaNotificationBuilder(@NonNull MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);

        playAction = new NotificationCompat.Action(R.mipmap.uamp_ic_play_arrow_white_24dp,
                this.service.getString(R.string.label_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(R.mipmap.uamp_ic_pause_white_24dp,
                this.service.getString(R.string.label_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_PAUSE));
        nextAction = new NotificationCompat.Action(R.mipmap.ic_skip_next_white_24dp,
                this.service.getString(R.string.label_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(R.mipmap.ic_skip_previous_white_24dp,
                this.service.getString(R.string.label_previous),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        stopAction = new NotificationCompat.Action(R.mipmap.ic_close_white_24dp,
                this.service.getString(R.string.label_stop), MediaButtonReceiver.buildMediaButtonPendingIntent(this.service,
                PlaybackStateCompat.ACTION_STOP));

        // Cancel all existing notifications.
        notificationManager.cancelAll();
    }

    /**
     * Runs on every notification update because the builder is recreated each time; the builder is
     * returned unbuilt, so anything set on it before build(), including a stored image applied by
     * loadArtwork, appears in the notification.
     */
    private NotificationCompat.Builder buildNotification(PlaybackStateCompat state,
                                         MediaSessionCompat.Token token,
                                         boolean isPlaying,
                                         final MediaDescriptionCompat description) {
        // Notifications channels are only supported on Android O+.
        if (supportsChannels()) {
            createChannel();
        }

        // urlArt stays non-null only when the item has an icon URI that the cache could not
        // supply, and that later triggers loadArtwork; with no icon URI at all, icon stays null
        // and no large icon is set.
        String urlArt = null;
        Bitmap icon = null;
        if( description.getIconUri()!=null){
            urlArt = description.getIconUri().toString();
            icon = BitmapLoader.getInstance().getCached(urlArt);
            if(icon == null){
                icon = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_default_art);
            }
            else
                urlArt = null;
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "com.fentalor.mongotmusic.mediasession.channel");
        // Recorded before any asynchronous artwork load starts so the load's listener can compare
        // against it; each later call replaces it, and earlier pending loads then drop their
        // result.
        latestBuilder = builder;

        // Actions are added in the order previous, play/pause, next, stop. When both skip actions
        // are allowed, compact indices 1 and 3 are play/pause and stop; a skip action left out
        // moves them down.
        int previous = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0 ? 1 : 0;
        // Worked example: with only skip-next allowed, previous is 0 and next is 1, so the compact
        // view shows indices 0 and 2, play/pause and stop; with neither skip action it shows 0 and
        // 1.
        int next = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0 ? 1 : 0;
        // The cancel button here and the delete intent below both send ACTION_STOP, so dismissing
        // the notification stops playback through the session.
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(previous, previous + next + 1)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                        PlaybackStateCompat.ACTION_STOP));

        builder.setStyle(mediaStyle);

        // VISIBILITY_PUBLIC shows the title and subtitle on the lock screen, and the content
        // intent reopens the player screen.
        builder
                .setColor(ContextCompat.getColor(service, R.color.notification_bg))
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(icon)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                    PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The add order here must match the index arithmetic above; reordering these calls changes
        // which buttons appear in the compact view.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                builder.addAction(previousAction);
        }
        builder.addAction(isPlaying ? pauseAction : playAction);
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                builder.addAction(nextAction);
        }
        builder.addAction(stopAction);
        // Done after everything else, so a stored image found synchronously replaces the default
        // art before the caller builds.
        if( urlArt != null)
            loadArtwork(urlArt, builder);

        return builder;
    }

    /**
     * getStored is a second lookup after getCached: a hit is applied to the builder at once, and a
     * miss starts BitmapLoader.load, whose listener reposts the notification when the image
     * arrives.
     */
    private void loadArtwork(@NonNull String url, @NonNull final NotificationCompat.Builder builder) {
        Bitmap icon = BitmapLoader.getInstance().getStored(url);
        if( icon == null){
            BitmapLoader.getInstance().load(url, new BitmapLoader.LoadListener() {
                @Override
                public void onLoaded(@NonNull String imageUri, Bitmap loadedBitmap, Bitmap loadedIcon) {
                    // The URI check drops results for any other image that reaches this listener,
                    // and a builder replaced since (a pause or another track) is not reposted.
                    if( imageUri.equals(url) && builder == latestBuilder) {
                        builder.setLargeIcon(loadedBitmap);
                        // Uses the same id as MusicService's startForeground and notify calls, so
                        // this replaces the visible notification instead of adding a second one.
                        notificationManager.notify(708412, builder.build());
                    }
                }
            });
        }
        else
            builder.setLargeIcon(icon);
    }

    /**
     * Called on every build but creates the channel only when it is absent; the system keeps an
     * existing channel's settings, so changes to the values below do not reach devices that
     * already have it.
     */
    private void createChannel() {
        if (notificationManager.getNotificationChannel("com.fentalor.mongotmusic.mediasession.channel") == null) {
            NotificationChannel notificationChannel =
                    new NotificationChannel("com.fentalor.mongotmusic.mediasession.channel", "MediaSession", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("MediaSession and MediaPlayer");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses PlayerMainActivity if it is already on top; the fixed
     * request code with FLAG_UPDATE_CURRENT makes each call return the same PendingIntent with its
     * extras refreshed.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, PlayerMainActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.putExtra("NOTIFICATION_TYPE", 1);
        return PendingIntent.getActivity(service, 708501, openUI,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Only STATE_PLAYING counts as playing, so buffering and every other state show the play
     * action.
     */
    public Notification createNotification(@NonNull MediaMetadataCompat mediaMetadata,
                                    @NonNull PlaybackStateCompat state,
                                    MediaSessionCompat.Token token) {
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        return buildNotification(state, token, isPlaying, description).build();
    }

    public void release() {

    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
