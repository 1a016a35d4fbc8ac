/*
 * Callback handing a List of Book objects to its implementer in one call.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.hozebook.models.Book;

import java.util.List;

public interface ListInterface {
    void dataListener(List<Book> list);
}
