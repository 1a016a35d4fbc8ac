package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.HighlightOptionListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Option sheet for a single highlight. The listeners are static slots: listener belongs to
 * HighlightsActivity and listener2 to SingleTagActivity, which opens above it; listener2 wins when
 * both are set, as in HighlightAdapter. None of the actions dismiss the sheet; the listener decides
 * when it closes.
 */
public class HighlightOptionBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Static slots shared by every instance; see the class comment for which activity owns which.
     */
    public static HighlightOptionListener listener;
    public static HighlightOptionListener listener2;
    View view;
    /**
     * Hidden by default; a caller that never sets the flag gets no Leitner row.
     */
    boolean showAddToLeitner = false;
    private RelativeLayout editParent;
    private RelativeLayout shareParent;
    private RelativeLayout goToBookParent;
    private RelativeLayout leitnerParent;
    private RelativeLayout deleteParent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_highlight_option, container, false);
        init();
        return view;
    }

    /**
     * Callers set the Leitner flag right after show(), before the view exists, so it is applied
     * here rather than in the setter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init() ran in onCreateView, which precedes this call, so leitnerParent is not null here.
        leitnerParent.setVisibility(showAddToLeitner ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the view field, so it must only be called after onCreateView has assigned it.
     */
    private void init() {
        editParent = view.findViewById(R.id.editParent);
        shareParent = view.findViewById(R.id.shareParent);
        goToBookParent = view.findViewById(R.id.goToBookParent);
        leitnerParent = view.findViewById(R.id.leitnerParent);
        deleteParent = view.findViewById(R.id.deleteParent);

        editParent.setOnClickListener(this);
        shareParent.setOnClickListener(this);
        goToBookParent.setOnClickListener(this);
        leitnerParent.setOnClickListener(this);
        deleteParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // As in the delete sheet, the listener is picked at tap time; with neither slot set, taps
        // are ignored and the sheet stays open.
        HighlightOptionListener current = listener2 != null ? listener2 : listener;
        if (current == null)
            return;
        // Compared by identity against the rows found in init(); taps from any other view are
        // ignored.
        if (v == editParent)
            current.editHighlight();
        else if (v == shareParent)
            current.shareHighlight();
        else if (v == goToBookParent)
            current.goToBook();
        else if (v == leitnerParent)
            current.addToLeitner();
        else if (v == deleteParent)
            current.deleteHighlight();
    }

    public void setShowAddToLeitner(boolean showAddToLeitner) {
        this.showAddToLeitner = showAddToLeitner;
        // Before the view exists only the flag is stored, and onViewCreated applies it; afterwards
        // the row updates at once.
        if (leitnerParent != null)
            leitnerParent.setVisibility(showAddToLeitner ? View.VISIBLE : View.GONE);
    }
}
