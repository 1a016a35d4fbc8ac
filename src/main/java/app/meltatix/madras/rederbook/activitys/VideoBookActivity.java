/*
 * Loads a book's paragraphs from its content.json and its page layout from info.json, groups the
 * paragraphs into pages, and shows the first page's paragraphs in a vertical list through
 * VideoAdapter. onCreate looks up the book first, because bookGetData reads its name to find both
 * files. getPages fills pages and sets NUM_PAGES, and bookGetData then walks those pages to build
 * one bookTextObject per page. While building the pages, bookGetData also stores each paragraph's
 * page number in the database. Books with more than three pages are cut to the first pages unless
 * the user is logged in and has bought the book.
 */
package app.meltatix.madras.rederbook.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.Paragraf;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.paragraphIDObject;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.adapter.VideoAdapter;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.bookTextObject;
import app.meltatix.madras.util.ManageStorage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoBookActivity extends AppCompatActivity {

    /**
     * One bookTextObject per loaded page, in reading order: index 0 holds the page under key "1".
     */
    private List<bookTextObject> list = new ArrayList<>();
    private List<Paragraf> mainList;
    private DatabaseManager db;
    private Book obj;
    private final Type REVIEW_TYPE = new TypeToken<List<Paragraf>>() {
    }.getType();
    /**
     * Number of pages actually loaded into pages, which may be fewer than the book has after the
     * purchase limit.
     */
    private int NUM_PAGES = 0;
    /**
     * Page count taken from the info file's offset value before any limit is applied.
     */
    private int MENU_PAGES_COUNT=0;
    /**
     * Subtracted from the starting page in bookGetData and added to the three-page limit in
     * getPages.
     */
    private int shiftPage=0;
    /**
     * Paragraph-id arrays, one per page, stored last page first because getPages inserts each one
     * at the front.
     */
    public ArrayList<int[]> pages = new ArrayList<>();
    VideoAdapter videoAdapter;
    RecyclerView videoList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_book);

        db = new DatabaseManager(this);

        // The same id extra is later used as the book key for the page-mapping and purchase
        // queries.
        if (getIntent().hasExtra("id")) {
            obj = db.getBook(getIntent().getIntExtra("id", -1));
        }
        bookGetData();

        // Only list index 0, the first page, feeds the adapter.
        videoList = findViewById(R.id.videoList);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        // With zero pages from bookGetData the adapter gets an empty paragraph list.
        videoAdapter = new VideoAdapter(list.isEmpty() ? new ArrayList<Paragraf>() : list.get(0).getParagrafInPage(),this);
        videoList.setAdapter(videoAdapter);
    }

    /**
     * Builds each page's text from its paragraphs and records, in three index lists, the character
     * offsets of the sound, description and image markers.
     */
    private void bookGetData() {
        ManageStorage mn = new ManageStorage(getApplicationContext());
        String address = mn.getBookFile(obj.getName(), "content.json").getAbsolutePath();
        String PageCount = readFromFile(mn.getBookFile(obj.getName(), "info.json").getAbsolutePath());
        mainList = readFromFileGson(address);
        mainList = setGsonObjrct(mainList);
        getPages(PageCount);
        // Walks pages from the back so that pages come out in reading order. For example, keys
        // "1","2","3" give pages = [p3,p2,p1]; i=2 picks p1 with page number 0, and that page is
        // added to list first.
        for (int i = NUM_PAGES - 1-shiftPage; i >= 0; i--) {
            int[] selectedPage = pages.get(i);
            List<Paragraf> paragrafList = new ArrayList<>();
            List<Integer> playList = new ArrayList<>();
            List<Integer> desplayList = new ArrayList<>();
            List<Integer> imgList = new ArrayList<>();
            List<paragraphIDObject> IDList = new ArrayList<>();
            bookTextObject bookTextObject = new bookTextObject();
            String str = "";
            for (int selectedParA = 0; selectedParA < selectedPage.length; selectedParA++) {
                // Stores the link from paragraph id to zero-based page number for this book.
                db.addPagesByParagraph(getIntent().getIntExtra("id", -1), selectedPage[selectedParA], (NUM_PAGES - 1) - i);
                // Every entry in mainList with a matching id is added, so the same id listed twice
                // in content.json appears twice on the page.
                for (int j = mainList.size() - 1; j >= 0; j--) {
                    if (mainList.get(j).id == selectedPage[selectedParA]) {
                        paragraphIDObject paragraphIDObject = new paragraphIDObject();
                        paragraphIDObject.setParagraphID(mainList.get(j).id);
                        paragraphIDObject.setPosition(selectedParA);
                        IDList.add(paragraphIDObject);
                        paragrafList.add(mainList.get(j));
                        // Each "## " marker's start offset is recorded before it is appended. For
                        // a paragraph "abc" with sound and image, playList gets 0, the text makes
                        // str "## abc\n", and imgList gets 7.
                        if (mainList.get(j).getHas_sound().equals("true")) {
                            playList.add(str.length());
                            str += "## ";
                        }
                        if (mainList.get(j).getHas_description().equals("true")) {
                            desplayList.add(str.length());
                            str += "## ";
                        }
                        // Text is turned into plain text through Html.fromHtml, and later offsets
                        // are measured on this converted text.
                        str += Html.fromHtml(Tools.changeSpaceText(mainList.get(j).getText())) + "\n";
                        if (mainList.get(j).getHas_image().equals("true")) {
                            imgList.add(str.length());
                            str += "## ";
                        }
                    }
                }
            }
            bookTextObject.setText(str);
            bookTextObject.setIndexList(playList);
            bookTextObject.setDesIndexList(desplayList);
            bookTextObject.setParagraphID(IDList);
            bookTextObject.setParagrafInPage(paragrafList);
            bookTextObject.setImgIndexList(imgList);
            list.add(bookTextObject);
        }
    }

    /**
     * Returns the file's lines, each ending in '\n'. If reading fails, it returns whatever was
     * read, which is empty if the file could not be opened.
     */
    private String readFromFile(String str) {
        //Get the text file
        String externalStorageState = Environment.getExternalStorageDirectory().toString();
        File file = new File(str);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }

        return text.toString();
    }

    /**
     * Parses the whole file as a JSON array of Paragraf. If the file is missing, it returns an
     * empty list.
     */
    List<Paragraf> readFromFileGson(String adr) {
        Gson gson = new Gson();
        JsonReader reader = null;
        List<Paragraf> list = new ArrayList<>();
        try {
            reader = new JsonReader(new FileReader(adr));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Tools.log("TAG", "CATCH : " + e.toString());
        }
        if (reader != null) {
            list = gson.fromJson(reader, REVIEW_TYPE);
        }
        return list;
    }

    /**
     * Sets each paragraph's sharhindex, in place, to the position of the first '#' in its text, or
     * -1 when there is none.
     */
    List<Paragraf> setGsonObjrct(List<Paragraf> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).sharhindex = (list.get(i).text.indexOf('#'));
        }
        return list;
    }

    /**
     * Accepts two shapes of info.json: an object whose "pages" holds "array" and "offset", or an
     * array whose first element holds them. The page arrays are read under keys "1" up to the page
     * count.
     */
    void getPages(String json) {
        pages.clear();
        JsonParser parser = new JsonParser();
        JsonArray arr = null;
        JsonObject object = null;
        if (parser.parse(json) instanceof JsonObject) {
            object = parser.parse(json).getAsJsonObject();
            // A JSON text of exactly "[]" means the book has no page layout, so pages stays empty.
            if (!object.getAsJsonObject("pages").get("array").toString().equals("[]")) {
                JsonObject pagesObject = object.getAsJsonObject("pages");
                object = pagesObject.getAsJsonObject("array");
                String offset = pagesObject.get("offset").toString();
                // The count is the number of comma-separated pieces in offset's JSON text:
                // "[0,12,30]" gives 3.
                int pageCount = offset.split(",").length;
                MENU_PAGES_COUNT=pageCount;
                // Only books with more than three pages are limited. For example, a ten-page book
                // with shiftPage 0 is cut to 3 pages.
                if (MENU_PAGES_COUNT>3) {
                    db = new DatabaseManager(this);
                    if (!Tools.login(this) || !db.isSell(getIntent().getIntExtra("id", -1))) {
                        // without login and purchase only the first pages are shown
                        pageCount = shiftPage + 3;
                    }
                }
                Tools.log("aminshiftPage",pageCount+" ");
                for (int i = 0; i < pageCount; i++) {
                    try {
                        // A missing key makes the lookup return null and throw. The catch then
                        // ends the loop and keeps the pages read so far.
                        JsonArray ar = object.getAsJsonArray("" + (i+1));
                        Tools.log("pages","arr_json : " + ar.toString());
                        int[] array = new int[ar.size()];
                        for (int i2 = 0; i2 < ar.size(); i2++) {
                            array[i2] = (ar.get(i2).getAsInt());
                        }
                        pages.add(0, array);
                    } catch (Exception e) {
                        Tools.log("TAG", "PAGE ADDING ERROR : " + e.toString());
                        break;
                    }


                }
            }

        } else if (parser.parse(json) instanceof JsonArray) {
            // Only the first element of the top-level array is used.
            arr = parser.parse(json).getAsJsonArray();
            if (!arr.get(0).getAsJsonObject().get("array").toString().equals("[]")) {
                object = arr.get(0).getAsJsonObject().getAsJsonObject("array");
                String offset = arr.get(0).getAsJsonObject().get("offset").toString();
                int pageCount = offset.split(",").length;
                MENU_PAGES_COUNT=pageCount;
                if (MENU_PAGES_COUNT>3) {
                    db = new DatabaseManager(this);
                    if (!Tools.login(this) || !db.isSell(getIntent().getIntExtra("id", -1))) {
                        pageCount = shiftPage + 3;
                    }
                }
                Tools.log("aminshiftPage",pageCount+" ");
                for (int i = 0; i < pageCount; i++) {
                    JsonArray ar = object.getAsJsonArray("" + (i+1));
                    int[] array = new int[ar.size()];
                    for (int i2 = 0; i2 < ar.size(); i2++) {
                        array[i2] = (ar.get(i2).getAsInt());
                    }
                    pages.add(0, array);
                }
            }
        }
        // Set after either branch, and 0 when nothing was loaded, so the loop in bookGetData then
        // does not run.
        NUM_PAGES = pages.size();
    }

    /**
     * Wraps the base context so that views inflated by this activity pass through ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
