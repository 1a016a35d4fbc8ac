/*
 * Keeps one MediaBrowserCompat connection whose life follows onStart and onStop. Once connected,
 * it builds a MediaControllerCompat from the service's session token and passes every metadata and
 * playback change to the callbacks in a shared list. Subclasses hook in through onConnected and
 * onChildrenLoaded, and getMediaController and getTransportControls work only between the
 * connection and the next onStop. onStop unregisters the controller, drops the browser and sends
 * each listed callback a null playback state, while the list itself survives so the same callbacks
 * hear the next connection.
 */
package app.meltatix.madras.media.client;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a screen to a MediaBrowserServiceCompat while the screen is started (onStart/onStop)
 * and hands it the session's transport controls. Registered callbacks hear the session's
 * playback and metadata changes, and a null state when the connection goes.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * Listeners kept across connections in the order added; nothing removes them, and a callback
     * added twice hears each event twice.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
    private final MediaControllerCallback mMediaControllerCallback = new MediaControllerCallback();
    private final MediaBrowserSubscriptionCallback mMediaBrowserSubscriptionCallback = new MediaBrowserSubscriptionCallback();

    /**
     * Null before the first onStart and after each onStop; onStart checks this to avoid a second
     * connect.
     */
    private MediaBrowserCompat mMediaBrowser;
    @Nullable
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    /**
     * Calls while a browser already exists do nothing, so a screen can call this on every start
     * without opening a second connection.
     */
    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mMediaBrowserServiceClass),
                    mMediaBrowserConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            // Unregistered before the disconnect so that change events stop reaching the listeners
            // before the browser goes away.
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
        mMediaBrowser = null;
        // Comes last, so listeners see the null state only after the controller and browser are
        // already gone.
        resetState();
    }

    /**
     * Called once the session's controller is ready.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called when the service's children of the root have arrived.
     */
    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    @NonNull
    protected final MediaControllerCompat getMediaController() {
        // Null means onStart has not connected yet or onStop has already run.
        if (mMediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        return mMediaController;
    }

    /**
     * Transport controls of the connected session. Before the connection is made there is no
     * session to talk to and this throws.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        // A null callback is skipped without any error.
        if (callback != null) {
            mCallbackList.add(callback);
            // A callback added after the connection hears the current state at once.
            if (mMediaController != null) {
                MediaMetadataCompat metadata = mMediaController.getMetadata();
                if (metadata != null) callback.onMetadataChanged(metadata);
                PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
                if (playbackState != null) callback.onPlaybackStateChanged(playbackState);
            }
        }
    }

    private void resetState() {
        for (MediaControllerCompat.Callback callback : mCallbackList) {
            callback.onPlaybackStateChanged(null);
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            // The session token is only available once the browser reports connected, which is why
            // the controller is built here and not in onStart.
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);
            // Pushes the current metadata and state, either of which can be null, to every
            // listener so callbacks registered before the connection catch up.
            mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
            // Runs after the controller is set, so a subclass may call getMediaController inside
            // it.
            MediaBrowserHelper.this.onConnected(mMediaController);
            // Subscribes to the root last; against MusicService the children always come back as
            // an empty list.
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mMediaBrowserSubscriptionCallback);
        }
    }

    private class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // Each callback hears a null state twice here: once from resetState and once through
            // onPlaybackStateChanged.
            resetState();
            onPlaybackStateChanged(null);
        }
    }
}
