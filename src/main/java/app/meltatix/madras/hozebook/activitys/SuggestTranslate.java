/*
 * Shows the word, its current translation and a label for the direction, then sends the user's
 * non-empty suggestion to the server. The send button is disabled while the request runs; a reply
 * with done true shows a toast and closes the screen, anything else logs and shows a generic error
 * so the user can try again.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Lets the user send a better translation for a saved word. WordsActivity passes the word
 * ("sourceWord"), its current translation ("targetWord") and the direction ("translateFrom",
 * "ar-fa", "fa-ar" or "ar-ar"); the suggestion goes to the server with the same field names and
 * language codes (1 fa, 3 ar) as the saved-word routes. The saved word itself is not changed.
 */
public class SuggestTranslate extends AppCompatActivity {

    private static final String TAG = "SuggestTranslate";
    AppCompatImageView back;
    TextView sourceWordText, targetWordText, translateFromText, sendSuggestText;
    EditText suggestEdt;
    String sourceWord, targetWord, translateFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_translate);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        back = findViewById(R.id.back);
        sourceWordText = findViewById(R.id.sourceWordText);
        targetWordText = findViewById(R.id.targetWordText);
        translateFromText = findViewById(R.id.translateFromText);
        suggestEdt = findViewById(R.id.suggestEdt);
        sendSuggestText = findViewById(R.id.sendSuggestText);

        sourceWord = getIntent().getStringExtra("sourceWord");
        targetWord = getIntent().getStringExtra("targetWord");
        translateFrom = getIntent().getStringExtra("translateFrom");
        // With no direction given, the default constant is used; the switch and sendSuggest both
        // treat any value other than fa-ar and ar-ar as Arabic to Persian.
        if (translateFrom == null)
            translateFrom = Tools.SPREF_TAG.AR_FA;

        sourceWordText.setText(sourceWord);
        targetWordText.setText(targetWord);
        // Same labels as the rows of WordsAdapter.
        switch (translateFrom) {
            case "fa-ar":
                translateFromText.setText(getResources().getString(R.string.FaToAr));
                break;
            case "ar-ar":
                translateFromText.setText(getResources().getString(R.string.ArToAr));
                break;
            // Covers ar-fa and any unknown value.
            default:
                translateFromText.setText(getResources().getString(R.string.ArToFa));
                break;
        }

        // Back goes through onBackPressed, the same path as the system back key.
        back.setOnClickListener(v -> onBackPressed());
        sendSuggestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String suggest = suggestEdt.getText().toString().trim();
                // Trimmed first, so a suggestion of only spaces counts as empty and is not sent.
                if (suggest.isEmpty()) {
                    Toast.makeText(SuggestTranslate.this, getResources().getString(R.string.suggest_translate_empty), Toast.LENGTH_SHORT).show();
                } else if (!Tools.isOnline(SuggestTranslate.this)) {
                    Toast.makeText(SuggestTranslate.this, getResources().getString(R.string.toast_some_problem), Toast.LENGTH_SHORT).show();
                } else {
                    sendSuggest(suggest);
                }
            }
        });
    }

    /**
     * Language codes as in MainMenu.syncBookmarkWords: ar-fa 3 to 1, fa-ar 1 to 3, ar-ar 3 to 3.
     */
    private void sendSuggest(String suggest) {
        // Default 3 to 1; fa-ar swaps both codes and ar-ar changes only the target, e.g. ar-ar
        // sends fromlang 3 and tolang 3.
        String fromLang = "3";
        String toLang = "1";
        if (translateFrom.equals("fa-ar")) {
            fromLang = "1";
            toLang = "3";
        } else if (translateFrom.equals("ar-ar")) {
            toLang = "3";
        }
        // Disabled until the reply arrives so repeated taps cannot send the suggestion twice.
        sendSuggestText.setEnabled(false);
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/suggestTranslate")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("token", "token"))
                .setBodyParameter("kalameh", sourceWord)
                .setBodyParameter("translate", targetWord)
                .setBodyParameter("suggest", suggest)
                .setBodyParameter("fromlang", fromLang)
                .setBodyParameter("tolang", toLang)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Re-enabled on every outcome, so after a failure the user can send again
                        // without reopening.
                        sendSuggestText.setEnabled(true);
                        // Success needs a done member that reads as true; a missing member or a
                        // null result falls to the error branch.
                        if (result != null && result.get("done") != null && result.get("done").getAsBoolean()) {
                            Toast.makeText(SuggestTranslate.this, getResources().getString(R.string.suggest_translate_sent), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // Logs the exception message when there is one, else the whole reply,
                            // which is null when nothing came back.
                            Tools.log(TAG, "sendSuggest: " + (e != null ? e.getMessage() : result));
                            Toast.makeText(SuggestTranslate.this, getResources().getString(R.string.toast_some_problem), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
