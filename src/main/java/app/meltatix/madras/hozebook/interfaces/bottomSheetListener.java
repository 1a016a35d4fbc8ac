/*
 * Single no-argument callback, setCloseListener, with no parameters and no return value.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface bottomSheetListener {
    void setCloseListener();
}
