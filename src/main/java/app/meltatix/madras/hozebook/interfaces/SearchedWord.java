/*
 * Callback passing a clicked search word's position together with its text.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface SearchedWord {
    void onSearchWordClicked(int position, String text);
}
