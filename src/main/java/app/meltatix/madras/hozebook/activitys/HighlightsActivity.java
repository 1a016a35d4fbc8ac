/*
 * Shows the user's stored highlights in a searchable, filterable list, with options for each item
 * and deletion of several items at once. onCreate defers init behind two delayed posts. init loads
 * highlights into the static highlightList, builds three preview rows (books, colors, tags), and
 * installs callbacks into static fields of HighlightAdapter, the bottom sheets and
 * ReadBookActivity, so those classes can call back into this screen. The filter state lives in
 * bookIds, colorIds, tags and the FILTERED flags. FilterHighlightActivity edits that state through
 * startActivityForResult, and updateList reloads the list from it. Item actions index the
 * adapter's oldFilteredList with clickedPosition, so that index must be set by the item tap first.
 */
package app.meltatix.madras.hozebook.activitys;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.FilterPreviewAdapter;
import app.meltatix.madras.hozebook.adapter.HighlightAdapter;
import app.meltatix.madras.hozebook.interfaces.EnableMultiSelectListener;
import app.meltatix.madras.hozebook.interfaces.GetPositionListener;
import app.meltatix.madras.hozebook.interfaces.HighlightDeleteListener;
import app.meltatix.madras.hozebook.interfaces.HighlightOptionListener;
import app.meltatix.madras.hozebook.interfaces.HighlightOptionOnClickListener;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.models.HighlightModel;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.interfaces.RemoveFilterListener;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.thin.downloadmanager.ThinDownloadManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import views.HighlightDeleteBottomSheet;
import views.HighlightOptionBottomSheet;
import views.MultiHighlightDeleteBottomSheet;

import static app.meltatix.madras.hozebook.adapter.HighlightAdapter.oldFilteredList;

/**
 * Implements OnClickListener itself, so one onClick serves the back, filter, delete and select-all
 * views, telling them apart by comparing object identity.
 */
