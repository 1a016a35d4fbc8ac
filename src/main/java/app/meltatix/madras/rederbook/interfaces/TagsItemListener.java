/*
 * Callback passing the tag string of a clicked item.
 */
package app.meltatix.madras.rederbook.interfaces;

public interface TagsItemListener {
    void onItemClicked(String tag);
}
