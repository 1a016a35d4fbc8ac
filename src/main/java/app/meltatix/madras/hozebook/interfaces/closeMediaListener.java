/*
 * Single no-argument closeListener() callback for closing media.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface closeMediaListener {
    void closeListener();
}
