/*
 * Lets the user pick which books' bookmarked words to include, building one checkable entry for
 * each distinct book found among the bookmarked words. Entries start checked if their id is
 * already in WordsActivity.selectedBookIds, and a select-all row flips every entry at once. Saving
 * rewrites that shared id set and finishes with RESULT_OK; going back leaves it untouched. The
 * select-all image and flag are public and static, so code outside this activity can read or
 * change them.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.WordFilterBookAdapter;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class WordFilterActivity extends AppCompatActivity {
    private static final String TAG = "WordFilterActivity";

    private RelativeLayout selectAllBookParent;
    public static AppCompatImageView selectAllBookImage;
    /**
     * Kept in step with the select-all image; it is recomputed from the entries each time onCreate
     * runs.
     */
    public static boolean bookAllSelected = true;
    private RecyclerView bookRecyclerView;
    private WordFilterBookAdapter wordFilterBookAdapter;

    private TextView saveFilterText;
    private RelativeLayout saveFilterParent;
    private AppCompatImageView back;

    private List<FilterModel> books;

    /**
     * Records the book ids that already have an entry, so a book appears once however many of its
     * words are bookmarked.
     */
    private List<Integer> bookIds;

    private DatabaseManager db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_filter);
        db = new DatabaseManager(this);
        saveFilterText = findViewById(R.id.saveFilterText);
        selectAllBookParent = findViewById(R.id.selectAllBookParent);
        selectAllBookImage = findViewById(R.id.selectAllBookImage);
        bookRecyclerView = findViewById(R.id.bookRecyclerView);
        saveFilterParent = findViewById(R.id.saveFilterParent);
        back = findViewById(R.id.back);

        books = new ArrayList<>();

        bookIds = new ArrayList<>();

        wordFilterBookAdapter = new WordFilterBookAdapter(this, books);
        bookRecyclerView.setAdapter(wordFilterBookAdapter);
        bookRecyclerView.setNestedScrollingEnabled(false);
        bookRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // A four-column grid laid out right to left.
        bookRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // One filter entry per book that has bookmarked words
        for (Word w : db.getBookmarkWords()) {
            if (!bookIds.contains(w.getBookId())) {
                FilterModel filterModel = new FilterModel();
                bookIds.add(w.getBookId());
                // Entries start checked only for books already in the filter currently held by
                // WordsActivity.
                if (WordsActivity.selectedBookIds.contains(w.getBookId()))
                    filterModel.setSelected(true);
                else
                    filterModel.setSelected(false);

                filterModel.setId(String.valueOf(w.getBookId()));
                filterModel.setImage(0);
                // db.getBook must return a book for every bookmarked word's book id, since its
                // name is read straight away.
                filterModel.setText(db.getBook(w.getBookId()).getName());
                books.add(filterModel);
            }
        }
        wordFilterBookAdapter.notifyDataSetChanged();

        // With no bookmarked words the loop never runs, so the flag stays true and the select-all
        // box is shown checked.
        boolean isAllBooksSelected = true;
        for (FilterModel item : books) {
            if (!item.getSelected()) {
                isAllBooksSelected = false;
                break;
            }
        }

        if (isAllBooksSelected) {
            selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
            bookAllSelected = true;
        } else {
            selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
            bookAllSelected = false;
        }

        selectAllBookParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tools.log(TAG, "onClick: ");
                // The toggle applies to every entry and redraws the whole grid, whatever the
                // entries' individual states were.
                if (bookAllSelected) {
                    bookAllSelected = false;
                    selectAllBookImage.setImageResource(R.drawable.checkbox_unselected);
                    for (FilterModel item : books) {
                        item.setSelected(false);
                    }
                } else {
                    bookAllSelected = true;
                    selectAllBookImage.setImageResource(R.drawable.checkbox_selected);
                    for (FilterModel item : books) {
                        item.setSelected(true);
                    }
                }
                wordFilterBookAdapter.notifyDataSetChanged();
            }
        });



        // The text and its parent both run the same save, so a tap anywhere on the save area
        // applies the filter.
        saveFilterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFilter();
            }
        });
        saveFilterParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFilter();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void performFilter() {
        // The set is cleared and refilled from the checked entries, so unchecking everything
        // leaves it empty; ids were stored as strings and are parsed back to Integer here.
        WordsActivity.selectedBookIds.clear();
        for (FilterModel item : books) {
            if (item.getSelected()) {
                WordsActivity.selectedBookIds.add(Integer.valueOf(item.getId()));
            }


        }
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
