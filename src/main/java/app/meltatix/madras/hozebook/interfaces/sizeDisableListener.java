/*
 * Six no-argument callbacks: top, bottom and both variants, first for text size and then for line
 * spacing.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface sizeDisableListener {
    void sizeTopListener();
    void sizeBottomListener();
    void sizeBothListener();
    void lineSpaceTopListener();
    void lineSpaceBottomListener();
    void lineSpaceBothListener();
}
