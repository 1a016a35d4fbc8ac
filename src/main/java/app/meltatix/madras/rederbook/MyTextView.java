/*
 * Text view that reports selection changes to one registered listener. Each change is sent as a
 * selected range, or as an unselect when only a cursor remains.
 */
package app.meltatix.madras.rederbook;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    private SelectionChangeListener listener;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        super.onSelectionChanged(start, end);
        if (listener != null) {
            if (hasSelection()) {
                listener.onTextSelected(start, end);
            } else {
                listener.onTextUnselected();
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops the
     * callbacks.
     */
    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.listener = listener;
    }

    public interface SelectionChangeListener {
        void onTextSelected(int start, int end);

        void onTextUnselected();
    }
}
