/*
 * Lets the user set the reader's dictionary preferences and manage the offline dictionary. Each
 * switch and the direction choice is written to the "Prefs" shared preferences as soon as it
 * changes, and the reader reads the same keys when it opens its word sheet. A download asks the
 * server through Ion; on success DatabaseManager empties the table and refills it. The static flag
 * and listener carry the download state across instances of this screen: onCreate installs the
 * listener and onDestroy removes it. showOfflineState runs again after each change, so the status
 * line and the delete button follow the stored flags.
 */
package app.meltatix.madras.rederbook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.responses.DictionaryResponseModel;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Dictionary settings, opened from the saved-words screen: whether the reader's dictionary is on,
 * whether it asks the server, the default translation direction, and the offline dictionary, which
 * is fetched from the server into the offline_dictionary table and can be tried here with a lookup.
 * The download outlives the screen, so its state is static: DatabaseManager clears
 * downloadingOfflineDictionary and calls downloadListener when the table is full.
 */
public class DictionarySettingActivity extends AppCompatActivity {

    /**
     * Set just before the request goes out and cleared here on failure. While it is true, a second
     * tap on download does nothing and the status line shows the downloading text, even in a new
     * instance of this screen.
     */
    public static boolean downloadingOfflineDictionary = false;
    /**
     * Replaced by each onCreate and set to null in onDestroy.
     */
    public static DownloadListener downloadListener;

    /**
     * Stored preference values, in the same order as the R.array.translate_directions names. A
     * dialog index maps to a value here and back, so the two arrays must keep the same order and
     * length.
     */
    private static final String[] DIRECTIONS = {Tools.SPREF_TAG.AR_FA, Tools.SPREF_TAG.FA_AR, Tools.SPREF_TAG.AR_AR};

