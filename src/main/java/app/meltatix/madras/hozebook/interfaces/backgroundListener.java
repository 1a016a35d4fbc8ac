/*
 * Four no-argument callbacks, one for each background colour: white, gray, black, brown.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface backgroundListener {
    void whiteListener();

    void grayListener();

    void blackListener();

    void brownListener();
}
