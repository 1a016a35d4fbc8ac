/*
 * Callback passing a FilterModel to remove along with a text.
 */
package app.meltatix.madras.rederbook.interfaces;

import app.meltatix.madras.hozebook.models.FilterModel;

public interface RemoveFilterListener {
    void onRemoveFilter(FilterModel model,String txt);
}
