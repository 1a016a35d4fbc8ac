/*
 * Collects the user's mobile number and a support mobile number, checks both against one pattern,
 * rewrites them to start with 0 and asks the user to confirm. After a yes, the numbers and the
 * stored token are posted to the SendSupportSMS endpoint, and a "done" reply opens
 * SentCodeSupportActivity with both numbers. PHONE_NUMBER and SUPPORT_PHONE_NUMBER are set in
 * onClick and read later inside the dialog and network callbacks, so those callbacks see the
 * values from the most recent tap of btnVorud.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import views.MainAlert;

public class LoginSupportWithSMSActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preferences store named "Prefs"; only its "token" entry is read, and it goes into the SMS
     * request.
     */
    SharedPreferences shared;

    AppCompatImageView back;
    TextView changePhoneNumber;
    TextView btnVorud;
    AppCompatEditText phoneNumber;
    AppCompatEditText supportPhoneNumber;
    AppCompatEditText codeSent;
    TextView btnSubmitCode;
    TextView timer;
    TextView messageText;
    TextView errorText;
    ProgressDialog dialog2;

    MainAlert mainAlert;
    /**
     * The user's number after trimming and rewriting to the 0-prefixed form; null until btnVorud
     * passes validation.
     */
    String PHONE_NUMBER;
    String SUPPORT_PHONE_NUMBER;
    String USERNAME;

    /**
     * The two Boolean flags here and the fields below them are never read in this class.
     */
    Boolean isNormalLogin = true;
    Boolean VISIBLE_ERROR_TEXT = false;

    TextView oneChangeWarningText, loginAsGuest;

    LinearLayout sendSMSParent;
    View loginAsGuestDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_support_with_sms);
        init();
    }

    /**
     * Binds every view before setListeners runs, since listeners attached to unbound (null) fields
     * would throw.
     */
    private void init() {

        dialog2 = new ProgressDialog(this);
        // Mode 0 is Context.MODE_PRIVATE.
        shared = getSharedPreferences("Prefs", 0);
        // USERNAME is only assigned when the extra is present, so it otherwise stays null.
        if (getIntent().getStringExtra("USERNAME") != null)
            USERNAME = getIntent().getStringExtra("USERNAME");

        back = (AppCompatImageView) findViewById(R.id.back);
        changePhoneNumber = (TextView) findViewById(R.id.changePhoneNumber);
        btnVorud = (TextView) findViewById(R.id.btnVorud);
        phoneNumber = (AppCompatEditText) findViewById(R.id.phoneNumber);
        supportPhoneNumber = findViewById(R.id.supportPhoneNumber);
        codeSent = (AppCompatEditText) findViewById(R.id.codeSent);
        btnSubmitCode = (TextView) findViewById(R.id.btnSubmitCode);
        timer = (TextView) findViewById(R.id.timer);
        messageText = (TextView) findViewById(R.id.messageText);
        errorText = (TextView) findViewById(R.id.errorText);
        oneChangeWarningText = findViewById(R.id.oneChangeWarningText);
        loginAsGuest = findViewById(R.id.loginAsGuest);
        sendSMSParent = findViewById(R.id.sendSMSParent);
        loginAsGuestDivider = findViewById(R.id.loginAsGuestDivider);

        // Focus starts in the support number field.
        supportPhoneNumber.requestFocus();

        // Shows the change-number link and hides the one-change warning and the guest login row
        // with its divider.
        changePhoneNumber.setVisibility(View.VISIBLE);
        oneChangeWarningText.setVisibility(View.GONE);
        loginAsGuest.setVisibility(View.GONE);
        loginAsGuestDivider.setVisibility(View.GONE);

        setListeners();
    }

    /**
     * Registers this activity for six views, but onClick only acts on btnVorud and back, so taps
     * on the other four do nothing.
     */
    private void setListeners() {
        btnVorud.setOnClickListener(this);
        btnSubmitCode.setOnClickListener(this);
        timer.setOnClickListener(this);
        changePhoneNumber.setOnClickListener(this);
        back.setOnClickListener(this);
        loginAsGuest.setOnClickListener(this);
    }

    /**
     * Wraps the base context with ViewPump before super so that layouts inflated later go through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(final View v) {
        if (v == btnVorud) {
            if (Tools.isOnline(this)){
                // Clears any earlier code entry before a new send.
                codeSent.setText("");
                PHONE_NUMBER = phoneNumber.getText().toString().trim();
                SUPPORT_PHONE_NUMBER = supportPhoneNumber.getText().toString().trim();

                // Pattern: optional "+98" or "0", then "9", then exactly nine digits;
                // "09123456789", "+989123456789" and "9123456789" pass, "0912345678" fails. Both
                // numbers must pass, otherwise a snackbar is shown and nothing is sent.
                if (!PHONE_NUMBER.matches("(\\+98|0)?9\\d{9}") || !SUPPORT_PHONE_NUMBER.matches("(\\+98|0)?9\\d{9}")){
                    Snackbar snackbar = Snackbar.make(v, "\u0634\u0645\u0627\u0631\u06c0 \u0647\u0645\u0631\u0627\u0647 \u0628\u0647 \u062f\u0631\u0633\u062a\u06cc \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Snackbar.LENGTH_LONG);
                    snackbar.getView();
                    // Forces right-to-left layout on the snackbar view.
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }else {
                    // Rewrites to the 0-prefixed form: "+989123456789" becomes "09123456789",
                    // "9123456789" becomes "09123456789", and "09123456789" is kept. substring(0,
                    // 1) cannot fail here because the regex guarantees a non-empty string.
                    if (PHONE_NUMBER.contains("+98"))
                        PHONE_NUMBER = PHONE_NUMBER.replace("+98", "0");
                    else {
                        if (PHONE_NUMBER.substring(0, 1).equals("9"))
                            PHONE_NUMBER = "0" + PHONE_NUMBER;
                    }

                    // The support number gets the same rewrite, so the server receives both in one
                    // format.
                    if (SUPPORT_PHONE_NUMBER.contains("+98"))
                        SUPPORT_PHONE_NUMBER = SUPPORT_PHONE_NUMBER.replace("+98", "0");
                    else {
                        if (SUPPORT_PHONE_NUMBER.substring(0, 1).equals("9"))
                            SUPPORT_PHONE_NUMBER = "0" + SUPPORT_PHONE_NUMBER;
                    }
                    // The confirmation text shows the rewritten user number; the request is only
                    // sent from the positive button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginSupportWithSMSActivity.this);
                    builder.setMessage(getResources().getString(R.string.entered_phone_numbered) + " " + PHONE_NUMBER + " " + getResources().getString(R.string.confirm_phone_number_msg));

                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A non-cancelable progress dialog stays up until the network callback
                            // reaches its dismiss step.
                            dialog2.setMessage(getResources().getString(R.string.progress_message));
                            dialog2.setCancelable(false);
                            dialog2.show();
                            // Form-encoded POST: the user's number goes as "mac", the support
                            // number as "support", and a missing token is sent as the literal
                            // "token".
                            Ion.with(LoginSupportWithSMSActivity.this)
                                    .load("" + Tools.getMainAddress() + "api/v2/SendSupportSMS")
                                    .setBodyParameter("support", SUPPORT_PHONE_NUMBER)
                                    .setBodyParameter("mac", PHONE_NUMBER)
                                    .setBodyParameter("token", shared.getString("token", "token"))
                                    .setBodyParameter("MessageType", "2")
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            // Ion gives a null result when the request or JSON
                                            // parsing fails, which leads to the server-problem
                                            // snackbar.
                                            if (result != null) {
                                                // Compares the JSON text of "done": a boolean true
                                                // prints as "true" and passes, but the string "true"
                                                // prints with quotes and does not.
                                                if (result.get("done").toString().equals("true")) {
                                                    // Both rewritten numbers are passed on as extras
                                                    // under their field names.
                                                    Intent intent = new Intent(LoginSupportWithSMSActivity.this, SentCodeSupportActivity.class);
                                                    intent.putExtra("PHONE_NUMBER", PHONE_NUMBER);
                                                    intent.putExtra("SUPPORT_PHONE_NUMBER", SUPPORT_PHONE_NUMBER);
                                                    startActivity(intent);
                                                } else {
                                                    Snackbar snackbar = Snackbar.make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                                    snackbar.getView();
                                                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                                    snackbar.show();
                                                }
                                            } else {
                                                // The failure snackbar is anchored on the back
                                                // button rather than on the tapped view.
                                                final Snackbar snackbar = Snackbar.make(back, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                                                snackbar.getView();
                                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                                snackbar.show();

                                                // One-shot layout listener: once the snackbar is
                                                // laid out inside a CoordinatorLayout, its behavior
                                                // is replaced with DisableSwipeBehavior and the
                                                // params are reapplied, and then the listener
                                                // removes itself.
                                                snackbar.getView().getViewTreeObserver()
                                                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                                                if (params instanceof CoordinatorLayout.LayoutParams) {
                                                                    ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                                                    // Update layout with new params.
                                                                    snackbar.getView().setLayoutParams(params);
                                                                }
                                                                // Make sure we don't run code twice.
                                                                snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                            }
                                                        });
                                            }
                                            // Runs after every branch, so the progress dialog
                                            // closes on success, server refusal and failure alike.
                                            if (dialog2.isShowing() && dialog2 != null) {
                                                dialog2.dismiss();
                                                dialog2.hide();
                                            }
                                        }
                                    });

                        }
                    });
                    // A null listener means the negative button only closes the dialog.
                    builder.setNegativeButton("\u062e\u06cc\u0631", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    if (PHONE_NUMBER.contains("+98"))
                        PHONE_NUMBER = PHONE_NUMBER.replace("+98", "0");
                    else {
                        if (PHONE_NUMBER.substring(0, 1).equals("9"))
                            PHONE_NUMBER = "0" + PHONE_NUMBER;
                    }
                }

            }else {
                // With no connection, nothing is validated or sent; the snackbar is anchored on
                // the send button.
                Snackbar snackbar = Snackbar.make(btnVorud, "\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", Snackbar.LENGTH_LONG);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }
        }else if (v == back){
            finish();
        }
    }
}
