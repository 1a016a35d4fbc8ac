/*
 * Callback receiving the int position_menu of the menu entry that changed.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface BookMenuListener {
    void onMenuChanged(int position_menu);
}
