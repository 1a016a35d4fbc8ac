/*
 * Single no-argument deselectAll() callback; the implementer decides what gets deselected.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface DeselectAllListener {
    void deselectAll();
}
