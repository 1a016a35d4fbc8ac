/*
 * Callback with separate no-argument methods for positive and negative dialog clicks.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface AlertDialogListener {
    void positiveClicked();

    void negativeClicked();
}
