/*
 * Shows three actions for one Word in a bottom sheet: suggest a translation, add to Leitner, and
 * delete. Each action reports the word to the WordOptionListener. init runs from onCreateView to
 * bind and wire the rows, and onViewCreated then shows or hides the Leitner row according to
 * showAddToLeitner. The flag is only read when the view is created, so setShowAddToLeitner has to
 * be called before the sheet is shown; changing it later does not update a sheet that is already
 * visible.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.WordOptionListener;
import app.meltatix.madras.models.Word;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class WordOptionBottomSheet extends BottomSheetDialogFragment {
    WordOptionListener wordOptionListener;
    View view;
    /**
     * Defaults to false, so the Leitner row stays hidden unless the caller turns it on.
     */
    boolean showAddToLeitner = false;
    private RelativeLayout suggestTranslateParent;
    private RelativeLayout leitnerParent;
    private RelativeLayout deleteParent;
    private Word word;

    public WordOptionBottomSheet() {
    }

    public WordOptionBottomSheet(WordOptionListener wordOptionListener, Word word) {
        this.wordOptionListener = wordOptionListener;
        this.word = word;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt by the system after a rotation or restore has no listener to act on.
        if (wordOptionListener == null) dismissAllowingStateLoss();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_word_option, container, false);
        init();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // leitnerParent is already bound here because onCreateView, and with it init, runs before
        // onViewCreated.
        if (showAddToLeitner)
            leitnerParent.setVisibility(View.VISIBLE);
        else
            leitnerParent.setVisibility(View.GONE);
    }


    private void init() {
        suggestTranslateParent = view.findViewById(R.id.suggestTranslateParent);
        leitnerParent = view.findViewById(R.id.leitnerParent);
        deleteParent = view.findViewById(R.id.deleteParent);

        // None of the three rows dismisses the sheet; each only forwards the word, so the sheet
        // stays open after a tap unless something else closes it.
        suggestTranslateParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordOptionListener.onClickSuggestTranslate(word);
            }
        });
        leitnerParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordOptionListener.onClickAddToLeitner(word);
            }
        });
        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordOptionListener.onClickDelete(word);
            }
        });
    }

    public boolean isShowAddToLeitner() {
        return showAddToLeitner;
    }

    public void setShowAddToLeitner(boolean showAddToLeitner) {
        this.showAddToLeitner = showAddToLeitner;
    }
}
