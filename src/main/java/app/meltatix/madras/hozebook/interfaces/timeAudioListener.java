/*
 * Audio progress callback passing two ints, current and all, to updateListener.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface timeAudioListener {
    void updateListener(int current,int all);
}
