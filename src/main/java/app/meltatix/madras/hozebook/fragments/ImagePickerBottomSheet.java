/*
 * Bottom sheet with gallery and camera choices that forwards each tap to one static
 * ImagePickerListener. Whatever code sets that field receives the callback; while it is null, taps
 * do nothing.
 */
package app.meltatix.madras.hozebook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.ImagePickerListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ImagePickerBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    public static ImagePickerListener listener;
    View view;
    TextView galleryText;
    TextView cameraText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the sheet's dialog is created, so it runs in onCreate and
        // not in onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_pick_image, container, false);
        init();
        return view;
    }

    private void init() {
        galleryText = view.findViewById(R.id.galleryText);
        cameraText = view.findViewById(R.id.cameraText);
        galleryText.setOnClickListener(this);
        cameraText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both text views share this handler, so the clicked view is compared by identity to
        // choose the callback.
        if (v == galleryText) {
            if (listener != null) {
                listener.galleryOnClick();
            }
        } else if (v == cameraText) {
            if (listener != null) {
                listener.cameraOnClick();
            }
        }
    }
}
