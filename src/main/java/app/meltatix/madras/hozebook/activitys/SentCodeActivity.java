/*
 * Runs the one-time-code step of sign-in or phone-number change: init reads the intent extras, has
 * a code sent (or, for a phone change, first asks the server to change the number), and starts a
 * countdown that limits how long a code can be used. The code is checked with the server once four
 * characters are typed or on button press. On a successful login the response is saved into shared
 * preferences, the local database and an avatar file. Saved books are inserted into the database
 * in dlpics2, which then opens MainMenu. isTimeFinished and VISIBLE_ERROR_TEXT are shared between
 * the timer, the click handler and the verify callback.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.rederbook.models.Note;
import app.meltatix.madras.util.ManageStorage;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick handles the submit button, the timer text
 * and the back arrow by comparing the clicked view against each field.
 */
public class SentCodeActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatImageView back;
    TextView btnSubmitCode;
    TextView timer;
    SharedPreferences shared;
    TextView errorText;
    AppCompatEditText codeSent;
    DatabaseManager db;
    /**
     * Replaced in init by the "PHONE_NUMBER" extra, which is null if the intent lacks it; it is
     * sent as "mac" to SendUserSMS, Highlights, Tags and VerifySMS.
     */
    String PHONE_NUMBER = "";
    /**
     * Stays "" unless the intent carries a non-null "USERNAME"; only the phone-change request
     * sends it.
     */
    String USERNAME = "";
    TextView getCodeMsg;
    ProgressDialog dialog;

    /**
     * Set when the countdown ends. While true, verifyCode sends nothing and a tap on the timer
     * text may request a new code.
     */
    Boolean isTimeFinished = false;
    /**
     * Defaults to true when the "TYPE_LOGIN" extra is missing; false selects the phone-change flow
     * in init.
     */
    Boolean isNormalLogin = false;

    /**
     * Set to true only in dlpics2.onPostExecute, just before MainMenu is scheduled to open.
     */
    Boolean SET_CLICK = false;

    /**
     * Tracks whether errorText was faded in, so that a resend or a later success knows it must
     * fade it out again.
     */
    Boolean VISIBLE_ERROR_TEXT = false;
    /**
     * Chooses the email path over SMS, and a five-minute countdown instead of two minutes.
     */
    boolean LOGIN_OUT_OF_IRAN = false;
    String EMAIL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_code);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR needs API 26; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set as well for the transparent navigation bar colour to take effect.
        if (Build.VERSION.SDK_INT >= 26){
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        init();
    }

    private void init() {
        back = findViewById(R.id.back);
        // getStringExtra returns null when the extra is absent, so this can replace the "" default
        // with null.
        PHONE_NUMBER = getIntent().getStringExtra("PHONE_NUMBER");
        isNormalLogin = getIntent().getBooleanExtra("TYPE_LOGIN",true);
        LOGIN_OUT_OF_IRAN = getIntent().getBooleanExtra("LOGIN_OUT_OF_IRAN",false);
        EMAIL = getIntent().getStringExtra("EMAIL");
        if (getIntent().getStringExtra("USERNAME") != null){
            USERNAME = getIntent().getStringExtra("USERNAME");
        }
        dialog = new ProgressDialog(this);
        // The same "Prefs" file is read for "token" in every request and written after a
        // successful login.
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        db = new DatabaseManager(this);
        errorText = findViewById(R.id.errorText);
        timer = findViewById(R.id.timer);
        btnSubmitCode = findViewById(R.id.btnSubmitCode);
        codeSent = findViewById(R.id.codeSent);
        getCodeMsg = findViewById(R.id.getCodeMsg);
        // Focuses the code field so the user can type at once; the watcher added below verifies
        // when the fourth character arrives.
        codeSent.requestFocus();

        //<editor-fold desc="Code sent">
        if (Tools.isOnline(SentCodeActivity.this)){
            // Normal login sends a code straight away. Otherwise MobileChange must first report
            // "done" true, and only then is the SMS sent to the new number.
            if (isNormalLogin){
                if (LOGIN_OUT_OF_IRAN){
                    sendEmail(btnSubmitCode);
                    getCodeMsg.setText(getResources().getString(R.string.sent_email_spam_msg));
                }else {
                    sendSMS(btnSubmitCode);
                }
            }else {
                //<editor-fold desc="Change phone number">
                Ion.with(this)
                        .load(Tools.getMainAddress() + "api/v2/MobileChange")
                        .setBodyParameter("token", shared.getString("token", "token"))
                        .setBodyParameter("mac", USERNAME)
                        .setBodyParameter("newnumber",PHONE_NUMBER)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // JsonElement.toString returns JSON text, so this matches only the
                                // JSON boolean true (text true); a JSON string "true" would print
                                // with quotes and fail. A null result, from a network or parse
                                // failure, goes to the else branch.
                                if (result != null && result.get("done").toString().equals("true")) {
                                    sendSMS(btnSubmitCode);
                                }else {
                                    // This compares the string value of "msg" with a fixed server
                                    // message. It decides whether the number-taken toast or the
                                    // general error toast is shown.
                                    if (result != null && result.get("msg").getAsString().equals("شماره همراه جدید قبلا به ثبت رسیده است")){
                                        Toast.makeText(SentCodeActivity.this, getResources().getString(R.string.toast_phone_alread_exist), Toast.LENGTH_LONG).show();
                                    }else {
                                        Toast.makeText(SentCodeActivity.this, getResources().getString(R.string.toast_phone_number_changed_error), Toast.LENGTH_LONG).show();
                                    }
                                    // Any failed number change closes the screen after the toast,
                                    // so no countdown or verify step stays open for a number the
                                    // server rejected.
                                    finish();
                                }
                            }
                        });
                //</editor-fold>

            }
        }else {
            // Offline: only the snackbar is shown. No code is requested and no timer starts, but
            // listeners are still set, so a submit tap rechecks connectivity.
            Snackbar snackbar = Snackbar
                    .make(codeSent, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            snackbar.show();
        }
        //</editor-fold>

        setListeners();

        //<editor-fold desc="Verify codes sent">
        codeSent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires once the text is exactly four characters, e.g. typing 1,2,3,4 triggers one
                // verify on the fourth key. Clearing the field in onFinish or on resend gives
                // length 0 and triggers nothing.
                if (s.length() == 4) {
                    verifyCode(codeSent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //</editor-fold>
    }

    private void setListeners() {
        btnSubmitCode.setOnClickListener(this);
        timer.setOnClickListener(this);
        back.setOnClickListener(this);
    }



    /**
     * Starts the countdown first, then asks SendUserSMS to send a code to PHONE_NUMBER, along with
     * the device model, OS description and app version. The server's reply only changes what is
     * shown: a snackbar on failure, a log line on success.
     */
    private void sendSMS(View v) {
        setTimer();

        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/SendUserSMS")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .setBodyParameter("MessageType", "2")
                .setBodyParameter("mobilemodel", getMobileModel())
                .setBodyParameter("android", getAndroidVersion())
                .setBodyParameter("AppVer", getAppVersion())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null){
                    // As with the other "done" checks, only the JSON boolean true counts as
                    // success. On failure the raw JSON text of "msg" is shown, so a string message
                    // keeps its quotes.
                    if (result.get("done").toString().equals("true")) {
                        Tools.log("TAG", "DONE");
                    }else {
                        Snackbar snackbar = Snackbar
                                .make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                }else {
                    Snackbar snackbar = Snackbar
                            .make(v, getResources().getString(R.string.snack_some_problem), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
            }
        });

    }

    /**
     * On the email path only the countdown is started here; no request is made in this method.
     */
    private void sendEmail(View v) {
        setTimer();
    }

    /**
     * Greys the submit button and counts down once per second. Each call creates and starts a new
     * CountDownTimer, and that timer's onFinish sets isTimeFinished.
     */
    private void setTimer() {
        timer.setTextColor(getResources().getColor(R.color.questionTextColor));
        btnSubmitCode.setBackgroundResource(R.drawable.view_demo_bg);
        // 5*60*1000 = 300000 ms when LOGIN_OUT_OF_IRAN, else 2*60*1000 = 120000 ms.
        int startTime = LOGIN_OUT_OF_IRAN ? 5*60*1000 : 2*60*1000;

        new CountDownTimer(startTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For 125000 ms: 125000 %
                // 60000 = 5000, giving 5 seconds; 125000 / 60000 = 2, so the branch below prints
                // "2:05". Seconds below 10 get a leading zero.
                long seconds = (millisUntilFinished % 60000) / 1000;
                if (seconds < 10) {

                    timer.setText((millisUntilFinished / 60000) + ":0" + seconds);
                }
                else {
                    timer.setText((millisUntilFinished / 60000 ) + ":" + seconds);
                }
            }
            // When time runs out the button gets the disabled background and the code field is
            // emptied. The timer label changes to the resend text and becomes clickable through
            // onClick, because isTimeFinished is now true.
            public void onFinish() {
                btnSubmitCode.setBackgroundResource(R.drawable.disable_button_bg);
                codeSent.setText("");
                timer.setText("دریافت مجدد کد");
                timer.setTextColor(getResources().getColor(R.color.black));
                isTimeFinished = true;
            }
        }.start();
    }

    /**
     * Deletes the stored "avatar.jpg" so the previous user's picture is gone before setLoginMod
     * downloads the new one.
     */
    private void removeAvatar() {
        ManageStorage manageStorage = new ManageStorage(getApplicationContext());
        manageStorage.deletePictureFile("avatar.jpg");
    }

    /**
     * Marks the user as logged in and stores the avatar path. It then queues a low-priority
     * download of Tools.getMainAddress() + avatar into the "avatar.jpg" file from ManageStorage.
     * The path is expected to be relative to the main address.
     */
    void setLoginMod(String avatar) {
        SharedPreferences.Editor editor = getSharedPreferences("Prefs", MODE_PRIVATE).edit();
        editor.putBoolean("login", true);
        // apply writes asynchronously. The same editor is reused for the avatar key and applied
        // again, so both keys are saved.
        editor.apply();
        Tools.log("SETLOGIN", avatar);
        editor.putString("avatar", avatar);
        editor.apply();

        ManageStorage manageStorage = new ManageStorage(this);

        ThinDownloadManager downloadManager = new ThinDownloadManager();

        // avatar arrives with its JSON quotes already stripped by the caller; any quotes left
        // would end up inside the URL.
        Uri downloadUri = Uri.parse(Tools.getMainAddress() + avatar);
        Uri destinationUri = Uri.parse(manageStorage.getPictureFile("avatar.jpg").getAbsolutePath());
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
                .setDownloadContext(this)//Optional
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        Tools.log("AVATAR", "DOWNLOAD Completed!");
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Tools.log("AVATAR", "DOWNLOAD Failed!");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                    }
                });

        // The download is queued and the method returns at once. The listener only logs the
        // outcome, and login goes on whether or not the picture arrives.
        downloadManager.add(downloadRequest);
    }

    /**
     * Converts the Gson array to org.json and inserts one Highlight per element. Most numeric
     * fields arrive as strings and are parsed with Integer.parseInt. A JSONException stops the
     * loop and logs it, leaving rows already added in the database. NumberFormatException is not
     * caught here.
     */
    void gethighlights(JsonArray jsonArray) {
        try {
            JSONArray array = new JSONArray(jsonArray.toString());
            for (int j = 0; j < array.length(); j++) {
                JSONObject object = array.getJSONObject(j);

                // Unlike addHighlightsToDatabase, which passes 1,0 as the last two arguments, rows
                // built here pass 0,0.
                Highlight highlight = new Highlight(object.getInt("highlight_id"),
                        object.getInt("text_id"),
                        object.getString("highlight_text"),
                        object.getString("highlight_title"),
                        object.getString("highlight_tags"),
                        Integer.parseInt(object.getString("highlight_color")),
                        Integer.parseInt(object.getString("highlight_start")),
                        Integer.parseInt(object.getString("highlight_end")),
                        Integer.parseInt(object.getString("sharh")),
                        Integer.parseInt(object.getString("bookid")), 0 , 0);

                db.addHighlightId(highlight);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Same pattern as gethighlights, for notes: each element becomes a Note with 0,0 in the same
     * argument slots and is passed to db.addNote. The first malformed element ends the loop.
     */
    void getnots(JsonArray books) {
        try {
            JSONArray not = new JSONArray(books.toString());

            for (int j = 0; j < not.length(); j++) {
                JSONObject n = not.getJSONObject(j);

                // notstart, bookid, sharh and end are read as strings and parsed, so a JSON number
                // also works, because getString converts it. A non-numeric string throws
                // NumberFormatException.
                Note note = new Note(n.getInt("not_id"), n.getInt("text_id"),
                        n.getString("not_text"), n.getString("not_text_user"),
                        Integer.parseInt(n.getString("notstart")), Integer.parseInt(n.getString("bookid")),
                        Integer.parseInt(n.getString("sharh")), n.getString("title"), 0,0,
                        Integer.parseInt(n.getString("end")));

                db.addNote(note);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores each sound entry from the login response as a FavoriteSound, using only its id,
     * text_id and bookid, with 0,0 for the remaining fields.
     */
    void getsound(JsonArray sound) {
        try {
            JSONArray sounds = new JSONArray(sound.toString());
            for (int j = 0; j < sounds.length(); j++) {
                JSONObject s = sounds.getJSONObject(j);
                FavoriteSound favoriteSound = new FavoriteSound(s.getInt("id"), s.getInt("text_id"), s.getInt("bookid"),0,0);
                db.addFavoritSound(favoriteSound);

                Tools.log("vorood",  favoriteSound.id + "-" + favoriteSound.text_id + "-" + favoriteSound.bookId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element is mapped to Book with Gson and flagged with setElementValid. The whole list is
     * then handed to dlpics2, which does the database inserts and the move to MainMenu. An empty
     * array still runs dlpics2, so navigation happens even with no books.
     */
    void getMybooks(JsonArray json) {
        ArrayList<Book> bookList = new ArrayList<>();
        for (int i = 0; i < json.size(); i++) {
            Gson gson = new Gson();
            Book book = new Book();
            // The Book created on the line above is replaced by the Gson result.
            book = gson.fromJson(json.get(i), Book.class);

            /*
            we add this lines for set true for valid
             */
            book.setElementValid();

            bookList.add(book);
        }
        // A new AsyncTask instance is needed on every call, because an AsyncTask can only be
        // executed once.
        new dlpics2().execute(bookList);
    }

    /**
     * doInBackground just passes the list through. The inserts and the screen change happen in
     * onPostExecute on the main thread, after the verify callback has returned.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... lists) {
            return lists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            // Books are inserted one at a time in response order.
            for (int j = 0; j < books.size(); j++) {
                db.addMyBooks(books.get(j));
            }

            // Guarded because the verify callback dismisses the same dialog when it finishes, and
            // that happens before this runs.
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
                dialog.hide();
            }

            SET_CLICK = true;

            // Opens MainMenu with "showSplash" false after 350 ms, giving the success snackbar a
            // moment on screen. finish removes this screen from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SentCodeActivity.this, MainMenu.class);
                    intent.putExtra("showSplash", false);
                    startActivity(intent);
                    finish();
                }
            },350);


            super.onPostExecute(books);
        }
    }

    /**
     * Fetches the user's highlights and notes and stores both as Highlight rows with 1,0 as the
     * last two arguments. Neither verifyCode nor dlpics2 waits for this request.
     */
    void addHighlightsToDatabase(){
        Tools.log("aminAddH","onMethod");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/Highlights")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null){
                    // Assumes the response has data.highlights and data.notes arrays. A missing
                    // key makes get return null, and the chained call then throws inside the
                    // callback.
                    JsonObject data = result.get("data").getAsJsonObject();
                    JsonArray highlights = data.get("highlights").getAsJsonArray();
                    JsonArray nots = data.get("notes").getAsJsonArray();
                    Gson gson = new Gson();
                    Tools.log("aminAddH","onIONresult");
                    for (JsonElement s : highlights) {
                        ArrayList<String> tag = new ArrayList<>();
                        // Collects each highlight's tag titles into a list that Gson serialises as
                        // a JSON array, e.g. titles a and b become ["a","b"].
                        for (JsonElement element : s.getAsJsonObject().get("tag").getAsJsonArray()) {
                            tag.add(element.getAsJsonObject().get("hightag_title").getAsString());
                        }

                        // Argument order differs from gethighlights: here highlight_description
                        // fills the third slot and highlight_text the fourth, and tags come from
                        // the nested "tag" array.
                        Highlight highlight = new Highlight(s.getAsJsonObject().get("highlight_id").getAsInt(),
                                s.getAsJsonObject().get("text_id").getAsInt(),
                                s.getAsJsonObject().get("highlight_description").getAsString(),
                                s.getAsJsonObject().get("highlight_text").getAsString(),
                                gson.toJson(tag),
                                s.getAsJsonObject().get("highlight_color").getAsInt(),
                                s.getAsJsonObject().get("highlight_start").getAsInt(),
                                s.getAsJsonObject().get("highlight_end").getAsInt(),
                                s.getAsJsonObject().get("sharh").getAsInt(),
                                s.getAsJsonObject().get("bookid").getAsInt(),
                                1,0);

                        db.addHighlightId(highlight);
                    }

                    for (JsonElement s : nots) {
                        ArrayList<String> tag = new ArrayList<>();

                        // Notes reuse the Highlight model: not_text_user and not_text take the
                        // text slots, the tag list is always empty ("[]"), color is fixed at 5,
                        // and notstart/end become the start/end range.
                        Highlight highlight = new Highlight(s.getAsJsonObject().get("not_id").getAsInt(),
                                s.getAsJsonObject().get("text_id").getAsInt(),
                                s.getAsJsonObject().get("not_text_user").getAsString(),
                                s.getAsJsonObject().get("not_text").getAsString(),
                                gson.toJson(tag),
                                5,/* notes are stored with color 5 */
                                s.getAsJsonObject().get("notstart").getAsInt(),
                                s.getAsJsonObject().get("end").getAsInt(),
                                s.getAsJsonObject().get("sharh").getAsInt(),
                                s.getAsJsonObject().get("bookid").getAsInt(),
                                1, 0);

                        db.addHighlightId(highlight);
                        // Written inside the notes loop, so the flag is set only when at least one
                        // note was stored.
                        shared.edit().putBoolean("getHighlights", true).apply();
                    }
                }else {
                    Tools.log("retriveHighlights", "onCompleted: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Downloads the user's tags and inserts each one with db.addTag, which returns whether the
     * insert worked. The "getHighlights" preference is set on each successful insert.
     */
    void addTagsToDatabase(){
        Tools.log("aminTag","onMethod");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/Tags")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null){
                    Gson gson = new Gson();
                    Tools.log("aminTag","onION");
                    // Expects "data" to be an array of objects with id, title, hid and public
                    // fields.
                    for (JsonElement s : result.get("data").getAsJsonArray()) {
                        if (db.addTag(s.getAsJsonObject().get("id").getAsInt(),/*id*/
                                s.getAsJsonObject().get("title").getAsString(),/*title*/
                                s.getAsJsonObject().get("hid").getAsInt(),/*hid*/
                                s.getAsJsonObject().get("public").getAsInt()/*public*/)){
                            Tools.log("aminTag","successDatabase");
                            shared.edit().putBoolean("getHighlights", true).apply();
                        }else {
                            Tools.log("aminTag","faildDatabase");
                        }

                    }
                }else {
                    Tools.log("retriveHighlights", "onCompleted: " + e.getMessage());
                }
            }
        });



    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Submit checks connectivity before verifying. The timer text acts only after the countdown
     * has ended. Back just closes the screen.
     */
    @Override
    public void onClick(View view) {
        if (view == btnSubmitCode){
            if (Tools.isOnline(SentCodeActivity.this)){
                verifyCode(view);
            }else {
                Snackbar snackbar = Snackbar
                        .make(btnSubmitCode, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }
        }else if (view == timer){
            // A tap on the timer while counting down does nothing. Afterwards it clears the code,
            // fades out any shown error, and requests a new code by email or SMS, which restarts
            // the countdown.
            if (isTimeFinished){
                isTimeFinished = false;
                codeSent.setText("");
                codeSent.setFocusable(true);
                if (VISIBLE_ERROR_TEXT){
                    VISIBLE_ERROR_TEXT = false;
                    Animation anim = AnimationUtils.loadAnimation(SentCodeActivity.this, R.anim.fade_out_250ms);
                    errorText.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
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
                // Like init, the email path also swaps the hint text to the spam-folder message;
                // the SMS path leaves it as it was.
                if (LOGIN_OUT_OF_IRAN){
                    sendEmail(btnSubmitCode);
                    getCodeMsg.setText(getResources().getString(R.string.sent_email_spam_msg));
                }else {
                    sendSMS(view);
                }
            }
        }else if (view == back){
            finish();
        }
    }

    /**
     * Sends the typed code to VerifySMS while a non-cancelable progress dialog is shown, but only
     * while the countdown is still running. The same method is reached from the text watcher (four
     * characters) and from the submit button.
     */
    private void verifyCode(View v) {
        if (!isTimeFinished){
            dialog.setMessage(getResources().getString(R.string.progress_message));
            dialog.setCancelable(false);
            dialog.show();

            // "Message" carries the field's current text, which is not checked for length on the
            // button path.
            Ion.with(this)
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
                                    // done=true starts the highlight and tag downloads
                                    // immediately, before status is checked. Both requests run on
                                    // their own while this callback goes on.
                                    Tools.log("TAG", "DONE");

                                    //<editor-fold desc="Get highlights after register done">
                                    addHighlightsToDatabase();
                                    //</editor-fold>

                                    //<editor-fold desc="Get tags">
                                    addTagsToDatabase();
                                    //</editor-fold>

                                    if (VISIBLE_ERROR_TEXT){
                                        // Fades out an error left from an earlier wrong attempt.
                                        // INVISIBLE is set only when the animation ends, so the
                                        // fade can play.
                                        VISIBLE_ERROR_TEXT = false;
                                        Animation anim = AnimationUtils.loadAnimation(SentCodeActivity.this, R.anim.fade_out_250ms);
                                        errorText.startAnimation(anim);
                                        anim.setAnimationListener(new Animation.AnimationListener() {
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
                                    // Same JSON-text comparison: only the number 0 prints as 0. A
                                    // JSON string "0" prints with quotes and takes the error
                                    // branch.
                                    if (result.get("status").toString().equals("0")) {
                                        removeAvatar();

                                        // toString of a JSON string includes its quotes, so
                                        // replace strips them before the value is used as a URL
                                        // path and stored. removeAvatar runs first so the old file
                                        // is gone before the new download is queued.
                                        setLoginMod(result.get("data").getAsJsonObject().get("user").getAsJsonObject().get("avatar").toString().replace("\"", ""));
                                        Tools.log("aminAvatar",result.get("data").getAsJsonObject().get("user").getAsJsonObject().get("avatar").toString());
                                        Tools.log("TAG", String.valueOf(result.get("data").getAsJsonObject()));
                                        // Re-reads the same "Prefs" file. Each key is written with
                                        // its own apply; "PHONE" and "tel" both receive the user's
                                        // tel value.
                                        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
                                        shared.edit().putString("USERNAME", result.getAsJsonObject("data").getAsJsonObject("user").get("username").getAsString()).apply();
                                        shared.edit().putString("PHONE", result.getAsJsonObject("data").getAsJsonObject("user").get("tel").getAsString()).apply();
                                        shared.edit().putString("tel", result.getAsJsonObject("data").getAsJsonObject("user").get("tel").getAsString()).apply();
                                        shared.edit().putString("APP_VERSION", getAppVersion()).apply();

                                        JsonObject u = result.get("data").getAsJsonObject().get("user").getAsJsonObject();
                                        Tools.log("RESULT_LOGIN",u.toString());
                                        // The user object and the access object are passed to
                                        // Tools as they are; the code here depends on neither
                                        // result.
                                        Tools.setData(u,SentCodeActivity.this);

                                        //<editor-fold desc="Save Token">
                                        Tools.settocken(result.get("data").getAsJsonObject().get("access").getAsJsonObject(), SentCodeActivity.this);
                                        //</editor-fold>

                                        JsonArray soundsid = result.getAsJsonObject("data").getAsJsonArray("sounds");
                                        // sounds and books are read from data with getAsJsonArray.
                                        // A missing key returns null, which the helpers do not
                                        // check before calling toString or size.
                                        getsound(soundsid);

                                        JsonArray mybook = result.getAsJsonObject("data").getAsJsonArray("books");
                                        // Must run last in this branch: through dlpics2 it
                                        // dismisses the dialog and leaves for MainMenu.
                                        getMybooks(mybook);

                                        Snackbar snackbar = Snackbar
                                                .make(v, getResources().getString(R.string.snack_login_successful), Snackbar.LENGTH_LONG);
                                        View sbView = snackbar.getView();
                                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                        snackbar.show();

                                    } else {
                                        // Any other status keeps the user here with errorText
                                        // faded in. The countdown keeps running, so another code
                                        // can be tried.
                                        VISIBLE_ERROR_TEXT = true;
                                        Animation anim = AnimationUtils.loadAnimation(SentCodeActivity.this, R.anim.fade_in_250);
                                        errorText.startAnimation(anim);
                                        errorText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar
                                            .make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                }
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(v, getResources().getString(R.string.snack_some_problem), Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                            // Runs after every outcome, success, failure or no result, so the
                            // progress dialog never stays up after the request ends.
                            if (dialog.isShowing() && dialog != null) {
                                dialog.dismiss();
                                dialog.hide();
                            }
                        }
                    });
        }else if (v == timer){
            // This branch mirrors the timer handling in onClick and runs only when verifyCode is
            // passed the timer view while the countdown has ended.
            if (isTimeFinished){
                isTimeFinished = false;
                codeSent.setText("");
                codeSent.setFocusable(true);
                if (VISIBLE_ERROR_TEXT){
                    VISIBLE_ERROR_TEXT = false;
                    Animation anim = AnimationUtils.loadAnimation(SentCodeActivity.this, R.anim.fade_out_250ms);
                    errorText.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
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
                if (LOGIN_OUT_OF_IRAN){
                    sendEmail(btnSubmitCode);
                    getCodeMsg.setText(getResources().getString(R.string.sent_email_spam_msg));
                }else {
                    sendSMS(v);
                }
            }
        }
    }


    /**
     * Describes the OS as "skd: <SDK_INT>, version: <RELEASE>", followed by ", name: <constant>"
     * for every Build.VERSION_CODES field whose int value equals SDK_INT. Because several
     * constants can share a level, several names may be appended.
     */
    private String getAndroidVersion() {
        Field[] fields = Build.VERSION_CODES.class.getFields();
        StringBuilder sb = new StringBuilder();
        sb.append("skd: ").append(Build.VERSION.SDK_INT).append(", version: ").append(Build.VERSION.RELEASE);
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The fields are static, so the Object argument is ignored. If a field cannot be
                // read as an int, the exception is logged and fieldValue stays -1, which matches
                // no SDK level.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            // Compares each constant against the running level; for example, on SDK 30 only
            // constants equal to 30 add a name.
            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(", name: ").append(fieldName);
            }
        }
        return sb.toString();
    }

    /**
     * Manufacturer and model joined by a space, sent as "mobilemodel" to SendUserSMS.
     */
    private String getMobileModel(){
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Returns versionName for this package, or "" if the package lookup throws
     * NameNotFoundException. Used in the SMS request and saved as "APP_VERSION" after login.
     */
    private String getAppVersion(){
        String versions = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName can be null when the manifest sets none, so the result may be null, not
            // "".
            versions = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versions;
    }

}
