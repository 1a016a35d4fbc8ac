package app.meltatix.madras.media.service.player;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.meltatix.madras.hozebook.tools.Tools;

/**
 * Plays one sound, a file path or a URL, with android.media.MediaPlayer and publishes every state
 * change to the music session. The player and setNewState are static because the sound screens
 * read the position and change seek and speed on the player directly.
 */
public class MediaPlayerAdapter {

    private static final String TAG = "MediaPlayerAdapter";

    public static MediaPlayer mMediaPlayer;

    /**
     * Static and set by the adapter built last, so the static setNewState publishes to that
     * session.
     */
    private static MediaSessionCompat mSession;
    private static int mState = PlaybackStateCompat.STATE_NONE;

    private String mFilePath;
    private boolean mPrepared = false;

    public MediaPlayerAdapter(MediaSessionCompat session) {
        mSession = session;
    }

    /**
     * The path or URL loaded last; null after stop.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Loads the source and starts it once prepared. A URL streams, so the state is BUFFERING until
     * then.
     */
    public void playFromPath(String path) {
        // Only one player exists at a time; the previous one is freed before the new source opens.
        release();
        // Set before preparing, so an error log names the source.
        mFilePath = path;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            play();
        });
        // Completion stops and clears the path, so the next play() opens the source again from the
        // start.
        mMediaPlayer.setOnCompletionListener(mp -> stop());
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Tools.log(TAG, "error " + what + " " + extra + " for " + mFilePath);
            stop();
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mMediaPlayer.setDataSource(path);
            // Published only after setDataSource succeeds; a bad source goes straight to STOPPED
            // without BUFFERING.
            setNewState(PlaybackStateCompat.STATE_BUFFERING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Tools.log(TAG, "Failed to open " + path + ": " + e);
            stop();
        }
    }

    /**
     * True when a source is loaded and ready, so play() resumes it.
     */
    public boolean isLoaded() {
        // False while buffering, so play, pause and seek do nothing until preparation ends.
        return mMediaPlayer != null && mPrepared;
    }

    public void play() {
        if (isLoaded() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setNewState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public void pause() {
        if (isLoaded() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public void stop() {
        release();
        mFilePath = null;
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    public void seekTo(long position) {
        if (isLoaded()) {
            // Cast to int: positions past 2,147,483,647 ms, about 24.8 days, overflow.
            mMediaPlayer.seekTo((int) position);
            // The position in the published state moves with the seek.
            setNewState(mState);
        }
    }

    private void release() {
        // Cleared first so isLoaded is false from here on even if release throws.
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Publishes a state with the player's current position and speed and the actions that fit it.
     */
    public static void setNewState(int newState) {
        // Recorded even with no session, so a later seek republishes this state.
        mState = newState;
        if (mSession == null) return;
        long position = 0;
        float speed = 1f;
        // While buffering, the position is reported as 0 and the speed as 1.
        if (mMediaPlayer != null && newState != PlaybackStateCompat.STATE_BUFFERING) {
            position = mMediaPlayer.getCurrentPosition();
            // getPlaybackParams needs API 23, and the speed is read only while playing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && newState == PlaybackStateCompat.STATE_PLAYING) {
                speed = mMediaPlayer.getPlaybackParams().getSpeed();
            }
        }
        // For example PLAYING gives STOP|SEEK_TO|PAUSE, and any other state STOP|SEEK_TO|PLAY.
        long actions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;
        if (newState == PlaybackStateCompat.STATE_PLAYING) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        // elapsedRealtime stamps the position so controllers can move it forward at the reported
        // speed.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(newState, position, speed, SystemClock.elapsedRealtime())
                .build());
    }
}
