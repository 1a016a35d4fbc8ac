package views;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.models.AlertDialogModel;

/**
 * Two-button alert built from an AlertDialogModel: title, HTML message and button labels. Each
 * button closes the dialog and reports to the model's listener.
 */
public class MainAlertDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Read only in onCreate, when the dialog is first created.
     */
    private final AlertDialogModel model;
    private TextView positive, negative;

    public MainAlertDialog(Activity activity, AlertDialogModel model) {
        super(activity);
        this.model = model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_main_dialog);
        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        positive = findViewById(R.id.positive);
        negative = findViewById(R.id.negative);
        title.setText(model.getTitle());
        // The message may hold <b> tags, e.g. around the app name.
        message.setText(Html.fromHtml(model.getMessage()));
        positive.setText(model.getPositive());
        negative.setText(model.getNegative());
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes even when the model has no listener; a tap then only dismisses.
        dismiss();
        if (model.getListener() == null) return;
        // Only the two buttons are registered with this listener, so no other view reaches here.
        if (v == positive) model.getListener().positiveClicked();
        else if (v == negative) model.getListener().negativeClicked();
    }
}
