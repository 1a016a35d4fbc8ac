/*
 * Lets the user pick which Leitner cards to review by item type, tag and book, then collects from
 * the database the cards that are due today and opens the review screen. onCreate binds the views,
 * then init sets the default filter state, loads tags and books through DatabaseManager and wires
 * the click listeners. Selection lives in boolean fields for the four item types and the three
 * select-all boxes, and in the selected flags on LeitnerTag and FilterModel objects; each handler
 * keeps its checkbox image in step with those flags. Pressing create gathers the selected filters,
 * queries filterLeitners into tempLeitners, and checkLeitnersState copies the due cards into the
 * static finalLeitners list before LeitnerReviewActivity is started.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.FilterBookAdapter;
import app.meltatix.madras.hozebook.interfaces.readBookOnClickListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CreateLeitnerActivity extends AppCompatActivity {
    /**
     * Tag for the debug log that prints each chosen card when create is pressed.
     */
    private static final String TAG = "CreateLeitnerActivity";

    DatabaseManager db;
    /**
     * Opened as "Prefs"; only REVIEW_DISTANCE is read from it, inside checkLeitnersState.
     */
    SharedPreferences shared;

    TextView createLearning, startLearningToolbar;
    ConstraintLayout notifLeitnerBottomSheet;
    AppCompatImageView close, back,
            selectAllItemImage, selectAllTagImage, selectAllBookImage,
            wordItemSelect, highlightItemSelect, testItemSelect, descriptiveItemSelect;
    RelativeLayout selectAllItemParent, selectAllTagParent, selectAllBookParent;
    ConstraintLayout descriptiveParent, testParent, highlightParent, wordParent;
    RecyclerView booksRv;
    ChipGroup tagsChipGroup;

    //select all itmes
    boolean allItemSelected, allTagSelected, allBookSelected;
    /**
     * One flag per item type, mapped to the type codes 0 (word), 1 (highlight), 2 (test) and 3
     * (descriptive) when the filter query is built.
     */
    boolean wordItemSelected, highlightItemSelected, testItemSelected, descriptiveItemSelected;

    /**
     * Distinct tags loaded from the database; each object's own selected flag is the tag filter
     * state that setTags draws and the create handler reads.
     */
    List<LeitnerTag> leitnerTags = new ArrayList<>();
    FilterBookAdapter filterBookAdapter;
    /**
     * One entry per book that owns at least one card, with the id kept as a string; the adapter
     * shows these and the select-all handler flips their flags.
     */
    List<FilterModel> leitnerBooks = new ArrayList<>();

    /**
     * Raw result of the last filter query; replaced on each press of create and then narrowed by
     * checkLeitnersState.
     */
    List<Leitner> tempLeitners = new ArrayList<>();
    /**
     * Static, so the list outlives this activity after finish(); it is cleared and refilled on
     * every press of create.
     */
    public static List<Leitner> finalLeitners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_leitner);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR is honoured from API 26, so the transparent nav bar
        // with light styling is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));

            getWindow().getDecorView().setSystemUiVisibility(
                    0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        db = new DatabaseManager(CreateLeitnerActivity.this);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);

        // Must run before init, because every init step sets images or listeners on the views
        // found here.
        findViews();

        init();
    }

    private void findViews() {
        createLearning = findViewById(R.id.createLearning);
        notifLeitnerBottomSheet = findViewById(R.id.notifLeitnerParent);
        close = findViewById(R.id.close);
        selectAllItemParent = findViewById(R.id.selectAllItemParent);
        selectAllTagParent = findViewById(R.id.selectAllTagParent);
        selectAllBookParent = findViewById(R.id.selectAllBookParent);
        selectAllItemImage = findViewById(R.id.selectAllItemImage);
        selectAllTagImage = findViewById(R.id.selectAllTagImage);
        selectAllBookImage = findViewById(R.id.selectAllBookImage);
        wordItemSelect = findViewById(R.id.wordItemSelect);
        highlightItemSelect = findViewById(R.id.highlightItemSelect);
        testItemSelect = findViewById(R.id.testItemSelect);
        descriptiveItemSelect = findViewById(R.id.descriptiveItemSelect);
        tagsChipGroup = findViewById(R.id.tagsChipGroup);
        descriptiveParent = findViewById(R.id.descriptiveParent);
        testParent = findViewById(R.id.testParent);
        highlightParent = findViewById(R.id.highlightParent);
        wordParent = findViewById(R.id.wordParent);
        booksRv = findViewById(R.id.booksRv);
        back = findViewById(R.id.back);
        startLearningToolbar = findViewById(R.id.startLearningToolbar);
    }

    /**
     * Sets the defaults (all item types on, no tags, all books) and then wires every click
     * handler; the lists must be filled first, since the handlers loop over them.
     */
    private void init() {

        //init all used lists
        initItems();
        initLeitnerTags();
        initLeitnerBooks();

        startLearningToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the create button, so the toolbar action runs exactly the same
                // filter and launch logic.
                createLearning.callOnClick();
            }
        });

        createLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // first of all, clear finalLeitners to add new item that should learning today;
                finalLeitners.clear();
                // second, clear tempLeitners for new filters;
                tempLeitners.clear();

                //filter leitners
                List<Integer> bookId = new ArrayList<>();
                List<Integer> itemType = new ArrayList<>();
                List<String> tags = new ArrayList<>();

                // Ids are stored as strings in FilterModel, so they are parsed back to Integer for
                // the query.
                for (FilterModel book : leitnerBooks) {
                    if (book.getSelected())
                        bookId.add(Integer.valueOf(book.getId()));
                }

                // The type codes used here must match the item type values that filterLeitners
                // compares against.
                if (wordItemSelected)
                    itemType.add(0);
                if (highlightItemSelected)
                    itemType.add(1);
                if (testItemSelected)
                    itemType.add(2);
                if (descriptiveItemSelected)
                    itemType.add(3);

                for (LeitnerTag tag : leitnerTags) {
                    if (tag.isSelected())
                        tags.add(tag.getTag());
                }

                // The query gets the three lists as they are; with, for example, no tag chosen,
                // the tags list is passed empty.
                tempLeitners = db.filterLeitners(bookId, itemType, tags);


                // Fills finalLeitners from tempLeitners, so it must run after the query and before
                // the emptiness checks below.
                checkLeitnersState();

                for (Leitner leitner : finalLeitners) {
                    Log.d(TAG, "onClick: " + leitner + "\n");
                }

                // An empty query result and an empty due list are told apart: tempLeitners empty
                // means nothing matched the filters, while only finalLeitners empty means matches
                // exist but none is due today.
                if (tempLeitners.isEmpty()) {
                    Toast.makeText(CreateLeitnerActivity.this, "هیچ موردی برای یادگیری وجود ندارد.", Toast.LENGTH_LONG).show();
                } else if (finalLeitners.isEmpty()) {
                    Toast.makeText(CreateLeitnerActivity.this, "همه موارد یادگیری امروز، مرور شده اند.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(CreateLeitnerActivity.this, LeitnerReviewActivity.class));
                    // Closes this screen so going back from the review does not return to the
                    // filter form.
                    finish();
                }
            }
        });

        // Toggles all four types together; the branch is chosen from the old allItemSelected
        // value, which is flipped only at the end.
        selectAllItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allItemSelected) {
                    selectAllItemImage.setImageResource(R.drawable.checkbox_unselected);
                    wordItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                    highlightItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                    testItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                    descriptiveItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);

                    wordItemSelected = false;
                    highlightItemSelected = false;
                    testItemSelected = false;
                    descriptiveItemSelected = false;

                } else {
                    selectAllItemImage.setImageResource(R.drawable.checkbox_selected);
                    wordItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                    highlightItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                    testItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                    descriptiveItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);

                    wordItemSelected = true;
                    highlightItemSelected = true;
                    testItemSelected = true;
                    descriptiveItemSelected = true;
                }
                allItemSelected = !allItemSelected;
            }
        });

        // Each type handler flips its own flag, then derives the select-all state from all four,
        // so unticking any one type unticks select-all and ticking the last one ticks it.
        wordParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordItemSelected) {
                    wordItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                } else {
                    wordItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                }
                wordItemSelected = !wordItemSelected;
                if (wordItemSelected && highlightItemSelected && testItemSelected && descriptiveItemSelected) {
                    allItemSelected = true;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_selected);
                } else {
                    allItemSelected = false;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_unselected);
                }

            }
        });

        highlightParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (highlightItemSelected) {
                    highlightItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                } else {
                    highlightItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                }
                highlightItemSelected = !highlightItemSelected;
                if (wordItemSelected && highlightItemSelected && testItemSelected && descriptiveItemSelected) {
                    allItemSelected = true;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_selected);
                } else {
                    allItemSelected = false;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_unselected);
                }
            }
        });

        testParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (testItemSelected) {
                    testItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                } else {
                    testItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                }
                testItemSelected = !testItemSelected;
                if (wordItemSelected && highlightItemSelected && testItemSelected && descriptiveItemSelected) {
                    allItemSelected = true;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_selected);
                } else {
                    allItemSelected = false;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_unselected);
                }
            }
        });

        descriptiveParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (descriptiveItemSelected) {
                    descriptiveItemSelect.setImageResource(R.drawable.ic_leitner_circle_unchek);
                } else {
                    descriptiveItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
                }
                descriptiveItemSelected = !descriptiveItemSelected;
                if (wordItemSelected && highlightItemSelected && testItemSelected && descriptiveItemSelected) {
                    allItemSelected = true;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_selected);
                } else {
                    allItemSelected = false;
                    selectAllItemImage.setImageResource(R.drawable.checkbox_unselected);
                }
            }
        });

        // Sets every tag to the opposite of the current all-selected state and rebuilds the chips
        // through setTags, which redraws their colours from the flags.
        selectAllTagParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allTagSelected) {
                    for (LeitnerTag tag : leitnerTags) {
                        tag.setSelected(false);
                    }
                    selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);

                } else {
                    for (LeitnerTag tag : leitnerTags) {
                        tag.setSelected(true);
                    }
                    selectAllTagImage.setImageResource(R.drawable.checkbox_selected);
                }

                setTags();
                allTagSelected = !allTagSelected;
            }
        });

        selectAllBookParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allBookSelected) {
                    for (FilterModel model : leitnerBooks) {
                        model.setSelected(false);
                    }
                    selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
                } else {
                    for (FilterModel model : leitnerBooks) {
                        model.setSelected(true);
                    }
                    selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
                }
                allBookSelected = !allBookSelected;
                // Rows are redrawn from the model flags, since only the models were changed here.
                filterBookAdapter.notifyDataSetChanged();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }

    /**
     * Adds to finalLeitners each card from tempLeitners that is due. Cards with level 1 or below
     * are always added, levels 2 to 5 are added once at least reviewDistance days have passed
     * since their update date, and cards above level 5 are never added.
     */
    private void checkLeitnersState() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Review gap in days, 1 when the preference was never saved.
        int reviewDistance = shared.getInt("REVIEW_DISTANCE", 1);
        for (Leitner leitner : tempLeitners) {
            if (leitner.getLevel() > 1 && leitner.getLevel() <= 5) {
                // Check the this card is valid today to learning
                try {
                    // Dates are stored as "yyyy-MM-dd HH:mm:ss" strings; a card whose date fails
                    // to parse lands in the catch, logs its stack trace and is left out.
                    Date updateDate = sdf.parse(leitner.getUpdateDate());
                    Date regDate = sdf.parse(leitner.getRegDate());
                    Date today = new Date();
                    // Hours, minutes and seconds are zeroed on both sides so whole calendar days
                    // are compared; today keeps its milliseconds, but toDays truncates, so these
                    // have no effect.
                    today.setHours(0);
                    today.setMinutes(0);
                    today.setSeconds(0);
                    updateDate.setHours(0);
                    updateDate.setMinutes(0);
                    updateDate.setSeconds(0);
                    regDate.setHours(0);
                    regDate.setMinutes(0);
                    regDate.setSeconds(0);

                    // Example with reviewDistance 1: a level 3 card updated yesterday at 22:00
                    // becomes yesterday 00:00, diff is one day plus a few ms, toDays gives 1, and
                    // the card is added; a card updated earlier today gives 0 and is skipped.
                    long diff = Math.abs(today.getTime() - updateDate.getTime());
                    long diffFromRegDate = Math.abs(today.getTime() - regDate.getTime());

                    if (TimeUnit.MILLISECONDS.toDays(diff) >= reviewDistance) {
                        finalLeitners.add(leitner);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (leitner.getLevel() <= 5) {
                finalLeitners.add(leitner);
            }
        }
    }

    /**
     * Default item state: all four types and select-all are on, with images to match.
     */
    private void initItems() {
        allItemSelected = true;
        wordItemSelected = true;
        highlightItemSelected = true;
        testItemSelected = true;
        descriptiveItemSelected = true;

        selectAllItemImage.setImageResource(R.drawable.checkbox_selected);
        wordItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
        highlightItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
        testItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
        descriptiveItemSelect.setImageResource(R.drawable.ic_leitner_circle_check);
    }

    /**
     * Builds leitnerTags from the database with duplicates dropped; two rows with the same tag
     * text give a single chip, and every tag starts unselected.
     */
    private void initLeitnerTags() {

        allTagSelected = false;
        selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);

        boolean isNew = true;

        for (LeitnerTag tag : db.getLeitnerTags()) {

            // Reset for each database tag; it stays true only when no tag already kept has equal
            // text.
            isNew = true;

            for (LeitnerTag t : leitnerTags) {

                if (t.getTag().equals(tag.getTag())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                tag.setSelected(false);
                leitnerTags.add(tag);
            }
        }

        // Draws the chips once the list is final; with no tags the chip group is simply left
        // empty.
        setTags();
    }

    /**
     * Collects the distinct book ids from every card, loads each book for its name and shows it as
     * a pre-selected filter entry in a four-column grid.
     */
    private void initLeitnerBooks() {

        allBookSelected = true;
        selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
        List<Leitner> leitners = db.getLeitners();
        // A set, so a book with many cards still yields only one filter entry.
        Set<Integer> bookIds = new ArraySet<>();
        for (Leitner leitner : leitners) {
            bookIds.add(leitner.getBookId());
        }

        for (Integer bookId : bookIds) {
            Book book = db.getBook(bookId);
            FilterModel model = new FilterModel(book.getName(), String.valueOf(book.getId()), true);
            leitnerBooks.add(model);
        }

        filterBookAdapter = new FilterBookAdapter(this, leitnerBooks);
        booksRv.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // Right-to-left layout so the grid fills from the right.
        booksRv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        booksRv.setAdapter(filterBookAdapter);


        // Set on the adapter's static field and called by the adapter with no arguments; it
        // rescans the models and syncs the select-all image to whether every book is now selected.
        FilterBookAdapter.listener = new readBookOnClickListener() {
            @Override
            public void onClick() {

                for (FilterModel model : leitnerBooks) {
                    // Set to true on each pass and cleared at the first unselected model; when
                    // leitnerBooks is empty the loop body never runs and the old value stays.
                    allBookSelected = true;
                    if (!model.getSelected()) {
                        allBookSelected = false;
                        break;
                    }
                }
                if (allBookSelected) {
                    selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
                } else {
                    selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
                }
            }
        };
    }

    /**
     * Rebuilds every chip from leitnerTags, so it can be called after any bulk change; a selected
     * tag is green with white text, an unselected one uses the default chip colour with black
     * text.
     */
    private void setTags() {
        tagsChipGroup.removeAllViews();
        // The font is loaded from assets again on each rebuild and shared by all chips in that
        // pass.
        Typeface medium = Typeface.createFromAsset(getAssets(), "vazir.ttf");

        for (LeitnerTag leitnerTag : leitnerTags) {
            final Chip chip = new Chip(this);
            chip.setText(leitnerTag.getTag());
            chip.setCheckable(true);
            // Checked state is shown by colour, not by the chip's own check icon, and the tag's
            // selected flag is the real state.
            chip.setCheckedIconVisible(false);
            chip.setTypeface(medium);
            chip.setTextColor(leitnerTag.isSelected() ?
                    getResources().getColor(R.color.white) :
                    getResources().getColor(R.color.black));
            chip.setChipBackgroundColorResource(leitnerTag.isSelected() ?
                    R.color.green :
                    R.color.mtrl_chip_background_color);

            tagsChipGroup.addView(chip);

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The chip holds a reference to its own LeitnerTag, so tapping it flips that
                    // object's flag, which the create handler later reads.
                    if (!leitnerTag.isSelected()) {
                        chip.setChipBackgroundColorResource(R.color.green);
                        chip.setTextColor(getResources().getColor(R.color.white));
                        leitnerTag.setSelected(true);
                    } else {
                        chip.setChipBackgroundColorResource(R.color.mtrl_chip_background_color);
                        chip.setTextColor(getResources().getColor(R.color.black));
                        leitnerTag.setSelected(false);
                    }


                    // Rescans all tags after the change; the first unselected tag ends the scan
                    // with allTagSelected false, so select-all is ticked only when every tag is
                    // selected.
                    for (int i = 0; i < leitnerTags.size(); i++) {
                        if (!leitnerTags.get(i).isSelected()) {
                            allTagSelected = false;
                            break;
                        } else {
                            allTagSelected = true;
                        }
                    }
                    if (allTagSelected) {
                        selectAllTagImage.setImageResource(R.drawable.checkbox_selected);
                    } else {
                        selectAllTagImage.setImageResource(R.drawable.checkbox_unselected);
                    }
                }
            });
        }
    }

    /**
     * Wraps the base context with ViewPump so view inflation in this activity goes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
