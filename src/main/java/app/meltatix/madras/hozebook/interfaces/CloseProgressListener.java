/*
 * Single close() callback, carrying no data, for dismissing a progress indicator.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface CloseProgressListener {
    void close();
}
