/*
 * Two no-argument callbacks, directLink and googlePlay, for the update choice.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface UpdateClickListener {
    void directLink();

    void googlePlay();
}
