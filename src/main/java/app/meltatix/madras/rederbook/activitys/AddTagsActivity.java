/*
 * Screen for editing a highlight's tag set, shown as two chip groups. The selected group
 * (tagsChipGroup, backed by oldTags) starts from the JSON string array in the "tags" intent extra.
 * The suggestion group shows every distinct tag in the database that is not selected. Typing
 * filters suggestions; Enter or the add button turns the typed text into a selected chip. Tapping
 * a suggestion moves it into the selection, and closing a selected chip sends database tags back
 * to the suggestions. Saving copies oldTags into the static ReadBookAdapter.highlightTags and
 * EditHighlightActivity.tagList; back or the toolbar arrow clears highlightTags instead.
 */
package app.meltatix.madras.rederbook.activitys;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.EditHighlightActivity;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.rederbook.adapter.ReadBookAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddTagsActivity extends AppCompatActivity {

    AppCompatEditText editText;
    ChipGroup tagsChipGroup;
    ChipGroup tagsHistoryChipGroup;
    AppCompatButton addTagBtn;
    RelativeLayout saveTagsBtn;
    AppCompatImageView back;
    Typeface typeface;
    /**
     * Tags currently selected; the order of entries is the order in which they are saved.
     */
    ArrayList<String> oldTags = new ArrayList<>();
    /**
     * Distinct tags read from the database; it decides which removed tags return as suggestions.
     */
    ArrayList<String> listOriginalTags = new ArrayList<>();
    /**
     * Suggestions that match the current text, rebuilt on every text change.
     */
    ArrayList<String> listFakeTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tags);
        findViews();
        // Must precede chip creation because both chip factories apply the typeface it loads.
        initConfigure();
        // getOldTags runs before getTagsHistory so the history pass can skip tags that are already
        // selected.
        getOldTags();
        getTagsHistory();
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
                // Example: history ["abc","xab","d"], selected ["xab"], typed "ab" leaves only
                // "abc" as a suggestion, because "xab" is already selected and "d" lacks the text.
                listFakeTags.clear();
                tagsHistoryChipGroup.removeAllViews();
                for (String item : listOriginalTags) {
                    if (item.contains(s) && !oldTags.contains(item)) {
                        listFakeTags.add(item);
                        Chip chip = chip(item);
                        tagsHistoryChipGroup.addView(chip);
                        chip.setOnClickListener(v -> {
                            tagsHistoryChipGroup.removeView(chip);
                            Chip chip2 = chipWithCloseIcon(chip.getText().toString());
                            tagsChipGroup.addView(chip2);
                            oldTags.add(chip.getText().toString());
                            chip2.setOnCloseIconClickListener(v1 -> {
                                tagsChipGroup.removeView(chip2);
                                tagsHistoryChipGroup.addView(chip);
                                oldTags.remove(chip.getText().toString());
                            });
                        });
                    }
                }
                // With an empty field every unselected history tag is listed again; setText("")
                // below lands here after each Enter.
                if (s.length() == 0) {
                    tagsHistoryChipGroup.removeAllViews();
                    for (String item : listOriginalTags) {
                        if (!oldTags.contains(item)) {
                            Chip chip = chip(item);
                            tagsHistoryChipGroup.addView(chip);
                            chip.setOnClickListener(v -> {
                                tagsHistoryChipGroup.removeView(chip);
                                Chip chip2 = chipWithCloseIcon(chip.getText().toString());
                                tagsChipGroup.addView(chip2);
                                oldTags.add(chip.getText().toString());
                                chip2.setOnCloseIconClickListener(v1 -> {
                                    tagsChipGroup.removeView(chip2);
                                    tagsHistoryChipGroup.addView(chip);
                                    oldTags.remove(chip.getText().toString());
                                });
                            });
                        }
                    }
                }
                if (s.length() > 0) {
                    // A trailing newline is treated as submit: the text with newlines removed
                    // becomes a selected chip.
                    if (s.subSequence(s.length() - 1, s.length()).toString().equalsIgnoreCase("\n")) {
                        final Chip chip = chipWithCloseIcon(editText.getText().toString().replace("\n", ""));
                        // Enter on an empty field leaves only "\n", so no chip is added.
                        if (!editText.getText().toString().equals("\n")) {
                            // Already-selected text is not added a second time, but the field is
                            // still cleared.
                            if (!oldTags.contains(chip.getText().toString().trim())) {
                                tagsChipGroup.addView(chip);
                                oldTags.add(editText.getText().toString().replace("\n", ""));
                            }
                            chip.setOnCloseIconClickListener(v -> {
                                tagsChipGroup.removeView(chip);
                                oldTags.remove(chip.getText().toString());
                                // Only tags that exist in the database return as suggestions; text
                                // typed fresh simply disappears when its chip is closed.
                                if (listOriginalTags.contains(chip.getText().toString())) {
                                    Chip chip2 = chip(chip.getText().toString());
                                    tagsHistoryChipGroup.addView(chip2);
                                    chip2.setOnClickListener(v1 -> {
                                        Chip gChip = chipWithCloseIcon(chip2.getText().toString());
                                        tagsChipGroup.addView(gChip);
                                        tagsHistoryChipGroup.removeView(chip2);
                                        oldTags.add(chip2.getText().toString());
                                        gChip.setOnCloseIconClickListener(v2 -> {
                                            tagsChipGroup.removeView(gChip);
                                            tagsHistoryChipGroup.addView(chip2);
                                            oldTags.remove(gChip.getText().toString());
                                        });
                                    });
                                }
                            });
                        }
                        // Clearing the field fires onTextChanged again with empty text, which
                        // rebuilds the full suggestion list.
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
            public void onClick(View view) {
                ReadBookAdapter.highlightTags.clear();
                finish();
            }
        });
        // Same flow as Enter, except the text keeps any newlines; blank or whitespace-only input
        // only clears the field.
        addTagBtn.setOnClickListener((v) -> {
            Chip chip = chipWithCloseIcon(editText.getText().toString());
            if (!editText.getText().toString().trim().equals("")) {
                if (!oldTags.contains(chip.getText().toString().trim())) {
                    tagsChipGroup.addView(chip);
                    oldTags.add(editText.getText().toString());
                }
                chip.setOnCloseIconClickListener(v1 -> {
                    tagsChipGroup.removeView(chip);
                    oldTags.remove(chip.getText().toString());
                    if (listOriginalTags.contains(chip.getText().toString())) {
                        Chip chip2 = chip(chip.getText().toString());
                        tagsHistoryChipGroup.addView(chip2);
                        chip2.setOnClickListener(v2 -> {
                            Chip gChip = chipWithCloseIcon(chip2.getText().toString());
                            tagsChipGroup.addView(gChip);
                            tagsHistoryChipGroup.removeView(chip2);
                            oldTags.add(chip2.getText().toString());
                            gChip.setOnCloseIconClickListener(v3 -> {
                                tagsChipGroup.removeView(gChip);
                                tagsHistoryChipGroup.addView(chip2);
                                oldTags.remove(gChip.getText().toString());
                            });
                        });
                    }
                });
            }
            editText.setText("");
        });

        saveTagsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These static lists are how the result reaches the calling screens; they are
                // replaced wholesale with the current selection.
                ReadBookAdapter.highlightTags.clear();
                ReadBookAdapter.highlightTags.addAll(oldTags);
                EditHighlightActivity.tagList.clear();
                for (String tag : oldTags) {
                    TagModel tagModel = new TagModel();
                    tagModel.setTag(tag);
                    EditHighlightActivity.tagList.add(tagModel);
                }
                finish();
            }
        });

    }

    private void initConfigure() {
        typeface = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        editText.requestFocus();
    }

    /**
     * listOriginalTags.contains removes duplicate database rows, so each tag gets at most one
     * suggestion chip.
     */
    private void getTagsHistory() {
        DatabaseManager manager = new DatabaseManager(this);
        tagsHistoryChipGroup.removeAllViews();
        for (TagModel item : manager.getAllTags()) {
            if (!listOriginalTags.contains(item.getTag())) {
                listOriginalTags.add(item.getTag());
                if (!oldTags.contains(item.getTag())) {
                    Chip chip = chip(item.getTag());
                    tagsHistoryChipGroup.addView(chip);
                    chip.setOnClickListener(v -> {
                        tagsHistoryChipGroup.removeView(chip);
                        Chip chip2 = chipWithCloseIcon(chip.getText().toString());
                        tagsChipGroup.addView(chip2);
                        oldTags.add(chip.getText().toString());
                        chip2.setOnCloseIconClickListener(v1 -> {
                            tagsChipGroup.removeView(chip2);
                            tagsHistoryChipGroup.addView(chip);
                            oldTags.remove(chip2.getText().toString());
                        });
                    });
                }
            }
        }

    }

    /**
     * The extra must hold a JSON string array; if it is missing, fromJson returns null and addAll
     * throws.
     */
    private void getOldTags() {
        Gson gson = new Gson();
        Type listOfTagType = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> tags = gson.fromJson(getIntent().getStringExtra("tags"), listOfTagType);
        oldTags.clear();
        oldTags.addAll(tags);
        for (String tag : oldTags) {
            final Chip chip = chipWithCloseIcon(tag);
            tagsChipGroup.addView(chip);
            chip.setOnCloseIconClickListener(v -> {
                tagsChipGroup.removeView(chip);
                oldTags.remove(chip.getText().toString());
                // listOriginalTags is filled by getTagsHistory later in onCreate, before any chip
                // can be closed, so this check sees the database tags.
                if (listOriginalTags.contains(chip.getText().toString())) {
                    // Unlike the other handlers, this one moves the same chip between groups and
                    // toggles its close icon instead of creating a new chip.
                    chip.setCloseIconVisible(false);
                    tagsHistoryChipGroup.addView(chip);
                    chip.setOnClickListener(v1 -> {
                        // The click listener stays on the chip after it moves back into the
                        // selected group, so clicks there are ignored.
                        if (chip.getParent() != tagsHistoryChipGroup) return;
                        tagsHistoryChipGroup.removeView(chip);
                        chip.setCloseIconVisible(true);
                        tagsChipGroup.addView(chip);
                        oldTags.add(chip.getText().toString());
                        chip.setOnCloseIconClickListener(v2 -> {
                            tagsChipGroup.removeView(chip);
                            oldTags.remove(chip.getText().toString());
                            chip.setCloseIconVisible(false);
                            tagsHistoryChipGroup.addView(chip);
                        });
                    });
                }
            });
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
     * Selected-tag chip: the close icon is what removes it from the selection.
     */
    private Chip chipWithCloseIcon(String label) {
        Chip chip = new Chip(this);
        chip.setText(label);
        chip.setCloseIconVisible(true);
        chip.setClickable(true);
        chip.setTypeface(typeface);
        return chip;
    }

    /**
     * Suggestion chip: no close icon; its click listener moves it into the selection.
     */
    private Chip chip(String label) {
        Chip chip = new Chip(this);
        chip.setText(label);
        chip.setCloseIconVisible(false);
        chip.setTypeface(typeface);
        chip.setClickable(true);
        return chip;
    }

    /**
     * Wraps the base context so views inflated by this activity pass through ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Leaving this way discards edits: the shared highlightTags list is emptied, just as the
        // back arrow does.
        super.onBackPressed();
        ReadBookAdapter.highlightTags.clear();
        finish();
    }
}
