/*
 * Single no-argument changeListener() callback for a play/pause change.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface playPauseListener {
    void changeListener();
}
