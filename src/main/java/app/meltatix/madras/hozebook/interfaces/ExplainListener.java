/*
 * Callback passing an Attach together with part, question text and question_number.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.rederbook.models.Attach;

public interface ExplainListener {
    void showExplain(Attach attach, int part, String question, int question_number);
}
