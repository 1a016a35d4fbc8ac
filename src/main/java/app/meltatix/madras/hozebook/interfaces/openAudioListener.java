/*
 * Single no-argument audioListener() callback for opening audio.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface openAudioListener {
    void audioListener();
}
