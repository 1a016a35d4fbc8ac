/*
 * Single no-argument callback for an avatar change; it carries no data.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface AvatarChangedListener {
    void onChanged();
}
