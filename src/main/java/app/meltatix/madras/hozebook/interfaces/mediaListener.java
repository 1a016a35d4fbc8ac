package app.meltatix.madras.hozebook.interfaces;

/**
 * Audio control callbacks; only playBackSpeed carries data, the current speed as a float.
 */
public interface mediaListener {
    void playPauseAudio();

    void backwardAudio();

    void forwardAudio();

    void closeAudio();

    void playBackSpeed(float currSpeed);
}
