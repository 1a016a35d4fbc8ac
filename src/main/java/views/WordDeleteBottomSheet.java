/*
 * Asks the user to confirm removing one or more words, in a bottom sheet. The constructor takes
 * the listener, the word list and a multiSelect flag. init uses the flag to pick the singular or
 * plural label, and wires the delete row to return that same list and flag through
 * onConfirmDelete. The cancel row only dismisses.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.WordOptionListener;
import app.meltatix.madras.models.Word;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class WordDeleteBottomSheet extends BottomSheetDialogFragment {
    WordOptionListener wordOptionListener;
    View view;
    private TextView deleteText;
    private TextView cancelText;
    private RelativeLayout cancelParent;
    private RelativeLayout deleteParent;
    /**
     * Kept as given and passed back unchanged on confirm; this class never reads or changes its
     * entries.
     */
    private List<Word> wordList;
    /**
     * True selects the plural label and false the singular one; the same value is also returned to
     * the listener.
     */
    private boolean multiSelect;

    public WordDeleteBottomSheet() {
    }

    public WordDeleteBottomSheet(WordOptionListener wordOptionListener, List<Word> wordList, boolean multiSelect) {
        this.wordOptionListener = wordOptionListener;
        this.wordList = wordList;
        this.multiSelect = multiSelect;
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
        view = inflater.inflate(R.layout.bottom_sheet_delete_highlight, container, false);
        init();
        return view;
    }

    private void init() {
        deleteText = view.findViewById(R.id.deleteText);
        cancelText = view.findViewById(R.id.cancelText);
        cancelParent = view.findViewById(R.id.cancelParent);
        deleteParent = view.findViewById(R.id.deleteParent);

        // getResources is usable here because onCreateView only runs while the fragment is
        // attached to a context.
        if (multiSelect)
            deleteText.setText(getResources().getString(R.string.remove_words));
        else
            deleteText.setText(getResources().getString(R.string.remove_word));

        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, this row does not call dismiss, so the sheet stays open after the
                // callback unless something else closes it.
                wordOptionListener.onConfirmDelete(wordList, multiSelect);
            }
        });
        cancelParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
