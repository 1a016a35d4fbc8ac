/*
 * Two no-argument callbacks, openListener and closeListener, for a bottom sheet.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface closeBottomSheetListener {
    void openListener();

    void closeListener();
}
