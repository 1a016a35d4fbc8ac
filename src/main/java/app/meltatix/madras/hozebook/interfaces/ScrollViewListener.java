/*
 * Scroll callback receiving the ScrollViewExt plus the new x,y and the previous oldx,oldy.
 */
package app.meltatix.madras.hozebook.interfaces;

import views.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
