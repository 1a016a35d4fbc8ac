/*
 * Checks the phone number against the chosen country's rules, rewrites it to the form sent on, and
 * asks the user to confirm it in a MainAlert. For Iran the confirmed number goes straight to
 * SentCodeActivity; for any other country sendEmail first asks the server to mail a code, and only
 * a successful reply opens SentCodeActivity. The country picker swaps DIALLING_CODE and shows the
 * e-mail field only outside Iran, while the extras read in init decide between a login and an
 * account's number change.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.adapter.CountryCodeAdapter;
import app.meltatix.madras.hozebook.dialog.ChooseCountryDialog;
import app.meltatix.madras.hozebook.interfaces.AlertDialogListener;
import app.meltatix.madras.hozebook.models.CountryCodeModel;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import views.MainAlert;

/**
 * Login screen: takes the phone number with its country code, confirms it and hands it to
 * SentCodeActivity, which sends and checks the code. Started with TYPE_LOGIN="RECOVERY_PHONE" and
 * USERNAME by ChangePhoneNumberActivity, it takes the new number of that account instead.
 */
public class LoginWithSMSActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Iran's dialling code; only Iranian numbers get an SMS, every other country logs in with a
     * code sent by e-mail.
     */
    static final String IRAN_DIALLING_CODE = "+98";

    SharedPreferences shared;

    AppCompatImageView back;
    TextView changePhoneNumber;
    TextView btnVorud;
    TextView countryCode;
    AppCompatEditText phoneNumber;
    AppCompatEditText email;
    TextView messageText;
    ProgressDialog dialog2;

    MainAlert mainAlert;
    ChooseCountryDialog chooseCountryDialog;
    String PHONE_NUMBER;
    String EMAIL = "";
    String USERNAME;
    /**
     * Starts as Iran's code; only chooseCountry changes it, and onClick compares it with
     * IRAN_DIALLING_CODE to pick the SMS or the e-mail path.
     */
    String DIALLING_CODE = IRAN_DIALLING_CODE;

    /**
     * False when ChangePhoneNumberActivity opened this screen to move an account to a new number.
     */
    Boolean isNormalLogin = true;

    TextView oneChangeWarningText, loginAsGuest;
    View loginAsGuestDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_sms);
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= 26){
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        init();
    }

    private void init() {
        dialog2 = new ProgressDialog(this);
        // Supplies the token for sendEmail and stores the guest flag.
        shared = getSharedPreferences("Prefs", 0);
        // ChangePhoneNumberActivity puts TYPE_LOGIN as the String "RECOVERY_PHONE"; every other
        // caller puts no extras.
        isNormalLogin = !"RECOVERY_PHONE".equals(getIntent().getStringExtra("TYPE_LOGIN"));
        // USERNAME is only forwarded to SentCodeActivity, and only when a caller supplied it.
        if (getIntent().getStringExtra("USERNAME") != null)
            USERNAME = getIntent().getStringExtra("USERNAME");

        back = findViewById(R.id.back);
        changePhoneNumber = findViewById(R.id.changePhoneNumber);
        btnVorud = findViewById(R.id.btnVorud);
        countryCode = findViewById(R.id.countryCode);
        phoneNumber = findViewById(R.id.phoneNumber);
        email = findViewById(R.id.email);
        messageText = findViewById(R.id.messageText);
        oneChangeWarningText = findViewById(R.id.oneChangeWarningText);
        loginAsGuest = findViewById(R.id.loginAsGuest);
        loginAsGuestDivider = findViewById(R.id.loginAsGuestDivider);

        phoneNumber.requestFocus();
        countryCode.setText(DIALLING_CODE);
        // Hidden because the screen opens on Iran; onCountrySelected shows it for other codes.
        email.setVisibility(View.GONE);

        // A number change is sent by SMS, so it stays Iranian; guest login and the recovery link
        // make no sense there and give way to the one-change warning.
        if (isNormalLogin) {
            oneChangeWarningText.setVisibility(View.GONE);
        } else {
            messageText.setText(getResources().getString(R.string.enter_new_phone_number_msg));
            // With the picker disabled DIALLING_CODE stays +98, so a number change always takes
            // the SMS path.
            countryCode.setEnabled(false);
            changePhoneNumber.setVisibility(View.GONE);
            loginAsGuest.setVisibility(View.GONE);
            loginAsGuestDivider.setVisibility(View.GONE);
        }

        setListeners();
    }

    private void setListeners() {
        btnVorud.setOnClickListener(this);
        countryCode.setOnClickListener(this);
        changePhoneNumber.setOnClickListener(this);
        back.setOnClickListener(this);
        loginAsGuest.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(final View v) {
        if (v == btnVorud) {
            // Connectivity is checked before validation, so no alert or request starts offline;
            // the snack then anchors on the button.
            if (Tools.isOnline(this)) {
                PHONE_NUMBER = phoneNumber.getText().toString().trim();
                EMAIL = email.getText().toString().trim();
                boolean outOfIran = !IRAN_DIALLING_CODE.equals(DIALLING_CODE);

                // Iranian form: optional +98 or 0, then 9 and nine digits, e.g. 9121234567,
                // 09121234567 or +989121234567; inner spaces or dashes fail.
                if (!outOfIran && !PHONE_NUMBER.matches("(\\+98|0)?9\\d{9}")) {
                    showSnack(v, getResources().getString(R.string.snack_invalid_phone_number));
                } else if (outOfIran && !PHONE_NUMBER.matches("\\d{4,14}")) {
                    showSnack(v, getResources().getString(R.string.snack_invalid_phone_number));
                } else if (outOfIran && !Patterns.EMAIL_ADDRESS.matcher(EMAIL).matches()) {
                    showSnack(v, getResources().getString(R.string.snack_invalid_email));
                } else {
                    // Iranian numbers take the "09..." form the server keys accounts by; others
                    // lose their trunk zero and get their dialling code in front.
                    if (!outOfIran) {
                        // Traced: +989121234567 becomes 09121234567, 9121234567 gets a 0 in front,
                        // 09121234567 passes unchanged; the regex guarantees a non-empty string,
                        // so substring(0, 1) cannot throw.
                        if (PHONE_NUMBER.contains("+98"))
                            PHONE_NUMBER = PHONE_NUMBER.replace("+98", "0");
                        else if (PHONE_NUMBER.substring(0, 1).equals("9"))
                            PHONE_NUMBER = "0" + PHONE_NUMBER;
                    } else {
                        // e.g. code +44 and 07911123456 give +447911123456; every leading zero is
                        // dropped, not only one.
                        PHONE_NUMBER = DIALLING_CODE + PHONE_NUMBER.replaceFirst("^0+", "");
                    }
                    // Nothing is sent until the user confirms the rewritten number shown in the
                    // alert; declining leaves the screen as it is.
                    mainAlert = new MainAlert(this,
                            getResources().getString(R.string.entered_phone_numbered) + " " + PHONE_NUMBER + " " + getResources().getString(R.string.confirm_phone_number_msg),
                            new AlertDialogListener() {
                                @Override
                                public void positiveClicked() {
                                    // outOfIran was captured at this click, so changing the
                                    // country while the alert is open does not change the path
                                    // taken.
                                    if (outOfIran)
                                        sendEmail(v);
                                    else
                                        openSentCode(false);
                                }

                                @Override
                                public void negativeClicked() {
                                }
                            });
                    mainAlert.show();
                }
            } else {
                showSnack(btnVorud, getResources().getString(R.string.snack_no_net));
            }
        } else if (v == countryCode) {
            chooseCountry();
        } else if (v == loginAsGuest) {
            // MainMenu finished itself before opening this screen, so the guest gets a new one.
            shared.edit().putBoolean("asGuest", true).apply();
            startActivity(new Intent(this, MainMenu.class));
            finish();
        } else if (v == changePhoneNumber) {
            startActivity(new Intent(this, ChangePhoneNumberActivity.class));
        } else if (v == back) {
            finish();
        }
    }

    /**
     * SentCodeActivity sends the SMS itself (or, for a number change, asks MobileChange first);
     * for an e-mail login the code has already been asked for by sendEmail.
     */
    private void openSentCode(boolean outOfIran) {
        Intent intent = new Intent(this, SentCodeActivity.class);
        intent.putExtra("PHONE_NUMBER", PHONE_NUMBER);
        // TYPE_LOGIN goes out as a boolean, true for a normal login, although this screen receives
        // it as a String.
        intent.putExtra("TYPE_LOGIN", isNormalLogin.booleanValue());
        // LOGIN_OUT_OF_IRAN and EMAIL tell SentCodeActivity which channel the code went by; EMAIL
        // is the trimmed field text even when the field is hidden.
        intent.putExtra("LOGIN_OUT_OF_IRAN", outOfIran);
        intent.putExtra("EMAIL", EMAIL);
        if (USERNAME != null)
            intent.putExtra("USERNAME", USERNAME);
        startActivity(intent);
        // Finishing here means back from SentCodeActivity does not return to this screen.
        finish();
    }

    /**
     * Outside Iran no SMS can be sent, so the server mails the code for this number to EMAIL.
     */
    private void sendEmail(final View v) {
        dialog2.setMessage(getResources().getString(R.string.progress_message));
        dialog2.setCancelable(false);
        dialog2.show();
        // The phone number travels in the "mac" field, with the stored token or the literal
        // "token" when none has been saved.
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/SendUserEmail")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .setBodyParameter("email", EMAIL)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed first on every outcome, so a failed request leaves the screen
                        // usable.
                        if (dialog2.isShowing())
                            dialog2.dismiss();
                        // A null result covers network errors and unreadable replies alike; e is
                        // not inspected.
                        if (result == null) {
                            showSnack(v, getResources().getString(R.string.toast_server_problem));
                        } else if (result.get("done").toString().equals("true")) {
                            openSentCode(true);
                        } else {
                            // Otherwise the server's msg is shown as given.
                            showSnack(v, result.get("msg").getAsString());
                        }
                    }
                });
    }

    /**
     * The dialling codes come from the countryCodes.json asset; the flag beside each is found by
     * its ISO code.
     */
    private void chooseCountry() {
        List<CountryCodeModel> countries = new ArrayList<>();
        try {
            // Read afresh from assets on each tap of the code; if opening or parsing throws, the
            // error is logged and the dialog lists no countries.
            InputStreamReader reader = new InputStreamReader(getAssets().open("countryCodes.json"), "UTF-8");
            countries = new Gson().fromJson(reader, new TypeToken<List<CountryCodeModel>>() {}.getType());
            reader.close();
        } catch (Exception e) {
            Tools.log("countryCodes", e.toString());
        }
        CountryCodeAdapter adapter = new CountryCodeAdapter(countries, this, new CountryCodeAdapter.CountryCodeAdapterListener() {
            @Override
            public void onCountrySelected(CountryCodeModel contact) {
                DIALLING_CODE = contact.getDialling_code();
                countryCode.setText(DIALLING_CODE);
                email.setVisibility(IRAN_DIALLING_CODE.equals(DIALLING_CODE) ? View.GONE : View.VISIBLE);
                // chooseCountryDialog is assigned before show, so it is set by the time a row can
                // be tapped.
                chooseCountryDialog.dismiss();
            }
        });
        chooseCountryDialog = new ChooseCountryDialog(this, adapter);
        chooseCountryDialog.show();
    }

    private void showSnack(View v, String text) {
        Snackbar snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
        // Laid out right-to-left whatever the device locale.
        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        snackbar.show();
    }
}
