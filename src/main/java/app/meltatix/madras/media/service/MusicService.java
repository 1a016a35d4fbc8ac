/*
 * Owns a MediaSessionCompat and a MediaPlayerAdapter built on it. Session callbacks read the
 * source from shared preferences, drive the adapter and post the notification. Notification
 * buttons reach the service through static listener fields on the two receivers; these are set in
 * onCreate to call the same session callback and cleared in onDestroy. As a browser service it
 * grants a root to every client and returns no children, so clients use it only for the session
 * and its controls.
 */
package app.meltatix.madras.media.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import app.meltatix.madras.hozebook.interfaces.mediaListener;
import app.meltatix.madras.hozebook.receivers.NotificationBroadcast;
import app.meltatix.madras.hozebook.receivers.NotificationDismissedReceiver;
import app.meltatix.madras.hozebook.tools.NotificationGenerator;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.media.service.player.MediaPlayerAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;

/**
 * The app's audio service. There is no browsable catalogue: the screens write the sound to play,
 * a file path or a URL, to the preference AUDIO_URL and then send play(). A play() with the same
 * source as the one loaded resumes it. While a sound plays it shows the player notification, whose
 * buttons and dismissal act on the sound here.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Used both as the session tag and as the browser root id handed to clients.
     */
    private static final String TAG = "MusicService";

    private MediaSessionCompat mSession;
    private MediaPlayerAdapter mPlayback;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        MediaSessionCallback callback = new MediaSessionCallback();
        mSession.setCallback(callback);
        // The token is published after the callback is set, so a client connecting with it finds a
        // session that already handles commands.
        setSessionToken(mSession.getSessionToken());
        // The adapter keeps this session in a static field and publishes every playback state to
        // it.
        mPlayback = new MediaPlayerAdapter(mSession);
        NotificationBroadcast.listener = new mediaListener() {
            @Override
            public void playPauseAudio() {
                // Decided by the static player: anything not playing right now, a loaded but
                // paused sound or no player at all, goes to onPlay.
                if (MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying()) callback.onPause();
                else callback.onPlay();
            }

            @Override
            public void backwardAudio() {
                // Steps back five seconds from the player's position, e.g. 12000 ms becomes 7000
                // ms; nothing happens while no source is prepared.
                if (mPlayback.isLoaded()) mPlayback.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000);
            }

            @Override
            public void forwardAudio() {
                if (mPlayback.isLoaded()) mPlayback.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000);
            }

            @Override
            public void closeAudio() {
                callback.onStop();
            }

            @Override
            public void playBackSpeed(float currSpeed) {
            }
        };
        // Swiping the notification away stops the sound just as the close button does.
        NotificationDismissedReceiver.listener = callback::onStop;
    }

    /**
     * Posts the player notification for the sound in the prefs; it reads the book, its 0-based
     * page and the play state from "bookID", "pageNumber" and "isPlaying".
     */
    private void showNotification() {
        SharedPreferences sp = Tools.SPInstance.getSP();
        // Both the book id and the paragraph id fall back to -1 when the preferences hold none.
        int bookId = sp.getInt("AUDIO_BOOK_ID", -1);
        int page = new DatabaseManager(this).getPageByParagraph(bookId, sp.getInt("AUDIO_BOOK_PARAGRAPH_ID", -1));
        // These keys, with isPlaying set to 1, are what the notification reads back; onPause later
        // sets isPlaying to 0.
        sp.edit().putInt("bookID", bookId).putInt("pageNumber", page).putInt("isPlaying", 1).apply();
        // API 26 and up take the Oreo variant of the custom notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationGenerator.customNotificationOreo(this, sp.getString("AUDIO_BOOK_NAME", ""), page);
        } else {
            NotificationGenerator.customNotification(this, sp.getString("AUDIO_BOOK_NAME", ""), page);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the sound and the service when the app's task is removed.
        mPlayback.stop();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The static listeners are cleared first so the receivers no longer reach this instance
        // once it is destroyed.
        NotificationBroadcast.listener = null;
        NotificationDismissedReceiver.listener = null;
        mPlayback.stop();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every caller gets the same root with no extras, whatever its package or uid.
        return new BrowserRoot(TAG, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Always an empty list.
        result.sendResult(new ArrayList<>());
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPrepare() {
            // Names the sound last chosen, so a controller shows it before anything plays.
            mSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Tools.SPInstance.getSP().getString("AUDIO_NAME", ""))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Tools.SPInstance.getSP().getString("AUDIO_BOOK_NAME", ""))
                    .build());
        }

        @Override
        public void onPlay() {
            String source = Tools.SPInstance.getSP().getString("AUDIO_URL", "");
            // With no source saved, nothing is prepared, activated or notified.
            if (source.isEmpty()) return;
            onPrepare();
            mSession.setActive(true);
            // Resumes only a prepared player on the same source; e.g. with AUDIO_URL unchanged but
            // still buffering, isLoaded is false and the source loads again from the start.
            if (mPlayback.isLoaded() && source.equals(mPlayback.getFilePath())) {
                mPlayback.play();
            } else {
                mPlayback.playFromPath(source);
            }
            // Posted right after the play or load call, even while a URL is still buffering.
            showNotification();
        }

        @Override
        public void onPause() {
            mPlayback.pause();
            // The notification is not reposted here; only the stored flag changes.
            Tools.SPInstance.getSP().edit().putInt("isPlaying", 0).apply();
        }

        @Override
        public void onStop() {
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSeekTo(long pos) {
            // The adapter ignores the seek unless a source is prepared.
            mPlayback.seekTo(pos);
        }
    }
}
