/*
 * Shows a delete-or-cancel sheet over the shared delete layout, retitled with the remove_highlight
 * string, and forwards each tap to whichever static listener is set. The listener is looked up
 * again on every tap.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.HighlightDeleteListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Confirmation sheet for deleting the highlight picked in the option sheet. Like the option sheet
 * it reports to static slots, listener2 (SingleTagActivity) before listener (HighlightsActivity);
 * both buttons leave closing the sheet to the listener.
 */
public class HighlightDeleteBottomSheet extends BottomSheetDialogFragment {
    /**
     * Static, so it outlives any sheet instance and must be set by the caller before a tap; when
     * it is null, the other slot is used instead.
     */
    public static HighlightDeleteListener listener;
    public static HighlightDeleteListener listener2;
    View view;
    TextView deleteText;
    private RelativeLayout deleteParent;
    private RelativeLayout cancelParent;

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
        // The layout is shared with the Leitner delete sheet, so the prompt text is set here.
        deleteText.setText(getResources().getString(R.string.remove_highlight));

        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved at tap time, not at creation, so a slot set or cleared after the sheet
                // opens still takes effect. With both slots null the tap does nothing and the
                // sheet stays open.
                HighlightDeleteListener current = listener2 != null ? listener2 : listener;
                if (current != null)
                    current.deleteHighlight();
            }
        });
        cancelParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HighlightDeleteListener current = listener2 != null ? listener2 : listener;
                if (current != null)
                    current.cancelDelete();
            }
        });
        return view;
    }
}
