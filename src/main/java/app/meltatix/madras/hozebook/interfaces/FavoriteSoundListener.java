/*
 * Callbacks for rows of a sound list: most methods receive the row position together with the
 * SoundAdapter that raised the event, so an implementer can act on that adapter directly. The
 * exceptions are onSeekTo, which takes only an int position, and onPlaybackSpeedChanged, which
 * takes a float speed and no adapter.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.hozebook.adapter.SoundAdapter;

public interface FavoriteSoundListener {
    void onAddFavorite(int position, SoundAdapter soundAdapter);

    void onRemoveFavorite(int position, SoundAdapter soundAdapter);

    void onFavorite(int position, SoundAdapter soundAdapter);

    void onDownload(int position, SoundAdapter soundAdapter);

    void onDelete(int position, SoundAdapter soundAdapter);

    void onGoToPage(int position, SoundAdapter soundAdapter);

    void onOption(int position, SoundAdapter soundAdapter);

    void onPLayOuter(int position, SoundAdapter soundAdapter);

    void onPLayInner(int position, SoundAdapter soundAdapter);

    void onClose(int position, SoundAdapter soundAdapter);

    void onSeekTo(int position);

    void onBackward(int position, SoundAdapter soundAdapter);

    void onPause(int position, SoundAdapter soundAdapter);

    void onForward(int position, SoundAdapter soundAdapter);

    void onPlaybackSpeedChanged(float speedValue);
}
