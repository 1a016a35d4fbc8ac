/*
 * Two no-argument callbacks, one for reaching the top and one for the bottom.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface scrollChangeListener {
    void topListener();
    void bottomListener();
}
