/*
 * Connects an app component to a MediaBrowserServiceCompat and relays the service's media-session
 * events to registered listeners. connect creates a MediaBrowserCompat. When that connects,
 * ConnectionHandler builds the MediaControllerCompat from the session token, attaches
 * ControllerCallback, replays the current metadata and state, calls the onConnected hook and
 * subscribes to the browse root, whose children arrive through SubscriptionHandler and
 * onChildrenLoaded. ControllerCallback forwards each metadata and state change to the callbacks
 * list, and disconnect tears down the controller and the browser and then reports a null state.
 * The transport and queue methods depend on the controller set during connection.
 */
package com.fentalor.mediasession;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

public class MusicClient {

    private static final String TAG = "a";
    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Non-null from connect until disconnect, including while the connection is still pending.
     */
    private MediaBrowserCompat browser;
    /**
     * Set only in ConnectionHandler.onConnected and cleared in disconnect.
     */
    private MediaControllerCompat controller;
    private final ConnectionHandler connectionHandler;
    private final ControllerCallback controllerCallback;
    /**
     * Listeners are notified in registration order; a callback added twice is notified twice.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    private final MusicClient.SubscriptionHandler subscriptionHandler;

    public MusicClient(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;

        connectionHandler = new ConnectionHandler();
        controllerCallback = new ControllerCallback();
        subscriptionHandler = new SubscriptionHandler();
    }

    private void notifyCallbacks(MusicClient.CallbackAction callbackAction) {
        for (MediaControllerCompat.Callback callback : callbacks) {
            if (callback != null) {
                callbackAction.invoke(callback);
            }
        }
    }

    /**
     * Listeners receive a null playback state as the stopped signal.
     */
    private void notifyStopped() {
        notifyCallbacks(new MusicClient.CallbackAction() {
            @Override public void invoke(MediaControllerCompat.Callback callback) {
                callback.onPlaybackStateChanged(null);
            }
        });
    }

    /**
     * Returns the position from the last state update, not advanced by elapsed time; it is 0 when
     * there is no controller or no state, or when reading the state throws.
     */
    public long getPosition(){
        long pos = 0;
        try {
            if( controller != null && controller.getPlaybackState() != null)
                pos = controller.getPlaybackState().getPosition();
        }catch (Exception e){
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * Replays the controller's current metadata and state to the new callback only, so a listener
     * added after connection starts in sync.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            callbacks.add(callback);

            if (controller != null) {
                MediaMetadataCompat metadata = controller.getMetadata();
                if (metadata != null) {
                    callback.onMetadataChanged(metadata);
                }

                PlaybackStateCompat state = controller.getPlaybackState();
                if (state != null) {
                    callback.onPlaybackStateChanged(state);
                }
            }
        }
    }

    /** Called when connected to the service. */
    protected void onConnected(MediaControllerCompat mediaController) {
        throw null;
    }

    /** Called when the selected children of the service is loaded. */
    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {

    }

    /** Called when disconnected from the service. */
    protected void onDisconnected() {
    }

    /**
     * Meant for subclasses; throws rather than returning null, so a caller fails where it uses the
     * controller.
     */
    protected final MediaControllerCompat getController() {
        if (controller == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        return controller;
    }

    /**
     * A null controller, metadata or description is caught, and an empty string is returned.
     */
    public String getCurrentMediaId(){
        try {
            return controller.getMetadata().getDescription().getMediaId();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        if (controller == null) {
            Log.d(TAG, "getTransportControls: MediaController is null!");
            throw new IllegalStateException("MediaController is null!");
        }
        return controller.getTransportControls();
    }

    /**
     * Needs a connected controller. The service's onRemoveQueueItem empties its whole queue on
     * each call, so the first iteration already clears it; MusicLibrary's metadata is cleared
     * afterwards.
     */
    public void unsubscribeAll()
    {
        List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
        for(int index = 0 ; index<mediaItems.size();index++){
            MediaBrowserCompat.MediaItem item = mediaItems.get(index);
            controller.removeQueueItem(item.getDescription());
        }
        MusicLibrary.clearMetadata();
    }

    /**
     * Connects to the service if not already connected.
     */
    public void connect() {
        // A second call while a browser exists, connected or still pending, does nothing; the root
        // hints are null.
        if (browser == null) {
            browser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass),
                    connectionHandler, null);
            browser.connect();
        }
    }

    /**
     * Releases any active connection to the service.
     */
    public void disconnect() {
        // The callback is detached first so no session event reaches listeners after the null
        // state sent below.
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        // A pending or failed connection is dropped too, so it cannot complete later and a new
        // connect starts afresh.
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
        notifyStopped();
    }

    public void playCurrentTrack(){
        // The service replaces its queue with this single description but does not start playback;
        // a separate play call is needed.
        controller.addQueueItem(MusicLibrary.buildMetadata(MusicLibrary.getCurrentSong()).getDescription());
    }

    private interface CallbackAction {
        void invoke(MediaControllerCompat.Callback callback);
    }

    private class ConnectionHandler extends MediaBrowserCompat.ConnectionCallback {
        @Override public void onConnected() {
            try {
                // Callbacks registered before the connection got no replay in registerCallback, so
                // they receive it here through controllerCallback.
                controller = new MediaControllerCompat(context, browser.getSessionToken());
                controller.registerCallback(controllerCallback);
                controllerCallback.onMetadataChanged(controller.getMetadata());
                controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
                MusicClient.this.onConnected(controller);
            } catch (Exception e) {
                Log.d(TAG, String.format("onConnected: Problem: %s", e.toString()));
                // Rethrowing means the subscribe call below is not reached when setup fails.
                throw new RuntimeException(e);
            }
            // The service's onLoadChildren ignores the parent id and returns every library item,
            // which arrives through SubscriptionHandler.
            browser.subscribe(browser.getRoot(), subscriptionHandler);
        }
    }

    public class SubscriptionHandler extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MusicClient.this.onChildrenLoaded(parentId, children);
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override public void onSessionDestroyed() {
            // Callbacks receive a null state, once, before the subclass is told of the disconnection.
            notifyStopped();
            MusicClient.this.onDisconnected();
        }

        @Override public void onMetadataChanged(final MediaMetadataCompat metadata) {
            notifyCallbacks(new MusicClient.CallbackAction() {
                @Override public void invoke(MediaControllerCompat.Callback callback) {
                    callback.onMetadataChanged(metadata);
                }
            });
        }

        @Override public void onPlaybackStateChanged(final PlaybackStateCompat state) {
            notifyCallbacks(new MusicClient.CallbackAction() {
                @Override public void invoke(MediaControllerCompat.Callback callback) {
                    callback.onPlaybackStateChanged(state);
                }
            });
        }
    }

}
