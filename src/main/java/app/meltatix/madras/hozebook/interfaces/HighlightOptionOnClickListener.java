/*
 * Callback carrying an int type; the meaning of each value isn't defined here.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface HighlightOptionOnClickListener {
    void clicked(int type);
}
