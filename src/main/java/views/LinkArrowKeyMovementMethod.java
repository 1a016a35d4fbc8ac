package views;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Keeps the selection behaviour of ArrowKeyMovementMethod, so text stays selectable, and also
 * fires ClickableSpan.onClick when a tap is released over a span (the reader's sound, video,
 * description and image icons are such spans).
 */
public class LinkArrowKeyMovementMethod extends ArrowKeyMovementMethod {

    /**
     * Not synchronized. Every caller shares the one instance, so it must stay stateless.
     */
    private static LinkArrowKeyMovementMethod sInstance;

    /**
     * One shared instance, created on first use from the UI thread.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkArrowKeyMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Turns the touch into layout coordinates by removing the padding and adding the
            // scroll. E.g. a touch at x 120 with 16 left padding and no scroll gives 104.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                // Maps to the nearest character on that line, so a tap past a line's end resolves
                // to its last character.
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                // When spans overlap, only the first one returned is used.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The tap is released over the span: clear the selection the down event
                        // made and run the span's action.
                        Selection.removeSelection(buffer);
                        link[0].onClick(widget);
                    } else {
                        // On the press, the span's text is selected as feedback. Returning true
                        // keeps the base class from moving the cursor.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                }
            }
        }
        // Any other event, or a tap that misses every span, keeps the normal selection behaviour.
        return super.onTouchEvent(widget, buffer, event);
    }
}
