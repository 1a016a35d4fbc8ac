/*
 * Action-mode callback that turns the current selection of a TextView into a red background
 * highlight. The popup window passed to the constructor must be set before the mode is created,
 * because creation looks up six buttons in the popup's content view. Creation also attaches a
 * click listener to ReadBookAdapter's static red highlight view. That click puts the selection
 * bounds in order, records the highlight through saveHighlight, rebuilds the text with a
 * translucent BackgroundColorSpan and sets it back on the view. Preparing the mode empties its
 * menu.
 */
package app.meltatix.madras.rederbook.tools;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.rederbook.adapter.ReadBookAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import java.util.Random;

public class StyleCallbackPie implements ActionMode.Callback {
    public Activity c;
    public int sharh, bookid;
    int paragraphID;
    public TextView tv;

    public SpannableStringBuilder ssb;

    /**
     * Must be non-null before onCreateActionMode runs, since every button lookup there calls its
     * getContentView.
     */
    PopupWindow popupWindow;

    ImageButton copy, share, red, yellow, green, addNote;

    private String bookTitle;

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        red = (ImageButton) popupWindow.getContentView().findViewById(R.id.view_action_mode_popup_red);
        yellow = (ImageButton) popupWindow.getContentView().findViewById(R.id.view_action_mode_popup_yellow);
        green = (ImageButton) popupWindow.getContentView().findViewById(R.id.view_action_mode_popup_green);
        copy = (ImageButton) popupWindow.getContentView().findViewById(R.id.view_action_mode_popup_copy);
        share = (ImageButton) popupWindow.getContentView().findViewById(R.id.view_action_mode_popup_share);
        addNote = (ImageButton) popupWindow.getContentView().findViewById(R.id.view_action_mode_popup_add_note);

        // redHighlight is a static view shared by all instances. Each new action mode replaces its
        // listener, so a click acts on the tv and paragraphID of the callback created last.
        ReadBookAdapter.redHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection start can come after its end when the user drags backwards, so min and
                // max order them. Start 10 and end 4 give the range 4..10.
                int start_of_doom = Math.min(tv.getSelectionStart(), tv.getSelectionEnd());
                int end_of_doom = Math.max(tv.getSelectionStart(), tv.getSelectionEnd());
                // With no selection, TextView reports -1 for both ends, so the click does nothing.
                if (start_of_doom < 0) {
                    return;
                }
                // Built from the view's current text, so spans added by earlier highlights are
                // kept alongside the new one.
                ssb = new SpannableStringBuilder(tv.getText());
                // The record is saved with color code 2 before the span is applied, using the
                // ordered bounds also used for the span.
                saveHighlight(paragraphID, tv.getText().toString().substring(start_of_doom, end_of_doom), 2, start_of_doom, end_of_doom);
                // 0x80ff7a7a is ARGB with alpha 0x80, so the color is about half transparent.
                // SPAN_INCLUSIVE_INCLUSIVE extends the span over text inserted at either edge.
                ssb.setSpan(new BackgroundColorSpan(0x80ff7a7a), start_of_doom, end_of_doom, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv.setText(ssb);
                tv.clearFocus();


            }
        });

        return true;

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning true after clearing tells the system the menu was changed.
        menu.clear();

        return true;

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }


    public void onDestroyActionMode(ActionMode mode) {
    }

    public StyleCallbackPie(Activity c, TextView _tv, int _sharh, int _bookid, int _paragraphID, PopupWindow _popupWindow, String _bookTitle) {
        this.c = c;
        this.tv = _tv;
        this.sharh = _sharh;
        this.bookid = _bookid;
        this.paragraphID = _paragraphID;
        this.popupWindow = _popupWindow;
        this.bookTitle = _bookTitle;
    }


    void saveHighlight(int paragraphID, String textHL, int colorHL, int startSel, int endSel) {
        DatabaseManager Db = new DatabaseManager(c);
        Random rnd = new Random();
        int randomNumber = rnd.nextInt(9);
        // Same digit concatenation as in StyleCallback, kept in a long for the same reason.
        long ID = Long.valueOf(String.valueOf(paragraphID) + String.valueOf(startSel) + String.valueOf(randomNumber)).longValue();

    }

}
