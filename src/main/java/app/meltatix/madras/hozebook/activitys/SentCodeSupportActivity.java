/*
 * Drives the screen where a user enters a four-digit code received by SMS for the phone number
 * passed in the intent, and turns an accepted code into a signed-in session. Typing the fourth
 * character or tapping submit posts the code to VerifySMS. A done reply also starts separate
 * Highlights and Tags requests whose rows are written through DatabaseManager. When that reply's
 * status is 0, user fields and the access object are stored, the avatar is downloaded again, and
 * sounds are saved; the books list then passes through dlpics2, which stores the books and opens
 * MainMenu. A two-minute countdown from setTimer decides whether codes are still sent and when the
 * timer label can request a new SMS.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentCodeSupportActivity extends AppCompatActivity implements View.OnClickListener {

    AppCompatImageView back;
    AppCompatEditText codeSent;
    TextView timer, btnSubmitCode, errorText;
    /**
     * isTimeFinished is true only from a countdown's onFinish until the next tap on the timer.
     * While it is true, verifyCode sends nothing and the timer label acts as a resend control.
     * isNormalLogin comes from the TYPE_LOGIN extra and is true when that extra is absent.
     * SET_CLICK is set once dlpics2 has stored the books.
     */
    Boolean isTimeFinished = false, isNormalLogin = false, SET_CLICK = false;
    /**
     * Records whether errorText was faded in after a rejected code, so the three reset paths run
     * the fade-out only when the text is actually showing.
     */
    Boolean VISIBLE_ERROR_TEXT = false;
    /**
     * A single progress dialog, shown by verifyCode and closed by its callback, with a second
     * check in dlpics2.
     */
    ProgressDialog dialog;
    /**
     * The Prefs file. Every request here sends its token entry, falling back to the literal
     * "token", and verifyCode writes the user fields back to it.
     */
    SharedPreferences shared;
    /**
     * PHONE_NUMBER is sent as the mac parameter of every request and is null when the intent lacks
     * that extra. USERNAME keeps its empty default unless the extra is present.
     */
    String PHONE_NUMBER = "", USERNAME = "";
    /**
     * Destination for the books, highlights, notes, sounds and tags fetched after verification.
     */
    DatabaseManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_code);

        init();
    }

    /**
     * Reads the intent extras, creates the dialog, the preferences and the database handle, and
     * binds the views before setListeners runs, because that method calls setters on the views and
     * would fail on null references.
     */
    private void init() {
        back = findViewById(R.id.back);

        PHONE_NUMBER = getIntent().getStringExtra("PHONE_NUMBER");
        isNormalLogin = getIntent().getBooleanExtra("TYPE_LOGIN", true);

        if (getIntent().getStringExtra("USERNAME") != null)
            USERNAME = getIntent().getStringExtra("USERNAME");
        dialog = new ProgressDialog(this);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        db = new DatabaseManager(this);

        errorText = findViewById(R.id.errorText);
        timer = findViewById(R.id.timer);
        btnSubmitCode = findViewById(R.id.btnSubmitCode);

        codeSent = findViewById(R.id.codeSent);
        codeSent.requestFocus();

        setListeners();

        // The watcher is the only path that verifies without a button tap, and unlike the submit
        // button it does not check connectivity first.
        codeSent.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // submit automatically once the four-digit code is entered
                if (s.length() == 4) {
                    // Fires on every change that leaves exactly four characters, so editing one
                    // digit in place sends another request. Clearing the field in onFinish or on
                    // resend leaves length 0 and sends nothing.
                    verifyCode(codeSent);
                }
            }
        });
    }

    private void setListeners() {
        btnSubmitCode.setOnClickListener(this);
        timer.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Dispatches by identity against the three views registered in setListeners.
     */
    public void onClick(View v) {
        if (v == btnSubmitCode) {
            // Only the submit path checks Tools.isOnline. When offline, a right-to-left snackbar
            // with a fixed message is shown and no request is made.
            if (Tools.isOnline(this)) {
                verifyCode(v);
            } else {
                Snackbar snackbar = Snackbar
                        .make(btnSubmitCode, "عدم اتصال به اینترنت", Snackbar.LENGTH_LONG);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }
        } else if (v == timer) {
            // Taps on the timer do nothing during a countdown; they act only after onFinish has
            // set isTimeFinished.
            if (isTimeFinished) {
                // Clearing the flag first makes a second tap do nothing until the new countdown
                // expires. Clearing the field drops any partial code.
                isTimeFinished = false;
                codeSent.setText("");
                codeSent.setFocusable(true);
                if (VISIBLE_ERROR_TEXT) {
                    VISIBLE_ERROR_TEXT = false;
                    Animation aniFade = AnimationUtils.loadAnimation(SentCodeSupportActivity.this, R.anim.fade_out_250ms);
                    errorText.startAnimation(aniFade);
                    aniFade.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The text is hidden only when the fade ends, so the animation plays
                            // out. INVISIBLE keeps the view's layout space, so nothing around it
                            // shifts.
                            errorText.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                sendSMS(v);
            }
        } else if (v == back) {
            finish();
        }
    }


    /**
     * Restarts the countdown before the request, so the label starts counting at once. It then
     * posts the token, the phone number and a MessageType of 2 to SendUserSMS. The reply only
     * produces a log line on success, or a snackbar anchored to v.
     */
    private void sendSMS(final View v) {
        setTimer();
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/SendUserSMS")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .setBodyParameter("MessageType", "2")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            // done is compared through toString, which gives true only for a JSON
                            // boolean true. A string "true" serializes with its quotes and takes
                            // the else branch.
                            if (result.get("done").toString().equals("true")) {

                                Tools.log("TAG", "DONE");

                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                        } else {
                            // Ion hands a null result when the request or the JSON parse fails.
                            // The exception in e is not shown to the user.
                            Snackbar snackbar = Snackbar
                                    .make(v, "مشکلی بوجود آمده است", Snackbar.LENGTH_LONG);
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                        }
                    }
                });
    }

    /**
     * Sets the timer colour and the active submit background, then counts down 120000 ms in
     * one-second ticks.
     */
    private void setTimer() {
        timer.setTextColor(getResources().getColor(R.color.questionTextColor));
        btnSubmitCode.setBackgroundResource(R.drawable.view_demo_bg);
        CountDownTimer yourCountDownTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Minutes come from integer division and seconds from the remainder within the
                // minute. The first tick near 120000 gives 0 seconds and shows 2:00; 65000 gives
                // 65000 % 60000 / 1000 = 5 and shows 1:05.
                long second = (millisUntilFinished % (1000 * 60)) / 1000;
                if (second < 10) {
                    timer.setText((millisUntilFinished / 60000) + ":0" + second);
                } else {
                    timer.setText((millisUntilFinished / 60000) + ":" + second);
                }
            }

            // On expiry the submit background switches to the disabled one, the typed code is
            // cleared, and the label shows a fixed resend text. The flag then lets onClick treat
            // the timer as a resend control.
            public void onFinish() {
                btnSubmitCode.setBackgroundResource(R.drawable.disable_button_bg);
                codeSent.setText("");
                timer.setText("دریافت مجدد کد");
                timer.setTextColor(getResources().getColor(R.color.black));
                isTimeFinished = true;
            }
        };
        yourCountDownTimer.start();
    }

    /**
     * Verifies the code only while isTimeFinished is false. Both the button and the watcher pass
     * their own view, and that view serves as the snackbar anchor.
     */
    private void verifyCode(final View v) {
        if (!isTimeFinished) {
            dialog.setMessage(getResources().getString(R.string.progress_message));
            // The dialog cannot be cancelled, so the user waits for the reply; the callback
            // dismisses it at the end of every outcome.
            dialog.setCancelable(false);
            dialog.show();
            // Sends the field's current text rather than a passed value, so both entry paths
            // submit the same thing.
            Ion.with(this)
                    .load(Tools.getMainAddress() + "api/v2/VerifySMS")
                    .setBodyParameter("token", shared.getString("token", "token"))
                    .setBodyParameter("mac", PHONE_NUMBER)
                    .setBodyParameter("Message", codeSent.getText().toString())
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, final JsonObject result) {
                            if (result != null) {
                                if (result.get("done").toString().equals("true")) {

                                    Tools.log("TAG", "DONE");
                                    // Both sync requests start as soon as done is true, before
                                    // status is examined. They run independently of the login
                                    // below, and their rows land in the database whenever they
                                    // arrive.
                                    addHighlightsToDatabase();
                                    addTagsToDatabase();
                                    if (VISIBLE_ERROR_TEXT) {
                                        VISIBLE_ERROR_TEXT = false;
                                        Animation aniFade = AnimationUtils.loadAnimation(SentCodeSupportActivity.this, R.anim.fade_out_250ms);
                                        errorText.startAnimation(aniFade);
                                        aniFade.setAnimationListener(new Animation.AnimationListener() {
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
                                    // Here too toString means only a JSON number 0 matches. Any
                                    // other status, including a string "0", shows the error text
                                    // instead of signing in.
                                    if (result.get("status").toString().equals("0")) {
                                        // The old avatar file is deleted before setLoginMod queues
                                        // a download to the same file name. The avatar value is
                                        // read with toString, which wraps a JSON string in quotes,
                                        // so replace strips them: "u/1.jpg" becomes u/1.jpg before
                                        // it is appended to the main address.
                                        removeAvatar();
                                        setLoginMod(result.get("data").getAsJsonObject().get("user").getAsJsonObject().get("avatar").toString().replace("\"", ""));
                                        Tools.log("aminAvatar", result.get("data").getAsJsonObject().get("user").getAsJsonObject().get("avatar").toString());
                                        Tools.log("TAG", "" + result.get("data").getAsJsonObject().get("user"));

                                        // shared is fetched again from the same Prefs file before
                                        // the user fields are written. tel is stored under both
                                        // PHONE and tel. getAsString returns the raw text, so
                                        // these values carry no quotes.
                                        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
                                        shared.edit().putString("USERNAME", result.getAsJsonObject("data").getAsJsonObject("user").get("username").getAsString()).apply();
                                        shared.edit().putString("PHONE", result.getAsJsonObject("data").getAsJsonObject("user").get("tel").getAsString()).apply();
                                        shared.edit().putString("tel", result.getAsJsonObject("data").getAsJsonObject("user").get("tel").getAsString()).apply();
                                        JsonObject user = result.get("data").getAsJsonObject().get("user").getAsJsonObject();
                                        Tools.log("RESULT_LOGIN", user.toString());
                                        Tools.setData(user, SentCodeSupportActivity.this);

                                        // The access object from data is handed to
                                        // Tools.settocken.
                                        Tools.settocken(result.get("data").getAsJsonObject().get("access").getAsJsonObject(), SentCodeSupportActivity.this);

                                        // Sounds are inserted on the spot. Books go through
                                        // getMybooks and dlpics2, whose onPostExecute later opens
                                        // MainMenu.
                                        getsound(result.getAsJsonObject("data").getAsJsonArray("sounds"));
                                        JsonArray mybooks = result.getAsJsonObject("data").getAsJsonArray("books");
                                        getMybooks(mybooks);

                                        Snackbar snackbar = Snackbar
                                                .make(v, "ورود موفق", Snackbar.LENGTH_LONG);
                                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                        snackbar.show();

                                    } else {
                                        // A done reply with a non-zero status fades errorText in
                                        // and sets the flag, so a later success or resend fades it
                                        // out.
                                        VISIBLE_ERROR_TEXT = true;
                                        errorText.startAnimation(AnimationUtils.loadAnimation(SentCodeSupportActivity.this, R.anim.fade_in_250));
                                        errorText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar
                                            .make(v, result.get("msg").toString(), Snackbar.LENGTH_LONG);
                                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                }
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(v, "مشکلی بوجود آمده است", Snackbar.LENGTH_LONG);
                                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackbar.show();
                            }
                            // Runs after every branch, so the dialog closes even while login
                            // continues in dlpics2. dlpics2's own check then finds it no longer
                            // showing.
                            if (dialog.isShowing()) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog.hide();
                                }
                            }
                        }
                    });
        } else {
            // After expiry this method does nothing for the button or the code field. It repeats
            // onClick's resend steps only when handed the timer view.
            if (v == timer) {
                if (isTimeFinished) {
                    isTimeFinished = false;
                    codeSent.setText("");
                    codeSent.setFocusable(true);
                    if (VISIBLE_ERROR_TEXT) {
                        VISIBLE_ERROR_TEXT = false;
                        Animation aniFade = AnimationUtils.loadAnimation(SentCodeSupportActivity.this, R.anim.fade_out_250ms);
                        errorText.startAnimation(aniFade);
                        aniFade.setAnimationListener(new Animation.AnimationListener() {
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
                    sendSMS(v);
                }
            }
        }


    }


    /**
     * Deletes avatar.jpg through ManageStorage, the same file name that setLoginMod downloads
     * into.
     */
    private void removeAvatar() {
        ManageStorage manageStorage = new ManageStorage(getApplicationContext());
        manageStorage.deletePictureFile("avatar.jpg");
    }


    /**
     * Marks the session as logged in and stores the avatar path; each apply commits the edits made
     * so far. It then queues a low-priority download of the main address plus that path into the
     * avatar.jpg picture file. Completion and failure are only logged.
     */
    void setLoginMod(String avatarUrl) {
        SharedPreferences prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login", true);
        editor.apply();

        Tools.log("SETLOGIN", avatarUrl);

        editor.putString("avatar", avatarUrl);
        editor.apply();

        ManageStorage manageStorage = new ManageStorage(this);

        ThinDownloadManager downloadManager = new ThinDownloadManager();
        Uri downloadUri = Uri.parse(Tools.getMainAddress() + avatarUrl);
        Uri destinationUri = Uri.parse(manageStorage.getPictureFile("avatar.jpg").getAbsolutePath());
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.LOW)
                .setDownloadContext(this)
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
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                    }
                });

        downloadManager.add(downloadRequest);
    }


    /**
     * Carries the parsed book list through an AsyncTask. doInBackground only returns its first
     * argument, so all the database inserts and the navigation run in onPostExecute on the main
     * thread.
     */
    public class dlpics2 extends AsyncTask<ArrayList<Book>, String, ArrayList<Book>> {


        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... params) {
            ArrayList<Book> myBooks = new ArrayList<>();
            myBooks = params[0];
            return myBooks;
        }


        @Override
        protected void onPostExecute(ArrayList<Book> baseModels) {
            for (int i = 0; i < baseModels.size(); i++) {
                db.addMyBooks(baseModels.get(i));
            }


            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.hide();
                }
            }

            SET_CLICK = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // MainMenu receives showSplash false, and finish removes this screen so Back
                    // from MainMenu does not return to code entry.
                    Intent intent = new Intent(SentCodeSupportActivity.this, MainMenu.class);
                    intent.putExtra("showSplash", false);
                    startActivity(intent);
                    finish();
                }
            }, 350);
            super.onPostExecute(baseModels);
        }
    }


    /**
     * Converts the Gson array to org.json and stores each entry as a Highlight with 0, 0 as its
     * last two arguments. Numeric fields arriving as strings go through Integer.parseInt.
     * JSONException is caught outside the loop, so a missing key stops processing after the
     * earlier rows are already stored. A non-numeric string throws NumberFormatException, which is
     * not caught here.
     */
    void gethighlights(JsonArray jsonArray) {
        try {
            JSONArray jsonArray2 = new JSONArray(jsonArray.toString());
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject obj2 = jsonArray2.getJSONObject(i);
                Highlight hilgtight = new Highlight(obj2.getInt("highlight_id"), obj2.getInt("text_id"), obj2.getString("highlight_text"), obj2.getString("highlight_title"), obj2.getString("highlight_tags"), Integer.parseInt(obj2.getString("highlight_color")), Integer.parseInt(obj2.getString("highlight_start")), Integer.parseInt(obj2.getString("highlight_end")), Integer.parseInt(obj2.getString("sharh")), Integer.parseInt(obj2.getString("bookid")), 0, 0);
                db.addHighlightId(hilgtight);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern for notes: each entry becomes a Note passed to addNote, with 0, 0 before the
     * end offset. Rows before a bad entry stay stored.
     */
    void getnots(JsonArray jsonArray) {
        try {
            JSONArray jsonArray2 = new JSONArray(jsonArray.toString());
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject obj2 = jsonArray2.getJSONObject(i);
                Note Notes = new Note(obj2.getInt("not_id"), obj2.getInt("text_id"), obj2.getString("not_text"), obj2.getString("not_text_user"), Integer.parseInt(obj2.getString("notstart")), Integer.parseInt(obj2.getString("bookid")), Integer.parseInt(obj2.getString("sharh")), obj2.getString("title"), 0, 0, Integer.parseInt(obj2.getString("end")));
                db.addNote(Notes);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called during login with the sounds array. Each entry becomes a FavoriteSound built from its
     * integer id, text_id and bookid plus 0, 0, is stored, and is logged as id-text_id-bookId.
     */
    void getsound(JsonArray jsonArray) {
        try {
            JSONArray jsonArray2 = new JSONArray(jsonArray.toString());
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject obj2 = jsonArray2.getJSONObject(i);
                FavoriteSound favoriteSound = new FavoriteSound(obj2.getInt("id"), obj2.getInt("text_id"), obj2.getInt("bookid"), 0, 0);
                db.addFavoritSound(favoriteSound);
                Tools.log("vorood", favoriteSound.id + "-" + favoriteSound.text_id + '-' + favoriteSound.bookId);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deserializes each element into a Book with Gson, calls setElementValid on it, and passes the
     * whole list to one new dlpics2. An empty array still reaches dlpics2, which then only
     * navigates.
     */
    void getMybooks(JsonArray jsonArray) {
        ArrayList<Book> bookArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Gson gson = new Gson();
            Book bookModel = gson.fromJson(jsonArray.get(i), Book.class);
            bookModel.setElementValid();
            bookArrayList.add(bookModel);

        }
        new dlpics2().execute(bookArrayList);

    }


    /**
     * Fetches highlights and notes in one request and stores both as Highlight rows through
     * addHighlightId, with 1, 0 as the last two arguments where gethighlights uses 0, 0.
     */
    void addHighlightsToDatabase() {
        Tools.log("aminAddH", "onMethod");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/Highlights")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject result) {
                        if (result != null) {
                            JsonObject data = result.get("data").getAsJsonObject();
                            JsonArray highlights = data.get("highlights").getAsJsonArray();
                            JsonArray note = data.get("notes").getAsJsonArray();
                            Gson gson = new Gson();
                            Tools.log("aminAddH", "onIONresult");

                            for (JsonElement jsonElement : highlights) {
                                ArrayList<String> tag = new ArrayList<>();
                                // Tag titles are collected from each entry's hightag_title and
                                // saved as a Gson string; titles a and b become ["a","b"].
                                JsonArray tagArray = jsonElement.getAsJsonObject().get("tag").getAsJsonArray();
                                for (JsonElement jsonElement1 : tagArray) {
                                    tag.add(jsonElement1.getAsJsonObject().get("hightag_title").getAsString());
                                }
                                Highlight highlight = new Highlight(
                                        jsonElement.getAsJsonObject().get("highlight_id").getAsInt(),
                                        jsonElement.getAsJsonObject().get("text_id").getAsInt(),
                                        jsonElement.getAsJsonObject().get("highlight_description").getAsString(),
                                        jsonElement.getAsJsonObject().get("highlight_text").getAsString(),
                                        gson.toJson(tag),
                                        jsonElement.getAsJsonObject().get("highlight_color").getAsInt(),
                                        jsonElement.getAsJsonObject().get("highlight_start").getAsInt(),
                                        jsonElement.getAsJsonObject().get("highlight_end").getAsInt(),
                                        jsonElement.getAsJsonObject().get("sharh").getAsInt(),
                                        jsonElement.getAsJsonObject().get("bookid").getAsInt(),
                                        1, 0);
                                db.addHighlightId(highlight);
                            }


                            // Notes reuse the Highlight shape with an empty tag list, stored as
                            // [], and a fixed colour of 5. notstart and end fill the start and end
                            // slots.
                            for (JsonElement jsonElement : note) {
                                ArrayList<String> tag = new ArrayList<>();
                                Highlight highlight = new Highlight(
                                        jsonElement.getAsJsonObject().get("not_id").getAsInt(),
                                        jsonElement.getAsJsonObject().get("text_id").getAsInt(),
                                        jsonElement.getAsJsonObject().get("not_text_user").getAsString(),
                                        jsonElement.getAsJsonObject().get("not_text").getAsString(),
                                        gson.toJson(tag),
                                        5,
                                        jsonElement.getAsJsonObject().get("notstart").getAsInt(),
                                        jsonElement.getAsJsonObject().get("end").getAsInt(),
                                        jsonElement.getAsJsonObject().get("sharh").getAsInt(),
                                        jsonElement.getAsJsonObject().get("bookid").getAsInt(),
                                        1, 0);
                                db.addHighlightId(highlight);
                                // The flag is set inside the note loop, so this request sets it
                                // only when at least one note arrives.
                                shared.edit().putBoolean("getHighlights", true).apply();
                            }
                        } else {
                            // On failure only the exception message is logged, and nothing is
                            // retried.
                            Tools.log("retriveHighlights", "onCompleted: " + e.getMessage());
                        }

                    }
                });

    }

    /**
     * Stores each row of the Tags reply through db.addTag, which reports whether the insert
     * worked. The getHighlights flag is written on every success, so it ends true if any insert
     * succeeded.
     */
    void addTagsToDatabase() {
        Tools.log("aminTag", "onMethod");
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/Tags")
                .setBodyParameter("token", shared.getString("token", "token"))
                .setBodyParameter("mac", PHONE_NUMBER)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject result) {
                        if (result != null) {
                            Tools.log("aminTag", "onION");
                            // data is read as an array here, while the Highlights reply's data is
                            // read as an object.
                            JsonArray data = result.get("data").getAsJsonArray();
                            for (JsonElement jsonElement : data) {
                                boolean isSuccess = db.addTag(
                                        jsonElement.getAsJsonObject().get("id").getAsInt(),
                                        jsonElement.getAsJsonObject().get("title").getAsString(),
                                        jsonElement.getAsJsonObject().get("hid").getAsInt(),
                                        jsonElement.getAsJsonObject().get("public").getAsInt());
                                if (isSuccess) {
                                    Tools.log("aminTag", "successDatabase");
                                    shared.edit().putBoolean("getHighlights", true).apply();

                                } else {
                                    Tools.log("aminTag", "faildDatabase");

                                }
                            }
                            Gson gson = new Gson();

                        } else {
                            // Failures log under the same tag as the highlights request, so both
                            // failures appear together in the log.
                            Tools.log("retriveHighlights", "onCompleted: " + e.getMessage());
                        }

                    }
                });

    }


}
