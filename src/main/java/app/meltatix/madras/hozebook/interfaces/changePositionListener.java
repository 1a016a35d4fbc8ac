/*
 * Callback reporting a new int position through positionListener.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface changePositionListener {
    void positionListener(int position);
}
