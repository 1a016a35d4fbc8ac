/*
 * Single no-argument callback, listener(), for a dismissal event.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface dismissListener {
    void listener();
}
