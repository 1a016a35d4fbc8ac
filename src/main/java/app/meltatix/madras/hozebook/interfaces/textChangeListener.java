/*
 * Callback receiving a String title when its implementer is notified of a text change.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface textChangeListener {
    void textListener(String title);
}
