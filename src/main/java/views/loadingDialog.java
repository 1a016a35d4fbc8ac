/*
 * Shows a waiting spinner that back presses and outside taps cannot close; whoever shows it must
 * also dismiss it.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.meltatix.madras.R;

/**
 * A plain, non-cancelable waiting spinner shown while a screen loads.
 */
public class loadingDialog extends AlertDialog {

    public loadingDialog(Context context) {
        super(context);
        // Set in the constructor so the rule already holds when show() is first called.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_loading);
        // A transparent window background leaves only the layout's own spinner visible, without
        // the dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
