/*
 * Click callback that hands the implementer the Word that was clicked.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.models.Word;

public interface WordAdapterListener {
    void onClick(Word word);
}
