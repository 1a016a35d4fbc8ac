/*
 * Action-mode callback for text selected in a custom text view whose host must be a
 * ReadBookActivity. Creating the mode stores it in a static field, and preparing the mode empties
 * its menu. A clicked item logs the selection bounds and copies the view's current text into ssb.
 * notTasks reads the selected substring and moves the end offset forward to just past the next
 * space before switching on a task code. saveHighlight derives a numeric ID from the paragraph id,
 * the selection start and one random digit.
 */
package app.meltatix.madras.rederbook.tools;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.cardview.widget.CardView;

import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.MyTextView;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import java.util.Random;

public class StyleCallback implements ActionMode.Callback {
    public Activity c;
    public int sharh, bookid;
    int paragraphID;
    public MyTextView tv;

    public SpannableStringBuilder ssb;
    /**
     * Static, so it holds the mode from the most recent onCreateActionMode of any instance and can
     * be reached without an instance.
     */
    public static ActionMode actionMode;

    /**
     * Static but assigned in the constructor, so every instance sees the card passed to the most
     * recently built callback.
     */
    public static CardView highlightMenu ;

    private static final String TAG = "StyleCallback";

    private String bookTitle;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        return true;

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Clearing the menu removes every item the system added. Returning false reports that
        // nothing was updated.
        menu.clear();
        return false;

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Tools.log("TAG", "START : " + tv.getSelectionStart() + " ---- END : " + tv.getSelectionEnd());
        // Takes a fresh copy of the view's current text, spans included, each time an item is
        // clicked.
        this.ssb = new SpannableStringBuilder(tv.getText());
        item.getItemId();
        return false;
    }


    public void onDestroyActionMode(ActionMode mode) {
    }

    public StyleCallback(Activity c, MyTextView _tv, int _sharh, int _bookid, int _paragraphID, CardView _highlightMenu, String _bookTitle) {
        this.c = c;
        this.tv = _tv;
        this.sharh = _sharh;
        this.bookid = _bookid;
        this.paragraphID = _paragraphID;
        this.bookTitle=_bookTitle;
        this.highlightMenu=_highlightMenu;
    }

    /**
     * selectedText is cut before end moves, so the move does not change it. The bounds must
     * satisfy 0 <= satrt <= end <= length, or substring throws. Example: in "ab cd ef" with 0..4,
     * the loop checks "c", "d", then " " and stops with end 6.
     */
    void notTasks(int sw, int satrt, int end) {
        String selectedText;
        String all = tv.getText().toString();
        selectedText = all.substring(satrt, end);
        while (end < all.length() && !all.substring(end - 1, end).equals(" ")) {
            end++;


        }
        // The cast throws ClassCastException unless the activity given to the constructor is a
        // ReadBookActivity.
        ReadBookActivity readActivity = ((ReadBookActivity) (c));

        switch (sw) {
            case 1://کپی
                break;
            case 2://اشتراک گذاری

                break;
            case 3://اشتراک گذاری متن کوتاه

                if (selectedText.length() > 150)
                    selectedText.substring(150);

                break;
            case 4://رنگی کردن


                break;
            case 5: //نت برداری

                break;


        }

    }

    void saveHighlight(int paragraphID, String textHL, int colorHL, int startSel, int endSel) {
        DatabaseManager Db = new DatabaseManager(c);
        Random rnd = new Random();
        // nextInt(9) returns 0 to 8, so exactly one digit is appended. A negative startSel would
        // put a minus sign mid-string, and Long.valueOf would throw NumberFormatException.
        int randomNumber = rnd.nextInt(9);
        // The ID concatenates decimal digits: paragraph 12, start 345, random 7 gives 123457. It is
        // a long, since long paragraph ids and offsets give more digits than an int holds.
        long ID = Long.valueOf(String.valueOf(paragraphID) + String.valueOf(startSel) + String.valueOf(randomNumber)).longValue();

    }
}
