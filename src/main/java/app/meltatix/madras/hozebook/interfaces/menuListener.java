/*
 * Menu click callback receiving the clicked android View and an int itemId.
 */
package app.meltatix.madras.hozebook.interfaces;

import android.view.View;

public interface menuListener {
    void clickListener(View view,int itemId);
}
