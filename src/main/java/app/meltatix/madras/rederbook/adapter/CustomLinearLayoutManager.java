package app.meltatix.madras.rederbook.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager for the reader's pages whose scrolling can be locked, e.g. while the
 * highlight sheet of a page is open. Scrolling is enabled by default.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts enabled, so a manager nobody locks scrolls like a plain LinearLayoutManager.
     */
    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // ANDing with super keeps the orientation rule: a horizontal list still never scrolls
        // vertically, even when enabled.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnabled && super.canScrollHorizontally();
    }
}
