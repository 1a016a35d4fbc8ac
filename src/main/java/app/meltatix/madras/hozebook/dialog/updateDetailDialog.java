/*
 * Shows a one-time notice with two buttons and records in the "Prefs" preferences file that the
 * notice has been answered. Both buttons set updateShowAlert to 1 before closing. The send button
 * also sets showGuide and firstShowPageBook. The guide button instead clears firstLearn and then
 * starts the walkthrough through Tools.lern2.
 */
package app.meltatix.madras.hozebook.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;

public class updateDetailDialog extends AlertDialog {
    Activity activity;
    Context context;
    TextView titleMessage;
    TextView btnGuid;
    TextView btnsend;
    SharedPreferences shared;
    private static final String TAG = "updateDetailDialog";

    public updateDetailDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_update_detail);
        init();
    }

    private void init() {
        shared = activity.getSharedPreferences("Prefs", 0);
        titleMessage = findViewById(R.id.titleMessage);
        // Every %s placeholder in the change_text string is replaced with a fixed literal, instead
        // of going through String.format.
        titleMessage.setText(activity.getResources().getString(R.string.change_text).replace("%s", "1.8.8"));
        btnGuid = findViewById(R.id.btnGuide);
        btnsend = findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: btnsend");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the log line below already reads 1, not the -1 default.
                shared.edit().putInt("updateShowAlert", 1).apply();
                Log.d(TAG, "onClick: " + shared.getInt("updateShowAlert", -1));
                shared.edit().putInt("showGuide", 1).apply();
                shared.edit().putInt("firstShowPageBook", 1).apply();
                dismiss();
                hide();
            }
        });

        btnGuid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared.edit().putBoolean("firstLearn", false).apply();
                shared.edit().putInt("updateShowAlert", 1).apply();
                dismiss();
                hide();
                // This runs only after the notice has been dismissed, so the walkthrough starts
                // with the dialog already closed.
                Tools.lern2(context, activity);
            }
        });
    }
}
