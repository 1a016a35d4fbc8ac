/*
 * Shows the highlights stored under one tag, named by the launching intent's "tag" extra, and lets
 * the user edit, share, open, delete or add each one to Leitner review. Rows are read from
 * DatabaseManager, turned into HighlightModel items with their JSON tag arrays parsed, and handed
 * to HighlightAdapter; onResume rebuilds the same list so changes made elsewhere appear on return.
 * Clicks reach this activity through static listener fields on the adapter and on three bottom
 * sheets, which init assigns and onDestroy clears. clickedPosition carries the chosen row from the
 * adapter callback to the sheet callbacks, while mainToolbarShow and allSelected track the
 * multi-select toolbar.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.HighlightAdapter;
import app.meltatix.madras.hozebook.interfaces.EnableMultiSelectListener;
import app.meltatix.madras.hozebook.interfaces.HighlightDeleteListener;
import app.meltatix.madras.hozebook.interfaces.HighlightOptionListener;
import app.meltatix.madras.hozebook.interfaces.HighlightOptionOnClickListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.HighlightModel;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.google.android.material.snackbar.Snackbar;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import views.HighlightDeleteBottomSheet;
import views.HighlightOptionBottomSheet;
import views.MultiHighlightDeleteBottomSheet;

public class SingleTagActivity extends AppCompatActivity {

    TextView toolbarTitle;
    AppCompatImageView back;
    RecyclerView highlightRecyclerView;
    TextView countSelectedText;
    AppCompatImageView selectedAllImage;
    AppCompatImageView deleteImage;
    RelativeLayout noHighlightParent;
    RelativeLayout mainToolbar;
    RelativeLayout selectedToolbar;
    /**
     * Opened once in init and used by every load, delete, book lookup and Leitner insert below.
     */
    private DatabaseManager db;
    /**
     * Tag name from the intent; it becomes the toolbar title and the query key each time the list
     * is loaded in init and onResume.
     */
    private String tag;
    /**
     * Created in init and shown, not cancelable, only while goToBook launches the reader.
     */
    ProgressDialog dialog;

    /**
     * Backing list handed to the adapter through its constructor and setList; the selected flag on
     * each item drives the selection count, select-all and multi-delete.
     */
    private List<HighlightModel> highlightList;
    private HighlightAdapter highlightAdapter;

    /**
     * Row whose option sheet was opened last; stays -1 until the first adapter click, and the
     * option and single-delete callbacks index lists with it.
     */
    private int clickedPosition = -1;

    private int downloadId = 0;

    private ThinDownloadManager downloadManager = new ThinDownloadManager();

    /**
     * Each sheet is created once and reused for every show call, and its button callbacks arrive
     * through the static listener2 fields assigned in init.
     */
    private HighlightOptionBottomSheet highlightOptionBottomSheet = new HighlightOptionBottomSheet();
    private HighlightDeleteBottomSheet highlightDeleteBottomSheet = new HighlightDeleteBottomSheet();
    private MultiHighlightDeleteBottomSheet multiHighlightDeleteBottomSheet = new MultiHighlightDeleteBottomSheet();

    /**
     * True while the main toolbar is shown; the enable callback checks it so the toolbar swap
     * animation runs only on a real change of mode.
     */
    boolean mainToolbarShow = true;
    /**
     * Mirrors the select-all checkbox; the select-all click flips it and the enable callback
     * recomputes it from the item flags.
     */
    boolean allSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_tag);
        // init must run after setContentView because it looks up every view by id.
        init();
    }

    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        back = findViewById(R.id.back);
        highlightRecyclerView = findViewById(R.id.highlightRecyclerView);
        mainToolbar = findViewById(R.id.mainToolbar);
        selectedToolbar = findViewById(R.id.selectedToolbar);
        countSelectedText = findViewById(R.id.countSelectedText);
        selectedAllImage = findViewById(R.id.selectedAllImage);
        deleteImage = findViewById(R.id.deleteImage);
        noHighlightParent = findViewById(R.id.noHighlightParent);

        // Only its message and cancelable flag are set later, in goToBook.
        dialog = new ProgressDialog(this);

        db = new DatabaseManager(this);
        tag = getIntent().getStringExtra("tag");
        toolbarTitle.setText(tag);

        // Log lines in this method use one fixed tag to trace the tag being loaded and the list
        // sizes.
        Tools.log("aminTag", tag);

        highlightList = new ArrayList<>();

        // Each Highlight row maps one to one onto a HighlightModel; the same conversion is
        // repeated in onResume.
        List<Highlight> list = db.getHighlightsByTag(tag);
        for (int i = 0; i < list.size(); i++) {
            HighlightModel item = new HighlightModel();
            // Color is stored on the model as text by appending an empty string to the number, and
            // editHighlight parses it back with Integer.valueOf.
            item.setColor(list.get(i).highlight_color + "");
            item.setHighlightText(list.get(i).highlight_title);
            item.setNoteText(list.get(i).highlight_text);
            item.setBookId(list.get(i).bookid);
            item.setTextId(list.get(i).text_id);
            item.setHighlightId(list.get(i).highlight_id);

            Gson gson = new Gson();
            Type tags = new TypeToken<ArrayList<String>>() {
            }.getType();
            // highlight_tags holds a JSON array of strings; for example ["a","b"] gives a
            // two-element list and so two TagModel entries below.
            ArrayList<String> listTags = gson.fromJson(list.get(i).highlight_tags, tags);

            List<TagModel> listTagModel = new ArrayList<>();
            for (int j = 0; j < listTags.size(); j++) {
                TagModel tagModel = new TagModel();
                tagModel.setTag(listTags.get(j));
                listTagModel.add(tagModel);
            }

            item.setTagList(listTagModel);
            highlightList.add(item);
        }

        Tools.log("aminTag", db.getHighlightsByTag(tag).size() + "");
        Tools.log("aminTag", highlightList.size() + "");

        // The adapter gets the same list instance, so the select-all loop and the delete callbacks
        // change what it shows before notifyDataSetChanged.
        highlightAdapter = new HighlightAdapter(this, highlightList);
        highlightRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        highlightRecyclerView.setAdapter(highlightAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts selected items on each click instead of keeping a running counter, so it
                // reflects whatever the adapter and select-all have set.
                int count = 0;
                for (int i = 0; i < highlightList.size(); i++) {
                    if (highlightList.get(i).isSelected()) {
                        count++;
                    }
                }
                // The confirmation sheet opens only when at least one item is selected; otherwise
                // a snackbar reports that nothing is selected.
                if (count > 0) {
                    if (multiHighlightDeleteBottomSheet != null) {
                        multiHighlightDeleteBottomSheet.show(getSupportFragmentManager(), multiHighlightDeleteBottomSheet.getTag());
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.snack_no_note_selected), Snackbar.LENGTH_LONG);
                    // The snackbar layout is forced right-to-left to match the direction of the
                    // app's text.
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();
                }
            }
        });

        selectedAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles every item to the opposite of the current select-all state; with 5
                // items, selecting all shows "5" and clearing shows "0".
                if (allSelected) {
                    allSelected = false;
                    selectedAllImage.setImageResource(R.drawable.checkbox_unselected);
                    for (int i = 0; i < highlightList.size(); i++) {
                        highlightList.get(i).setSelected(false);
                    }
                    countSelectedText.setText("0");
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.slide_in_top_fade_in_250ms));
                } else {
                    allSelected = true;
                    selectedAllImage.setImageResource(R.drawable.checkbox_selected);
                    for (int i = 0; i < highlightList.size(); i++) {
                        highlightList.get(i).setSelected(true);
                    }
                    countSelectedText.setText(highlightList.size() + "");
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.slide_in_top_fade_in_250ms));
                }
                // Redraws every row so each item's checkbox matches the flags just changed.
                highlightAdapter.notifyDataSetChanged();
            }
        });

        // The adapter calls this when a row's options are requested; storing the position first
        // lets the later sheet callbacks find the same row.
        HighlightAdapter.listener2 = new HighlightOptionOnClickListener() {
            @Override
            public void clicked(int position) {
                clickedPosition = position;

                highlightOptionBottomSheet.show(getSupportFragmentManager(), highlightOptionBottomSheet.getTag());
                // The add-to-Leitner option is offered only when the database has no Leitner entry
                // for this highlight's id.
                highlightOptionBottomSheet.setShowAddToLeitner(db.getHighlightLeitner(HighlightAdapter.oldFilteredList.get(position).getHighlightId()) == null);
            }
        };

        HighlightOptionBottomSheet.listener2 = new HighlightOptionListener() {
            @Override
            public void editHighlight() {
                // Tag names are flattened back into a plain string list and sent as JSON, the same
                // form the database stores.
                List<String> list = new ArrayList<>();
                for (TagModel tag : highlightList.get(clickedPosition).getTagList())
                    list.add(tag.getTag());

                Gson gson = new Gson();
                Intent intent = new Intent(SingleTagActivity.this, EditHighlightActivity.class);
                // Hands every field of the row to EditHighlightActivity; the edited result shows
                // up here through onResume when that activity returns.
                intent.putExtra("highightColor", Integer.valueOf(highlightList.get(clickedPosition).getColor()));
                intent.putExtra("highightId", highlightList.get(clickedPosition).getHighlightId());
                intent.putExtra("highightText", highlightList.get(clickedPosition).getHighlightText());
                intent.putExtra("highightNote", highlightList.get(clickedPosition).getNoteText());
                intent.putExtra("highightTags", gson.toJson(list));
                intent.putExtra("bookId", highlightList.get(clickedPosition).getBookId());
                startActivity(intent);

                if (highlightOptionBottomSheet != null) {
                    highlightOptionBottomSheet.dismiss();
                }
            }

            @Override
            public void shareHighlight() {
                Book book = db.getBook(highlightList.get(clickedPosition).getBookId());

                String share;
                // A note that is blank after trimming is left out, and the text then carries extra
                // empty lines; both forms end with the book's name, title, category and level name
                // and a fixed footer.
                if (!highlightList.get(clickedPosition).getNoteText().trim().equals("")) {
                    share = "\"" + highlightList.get(clickedPosition).getHighlightText() + "\"" +
                            "\n" + "یادداشت شما: " + highlightList.get(clickedPosition).getNoteText() + "\n" + "\n" + book.getName() + "\n" + book.getTitle() + "\n" +
                            book.getCategory_name() + " | " + book.getSath_name() + "\n@exampleapp\nhttp://notes.example ";
                } else {
                    share = "\"" + highlightList.get(clickedPosition).getHighlightText() + "\"" + "\n" + "\n" + "\n" +
                            "\n" + book.getName() + "\n" + book.getTitle() + "\n" + book.getCategory_name() + " | " +
                            book.getSath_name() + "\n@exampleapp\nhttp://notes.example ";
                }

                // ACTION_SEND with text/plain routed through a chooser lets the user pick any app
                // that accepts shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"));
            }

            @Override
            public void goToBook() {
                // The book id is looked up in the adapter's oldFilteredList at clickedPosition,
                // then the book row is read from the database.
                Book book = db.getBook(HighlightAdapter.oldFilteredList.get(clickedPosition).getBookId());
                ManageStorage manageStorage1 = new ManageStorage(SingleTagActivity.this);
                // The book counts as downloaded when "<id>/<id>.zip" exists in the download
                // directory, for example "42/42.zip" for book 42; otherwise
                // DownloadManager.downloadBook is called instead of opening the reader.
                if (manageStorage1.hasInDownloadDirectory(book.getId() + "/" + book.getId() + ".zip")) {
                    dialog.setMessage(getResources().getString(R.string.progress_message));
                    dialog.show();
                    dialog.setCancelable(false);
                    Intent intent = new Intent(SingleTagActivity.this, ReadBookActivity.class);
                    intent.putExtra("id", HighlightAdapter.oldFilteredList.get(clickedPosition).getBookId());
                    // getPageByParagraph turns the highlight's text id into a page number so the
                    // reader opens at the highlighted paragraph.
                    intent.putExtra("pageNumber", db.getPageByParagraph(HighlightAdapter.oldFilteredList.get(clickedPosition).getBookId(), HighlightAdapter.oldFilteredList.get(clickedPosition).getTextId()));
                    // CLEAR_TOP is added only when this activity was itself started with an int
                    // "id" extra.
                    if (getIntent().getIntExtra("id", -1) != -1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(intent);
                } else
                    DownloadManager.downloadBook(SingleTagActivity.this, book);

                if (highlightOptionBottomSheet != null) {
                    highlightOptionBottomSheet.dismiss();
                }
            }

            @Override
            public void deleteHighlight() {
                // Swaps the option sheet for the delete confirmation; the actual removal waits for
                // HighlightDeleteBottomSheet's deleteHighlight callback.
                if (highlightOptionBottomSheet != null) {
                    highlightOptionBottomSheet.dismiss();
                    highlightDeleteBottomSheet.show(getSupportFragmentManager(), highlightOptionBottomSheet.getTag());
                }
            }

            @Override
            public void addToLeitner() {
                // A Leitner card needs a note as its content, so a highlight with an empty or null
                // note is refused with a toast.
                if (TextUtils.isEmpty(HighlightAdapter.oldFilteredList.get(clickedPosition).getNoteText())) {
                    Toast.makeText(SingleTagActivity.this, getResources().getString(R.string.add_empty_note_leitner_toast), Toast.LENGTH_LONG).show();
                } else {
                    Leitner leitner = new Leitner();

                    // Registration and update dates use the same timestamp, formatted with the US
                    // locale so digits and the pattern stay fixed regardless of device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date date = new Date();

                    String stringDate = dateFormat.format(date);
                    leitner.setRegDate(stringDate);
                    leitner.setUpdateDate(stringDate);
                    // Question and answer both hold the highlight id as text, for example "17" for
                    // highlight 17, tying the card to the highlight.
                    leitner.setQuestion(HighlightAdapter.oldFilteredList.get(clickedPosition).getHighlightId() + "");
                    leitner.setAnswer(HighlightAdapter.oldFilteredList.get(clickedPosition).getHighlightId() + "");
                    leitner.setBookId(HighlightAdapter.oldFilteredList.get(clickedPosition).getBookId());
                    leitner.setLeitnerType(LeitnerType.HIGHLIGHT);

                    // When online the card is saved only from the server callback; when offline it
                    // goes straight into the local database.
                    if (Tools.isOnline(SingleTagActivity.this)) {
                        addLeitnerToServer(leitner);
                    } else {
                        db.addNewLeitner(leitner);
                        Toast.makeText(SingleTagActivity.this, getResources().getString(R.string.add_highlight_to_leitner_toast), Toast.LENGTH_LONG).show();
                    }
                }

                if (highlightOptionBottomSheet != null) {
                    highlightOptionBottomSheet.dismiss();
                }
            }
        };

        HighlightDeleteBottomSheet.listener2 = new HighlightDeleteListener() {
            @Override
            public void cancelDelete() {
                if (highlightDeleteBottomSheet != null)
                    highlightDeleteBottomSheet.dismiss();
            }

            @Override
            public void deleteHighlight() {
                // The stored row is fetched again by id to read its server-sync flag before
                // choosing how to remove it.
                Highlight highlight = db.getHighlightById(highlightList.get(clickedPosition).getHighlightId());
                // highlights already synced with the server are only flagged, others are removed locally
                if (highlight.seenk_server == 1)
                    db.updateHighlightState(highlight.highlight_id, 1, 0);
                else
                    db.deleteHighlight(highlight.highlight_id);

                // Removes the model from the list, then passes the same list back to the adapter
                // so both agree.
                highlightList.remove(highlightList.get(clickedPosition));
                highlightAdapter.setList(highlightList);

                // Swaps in the empty-state view once the last highlight is gone, and restores the
                // list view otherwise.
                if (highlightList.size() == 0) {
                    noHighlightParent.setVisibility(View.VISIBLE);
                    highlightRecyclerView.setVisibility(View.GONE);
                } else {
                    noHighlightParent.setVisibility(View.GONE);
                    highlightRecyclerView.setVisibility(View.VISIBLE);
                }

                highlightAdapter.notifyDataSetChanged();

                if (highlightDeleteBottomSheet != null) {
                    highlightDeleteBottomSheet.dismiss();
                }
            }
        };

        MultiHighlightDeleteBottomSheet.listener2 = new HighlightDeleteListener() {
            @Override
            public void cancelDelete() {
                if (multiHighlightDeleteBottomSheet != null)
                    multiHighlightDeleteBottomSheet.dismiss();
            }

            @Override
            public void deleteHighlight() {
                // Indices are collected during the scan so the list is not changed while it is
                // being iterated.
                List<Integer> listDeletedPosition = new ArrayList<>();
                for (int i = 0; i < highlightList.size(); i++) {
                    if (highlightList.get(i).isSelected()) {
                        Highlight highlight = db.getHighlightById(highlightList.get(i).getHighlightId());
                        if (highlight.seenk_server == 1)
                            db.updateHighlightState(highlight.highlight_id, 1, 0);
                        else
                            db.deleteHighlight(highlight.highlight_id);

                        listDeletedPosition.add(i);
                    }
                }

                // Removal runs from the highest collected index down, so each stored index still
                // points at the intended item when its turn comes; ascending order would shift
                // later items first.
                for (int i = listDeletedPosition.size() - 1; i >= 0; i--)
                    highlightList.remove(highlightList.get(listDeletedPosition.get(i)));
                highlightAdapter.setList(highlightList);

                // Visibility is updated only when something was deleted.
                if (!listDeletedPosition.isEmpty()) {
                    if (highlightList.size() == 0) {
                        noHighlightParent.setVisibility(View.VISIBLE);
                        highlightRecyclerView.setVisibility(View.GONE);
                    } else {
                        noHighlightParent.setVisibility(View.GONE);
                        highlightRecyclerView.setVisibility(View.VISIBLE);
                    }
                }

                // Leaves selection mode in the same order as onBackPressed: status bar color,
                // flag, toolbar fade swap, then clearing every selection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                mainToolbarShow = true;
                // The selected toolbar is hidden only when its fade-out ends, so the animation is
                // visible before the view goes away.
                Animation animation = AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.fade_out_250ms);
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
                mainToolbar.startAnimation(AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.fade_in_250));
                mainToolbar.setVisibility(View.VISIBLE);
                // HighlightsActivity's listener, when set, is told that multi-select is off.
                if (HighlightsActivity.changeEnableListener != null)
                    HighlightsActivity.changeEnableListener.enable(false);
                // Clearing the flags means the remaining rows come back unselected and the next
                // selection count starts from zero.
                for (int i = 0; i < highlightList.size(); i++) {
                    if (highlightList.get(i).isSelected())
                        highlightList.get(i).setSelected(false);
                }
                highlightAdapter.notifyDataSetChanged();

                if (multiHighlightDeleteBottomSheet != null) {
                    multiHighlightDeleteBottomSheet.dismiss();
                }
            }
        };

        // The adapter calls this with true whenever selection changes in multi-select mode and
        // with false to leave it.
        HighlightAdapter.enableListener2 = new EnableMultiSelectListener() {
            @Override
            public void enable(Boolean enable) {
                if (enable) {
                    // The toolbar swap runs only on entering selection mode; later calls while
                    // already in it just refresh the count.
                    if (mainToolbarShow) {
                        mainToolbarShow = false;
                        Animation animation = AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.fade_out_250ms);
                        mainToolbar.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mainToolbar.setVisibility(View.GONE);
                                // setStatusBarColor exists only from API 21, hence the version
                                // check before tinting the status bar for selection mode.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    getWindow().setStatusBarColor(getResources().getColor(R.color.gold));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        selectedToolbar.startAnimation(AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.fade_in_250));
                        selectedToolbar.setVisibility(View.VISIBLE);
                    }

                    // Recounts selections each time, for example 3 of 5 selected shows "3" and
                    // leaves the select-all box unchecked.
                    int count = 0;
                    for (int i = 0; i < highlightList.size(); i++) {
                        if (highlightList.get(i).isSelected())
                            count++;
                    }
                    countSelectedText.setText(count + "");
                    countSelectedText.startAnimation(AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.slide_in_top_fade_in_250ms));

                    // When every item is selected the select-all box is shown checked, so the next
                    // select-all click clears them all.
                    if (count == highlightList.size()) {
                        allSelected = true;
                        selectedAllImage.setImageResource(R.drawable.checkbox_selected);
                    } else {
                        allSelected = false;
                        selectedAllImage.setImageResource(R.drawable.checkbox_unselected);
                    }
                } else {
                    // Reverses the swap only if the selected toolbar is showing, restoring the
                    // primary status bar color first.
                    if (!mainToolbarShow) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                        mainToolbarShow = true;
                        Animation animation = AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.fade_out_250ms);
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
                        mainToolbar.startAnimation(AnimationUtils.loadAnimation(SingleTagActivity.this, R.anim.fade_in_250));
                        mainToolbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Posts the card to the server with Ion and saves it locally only when the reply reports
     * success.
     */
    private void addLeitnerToServer(Leitner leitner) {
        // server category id for each leitner type
        String type = "2";
        // Any type not listed below keeps the default "2"; a HIGHLIGHT card, as sent from
        // addToLeitner, goes out as "1".
        switch (leitner.getLeitnerType()) {
            case TEST:
                type = "3";
                break;
            case HIGHLIGHT:
                type = "1";
                break;
            case DESCRIPTIVE:
                type = "4";
                break;
        }
        // The request is asynchronous, so this method returns at once and the database write and
        // toast happen later in onCompleted.
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/addLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("id", "0")
                .setBodyParameter("bookid", String.valueOf(leitner.getBookId()))
                .setBodyParameter("lid", "1")
                .setBodyParameter("catid", type)
                .setBodyParameter("level", String.valueOf(leitner.getLevel()))
                .setBodyParameter("title", leitner.getQuestion())
                .setBodyParameter("description", leitner.getAnswer())
                .setBodyParameter("answertrue", leitner.isiKnow() ? "1" : "0")
                .setBodyParameter("tag", leitner.getTags())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The card is stored only when the reply is non-null and "done" is true; a
                        // reply with "done" false stores nothing and shows nothing.
                        if (result != null) {
                            if (result.get("done") != null) {
                                if (result.get("done").getAsBoolean()) {
                                    if (result.get("data") != null) {
                                        // The server's id, when "data" is present, is kept on the
                                        // card so the local row can be matched to the server
                                        // entry.
                                        int serverId = result.get("data").getAsJsonObject().get("id").getAsInt();
                                        leitner.setServerId(serverId);
                                    }
                                    // Sync state 2 is set before the insert so the locally stored
                                    // card records that the server already accepted it.
                                    leitner.setSync(2);
                                    db.addNewLeitner(leitner);
                                    Toast.makeText(SingleTagActivity.this, getResources().getString(R.string.add_highlight_to_leitner_toast), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A reply without a "done" field is only logged, with the
                                // exception message if one was given.
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : null));
                            }
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // While the selection toolbar is visible, Back leaves selection mode instead of closing
        // the screen; a second Back then finishes.
        if (selectedToolbar.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            mainToolbarShow = true;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_250ms);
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
            mainToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_250));
            mainToolbar.setVisibility(View.VISIBLE);
            // Informs HighlightsActivity, when its listener is set, that multi-select ended,
            // matching the multi-delete path.
            if (HighlightsActivity.changeEnableListener != null)
                HighlightsActivity.changeEnableListener.enable(false);
            for (int i = 0; i < highlightList.size(); i++) {
                if (highlightList.get(i).isSelected())
                    highlightList.get(i).setSelected(false);
            }
            highlightAdapter.notifyDataSetChanged();
        } else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list in place from the database on every resume, including the first after
        // onCreate, so edits and deletions made in other screens appear.
        highlightList.clear();
        List<Highlight> list = db.getHighlightsByTag(tag);
        for (int i = 0; i < list.size(); i++) {
            HighlightModel item = new HighlightModel();
            item.setColor(list.get(i).highlight_color + "");
            item.setHighlightText(list.get(i).highlight_title);
            item.setNoteText(list.get(i).highlight_text);
            item.setBookId(list.get(i).bookid);
            item.setTextId(list.get(i).text_id);
            item.setHighlightId(list.get(i).highlight_id);

            Gson gson = new Gson();
            Type tags = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> listTags = gson.fromJson(list.get(i).highlight_tags, tags);

            List<TagModel> listTagModel = new ArrayList<>();
            for (int j = 0; j < listTags.size(); j++) {
                TagModel tagModel = new TagModel();
                tagModel.setTag(listTags.get(j));
                listTagModel.add(tagModel);
            }

            item.setTagList(listTagModel);
            highlightList.add(item);
        }

        // setList is called again because the list instance is the same but its contents were
        // replaced.
        highlightAdapter.setList(highlightList);
        highlightAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener fields are static, so clearing them keeps the adapter and sheets from
        // calling into or holding this destroyed activity.
        HighlightAdapter.listener2 = null;
        HighlightOptionBottomSheet.listener2 = null;
        HighlightDeleteBottomSheet.listener2 = null;
        MultiHighlightDeleteBottomSheet.listener2 = null;
        HighlightAdapter.enableListener2 = null;
    }
}
