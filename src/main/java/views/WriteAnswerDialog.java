/*
 * Lets the user edit a text answer in a dialog, prefilled with the previous answer, and reports
 * the outcome through the static WriteAnswerListener. Save sends the edited text together with the
 * constructor's position, and exit only calls exitAnswer. Neither button dismisses the dialog in
 * this class.
 */
package views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.WriteAnswerListener;

public class WriteAnswerDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Static and shared by every instance; if it is null, both buttons do nothing.
     */
    public static WriteAnswerListener listener;
    EditText answerEdit;
    RelativeLayout exitAnswerParent;
    RelativeLayout saveAnswerParent;

    String yourAnswer;
    /**
     * Returned unchanged with the saved text so the listener knows which item the answer belongs
     * to.
     */
    int position;

    public WriteAnswerDialog(Context context, String yourAnswer, int position) {
        super(context);
        this.yourAnswer = yourAnswer;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init finds its views by id inside this
        // content view.
        setContentView(R.layout.alert_write_answer);
        // let the EditText take focus and bring up the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        init();
    }

    private void init() {
        answerEdit = findViewById(R.id.answerEdit);
        exitAnswerParent = findViewById(R.id.exitAnswerParent);
        saveAnswerParent = findViewById(R.id.saveAnswerParent);
        // If yourAnswer is null the field starts empty, since setText treats null as empty text.
        answerEdit.setText(yourAnswer);
        setListeners();
    }

    private void setListeners() {
        exitAnswerParent.setOnClickListener(this);
        saveAnswerParent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveAnswerParent) {
            if (listener != null)
                listener.saveAnswer(answerEdit.getText().toString(), position);

        } else if (v == exitAnswerParent) {
            if (listener != null) {
                listener.exitAnswer();
            }
        }
    }
}
