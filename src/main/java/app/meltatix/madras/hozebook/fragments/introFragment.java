/*
 * Shows one intro page whose images come from an introModel passed in the arguments under
 * "object". Its enter button writes false under the first-start key in the default shared
 * preferences. It then opens LoginWithSMSActivity and finishes the host activity.
 */
package app.meltatix.madras.hozebook.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.models.introModel;

public class introFragment extends Fragment implements View.OnClickListener {

    View view;
    introModel object;
    AppCompatImageView text, icon, shadow, line;

    Boolean SET_ANIMATION = false;
    int GET_TEXT = 0;

    TextView enter;

    /**
     * The flag goes to the default shared preferences, not to the "Prefs" store opened in init.
     */
    String PREF_KEY_FIRST_START = "com.heinrichreimersoftware.materialintro.demo.PREF_KEY_FIRST_START";

    SharedPreferences shared;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_intro, container, false);
        init();
        return view;
    }

    private void init() {

        if (getActivity() != null) {
            shared = getActivity().getSharedPreferences("Prefs", 0);
        }

        // The caller must put a serializable introModel under "object"; init reads it before
        // setting any image.
        object = (introModel) getArguments().getSerializable("object");

        text = (AppCompatImageView) view.findViewById(R.id.text);
        icon = (AppCompatImageView) view.findViewById(R.id.icon);
        shadow = (AppCompatImageView) view.findViewById(R.id.shadow);
        line = (AppCompatImageView) view.findViewById(R.id.line);

        enter = (TextView) view.findViewById(R.id.enter);

        // Only text, icon and line get images from the model; shadow is looked up but keeps
        // whatever the layout gives it.
        text.setImageResource(object.getText());
        icon.setImageResource(object.getIcon());
        line.setImageResource(object.getLine());

        setListeners();
    }

    private void setListeners() {
        enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view == enter) {
            // The first-start flag is written before the login screen starts. The intro activity
            // is then finished, so back does not return to it.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_KEY_FIRST_START, false).apply();
            startActivity(new Intent(getActivity(), LoginWithSMSActivity.class));
            getActivity().finish();
        }

    }

}
