/*
 * Click callback carrying the selected question's int position.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface questionSelectListener {
    void onClick(int position);
}