    SharedPreferences shared;
    DatabaseManager db;
    AppCompatImageView back;
    SwitchCompat enableDictionary;
    SwitchCompat onlineDictionary;
    AppCompatTextView translateDefault;
    AppCompatTextView offlineState;
    AppCompatTextView downloadOffline;
    AppCompatTextView deleteOffline;
    AppCompatEditText lookupEdt;
    AppCompatTextView lookupBtn;
    AppCompatTextView lookupResult;
    ProgressDialog downloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_setting);
        // The same "Prefs" file the reader reads, so a change made here applies the next time a
        // word is looked up there.
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(this);
        findViews();

        // The reader's option sheet resets the dictionary to on, so on is the default here too.
        enableDictionary.setChecked(shared.getBoolean(Tools.SPREF_TAG.ENABLE_DICTIONARY, true));
        enableDictionary.setOnCheckedChangeListener((buttonView, isChecked) ->
                shared.edit().putBoolean(Tools.SPREF_TAG.ENABLE_DICTIONARY, isChecked).apply());
        // Defaults to on, like the dictionary switch.
        onlineDictionary.setChecked(shared.getBoolean(Tools.SPREF_TAG.ONLINE_DICTIONARY, true));
        onlineDictionary.setOnCheckedChangeListener((buttonView, isChecked) ->
                shared.edit().putBoolean(Tools.SPREF_TAG.ONLINE_DICTIONARY, isChecked).apply());

        showTranslateDefault();
        translateDefault.setOnClickListener(v -> chooseTranslateDefault());
        downloadOffline.setOnClickListener(v -> downloadOfflineDictionary());
        deleteOffline.setOnClickListener(v -> {
            // Deleting the rows and clearing both the flag and its date together stops
            // showOfflineState from showing a date for a dictionary that is gone.
            db.deleteOfflineDictionary();
            shared.edit().putBoolean(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED, false)
                    .remove(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED_DATE).apply();
            showOfflineState();
        });
        lookupBtn.setOnClickListener(v -> lookup());
        back.setOnClickListener(v -> onBackPressed());

        // Installed before the first showOfflineState, so a download that finishes while this
        // screen is open updates it at once.
        downloadListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {
                // Called at 100% from the filling task, which commits right after; the flag it
                // sets then is set here too so the screen does not wait for it.
                shared.edit().putBoolean(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED, true)
                        .putString(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED_DATE,
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).apply();
                showOfflineState();
            }
        };
        showOfflineState();
    }

    private void findViews() {
        back = findViewById(R.id.back);
        enableDictionary = findViewById(R.id.enableDictionary);
        onlineDictionary = findViewById(R.id.onlineDictionary);
        translateDefault = findViewById(R.id.translateDefault);
        offlineState = findViewById(R.id.offlineState);
        downloadOffline = findViewById(R.id.downloadOffline);
        deleteOffline = findViewById(R.id.deleteOffline);
        lookupEdt = findViewById(R.id.lookupEdt);
        lookupBtn = findViewById(R.id.lookupBtn);
        lookupResult = findViewById(R.id.lookupResult);
    }

    /**
     * Falls back to AR_FA when no direction was ever chosen, which is the same default the reader
     * uses.
     */
    private String translateDirection() {
        return shared.getString(Tools.SPREF_TAG.TRANSLATE_DEFAULT, Tools.SPREF_TAG.AR_FA);
    }

    /**
     * Finds the stored value in DIRECTIONS and shows the name at the same index. An unknown stored
     * value leaves the label's text unchanged.
     */
    private void showTranslateDefault() {
        String[] names = getResources().getStringArray(R.array.translate_directions);
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i].equals(translateDirection()))
                translateDefault.setText(names[i]);
        }
    }

    /**
     * Preselects the stored direction, or index 0 (AR_FA) when the stored value is not in
     * DIRECTIONS. Picking an item stores it, refreshes the label and closes the dialog, so no OK
     * button is needed.
     */
    private void chooseTranslateDefault() {
        int checked = 0;
        for (int i = 0; i < DIRECTIONS.length; i++) {
            if (DIRECTIONS[i].equals(translateDirection()))
                checked = i;
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(R.array.translate_directions, checked, (DialogInterface dialog, int which) -> {
                    shared.edit().putString(Tools.SPREF_TAG.TRANSLATE_DEFAULT, DIRECTIONS[which]).apply();
                    showTranslateDefault();
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Shows whether the offline dictionary is on the device, and since when.
     */
    private void showOfflineState() {
        // Downloading is checked before the stored flag, because during a re-download the old flag
        // can still be true until the callback clears it.
        if (downloadingOfflineDictionary) {
            offlineState.setText(R.string.offline_dictionary_downloading);
        } else if (shared.getBoolean(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED, false)) {
            offlineState.setText(getString(R.string.offline_dictionary_downloaded,
                    shared.getString(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED_DATE, "")));
        } else {
            offlineState.setText(R.string.offline_dictionary_not_downloaded);
        }
        // The delete button follows only the stored flag, so it can be visible while a download
        // runs.
        deleteOffline.setVisibility(shared.getBoolean(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED, false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the whole dictionary and hands it to DatabaseManager, which fills the table in the
     * background, moves the progress dialog and dismisses it at 100%. A new copy replaces the old.
     */
    private void downloadOfflineDictionary() {
        // A second tap while a download runs is ignored, even from a new instance of the screen,
        // because the flag is static.
        if (downloadingOfflineDictionary)
            return;
        if (!Tools.isOnline(this)) {
            Toast.makeText(this, R.string.offline_dictionary_no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the request, so the status line refreshed next shows the downloading text.
        downloadingOfflineDictionary = true;
        showOfflineState();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so the user waits for the fill or for a failure.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.offline_dictionary_downloading));
        progressDialog.show();
        // Kept so that onDestroy can dismiss it if the screen closes during a download.
        downloadDialog = progressDialog;

        // The application context keeps the request from holding on to this activity. The token is
        // sent as an empty string when none was saved.
        Ion.with(getApplicationContext())
                .load(Tools.getMainAddress() + "api/v2/getDictionary")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", shared.getString("token", ""))
                .as(DictionaryResponseModel.class)
                .setCallback(new FutureCallback<DictionaryResponseModel>() {
                    @Override
                    public void onCompleted(Exception e, DictionaryResponseModel result) {
                        // Only a done answer with at least one entry replaces the table. A null
                        // result, done false or an empty list all go to the failure branch, and
                        // the old copy is kept.
                        if (result != null && result.isDone() && result.getMsg() != null && !result.getMsg().isEmpty()) {
                            // The old rows are removed and the flag is cleared before the fill
                            // starts, so a fill that does not finish is not reported as
                            // downloaded; the flag is set again at 100%.
                            db.deleteOfflineDictionary();
                            shared.edit().putBoolean(Tools.SPREF_TAG.OFFLINE_DICTIONARY_DOWNLOADED, false).apply();
                            db.addToOfflineDictionary(result, progressDialog);
                        } else {
                            // e is null when the server answered but gave no usable entries, hence
                            // the fallback text.
                            Tools.log("DictionarySetting", "download: " + (e != null ? e.getMessage() : "no entries"));
                            downloadingOfflineDictionary = false;
                            progressDialog.dismiss();
                            Toast.makeText(DictionarySettingActivity.this, R.string.offline_dictionary_failed, Toast.LENGTH_LONG).show();
                            showOfflineState();
                        }
                    }
                });
    }

    /**
     * Looks the typed word up in the offline dictionary in the default direction.
     */
    private void lookup() {
        // Trims the input. An empty or blank field does no lookup and leaves the last result on
        // screen.
        String source = lookupEdt.getText() == null ? "" : lookupEdt.getText().toString().trim();
        if (source.isEmpty())
            return;
        // Uses the stored default direction, the same one the reader's word sheet uses.
        Word word = db.lookupOfflineDictionary(Tools.convertToStandardPersian(source), translateDirection());
        if (word == null)
            lookupResult.setText(R.string.offline_dictionary_not_found);
        else
            lookupResult.setText(word.getSource() + " : " + word.getTarget());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The download can outlive the screen, so its dialog is dismissed here with the screen.
        if (downloadDialog != null)
            downloadDialog.dismiss();
        // Set to null so the completion call does not touch the views of a destroyed screen.
        downloadListener = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context, so its inflation interceptors apply to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
