/*
 * Shows the user's bookmarked words from the local database, either for one book (when started
 * with the fromBook extra) or for all books, in a RecyclerView that can be sorted, filtered by
 * book, searched and multi-selected. Sorting, filtering, reset and deletion all change the single
 * `words` list in place and then notify the adapter, while search builds a separate filtered list
 * and hands that to the adapter. WordAdapterListener callbacks and the static
 * WordsAdapter.enableListener switch between the main toolbar and the selection toolbar, and the
 * bottom sheets report back through WordOptionListener. Deleting synced words and adding Leitner
 * cards also send requests to a server with Ion, and the final local database write for these
 * happens in the response callbacks.
 */
package app.meltatix.madras.hozebook.activitys;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.WordsAdapter;
import app.meltatix.madras.hozebook.interfaces.EnableMultiSelectListener;
import app.meltatix.madras.hozebook.interfaces.WordAdapterListener;
import app.meltatix.madras.hozebook.interfaces.WordOptionListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.activitys.DictionarySettingActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import views.WordDeleteBottomSheet;
import views.WordOptionBottomSheet;

public class WordsActivity extends AppCompatActivity implements WordAdapterListener, WordOptionListener {
    private static final String TAG = "WordsActivity";
    Guideline guide;
    RelativeLayout mainToolbar, selectedToolbar, searchToolbar,resetFilterParent,filterParent;
    AppCompatImageView selectedAllImage, deleteImage,search,closeSearch,setting;
    LinearLayout selectAllParent;
    TextView countSelectedText;
    EditText search_edt;
    ConstraintLayout filterActionParent;
    private WordDeleteBottomSheet wordDeleteBottomSheet;
    /**
     * Tracks whether every word in `words` is selected. The selection listener sets it after each
     * recount, and the select-all button flips it and uses it to decide whether to select or
     * clear.
     */
    private boolean allSelected;
    /**
     * True while the main toolbar is showing and false in multi-select mode. It stops the toolbar
     * swap from running twice, and onClick(Word) opens the option sheet only while it is true.
     */
    private boolean mainToolbarShow = true;
    private WordOptionBottomSheet wordOptionBottomSheet;
    /**
     * Static, so it outlives this instance. onActivityResult reads it to build the filtered list,
     * and both the reset button and onDestroy clear it so a new screen starts unfiltered.
     */
    public static List<Integer>selectedBookIds=new ArrayList<>();
    private DatabaseManager db;
    private RecyclerView wordsList;
    private RelativeLayout noWordsParent;
    /**
     * Master list that the sort, filter, reset and delete paths change in place. Search never
     * changes it and only passes a filtered subset to the adapter.
     */
    private List<Word> words = new ArrayList<>();
    private WordsAdapter wordsAdapter;
    private ImageView back;
    private LinearLayout sortParent;
    /**
     * Current sort choice: 0 is oldest first, 1 is newest first, 2 is by source text. It
     * preselects the sort dialog and is applied again after filtering or reset so a reloaded list
     * keeps the chosen order.
     */
    private int checkedItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(-2147483632);
        }
        // Every load and delete in this screen goes through this DatabaseManager.
        db = new DatabaseManager(WordsActivity.this);


        wordsList = findViewById(R.id.wordList);
        noWordsParent = findViewById(R.id.noWordsParent);
        back = findViewById(R.id.back);
        sortParent = findViewById(R.id.sortParent);
        filterParent = findViewById(R.id.filterParent);
        resetFilterParent = findViewById(R.id.resetFilterParent);
        guide = findViewById(R.id.guide);
        mainToolbar = findViewById(R.id.mainToolbar);
        selectedToolbar = findViewById(R.id.selectedToolbar);
        selectedAllImage = findViewById(R.id.selectedAllImage);
        deleteImage = findViewById(R.id.deleteImage);
        selectAllParent = findViewById(R.id.selectAllParent);
        countSelectedText = findViewById(R.id.countSelectedText);
        searchToolbar = findViewById(R.id.searchToolbar);
        search = findViewById(R.id.search);
        search_edt = findViewById(R.id.search_edt);
        closeSearch = findViewById(R.id.closeSearch);
        setting = findViewById(R.id.setting);
        filterActionParent = findViewById(R.id.filterActionParent);
        // Read before the list loads, because it decides both which query runs and whether the
        // filter controls are shown.
        fromBook = getIntent().getBooleanExtra("fromBook", false);
        wordsAdapter = new WordsAdapter(WordsActivity.this, words, WordsActivity.this);
        // With a single book, only that book's bookmarks load, and the whole filter/reset action
        // row is set to GONE, so the book filter is not offered here.
        if (fromBook) {
            bookId = getIntent().getIntExtra("bookId", -1);
            words = db.getBookmarkWordsOfBook(bookId);

            filterActionParent.setVisibility(View.GONE);
        } else {
            words = db.getBookmarkWords();

        }


        // With no words the empty-state view is shown and no layout manager or adapter is attached
        // to the RecyclerView in this branch.
        if (words.isEmpty()) {
            noWordsParent.setVisibility(View.VISIBLE);
        } else {
            noWordsParent.setVisibility(View.GONE);
            wordsAdapter = new WordsAdapter(WordsActivity.this, words, WordsActivity.this);
            wordsList.setLayoutManager(new LinearLayoutManager(WordsActivity.this));

            wordsList.setNestedScrollingEnabled(false);
            wordsList.setAdapter(wordsAdapter);
        }
        // Starts in ascending dateAdded order so the list matches checkedItem 0, the choice the
        // sort dialog preselects. For example, dates 300, 100 and 200 end up as 100, 200, 300.
        Collections.sort(words, new Comparator<Word>() {
            @Override
            public int compare(Word o1, Word o2) {
                return Long.compare(o1.getDateAdded(), o2.getDateAdded());
            }
        });


        if (wordsAdapter != null)


            wordsAdapter.notifyDataSetChanged();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        sortParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item order here must match the switch cases and the checkedItem meanings: 0
                // oldest first (ascending dates), 1 newest first, 2 by source.
                String[] sortItems = {getResources().getString(R.string.oldest_word), getResources().getString(R.string.newset_word), getResources().getString(R.string.a_z_wrod)};
                AlertDialog.Builder builder = new AlertDialog.Builder(WordsActivity.this);
                // Opens with the current choice checked. Picking an item sorts `words` in place,
                // notifies the adapter, stores the choice in checkedItem and closes the dialog.
                builder.setSingleChoiceItems(sortItems, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Collections.sort(words, new Comparator<Word>() {
                                    @Override
                                    public int compare(Word o1, Word o2) {
                                        return Long.compare(o1.getDateAdded(), o2.getDateAdded());
                                    }
                                });
                                wordsAdapter.notifyDataSetChanged();
                                checkedItem = 0;
                                break;
                            case 1:
                                Collections.sort(words, new Comparator<Word>() {
                                    @Override
                                    public int compare(Word o1, Word o2) {
                                        // The arguments are swapped compared with case 0, so
                                        // larger (newer) dateAdded values come first.
                                        return Long.compare(o2.getDateAdded(), o1.getDateAdded());
                                    }
                                });
                                wordsAdapter.notifyDataSetChanged();
                                checkedItem = 1;
                                break;
                            case 2:
                                Collections.sort(words, new Comparator<Word>() {
                                    @Override
                                    public int compare(Word o1, Word o2) {
                                        // String.compareTo compares UTF-16 code units and is
                                        // case-sensitive, so "Zebra" sorts before "apple".
                                        return o1.getSource().compareTo(o2.getSource());
                                    }
                                });
                                wordsAdapter.notifyDataSetChanged();
                                checkedItem = 2;
                                break;

                        }

                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                // Lays out the dialog right-to-left. requireNonNull throws if the dialog has no
                // window.
                Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                dialog.show();

            }
        });

        filterParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WordsActivity.this,WordFilterActivity.class);
                // Request code 1050 has to match the check in onActivityResult, or the filter
                // result is ignored.
                startActivityForResult(intent,1050);
            }
        });
        resetFilterParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the book filter and reloads every bookmark into the same list object
                // instead of replacing it. It then applies the current sort again and hides the
                // reset button.
                selectedBookIds.clear();
                words.clear();
                words.addAll(db.getBookmarkWords());
                // This only hides the empty-state view when the reloaded list has words. It never
                // shows it.
                if (!words.isEmpty()){
                    noWordsParent.setVisibility(View.GONE);
                }
                switch (checkedItem) {
                    case 0:
                        Collections.sort(words, new Comparator<Word>() {
                            @Override
                            public int compare(Word o1, Word o2) {
                                return Long.compare(o1.getDateAdded(), o2.getDateAdded());
                            }
                        });

                        break;
                    case 1:
                        Collections.sort(words, new Comparator<Word>() {
                            @Override
                            public int compare(Word o1, Word o2) {
                                return Long.compare(o2.getDateAdded(), o1.getDateAdded());
                            }
                        });

                        break;
                    case 2:
                        Collections.sort(words, new Comparator<Word>() {
                            @Override
                            public int compare(Word o1, Word o2) {
                                return o1.getSource().compareTo(o2.getSource());
                            }
                        });

                        break;

                }
                wordsAdapter.notifyDataSetChanged();
                hideResetFilter();
            }
        });
        // Static hook the adapter can call. true enters or refreshes multi-select mode, and false
        // leaves it.
        WordsAdapter.enableListener=new EnableMultiSelectListener() {
            @Override
            public void enable(Boolean enable) {
                if (enable){
                    // Swaps the toolbars only on the first enable. Later calls while already in
                    // selection mode only refresh the counter and icons.
                    if (mainToolbarShow) {

                        mainToolbarShow=false;
                        Animation animation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_out_250ms);
                        mainToolbar.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The view is hidden and the status bar turns gold only after the
                                // fade-out ends, so the fade stays visible.
                                mainToolbar.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getWindow().setStatusBarColor(getResources().getColor(R.color.gold));
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        selectedToolbar.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_in_250));
                        selectedToolbar.setVisibility(View.VISIBLE);
                    }
                    // Recounts from the list itself instead of keeping a running total. For
                    // example, 3 of 5 selected shows "3", an unchecked select-all box and the
                    // delete icon, and 5 of 5 checks the box.
                    int selectedCount = 0;
                    for (int i = 0; i < words.size(); i++) {
                        if (words.get(i).isSelected())
                            selectedCount++;
                    }
                    countSelectedText.setText(selectedCount + "");
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.slide_in_top_fade_in_250ms));
                    // With an empty list, 0 equals 0, so allSelected becomes true.
                    if (selectedCount == words.size()) {
                        allSelected = true;
                        selectedAllImage.setImageResource(R.drawable.checkbox_selected);
                    } else {
                        allSelected = false;
                        selectedAllImage.setImageResource(R.drawable.checkbox_unselected);
                    }
                    // With nothing selected the button shows a close icon. Tapping it still opens
                    // the delete sheet with an empty list, and confirming that list makes
                    // onConfirmDelete leave selection mode.
                    if (selectedCount == 0) {
                        deleteImage.setImageResource(R.drawable.ic_close_black_24dp);
                    } else {
                        deleteImage.setImageResource(R.drawable.ic_delete_black_24dp);
                    }
                }else {
                    // Disabling while the main toolbar is already showing does nothing, so
                    // repeated calls cannot restart the animation.
                    if (mainToolbarShow)
                        return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    }
                    mainToolbarShow=true;
                    // Clears the adapter's static multi-select flag so its later taps are handled
                    // as normal clicks again.
                    WordsAdapter.enableMultiSelect=false;
                    filterParent.setBackgroundResource(R.drawable.view_demo_bg);
                    resetFilterParent.setBackgroundResource(R.drawable.delete_bg);
                    Animation animation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_out_250ms);
                    selectedToolbar.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selectedToolbar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mainToolbar.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_in_250));
                    mainToolbar.setVisibility(View.VISIBLE);

                }
            }
        };
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects the selected words in list order. true marks the request as coming from
                // multi-select, which changes how onConfirmDelete behaves on an empty list.
                List<Word> wordList = new ArrayList<>();
                for (int i = 0; i < words.size(); i++) {
                    if (words.get(i).isSelected())
                        wordList.add(words.get(i));
                }
                wordDeleteBottomSheet = new WordDeleteBottomSheet(WordsActivity.this, wordList, true);
                wordDeleteBottomSheet.show(getSupportFragmentManager(), null);

            }
        });

        selectAllParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting and clearing every word. It updates the counter and
                // icons directly instead of going through enableListener.
                if (allSelected) {
                    allSelected = false;
                    selectedAllImage.setImageResource(R.drawable.checkbox_unselected);
                    for (int i = 0; i < words.size(); i++) {
                        words.get(i).setSelected(false);
                    }
                    countSelectedText.setText("0");
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.slide_in_top_fade_in_250ms));
                    deleteImage.setImageResource(R.drawable.ic_close_black_24dp);
                } else {
                    allSelected = true;
                    selectedAllImage.setImageResource(R.drawable.checkbox_selected);
                    for (int i = 0; i < words.size(); i++) {
                        words.get(i).setSelected(true);
                    }
                    // After selecting all, the count equals words.size(), for example "12" for
                    // twelve bookmarks.
                    countSelectedText.setText(words.size() + "");
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.slide_in_top_fade_in_250ms));
                    deleteImage.setImageResource(R.drawable.ic_delete_black_24dp);
                }
                wordsAdapter.notifyDataSetChanged();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main toolbar becomes GONE only when its fade-out ends, while the search
                // toolbar fades in at once.
                Animation animation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_out_250ms);
                mainToolbar.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainToolbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                searchToolbar.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_in_250));
                searchToolbar.setVisibility(View.VISIBLE);
                // Focus moves to the field first so the keyboard that SHOW_FORCED opens types into
                // the search box.
                search_edt.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first makes afterTextChanged run with empty text, so the
                // adapter gets the full `words` list back before the search bar hides.
                search_edt.setText("");
                Animation animation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_out_250ms);
                searchToolbar.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchToolbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mainToolbar.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_in_250));
                mainToolbar.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives the adapter the master list again. Any other text builds a new
                // list, so `words` itself never shrinks during a search.
                if (s.length() == 0) {
                    wordsAdapter.setWordList(words);
                } else {
                    List<Word> search = new ArrayList<>();
                    for (Word word : words) {
                        // String.contains is case-sensitive and matches any substring of either
                        // the source or the target. For example, "ab" matches "cabin" but not
                        // "Abbey".
                        if (word.getSource().contains(s) || word.getTarget().contains(s)) {
                            search.add(word);
                        }
                    }
                    wordsAdapter.setWordList(search);
                }
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WordsActivity.this,DictionarySettingActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Set in onCreate from the launching intent. bookId stays -1 unless the screen was opened for
     * a single book.
     */
    private boolean fromBook = false;
    private int bookId = -1;

    @Override
    public void onClick(Word word) {
        // Taps are ignored in multi-select mode, so the option sheet only opens from the normal
        // list view.
        if (mainToolbarShow){
            wordOptionBottomSheet = new WordOptionBottomSheet(this, word);
            wordOptionBottomSheet.show(getSupportFragmentManager(), null);
            // The add-to-Leitner option is offered only when getWordLeitner returns null for this
            // word's source text and book.
            wordOptionBottomSheet.setShowAddToLeitner(null == db.getWordLeitner(word.getSource(), word.getBookId()));
        }

    }

    @Override
    public void onClickSuggestTranslate(Word word) {

        // Passes the target, source and translation under the keys "targetWord", "sourceWord" and
        // "translateFrom" to SuggestTranslate.
        Intent intent = new Intent(WordsActivity.this, SuggestTranslate.class);

        intent.putExtra("targetWord", word.getTarget());

        intent.putExtra("sourceWord", word.getSource());

        intent.putExtra("translateFrom", word.getTranslate());

        startActivity(intent);

        Tools.log(TAG, "onClickSuggestTranslate: " + word);
        // Dismisses the option sheet that onClick(Word) stored in the field.
        wordOptionBottomSheet.dismiss();
    }

    @Override
    public void onClickAddToLeitner(Word word) {
        // Builds a WORD-type card with the source text as question, the target as answer and the
        // word's book id. Registration and update dates both get the same current timestamp.
        Leitner leitner = new Leitner();
        // Uses Locale.US so the timestamp always has ASCII digits in the form yyyy-MM-dd HH:mm:ss,
        // whatever the device locale is.
        String regDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        leitner.setRegDate(regDate);
        leitner.setUpdateDate(regDate);
        leitner.setQuestion(word.getSource());
        leitner.setAnswer(word.getTarget());
        leitner.setBookId(word.getBookId());
        leitner.setLeitnerType(LeitnerType.WORD);
        // Online, the card is sent to the server and stored locally only from the response
        // callback. Offline, it is inserted locally at once without a server id and its sync value
        // is left unchanged.
        if (Tools.isOnline(WordsActivity.this)) {
            addLeitnerToServer(leitner);
        } else {
            db.addNewLeitner(leitner);
            Toast.makeText(this, getResources().getString(R.string.add_word_to_leitner_toast), Toast.LENGTH_LONG).show();
        }
        wordOptionBottomSheet.dismiss();
    }

    /**
     * Posts the card as form parameters. The local insert and the toast happen only inside the
     * branch where the response has "done" set to true.
     */
    private void addLeitnerToServer(Leitner leitner) {
        // Maps the Leitner type to a category id: HIGHLIGHT 1, TEST 3, DESCRIPTIVE 4. Any other
        // type, including the WORD cards this screen sends, keeps the default "2".
        String catId = "2";
        switch (leitner.getLeitnerType()) {

            case HIGHLIGHT:
                catId = "1";
                break;
            case TEST:
                catId = "3";
                break;
            case DESCRIPTIVE:
                catId = "4";
                break;
        }
        String layers = "1";
        // "answertrue" is "1" when isiKnow() is true and "0" otherwise.
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(WordsActivity.this))
                .setBodyParameter("id", "0")
                .setBodyParameter("bookid", String.valueOf(leitner.getBookId()))
                .setBodyParameter("lid", layers)
                .setBodyParameter("catid", catId)
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("title", leitner.getQuestion())
                .setBodyParameter("description", leitner.getAnswer())
                .setBodyParameter("answertrue", !leitner.isiKnow() ? "0" : "1")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result sends nothing to the log and stores nothing. A missing
                        // "done" key is logged, and "done" set to false is ignored without a log
                        // entry.
                        if (result!=null){
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    if (result.get("data") != null) {
                                        // The server's data.id becomes the card's serverId when a
                                        // data object is present. Without one the card is still
                                        // saved, just without a server id.
                                        int id = result.get("data").getAsJsonObject().get("id").getAsInt();
                                        leitner.setServerId(id);
                                    }
                                    // Sets sync to 2 before inserting, which the offline path in
                                    // onClickAddToLeitner does not do.
                                    leitner.setSync(2);

                                    Log.d(TAG, "onCompleted: " + leitner.getId());

                                    db.addNewLeitner(leitner);
                                    Toast.makeText(WordsActivity.this, getResources().getString(R.string.add_word_to_leitner_toast), Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : result));
                            }
                        }

                    }
                });
    }

    @Override
    public void onClickDelete(Word word) {
        wordOptionBottomSheet.dismiss();
        // Wraps the single word in a new list so the same delete sheet and onConfirmDelete path
        // can handle it. false marks it as not coming from multi-select.
        List<Word> words = new ArrayList<>();
        words.add(word);
        wordDeleteBottomSheet = new WordDeleteBottomSheet(WordsActivity.this, words, false);
        wordDeleteBottomSheet.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onConfirmDelete(final List<Word> wordList, boolean fromMultiSelect) {
        // Multi-select confirmations can arrive with an empty list from the close icon. That case
        // only leaves selection mode and deletes nothing.
        if (fromMultiSelect) {
            if (wordList.size() > 0) {
                for(Word word:wordList){
                    // Words with sync 0 are removed from the database at once. Any other word is
                    // only marked deleted locally, and its row is removed in
                    // deleteWordFromServer's callback after the server confirms.
                    if (word.getSync()==0){
                        db.deleteBookmarkWord(word.getSource(),word.getBookId());
                    }else {
                        db.setBookmarkWordDeleted(word.getSource(),word.getBookId());
                        deleteWordFromServer(word);
                    }
                    // List.remove(Object) uses Word.equals to find the item to take out of the
                    // master list.
                    words.remove(word);

                }
                wordsAdapter.notifyDataSetChanged();
                if (words.isEmpty()){
                    noWordsParent.setVisibility(View.VISIBLE);
                }

                // The selection toolbar is still visible at this point, so onBackPressed leaves
                // multi-select mode and clears the selection flags instead of closing the screen.
                onBackPressed();
            } else {

                // Repeats the steps of onBackPressed's selection branch to leave multi-select mode
                // when nothing was chosen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
                mainToolbarShow=true;
                WordsAdapter.enableMultiSelect=false;
                filterParent.setBackgroundResource(R.drawable.view_demo_bg);
                resetFilterParent.setBackgroundResource(R.drawable.delete_bg);
                Animation animation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_out_250ms);
                selectedToolbar.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        selectedToolbar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mainToolbar.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_in_250));
                mainToolbar.setVisibility(View.VISIBLE);
                for(int i=0;i<words.size();i++){
                    if (words.get(i).isSelected())
                        words.get(i).setSelected(false);
                }
                wordsAdapter.notifyDataSetChanged();
            }
        } else {

            // In single-word mode only the first element is used, which is the one onClickDelete
            // put there.
            Word word=wordList.get(0);
            if (word.getSync()==0){
                db.deleteBookmarkWord(word.getSource(),word.getBookId());
            }else {
                db.setBookmarkWordDeleted(word.getSource(),word.getBookId());
                deleteWordFromServer(word);
            }
            words.remove(word);
            wordsAdapter.notifyDataSetChanged();
            if (words.isEmpty()){
                noWordsParent.setVisibility(View.VISIBLE);
            }
            Tools.log(TAG, "onClickDelete: " + word);
        }


        // The sheet is dismissed on every path, after the list and views have been updated.
        wordDeleteBottomSheet.dismiss();
    }

    /**
     * Asks the server to delete the word by its id and book id. The local row is removed from the
     * database only when the response's "done" value prints as "true", so a failed request leaves
     * it marked deleted.
     */
    private void deleteWordFromServer(final Word word) {
        Ion.with(WordsActivity.this)
                .load(Tools.getMainAddress()+"api/v2/DeleteUserKalameh")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("token", "token")
                .setBodyParameter("dicid", String.valueOf(word.getId()))
                .setBodyParameter("bookid", String.valueOf(word.getBookId()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result!=null){
                            if (result.get("done").toString().equals("true")) {
                                Tools.log(TAG, "onResponse:" + "deleteWordFromServer " + result);

                                db.deleteBookmarkWord(word.getSource(),word.getBookId());
                            }
                        }

                    }
                });
    }

    /**
     * Splitting the guideline at 50% makes room for the reset button beside the filter button.
     * Unlike hiding, this happens without animation.
     */
    private void showResetFilter() {
        resetFilterParent.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)guide.getLayoutParams();
        params.guidePercent =.5f;
        guide.setLayoutParams(params);
    }

    /**
     * Fades the reset button out, then slides the guideline from 50% to 0% so the filter button
     * widens to fill the freed space.
     */
    private void hideResetFilter() {

        Animation fadeOut=AnimationUtils.loadAnimation(this,R.anim.fade_out_250ms);
        resetFilterParent.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hidden at the start as well as at the end, so the button does not take touches
                // while it fades.
                resetFilterParent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetFilterParent.setVisibility(View.GONE);
                // Each frame writes the animated fraction into guidePercent. With the default
                // accelerate-decelerate interpolator the value is 0.25 halfway through the 250 ms.
                ValueAnimator valueAnimator=ValueAnimator.ofFloat(.5f,0f);
                valueAnimator.setDuration(250);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value= (float) animation.getAnimatedValue();
                        ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)guide.getLayoutParams();
                        params.guidePercent =value;
                        guide.setLayoutParams(params);

                    }
                });
                valueAnimator.start();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // inflated in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the list only when the filter activity returns RESULT_OK for request 1050. Any
        // other result leaves the current list and filter unchanged.
        if (requestCode==1050&&resultCode==RESULT_OK){
            words.clear();
            if (!selectedBookIds.isEmpty()){
                // Adds each book's bookmarks in the order of the ids. A repeated id adds that
                // book's words a second time.
                for(Integer id:selectedBookIds){
                    words.addAll(db.getBookmarkWordsOfBook(id));
                }
                showResetFilter();

            }else {
                // An empty id list means no filter, so all bookmarks load again and the reset
                // button is hidden.
                words.addAll(db.getBookmarkWords());
                hideResetFilter();

            }
            // Applies the current sort choice again, because each reload returns rows in database
            // order.
            switch (checkedItem) {
                case 0:
                    Collections.sort(words, new Comparator<Word>() {
                        @Override
                        public int compare(Word o1, Word o2) {
                            return Long.compare(o1.getDateAdded(), o2.getDateAdded());
                        }
                    });

                    break;
                case 1:
                    Collections.sort(words, new Comparator<Word>() {
                        @Override
                        public int compare(Word o1, Word o2) {
                            return Long.compare(o2.getDateAdded(), o1.getDateAdded());
                        }
                    });

                    break;
                case 2:
                    Collections.sort(words, new Comparator<Word>() {
                        @Override
                        public int compare(Word o1, Word o2) {
                            return o1.getSource().compareTo(o2.getSource());
                        }
                    });

                    break;

            }
            wordsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static filter so the next WordsActivity starts with every book.
        selectedBookIds.clear();
    }

    @Override
    public void onBackPressed() {
        // In multi-select mode, back leaves selection mode: it restores the main toolbar and
        // status bar color, resets the adapter flag and clears each word's selection. Otherwise it
        // closes the activity.
        if (selectedToolbar.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
            mainToolbarShow=true;
            WordsAdapter.enableMultiSelect=false;
            filterParent.setBackgroundResource(R.drawable.view_demo_bg);
            resetFilterParent.setBackgroundResource(R.drawable.delete_bg);
            Animation animation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_out_250ms);
            selectedToolbar.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectedToolbar.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mainToolbar.startAnimation(AnimationUtils.loadAnimation(WordsActivity.this, R.anim.fade_in_250));
            mainToolbar.setVisibility(View.VISIBLE);
            for(int i=0;i<words.size();i++){
                if (words.get(i).isSelected())
                    words.get(i).setSelected(false);
            }
            wordsAdapter.notifyDataSetChanged();
        }else {
            finish();
        }

    }
}
