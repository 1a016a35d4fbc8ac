/*
 * Shows a dialog with four archive categories (highlights, notes, sounds and words), each with a
 * count taken from an archiveObject. Tapping a category calls the matching method on the listener
 * that the object carries. init fills in the counts after setContentView and registers the dialog
 * as the click handler for all four rows. onClick tells the rows apart by reference.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.meltatix.madras.R;
import app.meltatix.madras.rederbook.models.archiveObject;

public class archiveDialog extends AlertDialog implements View.OnClickListener{

    Activity activity;
    int idBook;
    archiveObject object;
    private RelativeLayout highlightParent;
    private RelativeLayout noteParent;
    private RelativeLayout soundParent;
    private RelativeLayout wordsParent;
    private TextView favoriteHighlightNum;
    private TextView favoriteNoteNum;
    private TextView favoriteSoundNum;
    private TextView favoriteWordsNum;

    public archiveDialog(Context context , archiveObject object , Activity activity , int idBook) {
        super(context);
        this.object = object;
        this.activity = activity;
        this.idBook = idBook;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_archive);
        init();
    }

    private void init(){
        highlightParent = findViewById(R.id.highlightParent);
        noteParent = findViewById(R.id.noteParent);
        soundParent = findViewById(R.id.soundParent);
        wordsParent = findViewById(R.id.wordParent);
        favoriteHighlightNum = findViewById(R.id.favoriteHighlightNum);
        favoriteNoteNum = findViewById(R.id.favoriteNoteNum);
        favoriteSoundNum = findViewById(R.id.favoriteSoundNum);
        favoriteWordsNum = findViewById(R.id.wordNum);
        // String.valueOf turns each int into its label text, so a -1 would display as "-1" unless
        // it is hidden below.
        favoriteSoundNum.setText(String.valueOf(object.getSoundNum()));
        favoriteNoteNum.setText(String.valueOf(object.getNoteNum()));
        favoriteHighlightNum.setText(String.valueOf(object.getHighlightNum()));
        favoriteWordsNum.setText(String.valueOf(object.getWordNum()));
        // A -1 in any of the sound, highlight or note counts hides all three of those labels; for
        // example, counts of 3, -1 and 5 hide all three numbers. The word count is not part of
        // this check and stays visible.
        if (object.getSoundNum() == -1 ||
                object.getHighlightNum() == -1 ||
                object.getNoteNum() == -1) {
            favoriteSoundNum.setVisibility(View.GONE);
            favoriteNoteNum.setVisibility(View.GONE);
            favoriteHighlightNum.setVisibility(View.GONE);
        }
        setListener();
    }

    private void setListener(){
        highlightParent.setOnClickListener(this);
        noteParent.setOnClickListener(this);
        soundParent.setOnClickListener(this);
        wordsParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is fetched from the object on every tap, and the dialog stays open after
        // the callback because nothing here dismisses it.
        if (v == highlightParent){
            object.getListener().highlightClick();
        }else if (v == noteParent){
            object.getListener().noteClick();
        }else if (v == soundParent){
            object.getListener().soundClick();
        }else if (v == wordsParent){
            object.getListener().wordClick();
        }
    }
}
