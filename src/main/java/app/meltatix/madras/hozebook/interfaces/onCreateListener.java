/*
 * Single no-argument createListener() callback with no data attached.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface onCreateListener {
    void createListener();
}
