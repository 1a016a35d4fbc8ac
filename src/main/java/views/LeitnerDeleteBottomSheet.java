/*
 * Asks to confirm removing one Leitner card, reusing the highlight delete layout retitled with
 * remove_from_leitner. Confirming passes the card given at construction to the listener, which
 * then has to close the sheet; cancel dismisses the sheet itself.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.LeitnerOptionListener;
import app.meltatix.madras.models.Leitner;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Confirmation sheet for removing one card from the Leitner box; it shares the highlight delete
 * layout.
 */
public class LeitnerDeleteBottomSheet extends BottomSheetDialogFragment {
    LeitnerOptionListener leitnerOptionListener;
    View view;
    private TextView deleteText;
    private RelativeLayout deleteParent;
    private RelativeLayout cancelParent;
    private Leitner leitner;

    /**
     * The public no-argument constructor lets the framework recreate the fragment. An instance
     * built this way has no listener or card, and the delete handler checks for that.
     */
    public LeitnerDeleteBottomSheet() {
    }

    /**
     * Both values live only in fields, not in fragment arguments, so they are lost when the system
     * rebuilds the sheet.
     */
    public LeitnerDeleteBottomSheet(LeitnerOptionListener leitnerOptionListener, Leitner leitner) {
        this.leitnerOptionListener = leitnerOptionListener;
        this.leitner = leitner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_delete_highlight, container, false);
        deleteText = view.findViewById(R.id.deleteText);
        deleteParent = view.findViewById(R.id.deleteParent);
        cancelParent = view.findViewById(R.id.cancelParent);
        deleteText.setText(getResources().getString(R.string.remove_from_leitner));

        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener or a card there is nothing to remove, so the tap just closes
                // the sheet.
                if (leitnerOptionListener == null || leitner == null) {
                    dismiss();
                    return;
                }
                // There is no dismiss here; the listener decides when the sheet closes.
                leitnerOptionListener.onClickConfirmRemove(leitner);
            }
        });
        cancelParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
