/*
 * A LinearLayoutManager whose horizontal scrolling can be switched on and off at runtime.
 * canScrollHorizontally reports true only when the base manager allows it and the scroll flag is
 * set, so a new instance blocks sideways scrolling until setScroll(true) is called.
 */
package app.meltatix.madras.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

public class LeitnerLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts as false. Any horizontal layout therefore stays fixed until this flag is enabled.
     */
    boolean scroll;
    public LeitnerLinearLayoutManager(Context context) {
        super(context);
    }

    public LeitnerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LeitnerLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally() && scroll;
    }

}
