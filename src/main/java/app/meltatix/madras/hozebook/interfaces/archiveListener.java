/*
 * Four no-argument callbacks, one per archive category: sound, word, highlight, note.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface archiveListener {
    void soundClick();

    void wordClick();

    void highlightClick();

    void noteClick();
}
