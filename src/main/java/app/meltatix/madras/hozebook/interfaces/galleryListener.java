/*
 * Callback passing a String type to clickListener; accepted values aren't defined here.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface galleryListener {
    void clickListener(String type);
}
