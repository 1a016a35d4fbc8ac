/*
 * Single no-argument callback for a page change; the implementer decides what changes.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface ChangePageListener {
    void changePage();
}
