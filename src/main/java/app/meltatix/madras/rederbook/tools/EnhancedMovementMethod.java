/*
 * Handles touches on a TextView so that ClickableSpan regions react to press and release without
 * ArrowKeyMovementMethod moving the cursor. On ACTION_DOWN and ACTION_UP the touch point is mapped
 * to a character offset. If a clickable span covers that offset, the event is consumed, and a
 * press selects the span's text. A release away from any span clears the selection, and every
 * event not consumed here goes on to the superclass. One instance is created on the first
 * getInstance call and shared after that.
 */
package app.meltatix.madras.rederbook.tools;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.meltatix.madras.hozebook.tools.Tools;

public class  EnhancedMovementMethod extends ArrowKeyMovementMethod {
    private static EnhancedMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new EnhancedMovementMethod();
        }

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        // Only press and release are mapped to an offset. Moves, cancels and other actions are
        // just logged and passed to the superclass.
        if(action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: padding is subtracted and scroll is
            // added. A touch at x 50 with 10 pixels of left padding and a horizontal scroll of 30
            // lands at layout x 70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Querying the empty range off..off returns every ClickableSpan that touches that
            // position. Only the first one returned is used below.
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            Tools.log("injaaaaa",link.length+" "+action);
            if (link.length != 0) {

                if(action==MotionEvent.ACTION_UP){

                }else if(action==MotionEvent.ACTION_DOWN) {
                    // select the touched link while the finger is down
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Returning true keeps the superclass from seeing the event, so a touch on a link
                // does not move the cursor or replace the selection made on press.
                return true;
            }else {
                if(action==MotionEvent.ACTION_UP){
                    Selection.removeSelection(buffer);
                }
            }

        }else{
            Tools.log("injaaaaa2",action+"");
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
