package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.LeitnerOptionListener;
import app.meltatix.madras.models.Leitner;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Option sheet for one Leitner card: tags, reset to the first box and removal. Each action hands
 * the card back to the listener, which also closes the sheet.
 */
public class LeitnerOptionBottomSheet extends BottomSheetDialogFragment {
    LeitnerOptionListener leitnerOptionListener;
    View view;
    private RelativeLayout tagParent;
    private RelativeLayout resetParent;
    private RelativeLayout removeParent;
    private Leitner leitner;

    /**
     * Used when the system re-creates the sheet; such a copy is dismissed in onCreate.
     */
    public LeitnerOptionBottomSheet() {
    }

    public LeitnerOptionBottomSheet(LeitnerOptionListener leitnerOptionListener, Leitner leitner) {
        this.leitnerOptionListener = leitnerOptionListener;
        this.leitner = leitner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt by the system after a rotation or restore has no listener to act on.
        if (leitnerOptionListener == null) dismissAllowingStateLoss();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_leitner_option, container, false);
        init();
        return view;
    }

    /**
     * Every row passes the card given to the constructor, unchanged and possibly null; what each
     * action does with it is up to the listener.
     */
    private void init() {
        tagParent = view.findViewById(R.id.tagParent);
        resetParent = view.findViewById(R.id.resetParent);
        removeParent = view.findViewById(R.id.removeParent);

        tagParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the tag is added or edited is the listener's choice.
                leitnerOptionListener.onClickAddOrEditTag(leitner);
            }
        });
        resetParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leitnerOptionListener.onClickReset(leitner);
            }
        });
        removeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for removal; the listener opens LeitnerDeleteBottomSheet to confirm.
                leitnerOptionListener.onClickRemoveFromLeitner(leitner);
            }
        });
    }
}
