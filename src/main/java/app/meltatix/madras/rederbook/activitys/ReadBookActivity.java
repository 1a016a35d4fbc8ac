/*
 * Opens a downloaded book and pages through it. onCreate loads the book record, parses the two
 * JSON files into pages, installs the static hooks, then attaches the adapter and jumps to the
 * start page; this order matters because the adapter and the start page need the built list and
 * the page map. The list of pages and the paragraph-to-page map are the shared state that the
 * table of contents, search, highlights and start page all resolve against. The last page shown is
 * written to the database whenever paging stops or a jump is made. Playback goes through
 * MediaBrowserHelper to MusicService, and the sound's source is passed in shared preferences.
 */
package app.meltatix.madras.rederbook.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.Paragraf;
import app.meltatix.madras.hozebook.activitys.HighlightsActivity;
import app.meltatix.madras.hozebook.activitys.NewSoundActivity;
import app.meltatix.madras.hozebook.activitys.WordsActivity;
import app.meltatix.madras.hozebook.interfaces.BookMenuListener;
import app.meltatix.madras.hozebook.interfaces.GetPositionListener;
import app.meltatix.madras.hozebook.interfaces.ScrollTopListener;
import app.meltatix.madras.hozebook.interfaces.SearchedWord;
import app.meltatix.madras.hozebook.interfaces.archiveListener;
import app.meltatix.madras.hozebook.interfaces.closeBottomSheetListener;
import app.meltatix.madras.hozebook.interfaces.closeMediaListener;
import app.meltatix.madras.hozebook.interfaces.onCreateListener;
import app.meltatix.madras.hozebook.interfaces.playPauseListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.paragraphIDObject;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.media.client.MediaBrowserHelper;
import app.meltatix.madras.media.service.MusicService;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.rederbook.adapter.AdapterSerch;
import app.meltatix.madras.rederbook.adapter.CustomLinearLayoutManager;
import app.meltatix.madras.rederbook.adapter.ReadBookAdapter;
import app.meltatix.madras.rederbook.adapter.bookMenuAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.dialog.DialogShow;
import app.meltatix.madras.rederbook.interfaces.DictionaryMenuListener;
import app.meltatix.madras.rederbook.interfaces.HighlightMenuCloseListener;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.rederbook.models.archiveObject;
import app.meltatix.madras.rederbook.models.bookMenuObject;
import app.meltatix.madras.rederbook.models.bookTextObject;
import app.meltatix.madras.util.ManageStorage;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import views.archiveDialog;
import views.optionDialog;

/**
 * The reader. It builds the pages of a downloaded book from content.json (the paragraphs) and
 * info.json (the paragraph ids of each page) in the book's folder, shows them one page at a time
 * with ReadBookAdapter, and records which page each paragraph is on (tbl_pages_by_paragraph).
 * It hosts the parts made for it: the table of contents and search in the drawer, the options
 * dialog, the word sheet of the dictionary, and playback of a paragraph's sound. The static hooks
 * below are how the page adapter and the other screens reach it.
 *
 * Extras: "id" the book id; "par" a paragraph to open at (-1: the page last read);
 * "pageNumber" a 0-based page to open at.
 */
