/*
 * Callback receiving a question and its answer as two Strings.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface ShowAnswerListener {
    void showAnswer(String question, String answer);
}
