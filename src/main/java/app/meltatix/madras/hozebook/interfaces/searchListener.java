/*
 * Search click callback passing an int resultType and the searched text.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface searchListener {
    void searchClick(int resultType, String text);
}
