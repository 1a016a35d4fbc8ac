/*
 * Callback that takes a Book through startListener and returns nothing.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.hozebook.models.Book;

public interface DownloadImageListener {
    void startListener(Book book);
}
