/*
 * Callbacks for actions on a Word. onConfirmDelete differs from the rest: it passes a list of
 * selected words and an isDeleteAll flag rather than one Word.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.models.Word;

import java.util.List;

public interface WordOptionListener {
    void onClickSuggestTranslate(Word word);

    void onClickDelete(Word word);

    void onClickAddToLeitner(Word word);

    void onConfirmDelete(List<Word> mSelectedWord, boolean isDeleteAll);
}
