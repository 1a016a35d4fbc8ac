/*
 * No-argument connectionListener callback for connection changes; it passes no connection state.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface changeConnectionListener {
    void connectionListener();
}
