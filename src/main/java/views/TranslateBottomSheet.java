/*
 * Shows a bottom sheet that only displays the inflated translate layout in the shared custom
 * bottom-sheet style, with no clicks wired and no state kept.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.meltatix.madras.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class TranslateBottomSheet extends BottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_translate, container, false);
    }
}
