package app.meltatix.madras.media.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.media.service.player.MediaPlayerAdapter;

/**
 * The app's audio service. There is no browsable catalogue: the screens write the sound to play,
 * a file path or a URL, to the preference AUDIO_URL and then send play(). A play() with the same
 * source as the one loaded resumes it.
 */
public class MusicService extends MediaBrowserServiceCompat {

    private static final String TAG = "MusicService";

    private MediaSessionCompat mSession;
    private MediaPlayerAdapter mPlayback;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new MediaSessionCallback());
        setSessionToken(mSession.getSessionToken());
        mPlayback = new MediaPlayerAdapter(mSession);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        mPlayback.stop();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mPlayback.stop();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return new BrowserRoot(TAG, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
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
            if (source.isEmpty()) return;
            onPrepare();
            mSession.setActive(true);
            if (mPlayback.isLoaded() && source.equals(mPlayback.getFilePath())) {
                mPlayback.play();
            } else {
                mPlayback.playFromPath(source);
            }
        }

        @Override
        public void onPause() {
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayback.seekTo(pos);
        }
    }
}