public class HighlightsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HighlightsActivity";
    RelativeLayout mainToolbar, selectedToolbar, noHighlightParent, resetFilter, filterParent;
    AppCompatImageView back, deleteImage, selectedAllImage;
    RecyclerView booksRecyclerView, colorsRecyclerView, tagsRecyclerView, highlightRecyclerView;
    LinearLayout selectAllParent;
    TextView countSelectedText;
    /**
     * Static and shared with HighlightAdapter, which gets this same object in init. The loaders
     * clear and refill it rather than replacing it, so every holder keeps seeing current data.
     */
    public static List<HighlightModel> highlightList = new ArrayList<>();
    List<FilterModel> bookList = new ArrayList<>();
    List<FilterModel> colorList = new ArrayList<>();
    List<FilterModel> tagList = new ArrayList<>();
    List<FilterModel> bookPreviewList = new ArrayList<>();
    List<FilterModel> colorPreviewList = new ArrayList<>();
    List<FilterModel> tagPreviewList = new ArrayList<>();
    int downloadId = 0;
    ThinDownloadManager downloadManager = new ThinDownloadManager();
    /**
     * Each sheet is created once and shown again on every use. Its actions arrive through the
     * static listener that init assigns on the sheet's class.
     */
    HighlightOptionBottomSheet highlightOptionBottomSheet = new HighlightOptionBottomSheet();
    HighlightDeleteBottomSheet highlightDeleteBottomSheet = new HighlightDeleteBottomSheet();
    MultiHighlightDeleteBottomSheet multiHighlightDeleteBottomSheet = new MultiHighlightDeleteBottomSheet();
    /**
     * Stays -1 until HighlightAdapter.listener records a tap. The option and single-delete
     * handlers read oldFilteredList at this index.
     */
    int clickedPosition = -1;
    /**
     * Kept in a field so the search watcher can re-attach the reset click handler after detaching
     * it while search text is present.
     */
    View.OnClickListener resetListener;
    /**
     * Marks that a color filter is active. onResume shows the reset column when this flag,
     * FILTERED_BOOK or FILTERED is set.
     */
    boolean FILTERED_COLOR = false;
    boolean FILTERED_BOOK = false;
    boolean FILTERED_TAG = false;
    /**
     * The three argument lists passed to db.filterHighlightsById. When a book or color list would
     * become empty, it is refilled with every value, so an empty book or color list never reaches
     * the query from those paths.
     */
    ArrayList<Integer> bookIds = new ArrayList<>();
    ArrayList<Integer> colorIds = new ArrayList<>();
    ArrayList<String> tags = new ArrayList<>();
    SharedPreferences shared;
    EditText book_search_edt;
    DatabaseManager db;
    HighlightAdapter highlightAdapter;
    FilterPreviewAdapter booksPreviewAdapter, colorsPreviewAdapter, tagsPreviewAdapter;
    Guideline guide;
    ProgressDialog dialog;
    /**
     * Assigned in init and called with a FilterModel and a type of "book", "color" or "tag" when
     * one filter entry is removed.
     */
    public static RemoveFilterListener removeFilterListener;
    /**
     * Request code for FilterHighlightActivity. onActivityResult acts only on this code combined
     * with RESULT_OK.
     */
    public static final int ACTIVITY_RESULT_CODE = 1234;
    /**
     * Taken from the "id" extra. -1 means all books; any other value limits the screen to that one
     * book.
     */
    int bookId;
    /**
     * onResume reloads only after a pause. On the first resume init has not run yet, because of
     * the delays in onCreate, so the views and db are still unset.
     */
    boolean paused = false;
    /**
     * True while the normal toolbar is shown. It stops repeated enable(true) calls from restarting
     * the toolbar swap animation.
     */
    boolean mainToolbarShow = true;
    /**
     * Static hooks that other classes fill. changePosition receives page numbers from the reader
     * position callback, and changeEnableListener is told false when multi-select ends.
     */
    public static changePositionListener changePosition;
    public static EnableMultiSelectListener changeEnableListener;
    /**
     * Mirrors the select-all checkbox. It decides whether the next tap selects or clears every
     * visible item.
     */
    boolean allSelected = false;
    /**
     * General filter flag, written from the filter result and cleared on reset. It is also the
     * flag that decides whether the tag preview row is visible.
     */
    public static boolean FILTERED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlights2);
        // On Lollipop and later the status bar takes the dark primary color. The multi-select
        // paths later switch it to gold and then back to the primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent)); //It sets the navigation bar color
            // light navigation bar icons plus the hidden translucent-navigation flag (0x80000000)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | 0x80000000);
        }
        // Startup is staged. After 50 ms the ProgressDialog is created, and 100 ms later init
        // runs. The dialog must exist before init, because highlightGetData calls
        // dialog.isShowing().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(HighlightsActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }, 100);
            }
        }, 50);
    }

    /**
     * Binds views, loads data and wires every callback. Each adapter is created before its loader
     * runs, because the loaders call setList or notifyDataSetChanged on it.
     */
    private void init() {
        db = new DatabaseManager(this);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Defaults to -1 when the extra is absent, which the rest of the class treats as the
        // all-books screen.
        bookId = getIntent().getIntExtra("id", -1);
        mainToolbar = findViewById(R.id.mainToolbar);
        selectedToolbar = findViewById(R.id.selectedToolbar);
        back = findViewById(R.id.back);
        deleteImage = findViewById(R.id.deleteImage);
        selectedAllImage = findViewById(R.id.selectedAllImage);
        selectAllParent = findViewById(R.id.selectAllParent);
        countSelectedText = findViewById(R.id.countSelectedText);
        noHighlightParent = findViewById(R.id.noHighlightParent);
        highlightRecyclerView = findViewById(R.id.highlightRecyclerView);
        resetFilter = findViewById(R.id.resetFilterParent);
        guide = findViewById(R.id.guide);
        book_search_edt = findViewById(R.id.book_search_edt);
        // Starts in the empty state. highlightGetData then picks the empty view or the list from
        // the loaded count.
        noHighlightParent.setVisibility(View.VISIBLE);
        highlightRecyclerView.setVisibility(View.GONE);
        highlightAdapter = new HighlightAdapter(this, highlightList);
        highlightRecyclerView.setAdapter(highlightAdapter);
        highlightRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        highlightRecyclerView.setNestedScrollingEnabled(false);
        highlightGetData();
        //##################################filter setup##############################//
        filterParent = findViewById(R.id.filterParent);
        booksRecyclerView = findViewById(R.id.booksRecyclerView);
        booksPreviewAdapter = new FilterPreviewAdapter(this, bookPreviewList, "book");
        booksRecyclerView.setAdapter(booksPreviewAdapter);
        booksRecyclerView.setNestedScrollingEnabled(false);
        // The third argument turns on reverse layout, so in these horizontal rows the first
        // preview item sits at the right end.
        booksRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        bookGetData();
        // The preview rows start hidden. bookUpdateData, colorUpdateData and tagUpdateData show
        // them when a filter applies.
        booksRecyclerView.setVisibility(View.GONE);
        colorsRecyclerView = findViewById(R.id.colorsRecyclerView);
        colorsPreviewAdapter = new FilterPreviewAdapter(this, colorPreviewList, "color");
        colorsRecyclerView.setAdapter(colorsPreviewAdapter);
        colorsRecyclerView.setNestedScrollingEnabled(false);
        colorsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        colorGetData();
        colorsRecyclerView.setVisibility(View.GONE);
        tagsRecyclerView = findViewById(R.id.tagsRecyclerView);
        tagsPreviewAdapter = new FilterPreviewAdapter(this, tagPreviewList, "tag");
        tagsRecyclerView.setAdapter(tagsPreviewAdapter);
        tagsRecyclerView.setNestedScrollingEnabled(false);
        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        tagGetData();
        tagsRecyclerView.setVisibility(View.GONE);
        //###################################filter setup end##############################//
        book_search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    filterParent.setBackgroundResource(R.drawable.view_demo_bg);
                    resetFilter.setBackgroundResource(R.drawable.delete_bg);
                    filterParent.setOnClickListener(HighlightsActivity.this);
                    resetFilter.setOnClickListener(resetListener);
                } else {
                    filterParent.setBackgroundResource(R.drawable.disable_button_bg);
                    resetFilter.setBackgroundResource(R.drawable.disable_button_bg);
                    filterParent.setOnClickListener(null);
                    resetFilter.setOnClickListener(null);
                }
                // Every keystroke, including deleting back to empty, goes through the adapter's
                // Filter, so the shown list always tracks the box.
                highlightAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Records the tapped index in oldFilteredList and opens the options sheet. Add-to-Leitner
        // is offered only when the database has no Leitner entry for that highlight's id.
        HighlightAdapter.listener = new HighlightOptionOnClickListener() {
            @Override
            public void clicked(int position) {
                clickedPosition = position;
                highlightOptionBottomSheet.show(getSupportFragmentManager(), highlightOptionBottomSheet.getTag());
                highlightOptionBottomSheet.setShowAddToLeitner(db.getHighlightLeitner(oldFilteredList.get(position).getHighlightId()) == null);
            }
        };
        HighlightOptionBottomSheet.listener = new HighlightOptionListener() {
            @Override
            public void editHighlight() {
                // Opens EditHighlightActivity with the highlight's fields. The tag texts are sent
                // as a JSON array of strings, for example tags "a" and "b" become ["a","b"].
                List<String> tags = new ArrayList<>();
                for (TagModel model :
                        oldFilteredList.get(clickedPosition).getTagList()) {
                    tags.add(model.getTag());
                }
                Gson gson = new Gson();
                Intent intent = new Intent(HighlightsActivity.this, EditHighlightActivity.class);
                // The color is stored as a string built from an int in the loaders, so
                // Integer.valueOf turns it back into a number, for example "3" gives 3.
                intent.putExtra("highightColor", Integer.valueOf(oldFilteredList.get(clickedPosition).getColor()));
                intent.putExtra("highightId", oldFilteredList.get(clickedPosition).getHighlightId());
                intent.putExtra("highightText", oldFilteredList.get(clickedPosition).getHighlightText());
                intent.putExtra("highightNote", oldFilteredList.get(clickedPosition).getNoteText());
                intent.putExtra("highightTags", gson.toJson(tags));
                intent.putExtra("bookId", oldFilteredList.get(clickedPosition).getBookId());
                startActivity(intent);
                if (highlightOptionBottomSheet != null)
                    highlightOptionBottomSheet.dismiss();
            }

            @Override
            public void shareHighlight() {
                Book book = db.getBook(oldFilteredList.get(clickedPosition).getBookId());
                String txt = "";
                if (!oldFilteredList.get(clickedPosition).getNoteText().trim().equals("")) {
                    txt = "\"" + oldFilteredList.get(clickedPosition).getHighlightText() + "\"" + "\n" +
                            "یادداشت شما: " + oldFilteredList.get(clickedPosition).getNoteText() + "\n\n" +
                            book.getName() + "\n" + book.getTitle() + "\n" + book.getCategory_name() + " | " + book.getSath_name() + "\n" +
                            "@bookreaderapp" + "\n" +
                            "http://reader.example ";
                } else {
                    txt = "\"" + oldFilteredList.get(clickedPosition).getHighlightText() + "\"" + "\n\n" + "\n\n" +
                            book.getName() + "\n" + book.getTitle() + "\n" + book.getCategory_name() + " | " + book.getSath_name() + "\n" +
                            "@bookreaderapp" + "\n" +
                            "http://reader.example ";
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = txt;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری"));
            }

            @Override
            public void goToBook() {
                // Opens the reader only when the book's archive is already downloaded, at
                // "<id>/<id>.zip", for example "12/12.zip" for book 12. Otherwise it starts a
                // download. The progress dialog shown here is not cancelable and is dismissed in
                // onResume after the screen comes back.
                Book book = db.getBook(oldFilteredList.get(clickedPosition).getBookId());
                ManageStorage manageStorage = new ManageStorage(HighlightsActivity.this);
                if (manageStorage.hasInDownloadDirectory(book.getId() + "/" + book.getId() + ".zip")) {
                    dialog.setMessage(getResources().getString(R.string.progress_message));
                    dialog.show();
                    dialog.setCancelable(false);
                    Intent intent = new Intent(HighlightsActivity.this, ReadBookActivity.class);
                    intent.putExtra("id", oldFilteredList.get(clickedPosition).getBookId());
                    // The reader opens at the page containing the highlight's paragraph, which
                    // getPageByParagraph looks up from the book id and text id.
                    intent.putExtra("pageNumber", db.getPageByParagraph(oldFilteredList.get(clickedPosition).getBookId(), oldFilteredList.get(clickedPosition).getTextId()));
                    // On the single-book screen, FLAG_ACTIVITY_CLEAR_TOP lets Android close the
                    // activities above an existing reader in the task and reuse that reader,
                    // instead of stacking a new one.
                    if (getIntent().getIntExtra("id", -1) != -1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else
                        startActivity(intent);
                } else
                    DownloadManager.downloadBook(HighlightsActivity.this, book);
                if (highlightOptionBottomSheet != null)
                    highlightOptionBottomSheet.dismiss();
            }

            @Override
            public void deleteHighlight() {
                if (highlightOptionBottomSheet != null) {
                    highlightOptionBottomSheet.dismiss();
                    highlightDeleteBottomSheet.show(getSupportFragmentManager(), highlightOptionBottomSheet.getTag());
                }
            }

            @Override
            public void addToLeitner() {
                if (TextUtils.isEmpty(oldFilteredList.get(clickedPosition).getNoteText())) {
                    Toast.makeText(HighlightsActivity.this, getResources().getString(R.string.add_empty_note_leitner_toast), Toast.LENGTH_LONG).show();
                } else {
                    Leitner leitner = new Leitner();
                    // Locale.US keeps the timestamp digits ASCII whatever the device locale is.
                    // The same string is used as both the registration date and the update date.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                    leitner.setRegDate(date);
                    leitner.setUpdateDate(date);
                    // Both the question and the answer hold the highlight id as text, with the
                    // card type set to HIGHLIGHT.
                    leitner.setQuestion(String.valueOf(oldFilteredList.get(clickedPosition).getHighlightId()));
                    leitner.setAnswer(String.valueOf(oldFilteredList.get(clickedPosition).getHighlightId()));
                    leitner.setBookId(oldFilteredList.get(clickedPosition).getBookId());
                    leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                    // When online, the card is stored locally only after the server reports
                    // success. When offline, it is stored at once without a server id.
                    if (Tools.isOnline(HighlightsActivity.this)) {
                        addLeitnerToServer(leitner);
                    } else {
                        db.addNewLeitner(leitner);
                        Toast.makeText(HighlightsActivity.this, getResources().getString(R.string.add_highlight_to_leitner_toast), Toast.LENGTH_LONG).show();
                    }
                }
                if (highlightOptionBottomSheet != null)
                    highlightOptionBottomSheet.dismiss();
            }
        };

        HighlightDeleteBottomSheet.listener = new HighlightDeleteListener() {
            @Override
            public void cancelDelete() {
                if (highlightDeleteBottomSheet != null)
                    highlightDeleteBottomSheet.dismiss();
            }

            @Override
            public void deleteHighlight() {
                // A highlight with seenk_server equal to 1 is kept and only updated through
                // updateHighlightState(id, 1, 0). Any other highlight is deleted from the
                // database.
                Highlight highlight = db.getHighlightById(oldFilteredList.get(clickedPosition).getHighlightId());
                if (highlight.seenk_server == 1) {
                    db.updateHighlightState(highlight.highlight_id, 1, 0);
                } else {
                    db.deleteHighlight(highlight.highlight_id);
                }
                // The shown item is removed by object from the unfiltered HighlightAdapter.list, as
                // its index there differs while a search is active.
                HighlightAdapter.list.remove(oldFilteredList.get(clickedPosition));
                oldFilteredList.remove(oldFilteredList.get(clickedPosition));
                // After the removal the empty view replaces the list when nothing is left.
                if (oldFilteredList.size() == 0) {
                    noHighlightParent.setVisibility(View.VISIBLE);
                    highlightRecyclerView.setVisibility(View.GONE);
                } else {
                    noHighlightParent.setVisibility(View.GONE);
                    highlightRecyclerView.setVisibility(View.VISIBLE);
                }
                highlightAdapter.notifyDataSetChanged();
                if (highlightDeleteBottomSheet != null)
                    highlightDeleteBottomSheet.dismiss();
            }
        };
        MultiHighlightDeleteBottomSheet.listener = new HighlightDeleteListener() {
            @Override
            public void cancelDelete() {
                if (multiHighlightDeleteBottomSheet != null)
                    multiHighlightDeleteBottomSheet.dismiss();
            }

            @Override
            public void deleteHighlight() {
                List<Integer> pos = new ArrayList<>();
                for (int j = 0; j < oldFilteredList.size(); j++) {
                    if (oldFilteredList.get(j).isSelected()) {
                        Highlight highlight = db.getHighlightById(oldFilteredList.get(j).getHighlightId());
                        if (highlight.seenk_server == 1) {
                            db.updateHighlightState(highlight.highlight_id, 1, 0);
                        } else {
                            db.deleteHighlight(highlight.highlight_id);
                        }
                        pos.add(j);
                        if (oldFilteredList.size() == 0) {
                            noHighlightParent.setVisibility(View.VISIBLE);
                            highlightRecyclerView.setVisibility(View.GONE);
                        } else {
                            noHighlightParent.setVisibility(View.GONE);
                            highlightRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                for (int i = pos.size() - 1; i >= 0; i--) {
                    HighlightAdapter.list.remove(oldFilteredList.get(pos.get(i)));
                    oldFilteredList.remove(oldFilteredList.get(pos.get(i)));
                }
                // Leaves multi-select the same way the back button and the close icon do: primary
                // status bar, restored filter and reset backgrounds, and the toolbar swap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
                mainToolbarShow = true;
                filterParent.setBackgroundResource(R.drawable.view_demo_bg);
                resetFilter.setBackgroundResource(R.drawable.delete_bg);
                Animation anim = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
                selectedToolbar.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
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
                mainToolbar.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_in_250));
                mainToolbar.setVisibility(View.VISIBLE);
                // Tells the registered listener that multi-select is off, then clears isSelected
                // on the items that remain.
                if (changeEnableListener != null)
                    changeEnableListener.enable(false);
                for (int t = 0; t < oldFilteredList.size(); t++) {
                    if (oldFilteredList.get(t).isSelected()) {
                        oldFilteredList.get(t).setSelected(false);
                    }
                }
                highlightAdapter.notifyDataSetChanged();
                if (multiHighlightDeleteBottomSheet != null)
                    multiHighlightDeleteBottomSheet.dismiss();
            }
        };
        // On the single-book screen the list is narrowed to that book. Integer.valueOf(...) ==
        // bookId unboxes and compares numbers. When bookList has no entry with this id, position
        // stays -1, and the adapter is re-pointed at the narrowed highlightList with the empty
        // state refreshed.
        if (bookId != -1) {
            filterListByBook();
            int position = -1;
            for (FilterModel item :
                    bookList) {
                if (Integer.valueOf(item.getId()) == bookId) {
                    position = bookList.indexOf(item);
                    bookList.get(bookList.indexOf(item)).setSelected(true);
                    Tools.log("aminBookId", bookList.get(bookList.indexOf(item)).getId() + " " + bookList.get(bookList.indexOf(item)).getSelected());
                } else {
                    bookList.get(bookList.indexOf(item)).setSelected(false);
                }
            }
            if (position == -1) {
                highlightAdapter.setList(highlightList);
                if (highlightList.size() == 0) {
                    noHighlightParent.setVisibility(View.VISIBLE);
                    highlightRecyclerView.setVisibility(View.GONE);
                } else {
                    noHighlightParent.setVisibility(View.GONE);
                    highlightRecyclerView.setVisibility(View.VISIBLE);
                }
                highlightAdapter.notifyDataSetChanged();
            }
        }
        // Turns a position in oldFilteredList into a page number for that highlight's paragraph
        // and forwards it, only when changePosition is registered.
        ReadBookActivity.getPositionListener = new GetPositionListener() {
            @Override
            public void selectedPosition(int position) {
                if (changePosition != null) {
                    Tools.log("SINA_POSITION2", position + "");
                    changePosition.positionListener(db.getPageByParagraph(oldFilteredList.get(position).getBookId(), oldFilteredList.get(position).getTextId()));
                }
            }
        };

        // Reset works only outside multi-select. bookGetData and colorGetData rebuild the
        // previews, fillFilterList copies their ids into bookIds and colorIds, and then the
        // previews are emptied so no chips remain. highlightGetData reloads every stored highlight
        // before the reset column fades out.
        resetFilter.setOnClickListener(resetListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedToolbar.getVisibility() != View.VISIBLE) {
                    FILTERED = false;
                    FILTERED_BOOK = false;
                    FILTERED_COLOR = false;
                    // The filter fields go back to init's starting set, so that onResume reloads
                    // every highlight (this book's on a single-book screen).
                    bookIds.clear();
                    colorIds.clear();
                    tags.clear();
                    bookGetData();
                    colorGetData();
                    fillFilterList();
                    bookPreviewList.clear();
                    tagPreviewList.clear();
                    colorPreviewList.clear();
                    booksPreviewAdapter.notifyDataSetChanged();
                    colorsPreviewAdapter.notifyDataSetChanged();
                    tagsPreviewAdapter.notifyDataSetChanged();
                    highlightGetData();
                    Animation animation = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
                    resetFilter.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // At the start of the fade, the single-book screen is narrowed back to
                            // its book, because highlightGetData has just loaded every book's
                            // highlights.
                            if (bookId != -1) {
                                filterListByBook();
                                int position = -1;
                                for (FilterModel item :
                                        bookList) {
                                    if (Integer.valueOf(item.getId()) == bookId) {
                                        position = bookList.indexOf(item);
                                        bookList.get(bookList.indexOf(item)).setSelected(true);
                                        Tools.log("aminBookId", bookList.get(bookList.indexOf(item)).getId() + " " + bookList.get(bookList.indexOf(item)).getSelected());
                                    } else {
                                        bookList.get(bookList.indexOf(item)).setSelected(false);
                                    }
                                }
                                if (position == -1) {
                                    highlightAdapter.setList(highlightList);
                                    if (highlightList.size() == 0) {
                                        noHighlightParent.setVisibility(View.VISIBLE);
                                        highlightRecyclerView.setVisibility(View.GONE);
                                    } else {
                                        noHighlightParent.setVisibility(View.GONE);
                                        highlightRecyclerView.setVisibility(View.VISIBLE);
                                    }
                                    highlightAdapter.notifyDataSetChanged();
                                }
                            }
                            resetFilter.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            resetFilter.setVisibility(View.GONE);
                            // Collapses the reset column by moving the guideline from half the
                            // width to zero over 250 ms. These are the same two values onResume
                            // sets directly for the filtered and unfiltered states.
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(.5f, 0);
                            valueAnimator.setDuration(250);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
                                    params.guidePercent = value;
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
            }
        });
        // enable(true) switches to the selection toolbar once, guarded by mainToolbarShow. It then
        // counts the selected items in highlightList and shows that count. The checkbox shows
        // selected when every item is selected, and the icon is a close icon at zero selected and
        // a delete icon otherwise. For example, 3 of 5 selected shows "3", an unchecked box and
        // the delete icon.
        HighlightAdapter.enableListener = new EnableMultiSelectListener() {
            @Override
            public void enable(Boolean enable) {
                if (enable) {
                    if (mainToolbarShow) {
                        mainToolbarShow = false;
                        filterParent.setBackgroundResource(R.drawable.disable_button_bg);
                        resetFilter.setBackgroundResource(R.drawable.disable_button_bg);
                        Animation anim = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
                        mainToolbar.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The gold status bar is applied only after the normal toolbar has
                                // faded out, matching the moment the selection toolbar takes over.
                                mainToolbar.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = getWindow();
                                    window.setStatusBarColor(getResources().getColor(R.color.gold));
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        selectedToolbar.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_in_250));
                        selectedToolbar.setVisibility(View.VISIBLE);
                    }
                    int t = 0;
                    for (int i = 0; i < highlightList.size(); i++) {
                        if (highlightList.get(i).isSelected()) {
                            t++;
                        }
                    }
                    countSelectedText.setText("" + t);
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.slide_in_top_fade_in_250ms));
                    if (t == highlightList.size()) {
                        allSelected = true;
                        selectedAllImage.setImageResource(R.drawable.checkbox_selected);
                    } else {
                        allSelected = false;
                        selectedAllImage.setImageResource(R.drawable.checkbox_unselected);
                    }
                    if (t == 0) {
                        deleteImage.setImageResource(R.drawable.ic_close_black_24dp);
                    } else {
                        deleteImage.setImageResource(R.drawable.ic_delete_black_24dp);
                    }
                } else {
                    // enable(false) reverts the toolbars only if the selection toolbar is
                    // currently up, so calling it twice does nothing extra.
                    if (!mainToolbarShow) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                        }
                        mainToolbarShow = true;
                        filterParent.setBackgroundResource(R.drawable.view_demo_bg);
                        resetFilter.setBackgroundResource(R.drawable.delete_bg);
                        Animation anim = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
                        selectedToolbar.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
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
                        mainToolbar.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_in_250));
                        mainToolbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Removes one chip's value. Integer.valueOf makes bookIds.remove use remove(Object), not
        // remove(int index). An emptied book list is refilled with every highlighted book and an
        // emptied color list with ids 1 to 5, each also clearing its flag. The tag list is simply
        // left empty.
        removeFilterListener = new RemoveFilterListener() {
            @Override
            public void onRemoveFilter(FilterModel model, String type) {
                switch (type) {
                    case "book":
                        // For example, with bookIds [7], removing 7 empties the list, which is
                        // refilled with all highlighted books, and FILTERED_BOOK becomes false.
                        bookIds.remove(Integer.valueOf(model.getId()));
                        if (bookIds.isEmpty()) {
                            FILTERED_BOOK = false;
                            List<FilterModel> obj = db.getHighlightedBooks();
                            for (FilterModel item :
                                    obj) {
                                bookIds.add(Integer.valueOf(item.getId()));
                            }
                        }
                        updateList(bookIds, colorIds, tags);
                        break;
                    case "color":
                        colorIds.remove(Integer.valueOf(model.getId()));
                        if (colorIds.isEmpty()) {
                            FILTERED_COLOR = false;
                            colorIds.add(1);
                            colorIds.add(2);
                            colorIds.add(3);
                            colorIds.add(4);
                            colorIds.add(5);
                        }
                        updateList(bookIds, colorIds, tags);
                        break;
                    case "tag":
                        tags.remove(model.getText());
                        if (tags.isEmpty()) {
                            FILTERED_TAG = false;
                        }
                        updateList(bookIds, colorIds, tags);
                        break;
                }
                // When no category filter remains, FILTERED is cleared and the reset column
                // collapses with the same fade and guideline animation that the reset button uses.
                if (!FILTERED_BOOK && !FILTERED_COLOR && !FILTERED_TAG) {
                    Tools.log("aminNoFilter", "onNofilter");
                    FILTERED = false;
                    Animation animation = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
                    resetFilter.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            resetFilter.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            resetFilter.setVisibility(View.GONE);
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(.5f, 0);
                            valueAnimator.setDuration(250);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
                                    params.guidePercent = value;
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
            }
        };
        // Seeds bookIds and colorIds from the previews built above. The first updateList call then
        // covers all highlighted books, or only the single book, and all five colors.
        fillFilterList();
        setListeners();
    }

    /**
     * Maps the card type to the catid form field: HIGHLIGHT "1", TEST "3", DESCRIPTIVE "4" and
     * anything else "2". It then posts the card's fields asynchronously through Ion.
     */
    private void addLeitnerToServer(Leitner leitner) {
        String leitnerId = "2";
        switch (leitner.getLeitnerType()) {
            case TEST:
                leitnerId = "3";
                break;
            case HIGHLIGHT:
                leitnerId = "1";
                break;
            case DESCRIPTIVE:
                leitnerId = "4";
                break;
            default:
                break;
        }
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", "0")
                .setBodyParameter("bookid", String.valueOf(leitner.getBookId()))
                .setBodyParameter("lid", "1")
                .setBodyParameter("catid", leitnerId)
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("title", leitner.getQuestion())
                .setBodyParameter("description", leitner.getAnswer())
                .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result, as on a failed request, does nothing and shows no toast.
                        // A reply without "done" is only logged.
                        if (result != null) {
                            if (result.get("done") != null) {
                                // A server id is taken from data.id whenever "data" is present.
                                // The card is saved locally with sync state 2, and the toast
                                // shown, only when "done" is true.
                                if (result.get("data") != null) {
                                    JsonObject jsonObject = result.get("data").getAsJsonObject();
                                    int id = jsonObject.get("id").getAsInt();
                                    leitner.setServerId(id);
                                }
                                if (result.get("done").getAsBoolean()) {
                                    leitner.setSync(2);
                                    db.addNewLeitner(leitner);
                                    Toast.makeText(HighlightsActivity.this, getResources().getString(R.string.add_highlight_to_leitner_toast), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Tools.log("retriveHighlights", "onCompleted: " + result);
                            }
                        }
                    }
                });
    }

    /**
     * Routes the back arrow, filter button, delete icon and select-all row to onClick. The reset
     * button gets its own handler in init instead.
     */
    private void setListeners() {
        back.setOnClickListener(this);
        filterParent.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        selectAllParent.setOnClickListener(this);
    }

    /**
     * Appends the preview ids without clearing first, so callers that need a fresh set clear
     * bookIds and colorIds before calling it, as the reset listener does.
     */
    private void fillFilterList() {
        for (FilterModel item :
                bookPreviewList) {
            bookIds.add(Integer.valueOf(item.getId()));
        }
        for (FilterModel item :
                colorPreviewList) {
            colorIds.add(Integer.valueOf(item.getId()));
        }
    }

    /**
     * Keeps only the highlights of bookId. It copies the list, clears it and re-adds the matches,
     * so the shared highlightList object stays the same instance.
     */
    private void filterListByBook() {
        Tools.log("filterListByBook", "onFilterListByBook");
        List<HighlightModel> tempList = new ArrayList<>();
        tempList.addAll(highlightList);
        highlightList.clear();
        for (HighlightModel item : tempList) {
            if (item.getBookId() == bookId) {
                highlightList.add(item);
            }
        }
        highlightAdapter.setList(highlightList);
        if (highlightList.size() == 0) {
            noHighlightParent.setVisibility(View.VISIBLE);
            highlightRecyclerView.setVisibility(View.GONE);
        } else {
            noHighlightParent.setVisibility(View.GONE);
            highlightRecyclerView.setVisibility(View.VISIBLE);
        }
        highlightAdapter.notifyDataSetChanged();
    }

    /**
     * Loads every highlighted book as a preview. On the single-book screen that list is replaced
     * by one model with the book's id and its title. The title stays unset if the book has no
     * highlights.
     */
    private void bookGetData() {
        bookPreviewList.clear();
        List<FilterModel> obj = db.getHighlightedBooks();
        bookPreviewList.addAll(obj);
        if (bookId != -1) {
            FilterModel model = new FilterModel();
            model.setId(String.valueOf(bookId));
            for (int i = 0; i < bookPreviewList.size(); i++) {
                if (Integer.valueOf(bookPreviewList.get(i).getId()) == bookId) {
                    model.setText(bookPreviewList.get(i).getText());
                }
            }
            bookPreviewList.clear();
            bookPreviewList.add(model);
        }
        booksPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Five fixed color entries in display order, each pairing a color name with its stored id:
     * blue 4, green 3, orange 1, red 2, gold 5.
     */
    private void colorGetData() {
        colorPreviewList.clear();
        FilterModel model = new FilterModel();
        model.setText(getResources().getString(R.string.blue));
        model.setId("4");
        colorPreviewList.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.green));
        model.setId("3");
        colorPreviewList.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.orange));
        model.setId("1");
        colorPreviewList.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.red));
        model.setId("2");
        colorPreviewList.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.gold));
        model.setId("5");
        colorPreviewList.add(model);
        colorsPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * One preview per distinct tag text. The first TagModel's id wins, for example entries "a" (id
     * 2), "a" (id 5) and "b" give previews a:2 and b.
     */
    private void tagGetData() {
        tagPreviewList.clear();
        FilterModel model = new FilterModel();
        List<TagModel> tagModels = db.getAllTags();
        for (TagModel item :
                tagModels) {
            boolean temp = true;
            for (FilterModel item2 :
                    tagPreviewList) {
                if (item2.getText().equals(item.getTag())) {
                    temp = false;
                    break;
                }
            }
            if (temp) {
                model = new FilterModel();
                model.setText(item.getTag());
                model.setSelected(false);
                model.setId(String.valueOf(item.getId()));
                tagPreviewList.add(model);
            }
        }
        tagsPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Row visibility follows FILTERED_BOOK. Previews are rebuilt in the order getHighlightedBooks
     * returns. A book is added once for each matching id, so a repeated id in ids repeats the
     * chip.
     */
    private void bookUpdateData(List<Integer> ids) {
        if (!FILTERED_BOOK) {
            booksRecyclerView.setVisibility(View.GONE);
        } else {
            booksRecyclerView.setVisibility(View.VISIBLE);
        }
        List<FilterModel> list = new ArrayList<>();
        list.addAll(db.getHighlightedBooks());
        bookPreviewList.clear();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < ids.size(); j++) {
                if (list.get(i).getId().equals(String.valueOf(ids.get(j))))
                    bookPreviewList.add(list.get(i));
            }
        }
        booksPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Row visibility follows FILTERED_COLOR. Matches keep the fixed list order, not the order of
     * ids: ids [2,5] give red, then gold.
     */
    private void colorUpdateData(List<Integer> ids) {
        if (!FILTERED_COLOR) {
            colorsRecyclerView.setVisibility(View.GONE);
        } else {
            colorsRecyclerView.setVisibility(View.VISIBLE);
        }
        List<FilterModel> list = new ArrayList<>();
        colorPreviewList.clear();
        FilterModel model = new FilterModel();
        model.setText(getResources().getString(R.string.blue));
        model.setId("4");
        list.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.green));
        model.setId("3");
        list.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.orange));
        model.setId("1");
        list.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.red));
        model.setId("2");
        list.add(model);
        model = new FilterModel();
        model.setText(getResources().getString(R.string.gold));
        model.setId("5");
        list.add(model);
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < ids.size(); j++) {
                if (list.get(i).getId().equals(String.valueOf(ids.get(j))))
                    colorPreviewList.add(list.get(i));
            }
        }
        colorsPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Row visibility follows FILTERED. Builds the deduplicated tag list as tagGetData does, then
     * keeps the tags whose id string equals one of ids.
     */
    private void tagUpdateData(List<Integer> ids) {
        if (!FILTERED) {
            tagsRecyclerView.setVisibility(View.GONE);
        } else {
            tagsRecyclerView.setVisibility(View.VISIBLE);
        }
        List<FilterModel> list = new ArrayList<>();
        tagPreviewList.clear();
        FilterModel model = new FilterModel();
        List<TagModel> tagModels = db.getAllTags();
        for (TagModel item :
                tagModels) {
            boolean temp = true;
            for (FilterModel item2 :
                    list) {
                if (item2.getText().equals(item.getTag())) {
                    temp = false;
                    break;
                }
            }
            if (temp) {
                model = new FilterModel();
                model.setText(item.getTag());
                model.setSelected(false);
                model.setId(String.valueOf(item.getId()));
                list.add(model);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < ids.size(); j++) {
                if (list.get(i).getId().equals(String.valueOf(ids.get(j)))) {
                    tagPreviewList.add(list.get(i));
                    Tools.log("aminTagID", ids.get(j) + "");
                }
            }
        }
        tagsPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Loads every highlight, converts each row to a HighlightModel and reverses the order that
     * getAllHighlights returned. It also dismisses the startup progress dialog and hands the same
     * list to the adapter.
     */
    private void highlightGetData() {
        highlightList.clear();
        List<Highlight> highlights = db.getAllHighlights();
        for (Highlight item : highlights) {
            HighlightModel model = new HighlightModel();
            model.setColor(String.valueOf(item.highlight_color));
            model.setHighlightText(item.highlight_title);
            model.setNoteText(item.highlight_text);
            model.setBookId(item.bookid);
            model.setTextId(item.text_id);
            model.setHighlightId(item.highlight_id);
            Tools.log("AminbookId", "highlight " + item.bookid);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Tags are stored as a JSON array of strings, for example ["a","b"], and each string
            // becomes one TagModel.
            List<String> yourList = gson.fromJson(item.highlight_tags, listType);
            List<TagModel> tagList = new ArrayList<>();
            for (String strItem :
                    yourList) {
                TagModel tag = new TagModel();
                tag.setTag(strItem);
                tagList.add(tag);
            }
            model.setTagList(tagList);
            highlightList.add(model);
        }
        Collections.reverse(highlightList);
        if (highlightList.size() == 0) {
            noHighlightParent.setVisibility(View.VISIBLE);
            highlightRecyclerView.setVisibility(View.GONE);
        } else {
            noHighlightParent.setVisibility(View.GONE);
            highlightRecyclerView.setVisibility(View.VISIBLE);
        }
        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
            dialog.hide();
        }
        highlightAdapter.setList(highlightList);
        highlightAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Arms the reload in onResume for when the user comes back from the editor, the reader or
        // the filter screen.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
                dialog.hide();
            }
            updateList(bookIds, colorIds, tags);
            if (FILTERED || FILTERED_BOOK || FILTERED_COLOR) {
                resetFilter.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
                params.guidePercent = .5f;
                guide.setLayoutParams(params);
            } else {
                resetFilter.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
                params.guidePercent = 0f;
                guide.setLayoutParams(params);
            }
            highlightAdapter.getFilter().filter(book_search_edt.getText().toString());
        }
        // A non-empty tag list marks the tag filter active. removeFilterListener relies on this
        // flag when deciding whether any filter remains.
        if (!tags.isEmpty()) {
            FILTERED_TAG = true;
        }
    }

    /**
     * Same conversion and reversal as highlightGetData, but the rows come from
     * filterHighlightsById with the three argument lists, and it leaves the dialog alone. The
     * parameter bookId hides the field of the same name.
     */
    private void updateList(ArrayList<Integer> bookId, ArrayList<Integer> colorId, ArrayList<String> tags2) {
        Tools.log("updateList", "onUpdateList");
        highlightList.clear();
        List<Highlight> highlights = db.filterHighlightsById(bookId, colorId, tags2);
        for (Highlight item : highlights) {
            HighlightModel model = new HighlightModel();
            model.setColor(String.valueOf(item.highlight_color));
            model.setHighlightText(item.highlight_title);
            model.setNoteText(item.highlight_text);
            model.setBookId(item.bookid);
            model.setTextId(item.text_id);
            model.setHighlightId(item.highlight_id);
            Tools.log("AminbookId", "highlight " + item.bookid);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            List<String> yourList = gson.fromJson(item.highlight_tags, listType);
            List<TagModel> tagList = new ArrayList<>();
            for (String strItem :
                    yourList) {
                TagModel tag = new TagModel();
                tag.setTag(strItem);
                tagList.add(tag);
            }
            model.setTagList(tagList);
            highlightList.add(model);
        }
        Collections.reverse(highlightList);
        if (highlightList.size() == 0) {
            noHighlightParent.setVisibility(View.VISIBLE);
            highlightRecyclerView.setVisibility(View.GONE);
        } else {
            noHighlightParent.setVisibility(View.GONE);
            highlightRecyclerView.setVisibility(View.VISIBLE);
        }
        highlightAdapter.setList(highlightList);
        highlightAdapter.notifyDataSetChanged();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds the filter arguments from the result extras. Android delivers this before onResume,
     * which then runs updateList again with the same arguments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            bookIds.clear();
            colorIds.clear();
            tags.clear();
            FILTERED = data.getBooleanExtra("filter", false);
            FILTERED_COLOR = data.getBooleanExtra("filter_color", false);
            FILTERED_BOOK = data.getBooleanExtra("filter_book", false);
            // On the single-book screen only bookId is used. Otherwise an empty result list means
            // every highlighted book.
            if (bookId != -1)
                bookIds.add(bookId);
            else {
                if (data.getIntegerArrayListExtra("bookIds").isEmpty()) {
                    List<FilterModel> models = new ArrayList<>();
                    models.addAll(db.getHighlightedBooks());
                    for (int i = 0; i < models.size(); i++) {
                        bookIds.add(Integer.valueOf(models.get(i).getId()));
                    }
                    bookUpdateData(bookIds);
                } else {
                    bookIds.addAll(data.getIntegerArrayListExtra("bookIds"));
                }
            }
            // An empty color result means all five colors, ids 1 to 5.
            if (data.getIntegerArrayListExtra("colorIds").isEmpty()) {
                colorIds.add(1);
                colorIds.add(2);
                colorIds.add(3);
                colorIds.add(4);
                colorIds.add(5);
                colorUpdateData(colorIds);
            } else
                colorIds.addAll(data.getIntegerArrayListExtra("colorIds"));
            colorUpdateData(colorIds);
            bookUpdateData(bookIds);
            // Tag previews are matched by the returned tag ids, while the query uses the returned
            // tag texts.
            tagUpdateData(data.getIntegerArrayListExtra("tagIds"));
            tags.addAll(data.getStringArrayListExtra("tags"));
            updateList(bookIds, colorIds, tags);
            Tools.log("TAG BOOLEAN", "FILTER BOOK : " + FILTERED_BOOK + " ::: FILTER COLOR : " + FILTERED_COLOR);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back finishes the screen. The filter button opens FilterHighlightActivity only outside
     * multi-select, with the current preview ids, the tag texts and the three flags. showAllBook
     * is false on the single-book screen.
     */
    @Override
    public void onClick(View view) {
        if (view == back)
            finish();
        else if (view == filterParent) {
            if (selectedToolbar.getVisibility() != View.VISIBLE) {
                Intent intent = new Intent(HighlightsActivity.this, FilterHighlightActivity.class);
                if (bookId == -1)
                    intent.putExtra("showAllBook", true);
                else
                    intent.putExtra("showAllBook", false);
                // These local lists hide the fields of the same name. The fields change only when
                // the result arrives in onActivityResult.
                List<Integer> bookIds = new ArrayList<>();
                List<Integer> colorIds = new ArrayList<>();
                List<Integer> tagIds = new ArrayList<>();
                List<String> tagText = new ArrayList<>();
                for (int i = 0; i < bookPreviewList.size(); i++) {
                    bookIds.add(Integer.valueOf(bookPreviewList.get(i).getId()));
                }
                for (int i = 0; i < colorPreviewList.size(); i++) {
                    colorIds.add(Integer.valueOf(colorPreviewList.get(i).getId()));
                }
                for (int i = 0; i < tagPreviewList.size(); i++) {
                    tagIds.add(Integer.valueOf(tagPreviewList.get(i).getId()));
                }
                for (int i = 0; i < tagPreviewList.size(); i++) {
                    tagText.add(tagPreviewList.get(i).getText());
                }
                // The casts hold because each list was created above as an ArrayList.
                intent.putIntegerArrayListExtra("bookIds", (ArrayList<Integer>) bookIds);
                intent.putIntegerArrayListExtra("colorIds", (ArrayList<Integer>) colorIds);
                intent.putIntegerArrayListExtra("tagIds", (ArrayList<Integer>) tagIds);
                intent.putStringArrayListExtra("tags", (ArrayList<String>) tagText);
                intent.putExtra("filter", FILTERED);
                intent.putExtra("filter_color", FILTERED_COLOR);
                intent.putExtra("filter_book", FILTERED_BOOK);
                startActivityForResult(intent, ACTIVITY_RESULT_CODE);
            }
        } else if (view == deleteImage) {
            // Counts the selected items in oldFilteredList. With one or more selected it asks for
            // confirmation; with none it acts as a close button and leaves multi-select.
            int t = 0;
            for (int i = 0; i < oldFilteredList.size(); i++) {
                if (oldFilteredList.get(i).isSelected()) {
                    t++;
                }
            }
            if (t > 0) {
                if (multiHighlightDeleteBottomSheet != null) {
                    multiHighlightDeleteBottomSheet.show(getSupportFragmentManager(), multiHighlightDeleteBottomSheet.getTag());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
                mainToolbarShow = true;
                filterParent.setBackgroundResource(R.drawable.view_demo_bg);
                resetFilter.setBackgroundResource(R.drawable.delete_bg);
                Animation anim = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
                selectedToolbar.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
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
                mainToolbar.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_in_250));
                mainToolbar.setVisibility(View.VISIBLE);
                if (changeEnableListener != null)
                    changeEnableListener.enable(false);
                for (int i = 0; i < oldFilteredList.size(); i++) {
                    if (oldFilteredList.get(i).isSelected()) {
                        oldFilteredList.get(i).setSelected(false);
                    }
                }
                highlightAdapter.notifyDataSetChanged();
            }
        } else if (view == selectAllParent) {
            // Toggles every item in oldFilteredList. Selecting shows the list size as the count,
            // for example "4" for four visible items; clearing shows "0" and the close icon.
            if (allSelected) {
                allSelected = false;
                selectedAllImage.setImageResource(R.drawable.checkbox_unselected);
                for (int i = 0; i < oldFilteredList.size(); i++) {
                    oldFilteredList.get(i).setSelected(false);
                }
                countSelectedText.setText("0");
                countSelectedText.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.slide_in_top_fade_in_250ms));
                deleteImage.setImageResource(R.drawable.ic_close_black_24dp);
            } else {
                allSelected = true;
                selectedAllImage.setImageResource(R.drawable.checkbox_selected);
                for (int i = 0; i < oldFilteredList.size(); i++) {
                    oldFilteredList.get(i).setSelected(true);
                }
                countSelectedText.setText("" + oldFilteredList.size());
                countSelectedText.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.slide_in_top_fade_in_250ms));
                deleteImage.setImageResource(R.drawable.ic_delete_black_24dp);
            }
            highlightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While the selection toolbar is up, back leaves multi-select and clears the selection in
     * highlightList. Only a later back finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectedToolbar.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
            mainToolbarShow = true;
            filterParent.setBackgroundResource(R.drawable.view_demo_bg);
            resetFilter.setBackgroundResource(R.drawable.delete_bg);
            Animation anim = AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_out_250ms);
            selectedToolbar.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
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
            mainToolbar.startAnimation(AnimationUtils.loadAnimation(HighlightsActivity.this, R.anim.fade_in_250));
            mainToolbar.setVisibility(View.VISIBLE);
            if (changeEnableListener != null)
                changeEnableListener.enable(false);
            for (int i = 0; i < highlightList.size(); i++) {
                if (highlightList.get(i).isSelected()) {
                    highlightList.get(i).setSelected(false);
                }
            }
            highlightAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }
}
