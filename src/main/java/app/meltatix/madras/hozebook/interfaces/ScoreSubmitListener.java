/*
 * Callback receiving a float score, so fractional values are possible.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface ScoreSubmitListener {
    void scoreNumber(float score);
}
