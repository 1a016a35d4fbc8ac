/*
 * positiveListener passes a note's title and text; negativeListener passes nothing.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface noteListeners {
    void positiveListener(String title, String text);
    void negativeListener();
}
