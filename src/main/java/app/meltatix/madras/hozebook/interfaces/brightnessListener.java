/*
 * Callback passing one int position for a brightness change.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface brightnessListener {
    void changeBrightnessListener(int position);
}
