/*
 * Builds a title-less dialog that shows text and, below it, userText, in the vazir.ttf asset font,
 * with a close button that dismisses it.
 */
package app.meltatix.madras.rederbook.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.meltatix.madras.R;

/**
 * Shows a saved text in full: the highlighted or noted book text and, when there is one, the
 * user's own note under it.
 */
public class DialogShow extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final String text;
    private final String userText;
    private Button btnClose;

    public DialogShow(Activity activity, String text, String userText) {
        super(activity);
        this.activity = activity;
        this.text = text;
        this.userText = userText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show);
        // Loaded from the activity's assets on every onCreate and applied to both texts and the
        // button.
        Typeface fontType = Typeface.createFromAsset(activity.getAssets(), "vazir.ttf");
        TextView textView = findViewById(R.id.text);
        TextView userTextView = findViewById(R.id.userText);
        btnClose = findViewById(R.id.btnclose);
        textView.setTypeface(fontType);
        userTextView.setTypeface(fontType);
        btnClose.setTypeface(fontType);
        textView.setText(text);
        // An empty note hides its box.
        if (userText == null || userText.isEmpty()) {
            userTextView.setVisibility(View.GONE);
        } else {
            userTextView.setText(userText);
        }
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity; the close button is the only view this listener is registered on.
        if (v == btnClose) dismiss();
    }
}
