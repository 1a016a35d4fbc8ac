/*
 * Two no-argument callbacks: one deletes a highlight, the other cancels.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface HighlightDeleteListener {
    void deleteHighlight();

    void cancelDelete();
}
