/*
 * Callback receiving a password as a plain String argument.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface changePasswordListener {
    void changeListener(String pass);
}