public class ReadBookActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ReadBookActivity";

    /**
     * Public and static, so it holds the book of the last reader instance created.
     */
    public static Book obj;
    /**
     * Each of these three is called once, at the end of onCreate, when it is set.
     */
    public static onCreateListener listener1;
    public static onCreateListener listener3;
    public static onCreateListener listener4;
    public static BookMenuListener bookMenuListener;
    public static openListener drawerOpenListener;
    public static SearchedWord searchedWordListener;
    public static ScrollTopListener scrollTopListener;
    public static HighlightMenuCloseListener highlightMenuCloseListener;
    public static boolean globalShouldTranslate = true;
    public static DictionaryMenuListener dictionaryMenuListener;
    /**
     * Static so the dictionary hooks can drive the word sheet. It is rebuilt in each init.
     */
    public static BottomSheetBehavior<View> translateBehavior;
    /**
     * Read by the text-tap hook: while it is false, a tap does not toggle the bars.
     */
    public static boolean shouldShowOptionBottomSheet = true;
    public static GetPositionListener getPositionListener;
    /**
     * Every one of these that is not null is called when the close button stops playback.
     */
    public static closeMediaListener closeListener, closeListener1, closeListenerOreo, closeListenerOreo1;
    /**
     * Both are called after each tap on play, after the pause or play command has been sent.
     */
    public static playPauseListener pListener, pListenerOreo;

    /**
     * A no-argument hook, used for the drawer opening.
     */
    public interface openListener {
        void onOpen();
    }

    private int bookId;
    private DatabaseManager db;
    private SharedPreferences shared;
    /**
     * One entry per page, filled once by bookGetData. Its index is the 0-based page number used by
     * the pager, the table of contents, search and the database.
     */
    private final List<bookTextObject> list = new ArrayList<>();
    /**
     * Replaced by the parsed content.json. If that file is missing or unreadable it stays empty,
     * and the pages built from info.json have no text.
     */
    private List<Paragraf> mainList = new ArrayList<>();
    /**
     * Page index (0-based) of each paragraph id on the pages built.
     */
    private final Map<Integer, Integer> pageOfParagraph = new HashMap<>();

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private ReadBookAdapter adapter;
    private View toolbar, musicPlayerParent, readerParent;
    private ImageView play;
    private TextView musicName;
    private TextView translateWord, translateText;
    private View saveWord;
    /**
     * The word the sheet last found, or null. The save button is visible only while it is set.
     */
    private Word translatedWord;
    private EditText searchText;
    private ListView searchList;
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Updated from the media session's playback state and used to choose between pause and play on
     * the play button.
     */
    private boolean mIsPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_book);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(this);
        // -1 when the extra is missing.
        bookId = getIntent().getIntExtra("id", -1);
        // A book missing from the first table comes back with a null name, so the user's own copy
        // is tried next.
        obj = db.getBook(bookId);
        if (obj.getName() == null) {
            obj = db.getMyBook(bookId);
        }

        // init comes first so that layoutManager exists for the adapter. bookGetData runs before
        // the adapter and goToStartPage so that list and pageOfParagraph are already filled.
        init();
        bookGetData();
        setHooks();

        adapter = new ReadBookAdapter(this, list, bookId, layoutManager);
        recyclerView.setAdapter(adapter);
        buildMenu();
        goToStartPage(getIntent());

        // Created after the views so its callback can set the play icon. It connects in onStart
        // and disconnects in onStop.
        mMediaBrowserHelper = new MediaBrowserHelper(this, MusicService.class);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // The screens that opened the reader close their progress dialogs now.
        if (listener1 != null) listener1.createListener();
        if (listener3 != null) listener3.createListener();
        if (listener4 != null) listener4.createListener();
    }

    private void init() {
        drawerLayout = findViewById(R.id.drawerLayout);
        readerParent = findViewById(R.id.readerParent);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolbar);
        musicPlayerParent = findViewById(R.id.musicPlayerParent);
        play = findViewById(R.id.play);
        musicName = findViewById(R.id.musicName);
        translateWord = findViewById(R.id.translateWord);
        translateText = findViewById(R.id.translateText);
        saveWord = findViewById(R.id.saveWord);
        searchText = findViewById(R.id.searchText);
        searchList = findViewById(R.id.searchList);
        TextView bookName = findViewById(R.id.bookName);
        bookName.setText(obj.getName());

        // All eight buttons share onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.back, R.id.bookMenu, R.id.archive, R.id.setting, R.id.searchIcon, R.id.play, R.id.close, R.id.saveWord}) {
            findViewById(id).setOnClickListener(this);
        }

        // Pages run right to left, one per screen.
        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The snap helper settles the pager on one whole page after each fling.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // The page is saved only once scrolling settles, not on every frame. -1, meaning
                // no page is fully visible, is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int page = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (page >= 0) db.updateLastSeenPage(bookId, page);
                }
            }
        });

        // Starts hidden. The dictionary hook expands it, and back or the hook's onClose hides it
        // again.
        translateBehavior = BottomSheetBehavior.from(findViewById(R.id.translateSheet));
        translateBehavior.setHideable(true);
        translateBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Both hooks run on each opening; the menu hook gets the page now shown.
                if (drawerOpenListener != null) drawerOpenListener.onOpen();
                if (bookMenuListener != null) bookMenuListener.onMenuChanged(currentPage());
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke runs the search again over the whole book.
                search(s.toString().trim());
            }
        });
        applyBackground();
        // The reading tour, until its last step writes firstShowPageBook = 1; it points at the bar.
        if (shared.getInt("firstShowPageBook", -1) != 1) {
            toolbar.setVisibility(View.VISIBLE);
            Tools.learnReadingBook(this, this);
        }
    }

    /**
     * Reads content.json and info.json from the book's folder and builds one bookTextObject per
     * page. Each attachment of a paragraph gets a placeholder whose offset is kept in the matching
     * index list: "## " for sound and video before the paragraph text and for an image after it,
     * "####" for the description in place of the text's '#', as the page adapter expects.
     */
    private void bookGetData() {
        ManageStorage mn = new ManageStorage(getApplicationContext());
        String dir = String.valueOf(bookId);
        // A missing or malformed content.json is only logged.
        try (JsonReader reader = new JsonReader(new FileReader(mn.getBookFile(dir, "content.json")))) {
            List<Paragraf> read = new Gson().fromJson(reader, new TypeToken<List<Paragraf>>() {
            }.getType());
            if (read != null) mainList = read;
        } catch (Exception e) {
            Tools.log(TAG, "content.json: " + e);
        }
        Map<Integer, Paragraf> byId = new HashMap<>();
        for (Paragraf p : mainList) {
            // sharhindex is the offset of the first '#' in the raw text, or -1 when there is no
            // text or no mark.
            p.sharhindex = p.text == null ? -1 : p.text.indexOf('#');
            // If two paragraphs share an id, the later one replaces the earlier in byId.
            byId.put(p.id, p);
        }

        // A missing info.json is read as "{}", which has no pages object, so getPages returns an
        // empty list and the book has no pages.
        List<int[]> pages = getPages(readFile(mn.getBookFile(dir, "info.json")));
        for (int page = 0; page < pages.size(); page++) {
            List<Paragraf> paragrafList = new ArrayList<>();
            List<Integer> playList = new ArrayList<>();
            List<Integer> videoList = new ArrayList<>();
            List<Integer> desList = new ArrayList<>();
            List<Integer> imgList = new ArrayList<>();
            List<paragraphIDObject> IDList = new ArrayList<>();
            StringBuilder str = new StringBuilder();
            int[] ids = pages.get(page);
            for (int i = 0; i < ids.length; i++) {
                Paragraf p = byId.get(ids[i]);
                // Ids in info.json with no paragraph in content.json are skipped, but the position
                // set below still counts them.
                if (p == null) continue;
                // A paragraph listed on two pages ends up mapped to the later page.
                pageOfParagraph.put(p.id, page);
                paragraphIDObject idObject = new paragraphIDObject();
                idObject.setParagraphID(p.id);
                idObject.setPosition(i);
                IDList.add(idObject);
                paragrafList.add(p);
                if ("true".equals(p.has_sound)) {
                    // The offset is taken before the placeholder is appended, so it points at the
                    // placeholder's first '#'. Example: when a page's first paragraph has sound,
                    // playList gets 0 and the paragraph's text starts at offset 3.
                    playList.add(str.length());
                    str.append("## ");
                }
                if ("true".equals(p.has_video)) {
                    videoList.add(str.length());
                    str.append("## ");
                }
                // The description icon takes the place of the '#' that marks it in the text; the
                // page adapter's description span covers four characters.
                String text = Html.fromHtml(Tools.changeSpaceText(p.getText())).toString();
                int mark = text.indexOf('#');
                if ("true".equals(p.has_description)) {
                    // When the text has no mark, the index falls back to the start of the
                    // paragraph text (mark -1 becomes 0). Example: with str 3 characters long and
                    // mark 5, the index is 8; four '#' then replace one, so the text after the
                    // mark shifts by three.
                    desList.add(str.length() + Math.max(mark, 0));
                    if (mark >= 0) text = text.substring(0, mark) + "####" + text.substring(mark + 1);
                }
                // Each paragraph ends with a newline, which buildMenu uses to find where the first
                // paragraph ends.
                str.append(text).append("\n");
                if ("true".equals(p.has_image)) {
                    // The image placeholder comes after the newline, so it starts a line of its
                    // own.
                    imgList.add(str.length());
                    str.append("## ");
                }
            }
            bookTextObject page1 = new bookTextObject();
            page1.setText(str.toString());
            page1.setIndexList(playList);
            page1.setVideoIndexList(videoList);
            page1.setDesIndexList(desList);
            page1.setImgIndexList(imgList);
            page1.setParagraphID(IDList);
            page1.setParagrafInPage(paragrafList);
            list.add(page1);
        }
        savePagesByParagraph();
    }

    /**
     * Records the page of every paragraph, once: when the last paragraph of the last page is
     * already on record with that page, so are the others.
     */
    private void savePagesByParagraph() {
        // An empty book or an empty last page leaves nothing to check against, so nothing is
        // written.
        if (list.isEmpty()) return;
        List<paragraphIDObject> last = list.get(list.size() - 1).getParagraphID();
        if (last.isEmpty()) return;
        int lastId = last.get(last.size() - 1).getParagraphID();
        // Example: with ten pages built, if the database already has the last paragraph on page 9,
        // the whole map counts as saved. If the page count changes, for example when purchase
        // lifts the three-page cap, this check fails and the map is written again.
        if (db.getPageByParagraph(bookId, lastId) == list.size() - 1) return;
        for (Map.Entry<Integer, Integer> e : pageOfParagraph.entrySet()) {
            db.addPagesByParagraph(bookId, e.getKey(), e.getValue());
        }
    }

    /**
     * The paragraph ids of each page, in page order, from info.json's pages.array ("1", "2", …).
     * The page count is the number of comma-separated parts of pages.offset. Without login and
     * purchase only the first three pages are given.
     */
    private List<int[]> getPages(String json) {
        List<int[]> pages = new ArrayList<>();
        try {
            JsonElement root = JsonParser.parseString(json);
            // info.json may be an array whose first element is the pages object, or an object that
            // holds it under "pages".
            JsonObject pagesObject = root.isJsonArray() ? root.getAsJsonArray().get(0).getAsJsonObject()
                    : root.getAsJsonObject().getAsJsonObject("pages");
            // Anything other than a JSON object under "array" gives no pages.
            if (!pagesObject.get("array").isJsonObject()) return pages;
            JsonObject array = pagesObject.getAsJsonObject("array");
            // toString keeps the commas whether offset is a string or an array, so "0,120,340" and
            // [0,120,340] both give 3.
            int pageCount = pagesObject.get("offset").toString().split(",").length;
            // Either no login or a book that was not bought caps the book at three pages.
            if (pageCount > 3 && (!Tools.login(this) || !db.isSell(bookId))) {
                pageCount = 3;
            }
            for (int i = 0; i < pageCount; i++) {
                // Keys are 1-based strings: page i is stored under key i+1. A missing key ends the
                // list there, so all later pages are dropped too.
                JsonArray ar = array.getAsJsonArray("" + (i + 1));
                if (ar == null) break;
                int[] ids = new int[ar.size()];
                for (int j = 0; j < ar.size(); j++) {
                    // A non-numeric id throws, and the catch returns the pages built so far.
                    ids[j] = ar.get(j).getAsInt();
                }
                pages.add(ids);
            }
        } catch (Exception e) {
            Tools.log(TAG, "info.json: " + e);
        }
        return pages;
    }

    private String readFile(File file) {
        StringBuilder text = new StringBuilder();
        // Reads the file as UTF-8 and joins the lines with '\n'.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) text.append(line).append('\n');
            return text.toString();
        } catch (Exception e) {
            Tools.log(TAG, "read " + file + ": " + e);
            // "{}" makes getPages return no pages.
            return "{}";
        }
    }

    /**
     * Table of contents: one entry per page, titled by the start of its first paragraph.
     */
    private void buildMenu() {
        List<bookMenuObject> menu = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The placeholders are stripped first so that titles start with words.
            String text = list.get(i).getText().replace("## ", "").replace("####", "").trim();
            int end = text.indexOf('\n');
            // The title ends at the first newline, capped at 40 characters. Example: a newline at
            // 25 gives a 25-character title; a newline at 70, or none, gives 40 characters, or the
            // whole text if it is shorter.
            if (end < 0 || end > 40) end = Math.min(40, text.length());
            bookMenuObject item = new bookMenuObject();
            item.setTitle(text.substring(0, end));
            // Pages are listed 1-based, and the menu hook subtracts one again.
            item.setBookPage(String.valueOf(i + 1));
            menu.add(item);
        }
        RecyclerView menuList = findViewById(R.id.menuList);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(new bookMenuAdapter(this, menu, true));
    }

    private void goToStartPage(Intent intent) {
        // Order of priority: an explicit page number, then the page of the paragraph asked for,
        // then the page last seen.
        int page;
        int par = intent.getIntExtra("par", -1);
        if (intent.hasExtra("pageNumber")) {
            page = intent.getIntExtra("pageNumber", 0);
        } else if (par != -1 && pageOfParagraph.containsKey(par)) {
            page = pageOfParagraph.get(par);
        } else {
            // Whatever getLastSeenPage gives is passed to goToPage, which ignores any value out of
            // range.
            page = db.getLastSeenPage(bookId);
        }
        goToPage(page);
    }

    private void goToPage(int page) {
        // Out-of-range pages, including -1 and pages past the end of a capped book, are ignored,
        // and nothing is saved for them.
        if (page >= 0 && page < list.size()) {
            recyclerView.scrollToPosition(page);
            db.updateLastSeenPage(bookId, page);
        }
    }

    private int currentPage() {
        // The first page even partly visible counts; -1, while nothing is laid out, becomes 0.
        int page = layoutManager.findFirstVisibleItemPosition();
        return Math.max(page, 0);
    }

    private void setHooks() {
        // A tap on the text shows or hides the bars, unless the tap only closed the word sheet.
        ReadBookAdapter.listener = position -> {
            if (shouldShowOptionBottomSheet) {
                toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        };
        // At the end of a page the bars go, so the last lines are free; they come back when a
        // selection is made higher up.
        ReadBookAdapter.closeListener = new closeBottomSheetListener() {
            @Override
            public void openListener() {
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void closeListener() {
                toolbar.setVisibility(View.GONE);
            }
        };
        // The sound hook gets the paragraph id and the page index from the adapter.
        ReadBookAdapter.musicPlayerListener = (attach, p) -> playSound(attach.idParagraf, p);
        // Only the question text is shown in the dialog.
        ReadBookAdapter.explainListener = (attach, part, question, questionNumber) ->
                new DialogShow(this, question, "").show();
        // Shows the tapped image in a dialog without a title; adjustViewBounds keeps the bitmap's
        // proportions.
        ReadBookAdapter.onImageClickListener = (file, bitmap) -> {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ImageView image = new ImageView(this);
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            dialog.setContentView(image);
            dialog.show();
        };
        bookMenuAdapter.listener = page -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // The menu gives 1-based page numbers.
            goToPage(page - 1);
        };
        // This hook takes a 0-based page.
        HighlightsActivity.changePosition = this::goToPage;
        AdapterSerch.listener = (paragraphId, word) -> {
            Integer page = pageOfParagraph.get(paragraphId);
            // A paragraph with no built page does nothing.
            if (page == null) return;
            drawerLayout.closeDrawer(GravityCompat.START);
            goToPage(page);
            // The page's adapter is told the word after the jump, along with the 0-based page.
            if (searchedWordListener != null) searchedWordListener.onSearchWordClicked(page, word);
        };
        dictionaryMenuListener = new DictionaryMenuListener() {
            @Override
            public void onClose() {
                translateBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            @Override
            public void onOpen(String selectWord, boolean openTarjome) {
                // With the dictionary switched off in settings, no sheet opens.
                if (!shared.getBoolean(Tools.SPREF_TAG.ENABLE_DICTIONARY, true)) return;
                translateWord.setText(selectWord);
                // A single word is looked up in the offline dictionary; a phrase is only shown.
                Word word = null;
                if (!openTarjome) {
                    word = db.lookupOfflineDictionary(selectWord,
                            shared.getString(Tools.SPREF_TAG.TRANSLATE_DEFAULT, Tools.SPREF_TAG.AR_FA));
                }
                // With no match, the sheet shows the no-translation text and hides the save
                // button. translatedWord is cleared so a save cannot use the previous word.
                translateText.setText(word != null ? word.getTarget() : getString(R.string.reader_no_translate));
                translatedWord = word;
                saveWord.setVisibility(word != null ? View.VISIBLE : View.GONE);
                translateBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        };
    }

    private void search(String word) {
        ArrayList<Paragraf> found = new ArrayList<>();
        // A single character is not searched. An empty adapter then clears the result list.
        if (word.length() > 1) {
            for (bookTextObject page : list) {
                for (Paragraf p : page.getParagrafInPage()) {
                    // Matches the stored paragraph text, before the HTML conversion used for
                    // display. String.contains is case-sensitive, and each matching paragraph is
                    // added only once.
                    if (p.getText() != null && p.getText().contains(word)) found.add(p);
                }
            }
        }
        searchList.setAdapter(new AdapterSerch(this, found, bookId, word));
    }

    /**
     * Plays a paragraph's sound: the downloaded file when there is one, else the address the
     * server gives for it. The details go to the preferences the music service and the start
     * screen's player read.
     */
    private void playSound(int paragraphId, int page) {
        ManageStorage storage = new ManageStorage(this);
        // These go to the app-wide preferences from Tools.SPInstance, not to the "Prefs" file.
        SharedPreferences.Editor edit = Tools.SPInstance.getSP().edit();
        edit.putString("AUDIO_BOOK_NAME", obj.getName());
        edit.putInt("AUDIO_BOOK_ID", bookId);
        edit.putInt("AUDIO_BOOK_PARAGRAPH_ID", paragraphId);
        edit.putString("AUDIO_NAME", "" + paragraphId);
        // The label is the reader_page string with %s replaced by the 1-based page, so page index
        // 4 shows as page 5.
        edit.putString("AUDIO_BOOK_PAGE", getString(R.string.reader_page).replace("%s", String.valueOf(page + 1)));
        edit.putInt("AUDIO_BOOK_PAGE_INT", page + 1);
        edit.putString("AUDIO_BOOK_IMG", storage.getPictureFile(obj.getName()).getPath());
        edit.apply();
        musicName.setText(getString(R.string.reader_page).replace("%s", String.valueOf(page + 1)));

        // A downloaded file is used before the network. The server is asked for the sound's
        // address only when the device is online.
        if (storage.hasMusicFile(String.valueOf(paragraphId))) {
            startSound(storage.getMusicFile(String.valueOf(paragraphId)).getAbsolutePath());
        } else if (Tools.isOnline(this)) {
            Ion.with(this).load(Tools.getMainAddress() + "api/v2/getPartData")
                    .setBodyParameter("mac", Tools.getMacAddr(this))
                    .setBodyParameter("token", shared.getString("token", ""))
                    .setBodyParameter("id", "" + paragraphId)
                    .setBodyParameter("case", "sound")
                    .asJsonObject().setCallback((e, result) -> {
                        // Comparing done's JSON text to "true" accepts the boolean true but not
                        // the string "true", whose text keeps its quotes.
                        if (result != null && result.get("done").toString().equals("true")) {
                            startSound(result.get("data").getAsString());
                        } else {
                            Toast.makeText(this, getString(R.string.toast_server_problem), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(this, getString(R.string.snack_no_net), Toast.LENGTH_LONG).show();
        }
    }

    private void startSound(String source) {
        // The URL is stored before play is sent. PLAYER_IS_ACTIVE makes onStart show the bar
        // again.
        Tools.SPInstance.getSP().edit().putString("AUDIO_URL", source).putBoolean("PLAYER_IS_ACTIVE", true).apply();
        musicPlayerParent.setVisibility(View.VISIBLE);
        mMediaBrowserHelper.getTransportControls().play();
    }

    private void applyBackground() {
        int color;
        // An unset or unknown colour name falls back to white.
        switch (shared.getString("BACKGROUND_COLOR", "")) {
            case "BLACK_COLOR":
                color = R.color.readerBlackBg;
                break;
            case "GRAY_COLOR":
                color = R.color.readerGrayBg;
                break;
            case "BROWN_COLOR":
                color = R.color.readerBrownBg;
                break;
            default:
                color = R.color.readerWhiteBg;
        }
        readerParent.setBackgroundColor(getResources().getColor(color));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.bookMenu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (id == R.id.searchIcon) {
            drawerLayout.openDrawer(GravityCompat.START);
            searchText.requestFocus();
        } else if (id == R.id.archive) {
            openArchive();
        } else if (id == R.id.setting) {
            optionDialog dialog = new optionDialog(this, this);
            // The background is applied again when the options dialog closes, so a colour picked
            // there shows at once.
            dialog.setOnDismissListener(d -> applyBackground());
            dialog.show();
        } else if (id == R.id.play) {
            // mIsPlaying comes from the last playback state, so the button acts on what the
            // service last reported.
            if (mIsPlaying) mMediaBrowserHelper.getTransportControls().pause();
            else mMediaBrowserHelper.getTransportControls().play();
            if (pListener != null) pListener.changeListener();
            if (pListenerOreo != null) pListenerOreo.changeListener();
        } else if (id == R.id.saveWord) {
            // The word the dictionary sheet shows goes to the saved words, once.
            if (db.getBookmarkWord(translatedWord.getSource()) == null) {
                // Saved only when no word with the same source exists yet; the toast shows either
                // way.
                db.addNewBookmarkWord(new Word(0, bookId, translatedWord.getSource(), translatedWord.getTarget(),
                        translatedWord.getTranslate(), System.currentTimeMillis(), 0, 0));
            }
            Toast.makeText(this, R.string.reader_word_saved, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.close) {
            // Stops playback, marks the player inactive for onStart, hides the bar and calls every
            // registered close hook.
            mMediaBrowserHelper.getTransportControls().stop();
            Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", false).apply();
            musicPlayerParent.setVisibility(View.GONE);
            for (closeMediaListener l : new closeMediaListener[]{closeListener, closeListener1, closeListenerOreo, closeListenerOreo1}) {
                if (l != null) l.closeListener();
            }
        }
    }

    /**
     * The book's archive: its favourite sounds, highlights, notes and words. Notes are kept on
     * highlights (the note of a highlight; the server's notes are stored as highlights), so they
     * open in the book's highlights too.
     */
    private void openArchive() {
        archiveObject archive = new archiveObject();
        archive.setSoundNum(db.getFavoritSounds(bookId).size());
        archive.setHighlightNum(db.getHighlightCountByBook(bookId));
        // A note is a highlight whose highlight_text is not blank.
        int notes = 0;
        for (Highlight h : db.getAllHighlightsById(bookId)) {
            if (h.highlight_text != null && !h.highlight_text.trim().isEmpty()) notes++;
        }
        archive.setNoteNum(notes);
        archive.setWordNum(db.getBookmarkWordsOfBookCount(bookId));
        archive.setListener(new archiveListener() {
            @Override
            public void soundClick() {
                startActivity(new Intent(ReadBookActivity.this, NewSoundActivity.class).putExtra("id", bookId));
            }

            @Override
            public void wordClick() {
                startActivity(new Intent(ReadBookActivity.this, WordsActivity.class).putExtra("bookId", bookId));
            }

            @Override
            public void highlightClick() {
                startActivity(new Intent(ReadBookActivity.this, HighlightsActivity.class).putExtra("id", bookId));
            }

            @Override
            public void noteClick() {
                highlightClick();
            }
        });
        new archiveDialog(this, archive, this, bookId).show();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the drawer, then the word sheet, then the
        // highlight menu, and only then the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (translateBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            translateBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (ReadBookAdapter.highlightMenuIsActive && highlightMenuCloseListener != null) {
            highlightMenuCloseListener.onClose();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opened again for the same book (e.g. from the start screen's player) it only moves to
        // the page asked for.
        if (intent.getIntExtra("id", -1) == bookId) {
            goToStartPage(intent);
        } else {
            // Another book restarts the activity with the new intent, because the pages and the
            // static book are built only once, in onCreate.
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
        // The bar follows PLAYER_IS_ACTIVE, which another screen may have changed.
        musicPlayerParent.setVisibility(Tools.SPInstance.getSP().getBoolean("PLAYER_IS_ACTIVE", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Highlights edited on other screens show again.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects from the service while the screen is hidden; onStart connects again.
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A null state counts as not playing.
            mIsPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            play.setImageResource(mIsPlaying ? R.drawable.icon_pause : R.drawable.icon_play);
            // When playback stops, the flag is cleared and the bar hides, the same as a tap on
            // close.
            if (state != null && state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", false).apply();
                musicPlayerParent.setVisibility(View.GONE);
            }
        }
    }
}
