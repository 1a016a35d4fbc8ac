/*
 * Single no-argument openListener() callback for opening a drawer.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface openDrawerListener {
    void openListener();
}
