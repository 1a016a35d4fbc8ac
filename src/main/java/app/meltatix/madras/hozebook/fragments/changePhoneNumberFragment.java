/*
 * Runs a two-step phone-number change screen. The user enters a number and confirms it in a
 * dialog. The fragment then posts the number to the ChangeMobile endpoint with an empty code. On a
 * true "done" reply it starts a two-minute countdown and fades from the number form to the code
 * form. The code is then posted to the same endpoint, either by the submit button or automatically
 * once four characters are typed; on success the number is saved in "Prefs" and a dialog finishes
 * the host activity. Shared fields carry the normalized number and two flags that decide whether
 * the timer text accepts a resend tap and whether the error text needs fading in or out.
 */
package app.meltatix.madras.hozebook.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class changePhoneNumberFragment extends Fragment implements View.OnClickListener {

    View view;
    private TextView sendCodeText;
    private EditText phoneNumberEdit;
    private TextView btnSubmitCode;

    private TextView errorText;
    LinearLayout parent;
    LinearLayout submitCodeParent;
    Dialog alertDialogd;

    private TextView timer;
    private EditText codeSent;

    /**
     * The "Prefs" store, read for the token (default "token") and written with the new number. It
     * is assigned only if an activity is attached during init.
     */
    SharedPreferences shared;
    /**
     * Progress dialog used by sendSMS and verifyCode; changePhoneNumber uses dialog2 for its own
     * request.
     */
    ProgressDialog dialog;
    ProgressDialog dialog2;

    /**
     * Set true only by the countdown's onFinish and cleared by a resend tap. While it is true,
     * verifyCode does nothing and a tap on the timer text requests a new SMS.
     */
    Boolean isTimeFinished = false;
    /**
     * True once errorText has been faded in. It keeps the fade-in from repeating on further
     * refusals and tells the resend tap whether a fade-out is needed.
     */
    Boolean VISIBLE_ERROR_TEXT = false;

    /**
     * Created anew by each setTimer call and cancelled only after an accepted change.
     */
    CountDownTimer downTimer;

    /**
     * Set from the input on each send tap and then normalized to the leading-zero form. The send,
     * verify and change requests all read it.
     */
    String PHONE_NUMBER;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_phone_number, container, false);
        init();
        return view;
    }

    /**
     * Looks up every view before setListeners attaches handlers to them, so the order of these two
     * steps matters.
     */
    private void init() {
        if (getActivity() != null) {
            shared = getActivity().getSharedPreferences("Prefs", 0);
        }

        dialog = new ProgressDialog(getActivity());
        dialog2 = new ProgressDialog(getActivity());
        parent = (LinearLayout) view.findViewById(R.id.parent);
        submitCodeParent = (LinearLayout) view.findViewById(R.id.submitCodeParent);

        // The number form starts visible and the code form hidden; sendSMS swaps them only after a
        // successful reply.
        parent.setVisibility(View.VISIBLE);
        submitCodeParent.setVisibility(View.GONE);

        sendCodeText = (TextView) view.findViewById(R.id.sendCodeText);
        phoneNumberEdit = (EditText) view.findViewById(R.id.phoneNumberEdit);
        btnSubmitCode = (TextView) view.findViewById(R.id.btnSubmitCode);

        errorText = (TextView) view.findViewById(R.id.errorText);

        timer = (TextView) view.findViewById(R.id.timer);
        codeSent = (EditText) view.findViewById(R.id.codeSent);

        setListeners();
    }

    private void setListeners() {
        sendCodeText.setOnClickListener(this);
        btnSubmitCode.setOnClickListener(this);
        timer.setOnClickListener(this);

        // Watches the code field so the code can be submitted without pressing the button.
        codeSent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // submit automatically once the 4-digit code is entered
                if (charSequence.length() == 4)
                    changePhoneNumber(btnSubmitCode);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Posts the token, the device address from Tools, the number and an empty code. This is the
     * same endpoint and fields that changePhoneNumber later sends with the typed code. The view v
     * only anchors the snackbars.
     */
    private void sendSMS(final View v) {

        dialog.setMessage(getResources().getString(R.string.submit_info_progress));
        dialog.setCancelable(false);
        dialog.show();

        if (getActivity() != null) {
            Ion.with(getActivity())
                    .load(Tools.getMainAddress() + "api/v2/ChangeMobile")
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                    .setBodyParameter("tel", PHONE_NUMBER)
                    .setBodyParameter("code", "")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Returns early if the fragment has been detached, because every step
                            // below needs the activity or its resources. The progress dialog is
                            // then left as it is.
                            if (getActivity() == null) return;

                            if (result != null) {
                                Tools.log("ROBIN RES", result.toString());

                                // Gson renders a JSON boolean true as the text "true"; a quoted
                                // string value would keep its quotes and not match. A "done" that
                                // is neither true nor false shows nothing and only closes the
                                // dialog.
                                if (result.get("done").toString().equals("true")) {

                                    // The countdown starts before the fade, so the two minutes
                                    // count from the accepted request, not from when the code form
                                    // appears.
                                    setTimer();

                                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_250ms);
                                    parent.startAnimation(animation);

                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The number form is hidden only when its fade-out
                                            // ends. Then the code form fades in, after a second
                                            // detach check because loadAnimation needs the
                                            // activity.
                                            parent.setVisibility(View.GONE);
                                            if (getActivity() == null) return;
                                            submitCodeParent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_250));
                                            submitCodeParent.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });


                                } else if (result.get("done").toString().equals("false")) {
                                    // JsonElement.toString keeps the quotes of a JSON string, so
                                    // they are stripped before the message is shown. The snackbar
                                    // is laid out right to left.
                                    Snackbar snackbar = Snackbar.make(v, result.get("msg").toString().replace("\"", ""), Snackbar.LENGTH_LONG);
                                    View snackbarView = snackbar.getView();
                                    ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                }

                            } else {
                                // A null result means the request or JSON parsing failed; a fixed
                                // message is shown instead of a server one.
                                Snackbar snackbar = Snackbar.make(v, "مشکلی بوجود آمده است", Snackbar.LENGTH_LONG);
                                View snackbarView = snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }

                            // Reached on every outcome, so the progress dialog closes whether the
                            // reply was accepted, refused or missing.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.hide();
                                dialog.dismiss();
                            }

                        }
                    });
        }
    }

    /**
     * Highlights the timer text and the submit button, then starts a 120000 ms countdown that
     * ticks every 1000 ms.
     */
    private void setTimer() {
        timer.setTextColor(getResources().getColor(R.color.questionTextColor));
        btnSubmitCode.setBackgroundResource(R.drawable.view_demo_bg);

        // two-minute countdown shown as m:ss
        downTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long l) {

                // Minutes are l / 60000 and seconds are l % 60000 / 1000. For example, l = 65000
                // gives 1 and 5, and the zero-pad branch prints "1:05"; l = 119000 prints "1:59".
                if (l % 60000 / 1000 < 10)
                    timer.setText(l / 60000 + ":0" + l % 60000 / 1000);
                else
                    timer.setText(l / 60000 + ":" + l % 60000 / 1000);


            }

            // Checks the activity because getResources needs it. Clearing the code leaves length
            // 0, so the watcher does not auto-submit. Setting the flag arms the resend tap.
            @Override
            public void onFinish() {

                if (getActivity() != null) {

                    btnSubmitCode.setBackgroundResource(R.drawable.disable_button_bg);
                    codeSent.setText("");
                    timer.setText(getResources().getString(R.string.re_send_code));
                    timer.setTextColor(getResources().getColor(R.color.black));
                    isTimeFinished = true;
                }

            }
        }.start();
    }

    /**
     * Only acts while the countdown is running. It posts the token, PHONE_NUMBER under "mac" and
     * the typed code as "Message" to VerifySMS. On a true "done" it goes on to changePhoneNumber
     * with the same anchor view.
     */
    private void verifyCode(final View v) {

        if (!isTimeFinished) {
            dialog.setMessage(getResources().getString(R.string.progress_message));
            dialog.setCancelable(false);
            dialog.show();

            Ion.with(getActivity())
                    .load(Tools.getMainAddress() + "api/v2/VerifySMS")
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("mac", PHONE_NUMBER)
                    .setBodyParameter("Message", codeSent.getText().toString())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            if (result != null) {
                                if (result.get("done").toString().equals("true")) {
                                    changePhoneNumber(v);

                                } else {
                                    Snackbar snackbar = Snackbar.make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                    View snackbarView = snackbar.getView();
                                    ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(v, "مشکلی بوجود آمده است", Snackbar.LENGTH_LONG);
                                View snackbarView = snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }

                            // Closes the progress dialog on every outcome of the verify request.
                            if (dialog.isShowing() && dialog != null) {
                                dialog.dismiss();
                                dialog.hide();
                            }
                        }
                    });
        }

    }

    /**
     * Sends the typed code to ChangeMobile. It is reached from the submit button, from the
     * four-character auto-submit and from verifyCode, and it reads whatever codeSent holds at call
     * time.
     */
    private void changePhoneNumber(final View v) {

        dialog2.setMessage(getResources().getString(R.string.submit_info_progress));
        dialog2.setCancelable(false);
        dialog2.show();

        Ion.with(getActivity())
                .load(Tools.getMainAddress() + "api/v2/ChangeMobile")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                .setBodyParameter("tel", PHONE_NUMBER)
                .setBodyParameter("code", codeSent.getText().toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (getActivity() == null) return;

                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                // Closes the progress dialog before the result dialog is shown
                                // over the screen.
                                if (dialog2 != null && dialog2.isShowing()) {
                                    dialog2.dismiss();
                                    dialog2.hide();
                                }

                                // The new number is written under both "PHONE" and "tel". Each
                                // write is its own apply.
                                shared.edit().putString("PHONE", PHONE_NUMBER).apply();
                                shared.edit().putString("tel", PHONE_NUMBER).apply();
                                // Stops the countdown so onFinish will not reset the button and
                                // clear the code after the change was accepted.
                                downTimer.cancel();

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getResources().getString(R.string.change_phone_number_to) + PHONE_NUMBER + " " + getResources().getString(R.string.done_successful));
                                // Both the button and a cancel (back or outside tap) finish the
                                // host activity, so either way the user leaves the screen.
                                builder.setPositiveButton(getResources().getString(R.string.understand), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface arg0) {
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            } else {

                                // Only the first refusal fades the error text in; later refusals
                                // leave it shown until a resend tap fades it out.
                                if (!VISIBLE_ERROR_TEXT) {
                                    VISIBLE_ERROR_TEXT = true;
                                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_250);
                                    errorText.startAnimation(animation);

                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Visibility is set at the end of the fade-in
                                            // animation.
                                            errorText.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }

                            // Only an accepted change stops the countdown; after a refusal it keeps
                            // running so onFinish can unlock the resend tap.
                        } else {
                            Snackbar snackbar = Snackbar.make(v, "مشکلی بوجود آمده است", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }

                        // Runs after every reply handled here; after a success dialog2 is already
                        // closed, so isShowing is false and nothing happens.
                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                            dialog2.hide();
                        }
                    }
                });
    }


    /**
     * One handler serves the send text, the submit button and the timer text, told apart by view
     * identity.
     */
    @Override
    public void onClick(View v) {

        if (v == sendCodeText) {

            if (getActivity() != null) {
                // The online check runs before the input is read, so an offline tap leaves
                // PHONE_NUMBER unchanged.
                if (Tools.isOnline(getActivity())) {

                    PHONE_NUMBER = phoneNumberEdit.getText().toString().trim();

                    // matches needs the whole trimmed text to fit: an optional +98 or 0, then 9
                    // and nine more digits. For example, 09121234567, +989121234567 and 9121234567
                    // pass; 0912123456 does not.
                    if (PHONE_NUMBER.matches("(\\+98|0)?9\\d{9}")) {

                        if (getActivity() != null)
                            Tools.hideKeyboardFrom(getActivity(), sendCodeText);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage(getResources().getString(R.string.entered_phone_numbered) + " " + PHONE_NUMBER + " " + getResources().getString(R.string.confirm_phone_number_msg));
                        // Only the positive button sends the SMS, anchored to the send text; the
                        // negative button just closes the dialog.
                        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendSMS(sendCodeText);
                            }
                        });
                        builder.setNegativeButton("خیر", null);

                        AlertDialog alertDialog = builder.create();
                        // The dialog message already holds the number as typed. The normalization
                        // below still runs before any dialog button can be handled, so sendSMS
                        // sees the normalized form: +989121234567 becomes 09121234567, and
                        // 9121234567 becomes 09121234567.
                        alertDialog.show();

                        // normalize to the local 09xxxxxxxxx form
                        if (PHONE_NUMBER.contains("+98"))
                            PHONE_NUMBER = PHONE_NUMBER.replace("+98", "0");
                        else if (PHONE_NUMBER.substring(0, 1).equals("9"))
                            PHONE_NUMBER = "0" + PHONE_NUMBER;

                    } else {
                        // Shown when the input fails the pattern; no request is made.
                        Snackbar snackbar = Snackbar.make(sendCodeText, "\u0634\u0645\u0627\u0631\u06c0 \u0647\u0645\u0631\u0627\u0647 \u0628\u0647 \u062f\u0631\u0633\u062a\u06cc \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Snackbar.LENGTH_LONG);
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                } else {
                    // Shown when Tools reports no connection.
                    Snackbar snackbar = Snackbar.make(sendCodeText, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
            }

        } else if (v == btnSubmitCode) {

            if (getActivity() != null) {
                if (Tools.isOnline(getActivity())) {
                    // The code is sent as typed, of any length, only after the online check.
                    changePhoneNumber(btnSubmitCode);
                } else {
                    Snackbar snackbar = Snackbar.make(btnSubmitCode, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
            }

        } else if (v == timer) {

            // The tap works only after the countdown ends. It clears the entered code, hides
            // the error text and requests a new SMS.
            if (isTimeFinished) {
                // The flag is cleared before the request, so more taps do nothing until another
                // countdown ends.
                isTimeFinished = false;
                codeSent.setText("");
                codeSent.setFocusable(true);
                sendSMS(timer);

                // Fades the error text out only if a refusal had shown it; it becomes invisible
                // when the fade ends.
                if (VISIBLE_ERROR_TEXT) {
                    VISIBLE_ERROR_TEXT = false;
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_250ms);
                    errorText.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            errorText.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }

        }

    }

}
