/*
 * Five no-argument callbacks, one per highlight option; none receives the highlight itself.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface HighlightOptionListener {
    void deleteHighlight();

    void goToBook();

    void addToLeitner();

    void editHighlight();

    void shareHighlight();
}
