package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.meltatix.madras.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet with the model answer of one descriptive question under its text. TestDescriptiveActivity
 * keeps one instance and hands it "QUESTION" and "ANSWER" before each show.
 */
public class AnswerBottomSheet extends BottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why this sits in onCreate
        // and not onCreateView.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_answer, container, false);
        TextView questionText = view.findViewById(R.id.questionText);
        TextView answerText = view.findViewById(R.id.answerText);
        // Without arguments both views keep their layout text; a missing key yields null, which
        // shows as empty.
        if (getArguments() != null) {
            questionText.setText(getArguments().getString("QUESTION"));
            answerText.setText(getArguments().getString("ANSWER"));
        }
        return view;
    }
}
