package views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.AlertDialogListener;

/**
 * Yes/no question in the app's own look, used where a phone number must be confirmed before a code
 * is sent to it. Either button closes the dialog after telling the listener.
 */
public class MainAlert extends Dialog implements View.OnClickListener {
    private String message;
    private AlertDialogListener listener;
    private TextView title, messageText, positiveText, negativeText;

    /**
     * The message is set as plain text, unlike MainAlertDialog, which parses HTML.
     */
    public MainAlert(Activity activity, String message, AlertDialogListener listener) {
        super(activity);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_main_dialog);
        // Same look as MainAlertDialog, without its title.
        title = findViewById(R.id.title);
        messageText = findViewById(R.id.message);
        positiveText = findViewById(R.id.positive);
        negativeText = findViewById(R.id.negative);
        title.setVisibility(View.GONE);
        messageText.setText(message);
        positiveText.setText(R.string.yes);
        negativeText.setText(R.string.no);
        positiveText.setOnClickListener(this);
        negativeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so anything the listener shows is not left
        // under it.
        dismiss();
        // Any view other than the yes button counts as no. The listener is called without a null
        // check.
        if (v == positiveText)
            listener.positiveClicked();
        else
            listener.negativeClicked();
    }
}
