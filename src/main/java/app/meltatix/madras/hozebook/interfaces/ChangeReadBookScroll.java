/*
 * No-argument callback for a scroll change; it passes no scroll offset.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface ChangeReadBookScroll {
    void onChanged();
}
