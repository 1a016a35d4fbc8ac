/*
 * saveAnswer passes the answer text with its int position; exitAnswer passes nothing.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface WriteAnswerListener {
    void saveAnswer(String answer, int position);

    void exitAnswer();
}
