/*
 * Single callback invoked when a highlight menu closes.
 */
package app.meltatix.madras.rederbook.interfaces;

public interface HighlightMenuCloseListener {
    void onClose();
}
