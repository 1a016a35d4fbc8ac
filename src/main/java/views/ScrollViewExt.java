package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import app.meltatix.madras.hozebook.interfaces.ScrollViewListener;

/**
 * Scroll view that reports every scroll change, with the new and old offsets, to one listener.
 * The reader pages and the workbook screens use it to notice when the end of the text is reached.
 */
public class ScrollViewExt extends NestedScrollView {

    /**
     * Holds at most one listener. Setting another replaces it, and null stops the reports.
     */
    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first. l and t are the new offsets and oldl and oldt the previous
        // ones, e.g. t 400 and oldt 380 after a 20 px scroll down.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
