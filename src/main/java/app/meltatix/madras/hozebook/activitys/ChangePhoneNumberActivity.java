/*
 * Checks a username and password with the server before the phone-number change goes on. Tapping
 * btnVorud shows a progress dialog that cannot be cancelled and posts the form to the login
 * endpoint through Ion. On success the callback opens LoginWithSMSActivity in recovery mode with
 * the username and closes this screen. Otherwise it shows the server's message, or a
 * server-problem message when no response arrives, in a right-to-left Snackbar. Every branch of
 * the callback dismisses the dialog.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ChangePhoneNumberActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatEditText password;
    AppCompatEditText username;
    ProgressDialog dialog;
    TextView btnVorud;
    AppCompatImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        // setStatusBarColor needs API 21 and the light navigation bar flag needs API 26, so each
        // is applied only on devices that support it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        init();
    }

    private void init() {
        // The dialog is only created here; its message and non-cancelable setting are applied on
        // each tap before it is shown.
        dialog = new ProgressDialog(this);

        back = (AppCompatImageView) findViewById(R.id.back);
        btnVorud = (TextView) findViewById(R.id.btnVorud);
        password = (AppCompatEditText) findViewById(R.id.password);
        username = (AppCompatEditText) findViewById(R.id.username);
        // The cursor starts in the username field.
        username.requestFocus();

        setListeners();

    }

    private void setListeners() {
        btnVorud.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    public void onClick(final View v) {
        // One listener serves both views, so the clicked view is matched by reference.
        if (v == btnVorud){
            dialog.setMessage(getResources().getString(R.string.progress_message));
            dialog.setCancelable(false);
            dialog.show();
            Tools.getMacAddr(ChangePhoneNumberActivity.this);
            // The callback runs later on the main thread; the dialog stays up until one of its
            // branches dismisses it.
            Ion.with(this)
                    .load(Tools.getMainAddress()+"api/v2/login").setBodyParameter("username", username.getText().toString()).setBodyParameter("password", password.getText().toString()).setBodyParameter("mac", username.getText().toString())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if(result!=null) {
                                // toString gives the JSON text of the element. A boolean true
                                // matches "true", but a string "true" becomes "\"true\"" with
                                // quotes and takes the else branch.
                                if (result.get("done").toString().equals("true")) {
                                    Intent intent = new Intent(ChangePhoneNumberActivity.this, LoginWithSMSActivity.class);

                                    // These extras tell the SMS screen which flow to run and which
                                    // account it is for.
                                    intent.putExtra("TYPE_LOGIN","RECOVERY_PHONE");
                                    intent.putExtra("USERNAME",username.getText().toString());
                                    startActivity(intent);
                                    // finish removes this screen from the back stack, so going
                                    // back from the SMS screen skips it.
                                    finish();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();

                                    }
                                } else {
                                    // toString on a JSON string keeps its double quotes, so the
                                    // message is shown with them.
                                    Snackbar snackbar = Snackbar.make(v,result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                    View snackBarView = snackbar.getView();
                                    // The Snackbar is forced right-to-left whatever the device's
                                    // layout direction.
                                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();

                                    }

                                }
                            }
                            else {
                                // A null result means the request failed or the body could not be
                                // read as JSON, so a general server-problem message is shown.
                                Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                                View snackBarView = snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();

                                }
                            }
                        }
                    });

        }
        else if(v == back){
            // The back icon closes the screen without sending a request.
            finish();
        }
    }
}
