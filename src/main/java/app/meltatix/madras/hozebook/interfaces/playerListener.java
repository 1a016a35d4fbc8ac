/*
 * Callback for opening a player with an Attach and an int p.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.rederbook.models.Attach;

public interface playerListener {
    void openPlayerListener(Attach mAttach, int p);
}
