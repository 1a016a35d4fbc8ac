/*
 * Callback receiving the chosen font as a String through changeFont.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface fontListener {
    void changeFont(String font);
}
