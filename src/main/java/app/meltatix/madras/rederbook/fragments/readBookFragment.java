/*
 * Fragment that shows one page of book text with its page number. It applies the text size saved
 * in the "Prefs" preferences (25 if none is saved) and a Nazanin font from assets. It also sets a
 * minimum height equal to the Tools.getHeight value less 72 dp.
 */
package app.meltatix.madras.rederbook.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;

public class readBookFragment extends Fragment {
    SharedPreferences shared;
    TextView pageNumber, bookText;
    String text = "";
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.row_read_book, container, false);
        init();
        return view;
    }

    private void init() {
        shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Expects "text" and "page" arguments; with no arguments bundle this throws
        // NullPointerException.
        text = getArguments().getString("text");
        bookText = (TextView) view.findViewById(R.id.bookText);
        pageNumber = (TextView) view.findViewById(R.id.pageNumber);
        pageNumber.setText(String.valueOf(getArguments().getInt("page")));
        bookText.setText(text);
        // setTextSize with one argument uses scaled pixels, so the stored size is read as sp.
        bookText.setTextSize(shared.getInt("size", 25));
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "nazanin.ttf");
        bookText.setTypeface(font);
        // 72 dp converted to pixels for this screen, for example 144 px at density 2; this amount
        // is subtracted from Tools.getHeight to get the text's minimum height.
        int tlbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getActivity().getResources().getDisplayMetrics());
        bookText.setMinHeight(Tools.getHeight(getActivity()) - tlbarHeight);
    }
}
