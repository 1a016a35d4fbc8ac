/*
 * Lets the user edit the tags of one Leitner card using two chip groups. tagsChipGroup shows the
 * chosen tags, which are mirrored in oldTags, and tagsHistoryChipGroup offers stored tags that are
 * not yet chosen. onCreate loads the card's tags before the history, so that getTagsHistory can
 * skip tags already in oldTags. Each chip click or close-icon click moves a tag between the groups
 * and adds it to or removes it from oldTags. Typing filters the history, while Enter or the add
 * button turns the typed text into a chosen tag. Saving rewrites the stored tags from oldTags,
 * marks the card for sync and, when online, posts it to the server.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.rederbook.adapter.ReadBookAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class LeitnerTagsActivity extends AppCompatActivity {

    private static final String TAG = "LeitnerTagsActivity";
    AppCompatEditText editText;
    ChipGroup tagsChipGroup;
    AppCompatButton addTagBtn;
    RelativeLayout saveTagsBtn;
    Typeface typeface;
    /**
     * Chosen tags in the order they were added; the save button writes one LeitnerTag row for each
     * entry, so this list is the only source of what gets stored.
     */
    ArrayList<String> oldTags = new ArrayList<>();
    /**
     * Distinct tag strings found across all stored Leitner tags, filled once by getTagsHistory; a
     * tag removed from the chosen group returns to the history group only if it is listed here.
     */
    ArrayList<String> listOriginalTags = new ArrayList<>();
    /**
     * Rebuilt on every text change with the history tags that match the typed text.
     */
    ArrayList<String> listFakeTags = new ArrayList<>();
    DatabaseManager db;
    /**
     * Local id of the card being edited, taken from the launching intent.
     */
    private int leitnerId = 0;
    AppCompatImageView back;
    ChipGroup tagsHistoryChipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tags);
        db = new DatabaseManager(this);
        // Falls back to -1 when the intent carries no "leitner_id" extra.
        leitnerId = getIntent().getIntExtra("leitner_id", -1);
        // The order matters: views must be found before use, and the typeface must be loaded
        // before any chip is built. getOldTags must also fill oldTags before getTagsHistory
        // decides which history chips to show.
        findViews();
        initConfigure();
        getOldTags();
        getTagsHistory();

        // Gaining focus switches the add button's background to the add icon.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                addTagBtn.setBackgroundResource(R.drawable.ic_add_circle_outline_black_24dp);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The history group is cleared and rebuilt from listOriginalTags on every edit,
                // keeping tags that contain the typed text (a case-sensitive substring test) and
                // are not already chosen. For example, with listOriginalTags [math, physics] and
                // oldTags [physics], typing "at" shows only "math".
                listFakeTags.clear();
                tagsHistoryChipGroup.removeAllViews();
                for (String str : listOriginalTags) {
                    if (str.contains(s) && !oldTags.contains(str)) {
                        listFakeTags.add(str);
                        Chip friendChip = chip(str);
                        tagsHistoryChipGroup.addView(friendChip);
                        // A click moves the tag into the chosen group as a new closable chip.
                        // Closing that chip puts the same history chip object back and drops the
                        // tag from oldTags.
                        friendChip.setOnClickListener(view -> {
                            tagsHistoryChipGroup.removeView(friendChip);

                            Chip c = chipWithCloseIcon(friendChip.getText().toString());
                            tagsChipGroup.addView(c);
                            oldTags.add(friendChip.getText().toString());
                            c.setOnCloseIconClickListener(view1 -> {
                                tagsChipGroup.removeView(c);
                                tagsHistoryChipGroup.addView(friendChip);
                                oldTags.remove(friendChip.getText().toString());
                            });
                        });
                    }
                }

                // When the field is empty, the history group is rebuilt with every stored tag that
                // is not chosen.
                if (s.length() == 0) {
                    tagsHistoryChipGroup.removeAllViews();
                    for (String str : listOriginalTags) {
                        if (!oldTags.contains(str)) {
                            Chip friedChipTemp = chip(str);
                            tagsHistoryChipGroup.addView(friedChipTemp);
                            friedChipTemp.setOnClickListener(view -> {
                                tagsHistoryChipGroup.removeView(friedChipTemp);
                                Chip c = chipWithCloseIcon(friedChipTemp.getText().toString());
                                tagsChipGroup.addView(c);
                                oldTags.add(friedChipTemp.getText().toString());
                                c.setOnCloseIconClickListener(view1 -> {
                                    tagsChipGroup.removeView(c);
                                    tagsHistoryChipGroup.addView(friedChipTemp);
                                    oldTags.remove(friedChipTemp.getText().toString());
                                });
                            });
                        }
                    }
                }

                //check contain enter
                if (s.length() > 0) {
                    // Only the last typed character is checked. When it is a newline, the whole
                    // field, with newlines stripped, becomes a tag; for example "math\n" gives the
                    // chip "math".
                    CharSequence tempStr = s.subSequence(s.length() - 1, s.length());
                    if (tempStr.toString().equalsIgnoreCase("\n")) {
                        Chip c = chipWithCloseIcon(editText.getText().toString().replace("\n", ""));
                        // A field holding only a newline adds nothing, but it is still cleared
                        // below.
                        if (!editText.getText().toString().equals("\n")) {
                            // The tag is added only when its trimmed text is not already in
                            // oldTags. The close listener is attached to the new chip in either
                            // case.
                            if (!oldTags.contains(c.getText().toString().trim())) {
                                tagsChipGroup.addView(c);
                                oldTags.add(editText.getText().toString().replace("\n", ""));
                            }
                            c.setOnCloseIconClickListener(view -> {
                                tagsChipGroup.removeView(c);
                                oldTags.remove(c.getText().toString());
                                // After removal, a history chip is recreated only for tags already
                                // stored somewhere; a brand-new tag just disappears.
                                if (listOriginalTags.contains(c.getText().toString())) {
                                    Chip friedChipTemp = chip(c.getText().toString());
                                    tagsHistoryChipGroup.addView(friedChipTemp);
                                    friedChipTemp.setOnClickListener(view1 -> {
                                        Chip c1 = chipWithCloseIcon(friedChipTemp.getText().toString());
                                        tagsChipGroup.addView(c1);
                                        tagsHistoryChipGroup.removeView(friedChipTemp);
                                        oldTags.add(friedChipTemp.getText().toString());
                                        c1.setOnCloseIconClickListener(view2 -> {
                                            tagsChipGroup.removeView(c1);
                                            tagsHistoryChipGroup.addView(friedChipTemp);
                                            oldTags.remove(c1.getText().toString());
                                        });
                                    });
                                }

                            });
                        }
                        // Clearing the field fires onTextChanged again with empty text, which runs
                        // the empty-text rebuild of the history group.
                        editText.setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the static highlightTags list on ReadBookAdapter before closing, just as
                // onBackPressed does.
                ReadBookAdapter.highlightTags.clear();
                finish();
            }
        });

        // Works like the Enter path without stripping newlines. Text that is blank after trimming
        // adds nothing, and the field is cleared either way.
        addTagBtn.setOnClickListener(view -> {

            Chip c = chipWithCloseIcon(editText.getText().toString());

            if (!editText.getText().toString().trim().equals("")) {
                if (!oldTags.contains(c.getText().toString().trim())) {
                    tagsChipGroup.addView(c);
                    oldTags.add(editText.getText().toString());
                }
                c.setOnCloseIconClickListener(view1 -> {
                    tagsChipGroup.removeView(c);
                    oldTags.remove(c.getText().toString());
                    if (listOriginalTags.contains(c.getText().toString())) {
                        Chip friedChipTemp = chip(c.getText().toString());
                        tagsHistoryChipGroup.addView(friedChipTemp);
                        friedChipTemp.setOnClickListener(view2 -> {
                            Chip c1 = chipWithCloseIcon(friedChipTemp.getText().toString());
                            tagsChipGroup.addView(c1);
                            tagsHistoryChipGroup.removeView(friedChipTemp);
                            oldTags.add(friedChipTemp.getText().toString());
                            c1.setOnCloseIconClickListener(view3 -> {
                                tagsChipGroup.removeView(c1);
                                tagsHistoryChipGroup.addView(friedChipTemp);
                                oldTags.remove(c1.getText().toString());
                            });
                        });
                    }
                });
            }
            editText.setText("");
        });

        saveTagsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one LeitnerTag per chosen tag, keyed by the card's server id when it has
                // one and by its local id otherwise. For example, serverId 0 with leitnerId 12
                // stores the tags under 12, while serverId 57 stores them under 57.
                List<LeitnerTag> tags = new ArrayList<>();
                Leitner leitner = db.getLeitner(leitnerId);
                for (String str : oldTags) {
                    LeitnerTag tag = new LeitnerTag();
                    tag.setTag(str);
                    tag.setLeitnerId(leitner.getServerId() == 0 ? leitnerId : leitner.getServerId());
                    tags.add(tag);
                }
                // Saving replaces the tags rather than merging them. All rows stored under the
                // same id used above are deleted first, and then the current oldTags are inserted.
                db.deleteLeitnerTagsById(leitner.getServerId() == 0 ? leitnerId : leitner.getServerId()); //delete
                db.addLeitnerTags(tags); //add
                // The same list is also kept as a JSON string on the card itself, and
                // updateLeitnerInServer sends that string as "tag".
                leitner.setTags(new Gson().toJson(tags));
                db.setLeitnerTags(leitner);

                // The server callback sets sync to 2 after a confirmed upload; switching it back
                // to 1 means the card no longer carries that confirmed value.
                if (leitner.isSync() == 2) {
                    leitner.setSync(1);
                    db.setLeitnerSync(leitner);
                }
                // The upload is attempted only when online; otherwise the card keeps sync value 1.
                if (Tools.isOnline(LeitnerTagsActivity.this)) {
                    updateLeitnerInServer(leitner);
                }

                // The activity closes right after the request starts; the callback still runs
                // later with the captured leitner and db.
                finish();
            }
        });
    }

    /**
     * Posts the card's server id, level, answer flag and tag JSON as form fields. Only a response
     * whose "done" is true sets sync to 2 and saves the card. A null response is ignored, and a
     * response without "done" is only logged.
     */
    private void updateLeitnerInServer(Leitner leitner) {
        Ion.with(LeitnerTagsActivity.this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(LeitnerTagsActivity.this))
                .setBodyParameter("id", String.valueOf(leitner.getServerId()))
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (jsonObject != null) {
                            if (jsonObject.get("done") != null) {
                                if (jsonObject.get("done").getAsBoolean()) {
                                    leitner.setSync(2);
                                    db.updateLeitner(leitner);
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : jsonObject));
                            }
                        }
                    }
                });
    }

    private void initConfigure() {
        // Chips copy this typeface when they are created, so it must be loaded before the first
        // chip is made.
        typeface = Typeface.createFromAsset(this.getAssets(), "vazir.ttf");
        editText.requestFocus();
    }

    /**
     * Rows come from every card, so repeated tag strings are collapsed through listOriginalTags,
     * and a chip is made only for tags not chosen. For example, rows math, math and physics with
     * oldTags [physics] give listOriginalTags [math, physics] and a single "math" chip.
     */
    private void getTagsHistory() {
        tagsHistoryChipGroup.removeAllViews();
        List<LeitnerTag> leitnerTags = db.getLeitnerTags();
        for (LeitnerTag str : leitnerTags) {
            if (!listOriginalTags.contains(str.getTag())) {
                listOriginalTags.add(str.getTag());
                if (!oldTags.contains(str.getTag())) {
                    Chip friedChipTemp = chip(str.getTag());
                    tagsHistoryChipGroup.addView(friedChipTemp);
                    friedChipTemp.setOnClickListener(view -> {
                        tagsHistoryChipGroup.removeView(friedChipTemp);
                        Chip c = chipWithCloseIcon(friedChipTemp.getText().toString());
                        tagsChipGroup.addView(c);
                        oldTags.add(friedChipTemp.getText().toString());
                        c.setOnCloseIconClickListener(view1 -> {
                            tagsChipGroup.removeView(c);
                            tagsHistoryChipGroup.addView(friedChipTemp);
                            oldTags.remove(c.getText().toString());
                        });
                    });
                }
            }

        }

    }

    /**
     * Looks up the card's tags with the same server-id-or-local-id rule that saving uses, replaces
     * oldTags with them, and adds one closable chip per tag. A null result leaves oldTags empty
     * and shows no chips.
     */
    private void getOldTags() {
        Leitner leitner = db.getLeitner(leitnerId);
        List<LeitnerTag> leitnerTags = db.getLeitnerTags(leitner.getServerId() == 0 ? leitnerId : leitner.getServerId());
        Log.d(TAG, "getOldTags: " + leitnerTags);
        if (leitnerTags != null) {
            oldTags.clear();
            for (LeitnerTag str : leitnerTags) {
                oldTags.add(str.getTag());
            }
            for (String str : oldTags) {
                Chip c = chipWithCloseIcon(str);
                tagsChipGroup.addView(c);
                c.setOnCloseIconClickListener(view -> {
                    tagsChipGroup.removeView(c);
                    oldTags.remove(c.getText().toString());
                    // Reuses the same chip object rather than creating a new one: its close icon
                    // is hidden and it moves to the history group. This happens only for tags in
                    // listOriginalTags, which getTagsHistory has filled by the time the user can
                    // tap.
                    if (listOriginalTags.contains(c.getText().toString())) {
                        c.setCloseIconVisible(false);
                        tagsHistoryChipGroup.addView(c);
                        c.setOnClickListener(view1 -> {
                            // Because the chip moves between groups, a click acts only while the
                            // chip sits in the history group.
                            if (c.getParent() != tagsHistoryChipGroup) return;
                            tagsHistoryChipGroup.removeView(c);
                            c.setCloseIconVisible(true);
                            tagsChipGroup.addView(c);
                            oldTags.add(c.getText().toString());
                            c.setOnCloseIconClickListener(view2 -> {
                                tagsChipGroup.removeView(c);
                                c.setCloseIconVisible(false);
                                tagsHistoryChipGroup.addView(c);
                                oldTags.remove(c.getText().toString());
                            });
                        });
                    }
                });

            }
        }
    }

    private void findViews() {
        editText = findViewById(R.id.tagTextInputEditText);
        tagsChipGroup = findViewById(R.id.chip_group);
        addTagBtn = findViewById(R.id.addTagBtn);
        saveTagsBtn = findViewById(R.id.saveTagsBtn);
        back = findViewById(R.id.back);
        tagsHistoryChipGroup = findViewById(R.id.pre_tags_chip_group);
    }

    /**
     * Creates a chosen-tag chip; it differs from chip() only in showing the close icon.
     */
    private Chip chipWithCloseIcon(String text) {
        Chip chip = new Chip(this);
        chip.setText(text);
        chip.setCloseIconVisible(true);
        chip.setClickable(true);
        chip.setTypeface(typeface);
        return chip;
    }

    private Chip chip(String text) {
        Chip chip = new Chip(this);
        chip.setText(text);
        chip.setCloseIconVisible(false);
        chip.setTypeface(typeface);
        chip.setClickable(true);
        return chip;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Clears highlightTags, as the back icon does.
        super.onBackPressed();
        ReadBookAdapter.highlightTags.clear();
        finish();
    }
}
