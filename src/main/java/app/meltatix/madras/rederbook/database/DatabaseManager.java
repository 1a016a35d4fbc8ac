/*
 * Stores a reading app's local data in a single SQLite database named myDB at version 1. The data
 * covers the book catalogue and owned books, highlights, notes, tags, favourite and downloaded
 * sounds, notifications, multiple-choice and descriptive tests with their result history,
 * bookmarked words, an offline dictionary and Leitner review cards. onCreate lays out the tables.
 * The public methods then obtain the helper's cached connection, run a raw SQL string or a
 * ContentValues insert, update or delete, and turn cursor rows into model objects, either by
 * column name or by fixed column position. Several tables carry deleted and seenk_server or sync
 * integers: soft-delete methods write them and the "not seenk" or "not synced" queries read them
 * back, so both sides must agree on the values. Exceptions are mostly caught inside each method
 * and become false, -1, 0, null, an empty object or a partial list, and a few SharedPreferences
 * flags record whether bulk loads and resets finished.
 */
package app.meltatix.madras.rederbook.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.CountryModel;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.models.WorkbookDescriptiveTestModel;
import app.meltatix.madras.hozebook.models.WorkbookTestModel;
import app.meltatix.madras.hozebook.tools.Notification;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.models.responses.DictionaryResponseModel;
import app.meltatix.madras.rederbook.activitys.DictionarySettingActivity;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.rederbook.models.Note;
import app.meltatix.madras.rederbook.models.levelBookObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Because this extends SQLiteOpenHelper, the file is created or opened lazily on the first
 * getReadableDatabase or getWritableDatabase call, and the helper then hands back the same cached
 * connection on later calls. Methods that put that connection in a try-with-resources block close
 * it when they finish. The helper opens a fresh one on the next call, so callers need not reopen
 * anything themselves.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseManager";

    Context c;
    /**
     * The "Prefs" preferences file, opened once in the constructor. addBookmarkWords, addLeitners,
     * resetLeitners and the offline dictionary task write their completion flags here, so other
     * code can tell whether those bulk operations have already run.
     */
    SharedPreferences shared;

    /**
     * The constructor only records the name myDB and version 1 and does not touch the file.
     * Raising the version number is what makes the framework call onUpgrade on devices that
     * already have an older file.
     */
    public DatabaseManager(Context context) {
        super(context, "myDB", null, 1);
        this.c = context;
        shared = context.getSharedPreferences("Prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * Runs once, when the framework first opens a database file that does not yet exist. Many
     * readers below use cursor positions rather than names. For example, tbl_highlight columns 0
     * to 11 feed the Highlight constructor, tbl_not columns 0 to 10 feed Note, and tbl_leitner
     * columns 0 to 12 feed the Leitner setters. A new column therefore has to go at the end of its
     * table, or every positional read after it shifts.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // highlight_id is UNIQUE, so inserting or renumbering to an id that already exists raises
        // a constraint error. addHighlightId and updateHighlightId catch that error and report
        // false. Column order is the Highlight constructor's argument order used by every
        // highlight reader.
        db.execSQL("CREATE TABLE tbl_highlight (" +
                "     highlight_id    INTEGER UNIQUE ," +
                "    text_id         INTEGER," +
                "    highlight_text  TEXT," +
                "    highlight_title TEXT," +
                "    highlight_tags  TEXT," +
                "    highlight_color INT," +
                "    highlight_start INT," +
                "    highlight_end   INT," +
                "    sharh           INT," +
                "    bookid          INT," +
                "    seenk_server    INT," +
                "    deleted         INT" +
                " );");

        // Maps a book paragraph to a page number. There is no key, so the same bookId and
        // paragraphId pair can be stored more than once. getPageByParagraph then returns the page
        // of the last matching row it reads.
        db.execSQL("CREATE TABLE tbl_pages_by_paragraph (" +
                "     bookId    INTEGER ," +
                "    paragraphId   INTEGER," +
                "    page  INTEGER" +
                " );");

        // Written by addTag and read positionally by getAllTags, position 0 as the id and position
        // 1 as the tag text.
        db.execSQL("CREATE TABLE tbl_tags (" +
                "     tag_id        INTEGER ," +
                "    tag_text      TEXT," +
                "    highlight_id  INTEGER," +
                "    public        INTEGER" +
                ");");

        // Column order is the argument order of the Note constructor, which getnots and
        // getNotsNotSeenk read by position 0 to 10, and the order addNote binds its values in.
        // not_id has no UNIQUE constraint, so two notes may share an id.
        db.execSQL("CREATE TABLE tbl_not (" +
                "     not_id        INTEGER," +
                "    text_id       INTEGER," +
                "    not_text      TEXT," +
                "    not_text_user TEXT," +
                "    notstart      INT, " +
                "    bookid        INT, " +
                "    sharh         INT, " +
                "    title         TEXT," +
                "    seenk_server  INT, " +
                "    deleted       INT, " +
                "    end           INT " +
                " );");

        // book_id is declared AUTOINCREMENT, but addbooks always supplies the server's id, which
        // SQLite keeps as given. A second insert with the same id is rejected, and db.insert
        // reports that by returning -1 rather than throwing.
        db.execSQL("CREATE TABLE tbl_book (" +
                "     book_id   INTEGER         PRIMARY KEY AUTOINCREMENT" +
                "                              UNIQUE," +
                "    name      VARCHAR( 100 )," +
                "    image     INTEGER," +
                "    imagePath VARCHAR( 150 )," +
                "    title     VARCHAR( 100 )," +
                "    music     INT," +
                "    free      INT," +
                "    des       INT," +
                "    sath      INT," +
                "    paye      INT," +
                "    cash      VARCHAR( 50 )," +
                "    about     TEXT ," +
                "    lastseenpage     INT ," +
                "     page_count       INT ," +
                "     dataModified     VARCHAR( 150 ) ," +
                "     category_name    VARCHAR( 100 ) ," +
                "     has_test         VARCHAR( 20  ) ," +
                "     has_tashrihi     VARCHAR( 20 )  ," +
                "     has_video        VARCHAR( 20 ) ," +
                "     allow_page       VARCHAR( 20 ) ," +
                "     need_update       VARCHAR( 20 ) ," +
                "     sath_name        VARCHAR( 100 ) ," +
                "    start_page       VARCHAR( 100 ) ," +
                "    finaltest        VARCHAR( 100 ) ," +
                "    timesecond       VARCHAR( 100 ) ," +
                "    acceptpercent    VARCHAR( 100 ) ," +
                "    allowbuy    VARCHAR( 100 ) " +
                ");");

        // Holds the same book fields as tbl_book, but the columns after has_tashrihi come in a
        // different order. Readers that mix positional and named access, such as
        // getMuBookUpdateNeeded, only rely on positions 0 to 12, and these are identical in both
        // tables.
        db.execSQL("CREATE TABLE tbl_my_book (" +
                "     book_id   INTEGER         PRIMARY KEY AUTOINCREMENT" +
                "                              UNIQUE," +
                "    name      VARCHAR( 100 )," +
                "    image     INTEGER," +
                "    imagePath VARCHAR( 150 )," +
                "    title     VARCHAR( 100 )," +
                "    music     INT," +
                "    free      INT," +
                "    des       INT," +
                "    sath      INT," +
                "    paye      INT," +
                "    cash      VARCHAR( 50 )," +
                "    about     TEXT ," +
                "    lastseenpage     INT ," +
                "     page_count       INT ," +
                "     dataModified     VARCHAR( 150 ) ," +
                "     category_name    VARCHAR( 100 ) ," +
                "     has_test         VARCHAR( 20  ) ," +
                "     has_tashrihi     VARCHAR( 20 )  ," +
                "     sath_name        VARCHAR( 100 )," +
                "    start_page        VARCHAR( 100 )," +
                "    finaltest        VARCHAR( 100 )," +
                "    timesecond        VARCHAR( 100 )," +
                "    acceptpercent      VARCHAR( 100 )," +
                "    allow_page       VARCHAR( 20 ) ," +
                "     need_update       VARCHAR( 20 ) ," +
                "     has_video        VARCHAR( 100 )," +
                "    allowbuy    VARCHAR( 100 ) " +
                ");");

        // Read by position 0 to 4 into the FavoriteSound constructor in this column order: id,
        // text_id, book_id, seenk_server, deleted. The table has no key, so duplicate favourites
        // are possible.
        db.execSQL("CREATE TABLE favoritsound (" +
                "     id           INTEGER ," +
                "    text_id      INTEGER," +
                "    book_id      INTEGER," +
                "    seenk_server INT," +
                "     deleted INT" +
                " );");

        // getAllNotification reads columns 0 to 7 by position. read starts at whatever
        // addNotification is given and becomes 1 through updateNotificationSeen.
        db.execSQL("CREATE TABLE notification (" +
                "     id            INTEGER," +
                "    title         TEXT," +
                "    excerpt       TEXT," +
                "    date_modified TEXT," +
                "    date          TEXT," +
                "    date_str      INTEGER," +
                "    date_fa       TEXT," +
                "    time_fa       TEXT," +
                "    read          INT" +
                " );");

        // Holds rows that readFromTempBook reduces to its last one. deleteTempObject and
        // deleteAllTableTempBook drop the whole table rather than emptying it, and addThempBook
        // creates it again on demand.
        db.execSQL(" CREATE TABLE temp_book (" +
                "     idParagraf    INTEGER ," +
                "    name          VARCHAR( 100 )," +
                "    url           VARCHAR( 100 )" +
                " );");

        // A lookup of level names. addLevelID passes level_id explicitly, so AUTOINCREMENT only
        // assigns ids when an insert leaves it out.
        db.execSQL(" CREATE TABLE tbl_level_id (" +
                "     level_id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                       UNIQUE," +
                "    level_name VARCHAR( 100 )" +
                " );");

        // Same layout as tbl_level_id, for base names, filled by addBaseID and read by
        // readFromTableBase.
        db.execSQL(" CREATE TABLE tbl_base_id (" +
                "     base_id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                       UNIQUE," +
                "    base_name VARCHAR( 100 )" +
                " );");
        // One multiple-choice question per row. true_answer comes from
        // TestModel.getCorrectPosition and the four options go into answer_1 to answer_4.
        // createdTest treats term 3 as the whole book and any other term as a filter on this
        // column.
        db.execSQL(" CREATE TABLE tbl_tests (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE ," +
                "     book_id INTEGER           ," +
                "     question VARCHAR( 1000 )  ," +
                "     true_answer INTEGER       ," +
                "     answer_1 VARCHAR( 200 )   ," +
                "     answer_2 VARCHAR( 200 )   ," +
                "     answer_3 VARCHAR( 200 )   ," +
                "     answer_4 VARCHAR( 200 )   ," +
                "     page INTEGER              ," +
                "     term INTEGER               " +
                ");");
        // The descriptive counterpart of tbl_tests: a free-text answer and a FLOAT score replace
        // the four options and the correct position.
        db.execSQL(" CREATE TABLE tbl_descriptive_tests (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE ," +
                "     book_id INTEGER           ," +
                "     question VARCHAR( 1000 )  ," +
                "     answer VARCHAR ( 1000)    ," +
                "     page INTEGER              ," +
                "     score FLOAT               ," +
                "     term INTEGER               " +
                ");");
        // One row per finished multiple-choice attempt, written by addTableWorkbook. That method
        // never sets id, so AUTOINCREMENT numbers the attempts in the order they were saved.
        db.execSQL(" CREATE TABLE tbl_workbooks (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE  ," +
                "     book_id INTEGER            ," +
                "     test_type INTEGER          ," +
                "     correct_answer INTEGER     ," +
                "     incorrect_answer INTEGER   ," +
                "     without_answer INTEGER     ," +
                "     test_range VARCHAR( 100 )  ," +
                "     test_time INTEGER          ," +
                "     shamsi_date VARCHAR( 100 ) ," +
                "     test_date VARCHAR( 100 )    " +
                ");");
        // One row per finished descriptive attempt. score and your_score take the place of the
        // correct, incorrect and unanswered counts kept in tbl_workbooks.
        db.execSQL(" CREATE TABLE tbl_descriptive_workbooks (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE  ," +
                "     book_id INTEGER            ," +
                "     test_type INTEGER          ," +
                "     score FLOAT                ," +
                "     your_score FLOAT           ," +
                "     test_range VARCHAR( 100 )  ," +
                "     test_time INTEGER          ," +
                "     shamsi_date VARCHAR( 100 ) ," +
                "     test_date VARCHAR( 100 )    " +
                ");");

        // Created empty here. It is only filled when insertCountries runs, so readFromCountries
        // returns an empty list on a new install until then.
        db.execSQL(" CREATE TABLE countries (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE  ," +
                "     summary VARCHAR ( 500 )    ," +
                "     title VARCHAR ( 500 )    " +
                ");");

        // Bookmarked words. id has no key, so the update and delete methods address rows by the
        // source and bookId pair instead. getBookmarkWords and its siblings read columns 0 to 7 by
        // position, with date_added read as a long.
        db.execSQL("CREATE TABLE word_table (" +
                "     id    INTEGER ," +
                "    bookId    INTEGER ," +
                "    source   TEXT," +
                "    target  TEXT ," +
                "    translate  TEXT," +
                "     date_added  INTEGER," +
                "     sync  INTEGER," +
                "     deleted  INTEGER " +
                ");");

        // Despite its name, the translate column holds a direction string (ar-ar, fa-ar or ar-fa)
        // written by OfflineDictionaryAsyncTask. The translated text itself is stored in target.
        db.execSQL("CREATE TABLE offline_dictionary (" +
                "     id    INTEGER ," +
                "    bookId    INTEGER ," +
                "    source   TEXT," +
                "    target  TEXT ," +
                "    translate  TEXT " +
                ");");

        // server_id is UNIQUE, but the insert methods leave it out when the server id is 0. SQLite
        // allows many NULLs under UNIQUE, so any number of local-only cards can coexist. type
        // stores LeitnerType.ordinal(), and the readers decode it with a switch that must follow
        // the enum's declaration order.
        db.execSQL("CREATE TABLE tbl_leitner (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE  ," +
                "     server_id   INTEGER UNIQUE," +
                "    question    TEXT ," +
                "    answer   TEXT," +
                "    type  INTEGER ," +
                "    tags  TEXT ," +
                "    reg_date  TEXT ," +
                "    update_date  TEXT ," +
                "    bookId    INTEGER ," +
                "    level    INTEGER ," +
                "    reviewCount    INTEGER ," +
                "    sync    INTEGER ," +
                "    deleted    INTEGER " +
                ");");

        // Links a tag string to a Leitner card id. Duplicate pairs are avoided only by
        // leitnerTagExist being checked before each insert; the schema itself does not prevent
        // them.
        db.execSQL("CREATE TABLE tbl_leitner_tag (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE  ," +
                "     tag    TEXT ," +
                "    leitner_id  INTEGER " +
                ");");

        // soundId is UNIQUE, so adding a sound that is already recorded makes db.insert return -1
        // instead of adding a second row. addDownloadedSound never writes page, so it stays NULL.
        db.execSQL("CREATE TABLE tbl_downloaded_sound (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT" +
                "                        UNIQUE  ," +
                "     soundId    INTEGER UNIQUE," +
                "    bookId     INTEGER," +
                "    page     INTEGER" +
                ");");
    }

    /**
     * Called by the framework when the version given to the constructor is higher than the one
     * stored in the file. The two int parameters are the stored version and the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS tbl_student");
        onCreate(db);
    }

    // Seeds the countries table; a failed insert is only logged.
    public void insertCountries() {
        // The statement inserts every country in one multi-row INSERT, so either the whole list
        // goes in or none of it does. Nothing stops a second call, and summary is not unique, so
        // calling this twice stores every country twice.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Each tuple is a (summary, title) pair: an ISO 3166 three-letter country code
            // followed by a localized display name. id is left to AUTOINCREMENT, so rows come back
            // from readFromCountries in this insertion order.
            String sql = " INSERT INTO countries (summary , title) VALUES" +
                    "( 'IRN', 'ایران') ," +
                    "( 'IRQ', 'عراق') ," +
                    "('EGY', 'مصر') ," +
                    "( 'JOR', 'اردن') ," +
                    "('BHR', 'بحرین') ," +
                    "( 'KWT', 'کویت') ," +
                    "( 'LBN', 'لبنان') ," +
                    "( 'SYR', 'سوریه') ," +
                    "( 'OMN', 'عمان') ," +
                    "( 'QAT', 'قطر') ," +
                    "( 'YEM', 'یمن') ," +
                    "( 'ARE', 'امارات متحده عربی') ," +
                    "( 'AFG' , 'افغانستان') ," +
                    "( 'TUR', 'ترکیه') ," +
                    "('DZA' , 'الجزایر') ," +
                    "( 'PAK', 'پاکستان') ," +
                    "( 'IND', 'هند') ," +
                    "( 'IDN', 'اندونزی') ," +
                    "( 'AZE', 'جمهوری آذربایجان') ," +
                    "('ALA' , 'جزایر آلند') ," +
                    "('ALB' , 'آلبانی') ," +
                    "('ASM' , 'ساموای آمریکا') ," +
                    "('AND' , 'آندورا') ," +
                    "('AGO' , 'آنگولا') ," +
                    "('AIA' , 'آنگویلا') ," +
                    "('ATA' , 'جنوبگان') ," +
                    "( 'ATG', 'آنتیگوا و باربودا') ," +
                    "( 'ARG', 'آرژانتین') ," +
                    "( 'ARM', 'ارمنستان') ," +
                    "( 'ABW', 'آروبا') ," +
                    "( 'AUS', 'استرالیا') ," +
                    "( 'AUT', 'اتریش') ," +
                    "( 'BHS', 'باهاما') ," +
                    "( 'BGD', 'بنگلادش') ," +
                    "( 'BRB', 'باربادوس') ," +
                    "( 'BLR', 'بلاروس') ," +
                    "( 'BEL', 'بلژیک') ," +
                    "( 'BLZ', 'بلیز') ," +
                    "( 'BEN', 'بنین') ," +
                    "( 'BMU', 'برمودا') ," +
                    "( 'BTN', 'پادشاهی بوتان') ," +
                    "( 'BOL', 'بولیوی') ," +
                    "( 'BIH', 'بوسنی و هرزگوین') ," +
                    "( 'BWA', 'بوتسوانا') ," +
                    "( 'BVT', 'جزیره بووه') ," +
                    "( 'BRA', 'برزیل') ," +
                    "( 'IOT', 'قلمرو اقیانوس هند بر') ," +
                    "( 'BRN', 'برونئی') ," +
                    "( 'BGR', 'بلغارستان') ," +
                    "( 'BFA', 'بورکینافاسو') ," +
                    "( 'BDI', 'بوروندی') ," +
                    "( 'KHM', 'کامبوج') ," +
                    "( 'CMR', 'کامرون') ," +
                    "( 'CAN', 'کانادا') ," +
                    "( 'CPV', 'کیپ ورد') ," +
                    "( 'CYM', 'جزایر کیمن') ," +
                    "( 'CAF', 'جمهوری آفریقای مرکزی') ," +
                    "( 'TCD', 'چاد') ," +
                    "( 'CHL', 'شیلی') ," +
                    "( 'CHN', 'چین') ," +
                    "( 'CXR', 'جزیره کریسمس') ," +
                    "( 'CCK', 'جزایر کوکوس') ," +
                    "( 'COL', 'کلمبیا') ," +
                    "( 'COM', 'کومور') ," +
                    "( 'COG', 'جمهوری کنگو') ," +
                    "( 'COD', 'جمهوری دموکراتیک کنگ') ," +
                    "( 'COK', 'جزایر کوک') ," +
                    "( 'CRI', 'کاستاریکا') ," +
                    "( 'CIV', 'ساحل عاج') ," +
                    "( 'HRV', 'کرواسی') ," +
                    "( 'CUB', 'کوبا') ," +
                    "( 'CYP', 'قبرس') ," +
                    "( 'CZE', 'جمهوری چک') ," +
                    "( 'DNK', 'دانمارک') ," +
                    "( 'DJI', 'جیبوتی') ," +
                    "( 'DMA', 'دومینیکا') ," +
                    "( 'DOM', 'جمهوری دومینیکن') ," +
                    "( 'ECU', 'اکوادور') ," +
                    "( 'SLV', 'السالوادور') ," +
                    "( 'GNQ', 'گینه استوایی') ," +
                    "( 'ERI', 'اریتره') ," +
                    "( 'EST', 'استونی') ," +
                    "( 'ETH', 'اتیوپی') ," +
                    "( 'FLK', 'جزایر فالکند') ," +
                    "( 'FRO', 'جزایر فارو') ," +
                    "( 'FJI', 'فیجی') ," +
                    "( 'FIN', 'فنلاند') ," +
                    "( 'FRA', 'فرانسه') ," +
                    "( 'GUF', 'گویان فرانسه') ," +
                    "( 'PYF', 'پولی‌نزی فرانسه') ," +
                    "( 'ATF', 'سرزمین‌های قطب جنوب ') ," +
                    "( 'GAB', 'گابون') ," +
                    "( 'GMB', 'گامبیا') ," +
                    "( 'GEO', 'گرجستان') ," +
                    "( 'DEU', 'آلمان') ," +
                    "( 'GHA', 'غنا') ," +
                    "( 'GIB', 'جبل طارق') ," +
                    "( 'GRC', 'یونان') ," +
                    "( 'GRL', 'گرینلند') ," +
                    "( 'GRD', 'گرنادا') ," +
                    "( 'GLP', 'جزیره گوادلوپ') ," +
                    "( 'GUM', 'گوآم') ," +
                    "( 'GTM', 'گواتمالا') ," +
                    "( 'GGY', 'گرنزی') ," +
                    "( 'GIN', 'گینه') ," +
                    "( 'GNB', 'گینه بیسائو') ," +
                    "( 'GUY', 'گویان') ," +
                    "( 'HTI', 'هائیتی') ," +
                    "( 'HMD', 'جزیره هرد و جزایر مک') ," +
                    "( 'VAT', 'واتیکان') ," +
                    "( 'HND', 'هندوراس') ," +
                    "( 'HKG', 'هنگ کنگ') ," +
                    "( 'HUN', 'مجارستان') ," +
                    "('ISL', 'ایسلند') ," +
                    "('IRL', 'جمهوری ایرلند') ," +
                    "('IMN', 'جزیره من') ," +
                    "('ITA', 'ایتالیا') ," +
                    "('JAM', 'جامائیکا') ," +
                    "('JPN', 'ژاپن') ," +
                    "('JEY', 'جرسی') ," +
                    "('KAZ', 'قزاقستان') ," +
                    "('KEN', 'کنیا') ," +
                    "('PRK', 'کره شمالی') ," +
                    "('KOR', 'کره جنوبی') ," +
                    "('KGZ', 'قرقیزستان') ," +
                    "('LAO', 'لائوس') ," +
                    "('LVA', 'لتونی') ," +
                    "('LSO', 'لسوتو') ," +
                    "('LBR', 'لیبریا') ," +
                    "('LIE', 'لیختن‌اشتاین') ," +
                    "('LTU', 'لیتوانی') ," +
                    "('LUX', 'لوکزامبورگ') ," +
                    "('MAC', 'ماکائو') ," +
                    "('MKD', 'مقدونیه') ," +
                    "('MDG', 'ماداگاسکار') ," +
                    "('MWI', 'مالاوی') ," +
                    "('MYS', 'مالزی') ," +
                    "('MDV', 'مالدیو') ," +
                    "('MLI', 'مالی') ," +
                    "('MLT', 'مالت') ," +
                    "('MHL', 'جزایر مارشال') ," +
                    "('MTQ', 'مارتینیک') ," +
                    "('MRT', 'موریتانی') ," +
                    "('MUS', 'موریس') ," +
                    "('MYT', 'مایوت') ," +
                    "('MEX', 'مکزیک') ," +
                    "('FSM', 'ایالات فدرال میکرونز') ," +
                    "('MDA', 'مولداوی') ," +
                    "('MCO', 'موناکو') ," +
                    "('MNG', 'مغولستان') ," +
                    "('MNE', 'مونته‌نگرو') ," +
                    "('MSR', 'مونتسرات') ," +
                    "('MAR', 'مراکش') ," +
                    "('MOZ', 'موزامبیک') ," +
                    "('MMR', 'میانمار') ," +
                    "('NAM', 'نامیبیا') ," +
                    "('NRU', 'نائورو') ," +
                    "('NPL', 'نپال') ," +
                    "('NLD', 'هلند') ," +
                    "('ANT', 'آنتیل هلند') ," +
                    "('NCL', 'کالدونیای جدید') ," +
                    "('NZL', 'نیوزیلند') ," +
                    "('NIC', 'نیکاراگوئه') ," +
                    "('NER', 'نیجر') ," +
                    "('NGA', 'نیجریه') ," +
                    "('NIU', 'نیووی') ," +
                    "('NFK', 'جزیره نورفولک') ," +
                    "('MNP', 'جزایر ماریانای شمالی') ," +
                    "('NOR', 'نروژ') ," +
                    "('PLW', 'پالائو') ," +
                    "('PSE', 'فلسطین') ," +
                    "('PAN', 'پاناما') ," +
                    "('PNG', 'پاپوآ گینه نو') ," +
                    "('PRY', 'پاراگوئه') ," +
                    "('PER', 'پرو') ," +
                    "('PHL', 'فیلیپین') ," +
                    "('PCN', 'جزایر پیت‌کرن') ," +
                    "('POL', 'لهستان') ," +
                    "('PRT', 'پرتغال') ," +
                    "('PRI', 'پورتوریکو') ," +
                    "('REU', 'رئونیون') ," +
                    "('ROU', 'رومانی') ," +
                    "('RUS', 'روسیه') ," +
                    "('RWA', 'رواندا') ," +
                    "('BLM', 'سنت بارثلمی') ," +
                    "('SHN', 'سینت هلینا') ," +
                    "('KNA', 'سنت کیتس و نویس') ," +
                    "('LCA', 'سنت لوسیا') ," +
                    "('MAF', 'سنت مارتین') ," +
                    "('SPM', 'سنت پیر و ماژلان') ," +
                    "('VCT', 'سنت وینسنت و گرنادین') ," +
                    "('WSM', 'ساموآ') ," +
                    "('SMR', 'سن مارینو') ," +
                    "('STP', 'سائوتومه و پرنسیپ') ," +
                    "('SAU', 'عربستان سعودی') ," +
                    "('SEN', 'سنگال') ," +
                    "('SRB', 'صربستان') ," +
                    "('SYC', 'سیشل') ," +
                    "('SLE', 'سیرالئون') ," +
                    "('SGP', 'سنگاپور') ," +
                    "('SVK', 'اسلواکی') ," +
                    "('SVN', 'اسلوونی') ," +
                    "('SLB', 'جزایر سلیمان') ," +
                    "('SOM', 'سومالی') ," +
                    "('ZAF', 'آفریقای جنوبی') ," +
                    "('SGS', 'جورجیای جنوبی و جزای') ," +
                    "('ESP', 'اسپانیا') ," +
                    "('LKA', 'سری‌لانکا') ," +
                    "('SDN', 'سودان') ," +
                    "('SUR', 'سورینام') ," +
                    "('SJM', 'سوالبارد و یان ماین') ," +
                    "('SWZ', 'سوازیلند') ," +
                    "('SWE', 'سوئد') ," +
                    "('CHE', 'سوئیس') ," +
                    "('TJK', 'تاجیکستان') ," +
                    "('TZA', 'تانزانیا') ," +
                    "('THA', 'تایلند') ," +
                    "('TLS', 'تیمور شرقی') ," +
                    "('TGO', 'توگو') ," +
                    "('TKL', 'توکلائو') ," +
                    "('TON', 'تونگا') ," +
                    "('TTO', 'ترینیداد و توباگو') ," +
                    "('TUN', 'تونس') ," +
                    "('TKM', 'ترکمنستان') ," +
                    "('TCA', 'جزایر تورکس و کایکوس') ," +
                    "('TUV', 'تووالو') ," +
                    "('UGA', 'اوگاندا') ," +
                    "('UKR', 'اوکراین') ," +
                    "('GBR', 'بریتانیا') ," +
                    "('USA', 'ایالات متحده آمریکا') ," +
                    "('UMI', 'جزایر کوچک حاشیه‌ای ') ," +
                    "('URY', 'اروگوئه') ," +
                    "('UZB', 'ازبکستان') ," +
                    "('VUT', 'وانواتو') ," +
                    "('VEN', 'ونزوئلا') ," +
                    "('VNM', 'ویتنام') ," +
                    "('VGB', 'جزایر ویرجین انگلستا') ," +
                    "('VIR', 'جزایر ویرجین ایالات ') ," +
                    "('WLF', 'والیس و فوتونا') ," +
                    "('ESH', 'صحرای غربی') ," +
                    "('ZMB', 'زامبیا') ," +
                    "('ZWE', 'زیمبابوه')" +
                    "; ";

            db.execSQL(sql);
        } catch (Exception e) {
            Tools.log("countryInsertError", e.toString());
        }
    }

    /**
     * Inserts a base name under the caller's id. A duplicate base_id makes db.insert return -1
     * instead of throwing, so the catch only sees other errors, and the method gives no result to
     * the caller in either case.
     */
    public void addBaseID(int base_id, String base_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("base_id", base_id);
            contentValues.put("base_name", base_name);
            db.insert("tbl_base_id", null, contentValues);
        } catch (Exception ex) {
            Tools.log("TAG", "ERROR : " + ex.toString());
        }
    }

    /**
     * Appends a new row on every call without checking for an existing bookId and paragraphId
     * pair. Repeated calls for the same paragraph pile up rows, and getPageByParagraph then takes
     * the last one.
     */
    public void addPagesByParagraph(int bookId, int paragraphId, int page) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookId", bookId);
            contentValues.put("paragraphId", paragraphId);
            contentValues.put("page", page);
            db.insert("tbl_pages_by_paragraph", null, contentValues);
        } catch (Exception ex) {
            Tools.log("TAG", "ERROR : " + ex.toString());
        }
    }

    /**
     * Returns the page of a paragraph, or -1 when no row matches or the query fails. The cursor is
     * always closed in the finally block, including when getInt throws.
     */
    public int getPageByParagraph(int bookId, int paragraphId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM tbl_pages_by_paragraph WHERE  bookId == " + bookId + " AND paragraphId == " + paragraphId;
        Cursor cursor = null;
        int page = -1;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                // The result of moveToFirst is ignored. On an empty result the getInt below
                // throws, control passes to the catch, and page keeps its starting value of -1.
                cursor.moveToFirst();
                do {
                    // Index 2 is the page column (bookId is 0, paragraphId is 1). Each later match
                    // overwrites the earlier one, so rows giving pages 40 and then 41 produce 41.
                    page = cursor.getInt(2);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Tools.log("getHighlightedBooks", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return page;
    }

    /**
     * Returns the bookId (column 0) of the last row whose paragraphId matches, or -1 when none
     * does. In the empty case the first getInt throws into the catch before book_id is assigned.
     * The try-with-resources block closes the cursor on both paths.
     */
    public int getBookIdByParagraph(int paragraphId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM tbl_pages_by_paragraph WHERE  paragraphId == " + paragraphId;
        int book_id = -1;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    // This logs the value left from the previous pass, -1 on the first one,
                    // because the assignment comes after it.
                    Log.d("DatabaseManager", "getBookIdByParagraph: " + book_id);
                    book_id = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            Tools.log("getHighlightedBooks", ex.getMessage());
            ex.printStackTrace();
        }

        return book_id;
    }

    /**
     * Returns the name stored for a level id, or an empty string when the id is absent or the
     * query fails. The while(moveToNext) loop simply does nothing on an empty cursor, so unlike
     * the do-while readers it never throws for a missing row.
     */
    public String readFromTableLevel(int level_id) {
        String level_name = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String readQuery = " SELECT level_name FROM tbl_level_id WHERE level_id = " + level_id;
        Cursor cursorUpdate = null;
        try {
            cursorUpdate = db.rawQuery(readQuery, null);
            while (cursorUpdate.moveToNext()) {
                level_name = cursorUpdate.getString(cursorUpdate.getColumnIndex("level_name"));
            }
        } catch (Exception ex) {

        } finally {
            if (cursorUpdate != null)
                cursorUpdate.close();
        }
        return level_name;
    }

    /**
     * Same pattern as addBaseID, for tbl_level_id. A repeated level_id is rejected by the primary
     * key, and db.insert reports that by returning -1.
     */
    public void addLevelID(int level_id, String level_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("level_id", level_id);
            contentValues.put("level_name", level_name);
            db.insert("tbl_level_id", null, contentValues);
        } catch (Exception ex) {
            Tools.log("TAG", "ERROR : " + ex.toString());
        }
    }

    /**
     * The counterpart of readFromTableLevel for tbl_base_id. It has the same empty-string default
     * and the same silent handling of errors.
     */
    public String readFromTableBase(int base_id) {
        String base_name = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String readQuery = " SELECT base_name FROM tbl_base_id WHERE base_id = " + base_id;
        Cursor cursorUpdate = null;
        try {
            cursorUpdate = db.rawQuery(readQuery, null);
            while (cursorUpdate.moveToNext()) {
                base_name = cursorUpdate.getString(cursorUpdate.getColumnIndex("base_name"));
            }
        } catch (Exception ex) {

        } finally {
            if (cursorUpdate != null)
                cursorUpdate.close();
        }
        return base_name;
    }


    /**
     * Stores an attachment in temp_book, creating the table with an idBook column first if it is
     * absent. hasSuccess becomes true as soon as db.insert returns without throwing. The row id
     * that insert returns, -1 on failure, is discarded.
     */
    public boolean addthempBook(Attach temp) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hasSuccess = false;
        String createQuery =
                " CREATE TABLE IF NOT EXISTS temp_book" +
                        " (     idBook        INTEGER , " +
                        "    idParagraf    INTEGER , " +
                        "    name          VARCHAR( 100 ),   " +
                        " url           VARCHAR( 100 ) );";

        // This execSQL call sits outside the try, so an error while creating the table reaches the
        // caller as an exception rather than a false result.
        db.execSQL(createQuery);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("idBook", temp.idBook);
            contentValues.put("idParagraf", temp.idParagraf);
            contentValues.put("name", temp.name);
            contentValues.put("url", temp.url);
            db.insert("temp_book", null, contentValues);
            hasSuccess = true;
        } catch (Exception ex) {
            hasSuccess = false;
        }
        return hasSuccess;
    }

    /**
     * Adds one multiple-choice question. The CREATE TABLE IF NOT EXISTS restores tbl_tests if a
     * failed deleteAllTableTest left it missing, and is a no-op otherwise. The question keeps the
     * id from getId(), so re-adding an existing id makes insert return -1 while this method still
     * returns true.
     */
    public boolean addTableTest(TestModel test) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hasSuccess = false;
        String createQuery =
                " CREATE TABLE IF NOT EXISTS tbl_tests" +
                        " (     id   INTEGER  PRIMARY KEY AUTOINCREMENT                        UNIQUE " +
                        "  , " +
                        "    book_id     INTEGER         , " +
                        "    question    VARCHAR( 1000 ) , " +
                        "    true_answer INTEGER         , " +
                        "    answer_1    VARCHAR( 200 )  , " +
                        "    answer_2    VARCHAR( 200 )  , " +
                        "    answer_3    VARCHAR( 200 )  , " +
                        "    answer_4    VARCHAR( 200 )  , " +
                        "    page        INTEGER         , " +
                        "    term        INTEGER           );";
        db.execSQL(createQuery);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", test.getId());
            contentValues.put("book_id", test.getBookID());
            contentValues.put("question", test.getQuestionText());
            contentValues.put("true_answer", test.getCorrectPosition());
            contentValues.put("answer_1", test.getOption1());
            contentValues.put("answer_2", test.getOption2());
            contentValues.put("answer_3", test.getOption3());
            contentValues.put("answer_4", test.getOption4());
            contentValues.put("page", test.getPage());
            contentValues.put("term", test.getTerm());
            db.insert("tbl_tests", null, contentValues);
            hasSuccess = true;
        } catch (Exception ex) {
            Tools.log("TAG", "ERROR : " + ex.toString());
            hasSuccess = false;
        }
        return hasSuccess;
    }

    /**
     * Returns every question of the book in storage order, or an empty list when there are none.
     * An exception partway through the loop is swallowed, and the questions read before it are
     * returned.
     */
    public List<TestModel> readFromTest(int book_id) {
        List<TestModel> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM tbl_tests WHERE book_id = " + book_id;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TestModel test = new TestModel();
                    test.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    test.setBookID(cursor.getInt(cursor.getColumnIndex("book_id")));
                    test.setQuestionText(cursor.getString(cursor.getColumnIndex("question")));
                    test.setCorrectPosition(cursor.getInt(cursor.getColumnIndex("true_answer")));
                    test.setOption1(cursor.getString(cursor.getColumnIndex("answer_1")));
                    test.setOption2(cursor.getString(cursor.getColumnIndex("answer_2")));
                    test.setOption3(cursor.getString(cursor.getColumnIndex("answer_3")));
                    test.setOption4(cursor.getString(cursor.getColumnIndex("answer_4")));
                    test.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    test.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
                    questions.add(test);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return questions;
    }


    /**
     * Collects every row with this id and returns the first one. It returns null when nothing
     * matches or the query fails. Because id is the primary key, at most one row can match.
     */
    public TestModel getTest(int id) {
        List<TestModel> question = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM tbl_tests WHERE id = " + id;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TestModel test = new TestModel();
                    test.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    test.setBookID(cursor.getInt(cursor.getColumnIndex("book_id")));
                    test.setQuestionText(cursor.getString(cursor.getColumnIndex("question")));
                    test.setCorrectPosition(cursor.getInt(cursor.getColumnIndex("true_answer")));
                    test.setOption1(cursor.getString(cursor.getColumnIndex("answer_1")));
                    test.setOption2(cursor.getString(cursor.getColumnIndex("answer_2")));
                    test.setOption3(cursor.getString(cursor.getColumnIndex("answer_3")));
                    test.setOption4(cursor.getString(cursor.getColumnIndex("answer_4")));
                    test.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    test.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
                    question.add(test);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.d("DatabaseManager", "getTest: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return question.isEmpty() ? null : question.get(0);
    }

    /**
     * Builds a random quiz of at most number questions. type "TERM" with term 3 draws from the
     * whole book, "TERM" with another term filters on that term, and "PAGES" keeps questions whose
     * page lies in the inclusive range from_page to to_page. Any other type leaves the query as an
     * empty string. ORDER BY RANDOM() LIMIT picks a different subset on each call. For example,
     * PAGES with pages 10 to 20 and number 5 returns up to 5 random questions from those pages, or
     * fewer if the range holds fewer.
     */
    public List<TestModel> createdTest(String type, int book_id, int number, int from_page, int to_page, int term) {
        List<TestModel> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = type.equals("TERM") ?
                (term == 3 ?
                        "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " ORDER BY RANDOM() LIMIT " + number :
                        "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " AND term = " + term + " ORDER BY RANDOM() LIMIT " + number) :
                type.equals("PAGES") ?
                        "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " AND page BETWEEN " + from_page + " AND " + to_page + " ORDER BY RANDOM() LIMIT " + number :
                        "";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // moveToFirst is checked before the do-while, so an empty selection leaves the list
            // empty without throwing, unlike the readers that ignore its result.
            if (cursor.moveToFirst()) {
                do {
                    TestModel test = new TestModel();
                    test.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    test.setBookID(cursor.getInt(cursor.getColumnIndex("book_id")));
                    test.setQuestionText(cursor.getString(cursor.getColumnIndex("question")));
                    test.setCorrectPosition(cursor.getInt(cursor.getColumnIndex("true_answer")));
                    test.setOption1(cursor.getString(cursor.getColumnIndex("answer_1")));
                    test.setOption2(cursor.getString(cursor.getColumnIndex("answer_2")));
                    test.setOption3(cursor.getString(cursor.getColumnIndex("answer_3")));
                    test.setOption4(cursor.getString(cursor.getColumnIndex("answer_4")));
                    test.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    test.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
                    Tools.log("TAG QUESTION", cursor.getString(cursor.getColumnIndex("question")));
                    questions.add(test);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Tools.log("EXCEPTION TAG", ex.toString());
        } finally {
            // The size is logged here only when a cursor was actually obtained. The second log
            // after the finally block runs in every case.
            if (cursor != null) {
                cursor.close();
                Tools.log("CREATE_LIST_SIZE", questions.size() + " :: " + type + " :: " + term);
            }
        }
        Tools.log("TAG", "CREATE_LIST_SIZE : " + questions.size() + " :: " + type + " :: " + term);
        return questions;
    }

    /**
     * Uses the same selection rules as createdTest, but ORDER BY id replaces the random order. The
     * result is the first number questions in id order, so repeated calls return the same set. For
     * example, term 2 with number 3 returns the three lowest-id questions of term 2.
     */
    public List<TestModel> createdTestWithoutRandom(String type, int book_id, int number, int from_page, int to_page, int term) {
        List<TestModel> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = type.equals("TERM") ?
                (term == 3 ?
                        "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " ORDER BY id LIMIT " + number :
                        "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " AND term = " + term + " ORDER BY id LIMIT " + number) :
                type.equals("PAGES") ?
                        "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " AND page BETWEEN " + from_page + " AND " + to_page + " ORDER BY id LIMIT " + number :
                        "";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TestModel test = new TestModel();
                    test.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    test.setBookID(cursor.getInt(cursor.getColumnIndex("book_id")));
                    test.setQuestionText(cursor.getString(cursor.getColumnIndex("question")));
                    test.setCorrectPosition(cursor.getInt(cursor.getColumnIndex("true_answer")));
                    test.setOption1(cursor.getString(cursor.getColumnIndex("answer_1")));
                    test.setOption2(cursor.getString(cursor.getColumnIndex("answer_2")));
                    test.setOption3(cursor.getString(cursor.getColumnIndex("answer_3")));
                    test.setOption4(cursor.getString(cursor.getColumnIndex("answer_4")));
                    test.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    test.setTerm(cursor.getInt(cursor.getColumnIndex("term")));
                    Tools.log("TAG QUESTION", cursor.getString(cursor.getColumnIndex("question")));
                    questions.add(test);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Tools.log("EXCEPTION TAG", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Tools.log("TAG", "SIZE : " + questions.size());
        return questions;
    }

    /**
     * Counts how many questions match a type and range, returning 0 on any error. Unlike
     * createdTest, the TERM branch has no whole-book case: it compares term with the given value
     * directly, including 3. The count is computed inside the try, and the finally block then
     * closes the cursor.
     */
    public int sizeOfSelectionTest(String type, int book_id, int from_page, int to_page, int term) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = type.equals("PAGES")
                ? "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " AND page BETWEEN " + from_page + " AND " + to_page
                : type.equals("TERM") ? "SELECT * FROM tbl_tests WHERE book_id = " + book_id + " AND term = " + term
                : "";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            return cursor.getCount();
        } catch (Exception ex) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }


    /**
     * Deletes every multiple-choice question of one book while keeping the table. Errors are
     * swallowed, so the caller gets no signal either way. The AUTOINCREMENT counter is not reset
     * by a DELETE.
     */
    public void deleteFromTableTestWithBookID(int book_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String deleteQuery = "DELETE FROM tbl_tests WHERE book_id = " + book_id;
            db.execSQL(deleteQuery);
        } catch (Exception ex) {

        }

    }

    /**
     * Empties tbl_tests by dropping it and creating it again, which also clears its AUTOINCREMENT
     * counter. The table is recreated only when the drop succeeded. If the drop throws, for
     * example because the table is already missing, the method returns false, and addTableTest's
     * CREATE IF NOT EXISTS brings the table back later.
     */
    public boolean deleteAllTableTest() {
        // getReadableDatabase normally returns the same writable connection the helper caches,
        // which is why DROP and CREATE work through it here and in the other deleteAllTable
        // methods.
        SQLiteDatabase db = this.getReadableDatabase();
        boolean hasSuccess = false;
        try {
            String deleteQuery = " DROP TABLE tbl_tests ";
            db.execSQL(deleteQuery);
            hasSuccess = true;
        } catch (Exception ex) {

        }

        if (hasSuccess) {
            String createQuery = " CREATE TABLE tbl_tests (     id   INTEGER  PRIMARY KEY AUTOINCREMENT                        UNIQUE , " +
                    "    book_id INTEGER           , " +
                    "    question VARCHAR( 1000 )  , " +
                    "    true_answer INTEGER       , " +
                    "    answer_1 VARCHAR( 200 )   , " +
                    "    answer_2 VARCHAR( 200 )   , " +
                    "    answer_3 VARCHAR( 200 )   , " +
                    "    answer_4 VARCHAR( 200 )   , " +
                    "    page INTEGER              , " +
                    "    term INTEGER               );";

            db.execSQL(createQuery);
        }
        return hasSuccess;
    }

    /**
     * Adds one descriptive question with the same create-if-missing guard as addTableTest. The
     * question keeps its own id, so a repeated id is rejected by the primary key, insert returns
     * -1, and this method still reports true.
     */
    public boolean addDescriptiveTableTest(DescriptiveTestModel test) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean hasSuccess = false;
        String createQuery =
                " CREATE TABLE IF NOT EXISTS tbl_descriptive_tests" +
                        " (     id   INTEGER  PRIMARY KEY AUTOINCREMENT                        UNIQUE , " +
                        "    book_id INTEGER           , " +
                        "    question VARCHAR( 1000 )  , " +
                        "    answer VARCHAR ( 1000)    , " +
                        "    page INTEGER              , " +
                        "    score FLOAT               , " +
                        "    term INTEGER               );";
        db.execSQL(createQuery);
        try {
            // Questions whose term is 3 have their text logged before the insert; other terms are
            // inserted without logging.
            if (test.getTerm() == 3)
                Tools.log("TestModel", test.getQuestionText());
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", test.getId());
            contentValues.put("book_id", test.getBookID());
            contentValues.put("question", test.getQuestionText());
            contentValues.put("answer", test.getAnswerText());
            contentValues.put("page", test.getPage());
            contentValues.put("term", test.getTerm());
            contentValues.put("score", test.getScore());
            db.insert("tbl_descriptive_tests", null, contentValues);
            hasSuccess = true;
        } catch (Exception ex) {
            Tools.log("TAG", "ERROR : " + ex.toString());
            hasSuccess = false;
        }
        return hasSuccess;
    }

    /**
     * Returns all descriptive questions of a book in storage order. An exception inside the loop
     * is swallowed and returns the rows built before it.
     */
    public List<DescriptiveTestModel> readFromDescriptiveTest(int bookId) {
        List<DescriptiveTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    DescriptiveTestModel test = new DescriptiveTestModel();
                    test.setId(c.getInt(c.getColumnIndex("id")));
                    test.setBookID(c.getInt(c.getColumnIndex("book_id")));
                    test.setQuestionText(c.getString(c.getColumnIndex("question")));
                    test.setAnswerText(c.getString(c.getColumnIndex("answer")));
                    test.setPage(c.getInt(c.getColumnIndex("page")));
                    test.setTerm(c.getInt(c.getColumnIndex("term")));
                    test.setScore(c.getFloat(c.getColumnIndex("score")));

                    tests.add(test);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (c != null)
                c.close();
        }
        return tests;
    }

    /**
     * The descriptive version of createdTest. tag "TERM" or "PAGES" chooses the filter, with an
     * inclusive page range from..to for PAGES. size caps the count, and RANDOM() shuffles which
     * questions are picked. Any other tag leaves query empty, and nothing from it is added to the
     * list.
     */
    public List<DescriptiveTestModel> createdDescriptiveTest(String tag, int bookId, int size, int from, int to, int term) {
        List<DescriptiveTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        if (tag.equals("TERM")) {
            // term 3 selects from the whole book
            if (term == 3) {
                query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " ORDER BY RANDOM() LIMIT " + size;
            } else {
                query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND term = " + term + " ORDER BY RANDOM() LIMIT " + size;
            }
        } else if (tag.equals("PAGES")) {
            query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND page BETWEEN " + from + " AND " + to + " ORDER BY RANDOM() LIMIT " + size;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    DescriptiveTestModel test = new DescriptiveTestModel();
                    test.setId(c.getInt(c.getColumnIndex("id")));
                    test.setBookID(c.getInt(c.getColumnIndex("book_id")));
                    test.setQuestionText(c.getString(c.getColumnIndex("question")));
                    test.setAnswerText(c.getString(c.getColumnIndex("answer")));
                    test.setPage(c.getInt(c.getColumnIndex("page")));
                    test.setTerm(c.getInt(c.getColumnIndex("term")));
                    test.setScore(c.getFloat(c.getColumnIndex("score")));
                    Tools.log("TAG QUESTION", c.getString(c.getColumnIndex("question")));
                    tests.add(test);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Tools.log("EXCEPTION TAG", e.toString());
        } finally {
            if (c != null)
                c.close();
        }

        Tools.log("TAG", "SIZE_TEST : " + tests.size());

        return tests;
    }

    /**
     * Unlike getTest, the model is created before any row check. For a missing id, moveToFirst
     * returns false, the first getInt throws, and the catch lets the method return the empty model
     * instead of null. Callers therefore have to look at its fields to tell whether the id was
     * found.
     */
    public DescriptiveTestModel getDescriptiveTest(int id) {
        DescriptiveTestModel test = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_descriptive_tests WHERE id = " + id;

        try (Cursor c = db.rawQuery(query, null)) {
            c.moveToFirst();
            test = new DescriptiveTestModel();
            test.setId(c.getInt(c.getColumnIndex("id")));
            test.setBookID(c.getInt(c.getColumnIndex("book_id")));
            test.setQuestionText(c.getString(c.getColumnIndex("question")));
            test.setAnswerText(c.getString(c.getColumnIndex("answer")));
            test.setPage(c.getInt(c.getColumnIndex("page")));
            test.setTerm(c.getInt(c.getColumnIndex("term")));
            test.setScore(c.getFloat(c.getColumnIndex("score")));
        } catch (Exception e) {
            Tools.log("EXCEPTION TAG", e.toString());
        }
        return test;
    }

    /**
     * The deterministic counterpart of createdDescriptiveTest: ORDER BY id returns the lowest-id
     * matches first, so the same arguments always give the same list.
     */
    public List<DescriptiveTestModel> createdDescriptiveTestWithoutRandom(String tag, int bookId, int size, int from, int to, int term) {
        List<DescriptiveTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        if (tag.equals("TERM")) {
            // term 3 selects from the whole book
            if (term == 3) {
                query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " ORDER BY id LIMIT " + size;
            } else {
                query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND term = " + term + " ORDER BY id LIMIT " + size;
            }
        } else if (tag.equals("PAGES")) {
            query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND page BETWEEN " + from + " AND " + to + " ORDER BY id LIMIT " + size;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    DescriptiveTestModel test = new DescriptiveTestModel();
                    test.setId(c.getInt(c.getColumnIndex("id")));
                    test.setBookID(c.getInt(c.getColumnIndex("book_id")));
                    test.setQuestionText(c.getString(c.getColumnIndex("question")));
                    test.setAnswerText(c.getString(c.getColumnIndex("answer")));
                    test.setPage(c.getInt(c.getColumnIndex("page")));
                    test.setTerm(c.getInt(c.getColumnIndex("term")));
                    test.setScore(c.getFloat(c.getColumnIndex("score")));
                    Tools.log("TAG QUESTION", c.getString(c.getColumnIndex("question")));
                    tests.add(test);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Tools.log("EXCEPTION TAG", e.toString());
        } finally {
            if (c != null)
                c.close();
        }

        Tools.log("TAG", "SIZE : " + tests.size());

        return tests;
    }


    /**
     * Counts descriptive questions for a tag and range, returning 0 on error. As in
     * sizeOfSelectionTest, the TERM branch compares term with the given value directly and has no
     * whole-book case for 3.
     */
    public int sizeOfSelectionDescriptiveTest(String tag, int bookId, int from, int to, int term) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        if (tag.equals("PAGES")) {
            query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND page BETWEEN " + from + " AND " + to;
        } else if (tag.equals("TERM")) {
            query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND term = " + term;
        }
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            return c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes the descriptive questions of one book. Failures are swallowed, and the table and its
     * AUTOINCREMENT counter stay in place.
     */
    public void deleteFromTableDescriptiveTestWithBookID(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_descriptive_tests WHERE book_id = " + bookId);
        } catch (Exception e) {
        }
    }

    /**
     * Drops tbl_descriptive_tests and recreates it only when the drop succeeded. On false the
     * table may be missing until addDescriptiveTableTest's CREATE IF NOT EXISTS restores it.
     */
    public boolean deleteAllDescriptiveTableTest() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            String createQuery =
                    " DROP TABLE tbl_descriptive_tests ";
            db.execSQL(createQuery);
            result = true;
        } catch (Exception e) {

        }

        if (result) {
            db.execSQL(" CREATE TABLE tbl_descriptive_tests ( " +
                    "    id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                    "                       UNIQUE , " +
                    "    book_id INTEGER           , " +
                    "    question VARCHAR( 1000 )  , " +
                    "    answer VARCHAR ( 1000)    , " +
                    "    page INTEGER              , " +
                    "    score FLOAT               , " +
                    "    term INTEGER               );"
            );
        }
        return result;
    }

    /**
     * Records one finished multiple-choice attempt. id is omitted, so AUTOINCREMENT assigns it.
     * test_date and shamsi_date are stored exactly as the model provides them, and nothing here
     * converts one into the other. Returns false only if an exception is thrown, not when insert
     * returns -1.
     */
    public boolean addTableWorkbook(WorkbookTestModel workbookModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean result;
        String createQuery =
                " CREATE TABLE IF NOT EXISTS tbl_workbooks ( " +
                        "    id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                        "                       UNIQUE  , " +
                        "    book_id INTEGER            , " +
                        "    test_type INTEGER          , " +
                        "    correct_answer INTEGER     , " +
                        "    incorrect_answer INTEGER   , " +
                        "    without_answer INTEGER     , " +
                        "    test_range VARCHAR( 100 )  , " +
                        "    test_time INTEGER          , " +
                        "    shamsi_date VARCHAR( 100 ) , " +
                        "    test_date VARCHAR( 100 )    " +
                        ");";
        // As in addTableTest, the CREATE runs outside the try, so a failure there propagates to
        // the caller.
        db.execSQL(createQuery);
        try {
            ContentValues cv = new ContentValues();
            cv.put("book_id", workbookModel.getBookID());
            cv.put("test_type", workbookModel.getTestType());
            cv.put("correct_answer", workbookModel.getCorrectAnswer());
            cv.put("incorrect_answer", workbookModel.getIncorrectAnswer());
            cv.put("without_answer", workbookModel.getWithoutAnswer());
            cv.put("test_range", workbookModel.getRange());
            cv.put("test_time", workbookModel.getTime());
            cv.put("test_date", workbookModel.getDate());
            cv.put("shamsi_date", workbookModel.getShamsiDate());

            db.insert("tbl_workbooks", null, cv);

            result = true;
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Returns all attempts for a book in insertion order. The row id is not copied into the model,
     * so callers cannot address a single attempt later.
     */
    public List<WorkbookTestModel> readFromWorkbooks(int bookID) {
        List<WorkbookTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_workbooks WHERE book_id = " + bookID;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    WorkbookTestModel test = new WorkbookTestModel();
                    test.setBookID(c.getInt(c.getColumnIndex("book_id")));
                    test.setTestType(c.getInt(c.getColumnIndex("test_type")));
                    test.setCorrectAnswer(c.getInt(c.getColumnIndex("correct_answer")));
                    test.setIncorrectAnswer(c.getInt(c.getColumnIndex("incorrect_answer")));
                    test.setWithoutAnswer(c.getInt(c.getColumnIndex("without_answer")));
                    test.setRange(c.getString(c.getColumnIndex("test_range")));
                    test.setTime(c.getInt(c.getColumnIndex("test_time")));
                    test.setDate(c.getString(c.getColumnIndex("test_date")));
                    test.setShamsiDate(c.getString(c.getColumnIndex("shamsi_date")));
                    tests.add(test);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            Tools.log("TAG", "ERROR EX: " + e.toString());
        } finally {
            if (c != null)
                c.close();
        }

        return tests;
    }

    /**
     * Removes the attempt history of one book and ignores any error.
     */
    public void deleteFromTableWorkbooksWithBookID(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_workbooks WHERE book_id = " + bookId);
        } catch (Exception e) {
        }
    }

    /**
     * Drops and recreates tbl_workbooks, but only after a successful drop, so a false result may
     * leave the table absent until addTableWorkbook recreates it.
     */
    public boolean deleteAllTableWorkbook() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            String createQuery =
                    " DROP TABLE tbl_workbooks ";
            db.execSQL(createQuery);
            result = true;
        } catch (Exception e) {

        }

        if (result) {
            db.execSQL(" CREATE TABLE tbl_workbooks ( " +
                    "    id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                    "                       UNIQUE  , " +
                    "    book_id INTEGER            , " +
                    "    test_type INTEGER          , " +
                    "    correct_answer INTEGER     , " +
                    "    incorrect_answer INTEGER   , " +
                    "    without_answer INTEGER     , " +
                    "    test_range VARCHAR( 100 )  , " +
                    "    test_time INTEGER          , " +
                    "    shamsi_date VARCHAR( 100 ) , " +
                    "    test_date VARCHAR( 100 )    " +
                    ");"
            );
        }
        return result;
    }

    /**
     * Unlike deleteAllTableTest, the CREATE below runs whether or not the drop worked. When the
     * drop failed because the table was already missing, this still leaves an empty word_table.
     * The catch message is shared with the next two methods.
     */
    public void deleteAllTableWord() {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String createQuery =
                    " DROP TABLE word_table ";
            db.execSQL(createQuery);
        } catch (Exception e) {
            Tools.log("DatabaseManager", "deleteAllTableWord: ");
        }

        db.execSQL("CREATE TABLE word_table (" +
                "     id    INTEGER ," +
                "    bookId    INTEGER ," +
                "    source   TEXT," +
                "    target  TEXT," +
                "     translate  TEXT," +
                "     date_added  INTEGER," +
                "     sync  INTEGER," +
                "     deleted  INTEGER " +
                ");");
    }

    /**
     * Drops and recreates tbl_downloaded_sound. The new table keeps soundId UNIQUE, so the
     * duplicate handling in addDownloadedSound is unchanged.
     */
    public void deleteAllTableDownloadedSound() {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String createQuery =
                    " DROP TABLE tbl_downloaded_sound ";
            db.execSQL(createQuery);
        } catch (Exception e) {
            Tools.log("DatabaseManager", "deleteAllTableWord: ");
        }

        db.execSQL("CREATE TABLE tbl_downloaded_sound (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                "                       UNIQUE  ," +
                "     soundId    INTEGER UNIQUE," +
                "    bookId     INTEGER," +
                "    page     INTEGER" +
                ");");
    }

    /**
     * This one recreates with CREATE TABLE IF NOT EXISTS, so even if the drop failed while the
     * table still existed, the create step cannot throw.
     */
    public void deleteAllTableOfflineDictionary() {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String createQuery =
                    " DROP TABLE offline_dictionary ";
            db.execSQL(createQuery);
        } catch (Exception e) {
            Tools.log("DatabaseManager", "deleteAllTableWord: ");
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS offline_dictionary (" +
                "     id    INTEGER ," +
                "    bookId    INTEGER ," +
                "    source   TEXT," +
                "    target  TEXT ," +
                "    translate  TEXT " +
                ");");
    }

    /**
     * The return value tells whether the drop worked, but the table is recreated with IF NOT
     * EXISTS either way. It therefore exists afterwards even when false is returned, and its
     * AUTOINCREMENT counter restarts only if the drop happened.
     */
    public boolean deleteAllTableLeitner() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            String createQuery =
                    " DROP TABLE tbl_leitner ";
            db.execSQL(createQuery);
            result = true;
        } catch (Exception e) {

        }

        db.execSQL("CREATE TABLE " + " IF NOT EXISTS tbl_leitner (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                "                       UNIQUE  ," +
                "     server_id   INTEGER UNIQUE," +
                "    question    TEXT ," +
                "    answer   TEXT," +
                "    type  INTEGER ," +
                "    tags  TEXT ," +
                "    reg_date  TEXT ," +
                "    update_date  TEXT ," +
                "    bookId    INTEGER ," +
                "    level    INTEGER ," +
                "    reviewCount    INTEGER ," +
                "    sync    INTEGER ," +
                "    deleted    INTEGER " +
                ");");
        return result;
    }

    /**
     * Same drop-then-ensure pattern for tbl_leitner_tag. Tag rows are not linked to cards by any
     * constraint, so dropping them leaves the cards untouched.
     */
    public boolean deleteAllTableLeitnerTag() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            String createQuery =
                    " DROP TABLE tbl_leitner_tag ";
            db.execSQL(createQuery);
            result = true;
        } catch (Exception e) {

        }

        db.execSQL("CREATE TABLE IF NOT EXISTS" + " tbl_leitner_tag (" +
                "     id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                "                       UNIQUE  ," +
                "     tag    TEXT ," +
                "    leitner_id  INTEGER " +
                ");");
        return result;
    }

    /**
     * Records one finished descriptive attempt. id comes from AUTOINCREMENT, and both score fields
     * are stored as FLOAT.
     */
    public boolean addTableDescriptiveWorkbook(WorkbookDescriptiveTestModel workbookModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean result;
        String createQuery =
                " CREATE TABLE IF NOT EXISTS tbl_descriptive_workbooks ( " +
                        "    id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                        "                       UNIQUE  , " +
                        "    book_id INTEGER            , " +
                        "    test_type INTEGER          , " +
                        "    score FLOAT                , " +
                        "    your_score FLOAT           , " +
                        "    test_range VARCHAR( 100 )  , " +
                        "    test_time INTEGER          , " +
                        "    shamsi_date VARCHAR( 100 ) , " +
                        "    test_date VARCHAR( 100 )    " +
                        ");";
        db.execSQL(createQuery);
        try {
            ContentValues cv = new ContentValues();
            cv.put("book_id", workbookModel.getBookID());
            cv.put("test_type", workbookModel.getTestType());
            cv.put("score", workbookModel.getScore());
            cv.put("your_score", workbookModel.getYourScore());
            cv.put("test_range", workbookModel.getRange());
            cv.put("test_time", workbookModel.getTime());
            cv.put("test_date", workbookModel.getDate());
            cv.put("shamsi_date", workbookModel.getShamsiDate());

            db.insert("tbl_descriptive_workbooks", null, cv);

            result = true;
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Returns every descriptive attempt of a book in insertion order, without the row id.
     */
    public List<WorkbookDescriptiveTestModel> readFromDescriptiveWorkbooks(int bookID) {
        List<WorkbookDescriptiveTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_descriptive_workbooks WHERE book_id = " + bookID;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    WorkbookDescriptiveTestModel test = new WorkbookDescriptiveTestModel();
                    test.setBookID(c.getInt(c.getColumnIndex("book_id")));
                    test.setTestType(c.getInt(c.getColumnIndex("test_type")));
                    test.setRange(c.getString(c.getColumnIndex("test_range")));
                    test.setScore(c.getFloat(c.getColumnIndex("score")));
                    test.setYourScore(c.getFloat(c.getColumnIndex("your_score")));
                    test.setTime(c.getInt(c.getColumnIndex("test_time")));
                    test.setDate(c.getString(c.getColumnIndex("test_date")));
                    test.setShamsiDate(c.getString(c.getColumnIndex("shamsi_date")));
                    tests.add(test);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("TAG", "ERROR EX: " + e.toString());
        } finally {
            if (c != null)
                c.close();
        }

        return tests;
    }

    /**
     * Deletes the descriptive attempt history of one book and swallows any error.
     */
    public void deleteFromTableDescriptiveWorkbooksWithBookID(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "DELETE FROM tbl_descriptive_workbooks WHERE book_id = " + bookId;
            db.execSQL(query);
        } catch (Exception e) {
        }
    }

    /**
     * Recreates tbl_descriptive_workbooks only after a successful drop, returning false and
     * possibly leaving no table otherwise.
     */
    public boolean deleteAllTableDescriptiveWorkbook() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean result = false;
        try {
            String createQuery =
                    " DROP TABLE tbl_descriptive_workbooks ";
            db.execSQL(createQuery);
            result = true;
        } catch (Exception e) {

        }

        if (result) {
            db.execSQL(" CREATE TABLE tbl_descriptive_workbooks ( " +
                    "    id   INTEGER  PRIMARY KEY AUTOINCREMENT " +
                    "                       UNIQUE  , " +
                    "    book_id INTEGER            , " +
                    "    test_type INTEGER          , " +
                    "    score FLOAT                , " +
                    "    your_score FLOAT           , " +
                    "    test_range VARCHAR( 100 )  , " +
                    "    test_time INTEGER          , " +
                    "    shamsi_date VARCHAR( 100 ) , " +
                    "    test_date VARCHAR( 100 )    " +
                    ");"
            );
        }
        return result;
    }

    /**
     * The create step runs even when the drop failed. It declares book_id only as UNIQUE, not as
     * the AUTOINCREMENT primary key used in onCreate. addMyBooks always supplies book_id, so
     * inserts behave the same and a repeated id is still rejected.
     */
    public boolean deleteAllTableMyBook() {
        boolean result = false;
        String table = " DROP TABLE tbl_my_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        db.execSQL("CREATE TABLE tbl_my_book ("
                + "     book_id   INTEGER                                       UNIQUE,"
                + "    name      VARCHAR( 100 ),"
                + "    image     INTEGER,"
                + "    imagePath VARCHAR( 150 ),"
                + "    title     VARCHAR( 100 ),"
                + "    music     INT,"
                + "    free      INT,"
                + "    des       INT,"
                + "    sath      INT,"
                + "    paye      INT,"
                + "    cash      VARCHAR( 50 ),"
                + "    about     TEXT ,"
                + "    lastseenpage     INT ,"
                + "     page_count       INT ,"
                + "     dataModified     VARCHAR( 150 ) ,"
                + "     category_name    VARCHAR( 100 ) ,"
                + "     has_test         VARCHAR( 20  ) ,"
                + "     has_tashrihi     VARCHAR( 20 ) ,"
                + "     sath_name        VARCHAR( 100 ),"
                + "    start_page        VARCHAR( 100 ),"
                + "    finaltest        VARCHAR( 100 ),"
                + "    timesecond        VARCHAR( 100 ),"
                + "    acceptpercent      VARCHAR( 100 ),"
                + "    allow_page       VARCHAR( 20 ) ,"
                + "     need_update       VARCHAR( 20 ) ,"
                + "     has_video        VARCHAR( 100 ),"
                + "    allowbuy    VARCHAR( 100 ) );");
        return result;
    }

    /**
     * Recreates tbl_book with the onCreate layout, but only after a successful drop. On false the
     * catalogue table may be missing, and the book readers then return empty results from their
     * catches.
     */
    public boolean deleteAllTableBook() {
        boolean result = false;
        String table = " DROP TABLE tbl_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }

        if (result == true) {
            db.execSQL("CREATE TABLE tbl_book ("
                    + "     book_id   INTEGER         PRIMARY KEY AUTOINCREMENT                              UNIQUE,"
                    + "    name      VARCHAR( 100 ),"
                    + "    image     INTEGER,"
                    + "    imagePath VARCHAR( 150 ),"
                    + "    title     VARCHAR( 100 ),"
                    + "    music     INT,"
                    + "    free      INT,"
                    + "    des       INT,"
                    + "    sath      INT,"
                    + "    paye      INT,"
                    + "    cash      VARCHAR( 50 ),"
                    + "    about     TEXT ,"
                    + "    lastseenpage     INT ,"
                    + "     page_count       INT ,"
                    + "     dataModified     VARCHAR( 150 ) ,"
                    + "     category_name    VARCHAR( 100 ) ,"
                    + "     has_test         VARCHAR( 20  ) ,"
                    + "     has_tashrihi     VARCHAR( 20 ) ,"
                    + "     has_video        VARCHAR( 20 ) ,"
                    + "     allow_page       VARCHAR( 20 ) ,"
                    + "     need_update       VARCHAR( 20 ) ,"
                    + "     sath_name        VARCHAR( 100 ),"
                    + "    start_page       VARCHAR( 100 ),"
                    + "    finaltest        VARCHAR( 100 ) ,"
                    + "    timesecond       VARCHAR( 100 ) ,"
                    + "    acceptpercent    VARCHAR( 100 ) ,"
                    + "    allowbuy    VARCHAR( 100 ) );");
        }
        return result;
    }

    /**
     * Drops and unconditionally recreates the paragraph-to-page map, returning whether the drop
     * succeeded.
     */
    public boolean deleteAllTablePagesByParagraph() {
        boolean result = false;
        String table = " DROP TABLE tbl_pages_by_paragraph ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        db.execSQL("CREATE TABLE tbl_pages_by_paragraph ("
                + "     bookId    INTEGER ,"
                + "    paragraphId   INTEGER,"
                + "    page  INTEGER );");
        return result;
    }

    /**
     * Drops and unconditionally recreates tbl_tags with the same four columns as onCreate.
     */
    public boolean deleteAllTableTags() {
        boolean result = false;
        String table = " DROP TABLE tbl_tags ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        db.execSQL("CREATE TABLE tbl_tags ("
                + "     tag_id        INTEGER ,"
                + "    tag_text      TEXT,"
                + "    highlight_id  INTEGER,"
                + "    public        INTEGER);");
        return result;
    }

    /**
     * Recreates tbl_not only when the drop succeeded, keeping the column order that the positional
     * Note readers depend on.
     */
    public boolean deleteAllTableNote() {
        boolean result = false;
        String table = " DROP TABLE tbl_not ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }

        if (result == true) {
            db.execSQL("CREATE TABLE tbl_not ("
                    + "     not_id        INTEGER,"
                    + "    text_id       INTEGER,"
                    + "    not_text      TEXT,"
                    + "    not_text_user TEXT,"
                    + "    notstart      INT,"
                    + "     bookid        INT,"
                    + "     sharh         INT,"
                    + "     title         TEXT,"
                    + "    seenk_server  INT,"
                    + "     deleted       INT,"
                    + "     end           INT  );");
        }
        return result;
    }

    /**
     * Returns every country with its title and summary in insertion order. It is empty until
     * insertCountries has run, and any error is logged and yields the rows read so far.
     */
    public List<CountryModel> readFromCountries() {
        List<CountryModel> ListCountry = new ArrayList<CountryModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM countries", null);
            if (cursor.moveToFirst()) {
                do {
                    CountryModel Country = new CountryModel();
                    Country.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    Country.setSummary(cursor.getString(cursor.getColumnIndex("summary")));

                    ListCountry.add(Country);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("read countries", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ListCountry;
    }


    /**
     * Recreates countries only after a successful drop. The new table is empty, so insertCountries
     * has to run again to fill it.
     */
    public boolean deleteAllTableCountries() {
        boolean result = false;
        String table = " DROP TABLE countries ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }

        if (result == true) {
            db.execSQL(" CREATE TABLE countries ("
                    + "     id   INTEGER  PRIMARY KEY AUTOINCREMENT                        UNIQUE  ,"
                    + "     summary VARCHAR ( 500 )    ,"
                    + "     title VARCHAR ( 500 )    );");
        }
        return result;
    }

    /**
     * Drops and always recreates tbl_highlight, keeping the column order of onCreate for the
     * positional Highlight readers.
     */
    public boolean deleteAllTableHighlight() {
        boolean result = false;
        String table = " DROP TABLE tbl_highlight ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        db.execSQL("CREATE TABLE tbl_highlight ("
                + "     highlight_id    INTEGER UNIQUE,"
                + "    text_id         INTEGER,"
                + "    highlight_text  TEXT,"
                + "    highlight_title TEXT,"
                + "    highlight_tags  TEXT,"
                + "    highlight_color INT,"
                + "    highlight_start INT,"
                + "    highlight_end   INT,"
                + "    sharh           INT,"
                + "    bookid          INT,"
                + "    seenk_server    INT,"
                + "    deleted         INT );");
        return result;
    }

    /**
     * Drops temp_book without recreating it. addThempBook creates it again on its next call.
     */
    public boolean deleteAllTableTempBook() {
        boolean result = false;
        String table = " DROP TABLE temp_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Drops notification without recreating it. After this, addNotification returns false and
     * getAllNotification returns an empty list, because both catch the resulting query error.
     */
    public boolean deleteAllTableNotification() {
        boolean result = false;
        String table = " DROP TABLE notification ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Drops favoritsound without recreating it. The favourite-sound methods then fail inside their
     * catches and report false, an empty list or 0.
     */
    public boolean deleteAllTableFavoriteSound() {
        boolean result = false;
        String table = " DROP TABLE favoritsound ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }


    // Returns the last row of temp_book, or an empty Attach when there is none.
    public Attach readFromTempBook() {
        // Starting with an empty Attach means callers never receive null. An empty table or a
        // failed query gives this default object instead.
        Attach ATTACH = new Attach();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM temp_book", null);
            if (cursor.moveToFirst()) {
                do {

                    // Each row replaces the previous result, so only the last row read survives.
                    ATTACH = new Attach(cursor.getInt(cursor.getColumnIndex("idBook")),
                            cursor.getInt(cursor.getColumnIndex("idParagraf")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("url")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ATTACH;
    }

    /**
     * Has the same effect as deleteAllTableTempBook: temp_book is dropped rather than emptied.
     */
    public boolean deleteTempObject() {
        boolean result = false;
        String table = " DROP TABLE temp_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Copies an owned book into tbl_my_book under its own book_id. Adding the same id twice makes
     * insert return -1 and keeps the first row. This method still reports true, because only
     * exceptions set the flag false.
     */
    public boolean addMyBooks(Book book) {
        boolean okeBtn = false;
        SQLiteDatabase dbInsert = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("book_id", book.getBookId());
            values.put("name", book.getName());
            values.put("image", book.getImage());
            values.put("imagePath", book.getImagepath());
            values.put("title", book.getTitle());
            values.put("music", book.getMusic());
            values.put("free", book.getFree());
            values.put("des", book.getDes());
            values.put("sath", book.getSath());
            values.put("paye", book.getPaye());
            values.put("cash", book.getCash());
            values.put("about", book.getAbout());
            values.put("lastseenpage", book.getLastseenPage());
            values.put("dataModified", book.getDate_modified());

            values.put("category_name", book.getCategory_name());
            values.put("sath_name", book.getSath_name());
            values.put("has_test", book.getHas_test());
            values.put("has_tashrihi", book.getHas_tashrihi());
            values.put("page_count", book.getPage_count());
            values.put("start_page", book.getStartPage());

            values.put("finaltest", book.getFinaltest());
            values.put("timesecond", book.getTimesecond());
            values.put("acceptpercent", book.getAcceptpercent());
            values.put("has_video", book.getIsvideo());
            values.put("allow_page", book.getAllowpage());
            values.put("need_update", book.getNeed_update());
            values.put("allowbuy", book.getAllowbuy());

            dbInsert.insert("tbl_my_book", null, values);
            okeBtn = true;
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
        return okeBtn;
    }

    /**
     * Lists each distinct paye value among owned books once, in no guaranteed order, wrapped in a
     * levelBookObject. Errors are swallowed and return the values read so far.
     */
    public List<levelBookObject> readLevelFromMyBook() {
        List<levelBookObject> ListbookLevel = new ArrayList<levelBookObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(" SELECT DISTINCT paye FROM tbl_my_book ", null);

            while (cursor.moveToNext()) {
                levelBookObject BookLevel = new levelBookObject();
                BookLevel.setPaye(cursor.getInt(cursor.getColumnIndex("paye")));
                ListbookLevel.add(BookLevel);
            }

        } catch (Exception e) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }
        return ListbookLevel;
    }

    /**
     * True when any tbl_my_book row has this book id. Any query error counts as not present.
     */
    public boolean isSell(int book_id) {
        boolean isExist = false;
        String myQuery = "SELECT * FROM tbl_my_book " +
                "WHERE book_id == " + book_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(myQuery, null);
            if (cursor.moveToFirst() && cursor != null) {
                isExist = true;
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Clears need_update in tbl_book first, and in tbl_my_book only if that succeeded. The result
     * is true only when both statements ran without error. An UPDATE that matches no row is not an
     * error, so an unknown bookId still returns true.
     */
    public boolean updateToZeroNeedUpdateBook(int bookId) {
        boolean okFlag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE tbl_book SET need_update= 0  WHERE book_id = " + bookId);
            okFlag = true;
        } catch (Exception e) {
        }
        if (okFlag) {
            try {
                db.execSQL("UPDATE tbl_my_book SET need_update= 0  WHERE book_id = " + bookId);
                okFlag = true;
            } catch (Exception e) {
                okFlag = false;
            }
        }
        return okFlag;
    }

    /**
     * Decides whether a book needs an update. The tbl_book value "1" means yes. Example: tbl_book
     * "0" and tbl_my_book "1" give true, while a missing tbl_book row gives false without looking
     * at tbl_my_book. A NULL need_update makes getString return null, so equals throws, and the
     * outer catch returns the value set so far.
     */
    public boolean getUpdateNeed(int bookId) {
        boolean needUpDate = false;
        String myQuery = "SELECT need_update FROM tbl_book " +
                "WHERE book_id = " + bookId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(myQuery, null);
            if (cursor.moveToFirst()) {
                needUpDate = false;
                do {
                    if (cursor.getString(cursor.getColumnIndex("need_update")).equals("1"))
                        needUpDate = true;
                    else {
                        // not flagged in tbl_book: fall back to the flag stored in tbl_my_book
                        String myQuery2 = "SELECT need_update FROM tbl_my_book " +
                                "WHERE book_id = " + bookId;
                        // This is the same cached connection as db, so the second cursor runs
                        // while the first is still open on it.
                        SQLiteDatabase db2 = this.getReadableDatabase();
                        Cursor cursor2 = null;
                        try {
                            cursor2 = db2.rawQuery(myQuery2, null);
                            if (cursor2.moveToFirst()) {
                                do {
                                    if (cursor2.getString(cursor2.getColumnIndex("need_update")).equals("1"))
                                        needUpDate = true;
                                    else
                                        needUpDate = false;
                                }
                                while (cursor2.moveToNext());
                            }
                        } catch (Exception ex) {
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return needUpDate;
    }


    /**
     * Empties tbl_book but keeps the table. Unlike a drop, this leaves the AUTOINCREMENT counter
     * as it was.
     */
    public void deletAllBooks() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_book;");
        } catch (Exception e) {

        }
    }

    /**
     * Empties tbl_my_book but keeps the table and its schema, whichever version of it is current.
     */
    public void deletAllMyBook() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_my_book;");
        } catch (Exception e) {

        }
    }

    /**
     * Maps every owned book by column name. The name column fills both setTitle and setName, the
     * title column fills setAuthor, and sath fills both setCategory and setSath. A failure partway
     * returns the books built before it.
     */
    public ArrayList<Book> getMyBooks() {
        ArrayList<Book> ListPage = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tbl_my_book", null);
            if (cursor.moveToFirst()) {
                do {
                    Book aBook = new Book();
                    aBook.setId(cursor.getInt(cursor
                            .getColumnIndex("book_id")));
                    aBook.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                    aBook.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                    aBook.setCover(cursor
                            .getString(cursor.getColumnIndex("imagePath")));
                    aBook.setAuthor(cursor.getString(cursor.getColumnIndex("title")));
                    aBook.setMusic(cursor.getInt(cursor.getColumnIndex("music")));
                    aBook.setFree(cursor.getInt(cursor.getColumnIndex("free")));
                    aBook.setDes(cursor.getInt(cursor.getColumnIndex("des")));

                    aBook.setCategory(cursor.getInt(cursor.getColumnIndex("sath")));
                    aBook.setSath(cursor.getInt(cursor.getColumnIndex("sath")));
                    aBook.setPrice(cursor.getString(cursor.getColumnIndex("cash")));
                    aBook.setExcerpt(cursor.getString(cursor.getColumnIndex("about")));
                    aBook.setLastSeenPage(cursor.getInt(cursor.getColumnIndex("lastseenpage")));
                    aBook.setDate_modified(cursor.getString(cursor.getColumnIndex("dataModified")));

                    aBook.setCategory_name(cursor.getString(cursor.getColumnIndex("category_name")));
                    aBook.setSath_name(cursor.getString(cursor.getColumnIndex("sath_name")));

                    aBook.setHas_test(cursor.getString(cursor.getColumnIndex("has_test")));
                    aBook.setHas_tashrihi(cursor.getString(cursor.getColumnIndex("has_tashrihi")));
                    aBook.setPage_count(cursor.getInt(cursor.getColumnIndex("page_count")));
                    aBook.setFinaltest(cursor.getString(cursor.getColumnIndex("finaltest")));
                    aBook.setTimesecond(cursor.getString(cursor.getColumnIndex("timesecond")));
                    aBook.setAcceptpercent(cursor.getString(cursor.getColumnIndex("acceptpercent")));
                    aBook.setIsvideo(cursor.getString(cursor.getColumnIndex("has_video")));
                    aBook.setAllowpage(cursor.getString(cursor.getColumnIndex("allow_page")));
                    aBook.setNeed_update(cursor.getString(cursor.getColumnIndex("need_update")));

                    aBook.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
                    aBook.setPaye(cursor.getInt(cursor.getColumnIndex("paye")));
                    aBook.setName(cursor.getString(cursor.getColumnIndex("name")));

                    aBook.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));


                    ListPage.add(aBook);
                    Tools.log("DatabaseManager", "getMyBooks: " + aBook.getTitle());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ListPage;
    }

    /**
     * Removes one owned book and reports false only if execSQL throws. Deleting an id that is not
     * present still returns true.
     */
    public boolean deleteMyBook(int bookId) {
        boolean result = false;
        String table = "DELETE FROM tbl_my_book WHERE book_id = " + bookId;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Sets seenk_server to 0 on every favourite row with this text id, in every book, and leaves
     * deleted as it is.
     */
    public boolean updateSoundId(int textId) {
        boolean okeFlag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE favoritsound SET seenk_server= 0  WHERE text_id= " + textId);
            okeFlag = true;
        } catch (Exception e) {

        }
        return okeFlag;
    }

    /**
     * Inserts without the id column, so id is NULL for rows added here. The caller chooses
     * seenk_server, and deleted starts at 0. There is no duplicate check, so two calls for the
     * same text and book store two rows, which isFavorit still treats as one favourite.
     */
    public boolean addFavoritSound(int id, int bookId, int seenkServer) {
        boolean okeFlag = false;
        SQLiteDatabase dbInsert = this.getWritableDatabase();
        try {
            dbInsert.execSQL("INSERT INTO favoritsound ( text_id,book_id,seenk_server,deleted) VALUES (" + id + "," + bookId + "," + seenkServer + ",0" + ");");
            okeFlag = true;
        } catch (Exception e) {

        }
        return okeFlag;
    }

    /**
     * This overload keeps the caller's id and forces both seenk_server and deleted to 0. The
     * values are concatenated into the SQL text as numbers.
     */
    public boolean addFavoritSound(FavoriteSound note) {
        boolean okeBtn = false;
        SQLiteDatabase dbInsert = this.getWritableDatabase();
        try {
            dbInsert.execSQL("INSERT INTO favoritsound ( id,text_id,book_id,seenk_server,deleted) VALUES (" + note.id + "," + note.text_id + "," + note.bookId + ",0,0);");
            okeBtn = true;
        } catch (Exception e) {

        }

        return okeBtn;
    }

    /**
     * True when a non-deleted row exists for this text and book. Rows soft-deleted by
     * deleteFavoritTag stay in the table but no longer count.
     */
    public boolean isFavorit(int text_id, int book_id) {
        boolean flag = false;

        String selectQuery = "SELECT * FROM favoritsound WHERE book_id==" + book_id + " AND text_id==" + text_id + " AND deleted==0";

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                if (cursor != null)
                    flag = true;
            }
            return flag;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }


        return flag;
    }
    /**
     * Physically removes the favourite rows of one text in one book. deleteFavoritTag only marks
     * them as deleted.
     */
    public boolean deleteFavorit(int text_id, int book_id) {
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM favoritsound WHERE text_id =" + text_id + " AND book_id= " + book_id );
            deleteSuccessful = true;
        }catch (Exception e){
        }
        return deleteSuccessful;
    }

    /**
     * Removes every favourite with this text id, whatever the book.
     */
    public boolean deleteFavorit(int Id) {
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM favoritsound WHERE text_id =" + Id  );
            deleteSuccessful = true;
        }catch (Exception e){
        }
        return deleteSuccessful;
    }

    /**
     * Soft delete: sets deleted = 1 and seenk_server = 1, which is exactly the pair that
     * getFavoritSoundsNotSeenk(1) and getFavoritCount select afterwards.
     */
    public boolean deleteFavoritTag(int text_id, int book_id) {
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE favoritsound  SET deleted" +
                    " = 1 , seenk_server=  1 " +
                    "WHERE text_id = " + text_id  +
                    " AND book_id= " + book_id );
            deleteSuccessful = true;
        }catch (Exception e){
        }
        return deleteSuccessful;
    }

    /**
     * Returns every favourite of the book, soft-deleted ones included, because the only filter is
     * book_id. Columns 0 to 4 are passed by position.
     */
    public ArrayList<FavoriteSound> getFavoritSounds(int book_id) {
        ArrayList<FavoriteSound> favoriteSounds = new ArrayList<>();

        String selectQuery = "SELECT * FROM favoritsound WHERE book_id==" + book_id;

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    FavoriteSound favoriteSound = new FavoriteSound(cursor.getInt(0),
                            cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4));
                    favoriteSounds.add(favoriteSound);
                } while (cursor.moveToNext());
            }
            return favoriteSounds;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return favoriteSounds;
    }

    /**
     * type is compared with the deleted column. 0 returns live rows with seenk_server 1, and 1
     * returns soft-deleted rows with seenk_server 1.
     */
    public ArrayList<FavoriteSound> getFavoritSoundsNotSeenk(int type) {
        ArrayList<FavoriteSound> favoriteSounds = new ArrayList<>();

        String selectQuery = "SELECT * FROM favoritsound WHERE seenk_server==1 AND deleted==" + type;

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    FavoriteSound favoriteSound = new FavoriteSound(cursor.getInt(0),
                            cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4));
                    favoriteSounds.add(favoriteSound);
                } while (cursor.moveToNext());
            }
            return favoriteSounds;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return favoriteSounds;
    }

    /**
     * Counts every row with seenk_server 1, deleted or not, and returns 0 on error. The count is
     * taken inside the try, and the finally block then closes the cursor.
     */
    public int getFavoritCount() {
        String countQuery = "SELECT * FROM favoritsound WHERE seenk_server==1";

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(countQuery, null);
            int count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Deletes every favourite sound, live or soft-deleted, while keeping the table.
     */
    public void deletAllFavoritSound() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM favoritsound;");
        }catch (Exception e){
        }
    }


    ///// HIghlight
    public boolean updateHighlightId(int ols_id, int new_id) {
        // Renumbers a highlight from ols_id to new_id and resets seenk_server to 0 in one
        // statement. If new_id already exists, the UNIQUE constraint makes execSQL throw and the
        // method returns false. Leitner cards that store the old id are not touched here.
        boolean updateSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE tbl_highlight SET highlight_id" +
                    "= "+new_id+", seenk_server=" +" 0  WHERE highlight_id= " + ols_id);
            updateSuccessful = true;
        }catch (Exception e){
        }

        return updateSuccessful;
    }



    //Tag
    public boolean addTag(int id, String tag_text, int type, int pub) {
        // The four values are bound to ? placeholders, so tag text containing quotes is stored as
        // written. The highlight_id column receives the type argument. Nothing prevents the same
        // tag from being stored many times.
        boolean addSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "INSERT INTO tbl_tags (tag_id, tag_text, highlight_id, public)" +
                " VALUES (?, ?, ?, ?)";
        try {
            db.execSQL(query, new Object[]{id, String.valueOf(tag_text), type, pub});
            addSuccessful = true;
        } catch (Exception e) {
        }

        return addSuccessful;
    }

    /**
     * Reads positions 0 and 1 and marks every tag as unselected. Duplicate tag rows come back as
     * separate entries, in storage order.
     */
    public ArrayList<TagModel> getAllTags() {
        ArrayList<TagModel> tagModels = new ArrayList<>();

        SQLiteDatabase  db = this.getWritableDatabase();

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM tbl_tags", null);

            if (cursor.moveToFirst()) {
                do {
                    TagModel tagModel = new TagModel();
                    tagModel.setId(cursor.getInt(0));
                    tagModel.setTag(cursor.getString(1));
                    tagModel.setSelected(false);

                    tagModels.add(tagModel);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagModels;
    }

    ///////////   Highlight
    public boolean addHighlightId(Highlight highlight) {
        // Binds eleven values, with deleted fixed to 0 in the SQL text. A duplicate highlight_id
        // violates UNIQUE, execSQL throws, and the method returns false.
        boolean addSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "INSERT INTO tbl_highlight" +
                    " (highlight_id, text_id, highlight_text, highlight_title, highlight_tags" +
                    " , highlight_color, highlight_start, highlight_end,sharh,bookid,seenk_server,deleted)" +

                    " VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , 0)";

            db.execSQL(query, new Object[]{highlight.highlight_id, highlight.text_id,
                    String.valueOf(highlight.highlight_text), String.valueOf(highlight.highlight_title),
                    String.valueOf(highlight.highlight_tags),
                    highlight.highlight_color, highlight.highlight_start,
                    highlight.highlight_end, highlight.sharh, highlight.bookid,
                    highlight.seenk_server});
            addSuccessful = true;
        } catch (Exception e) {
        }
        return addSuccessful;
    }

    /**
     * Returns the highlight built from columns 0 to 11, or null when no row matches or the query
     * fails. The deleted flag is ignored, so the Leitner readers and checkValidLeitner, which use
     * this to test whether a highlight still exists, treat a soft-deleted highlight as present.
     */
    public Highlight getHighlightById(int id) {
        Highlight highlight = null;

        String selectQuery = "SELECT * FROM tbl_highlight WHERE highlight_id = " + id;
        SQLiteDatabase   db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    highlight = new Highlight(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)
                    ,cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return highlight;
    }


    /**
     * Lists every soft-deleted highlight, whatever its seenk_server value, built positionally from
     * columns 0 to 11.
     */
    public ArrayList<Highlight> getDeletedHighlight() {
        ArrayList<Highlight> highlights = new ArrayList<>();

        String selectQuery = "SELECT * FROM tbl_highlight WHERE deleted = 1" ;
        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Highlight  highlight = new Highlight(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)
                            ,cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
                    highlights.add(highlight);
                } while (cursor.moveToNext());
            }
            return highlights;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return highlights;
    }

    /**
     * Replaces the color, tags and text of a highlight and sets seenk_server to the caller's
     * value. db.update returns the number of changed rows, which is discarded, so an unknown id
     * still gives true.
     */
    public boolean updateHighlightById(int id, String tags, String text, int color, int seenk_server) {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("highlight_color", color);
        values.put("highlight_tags", tags);
        values.put("highlight_text", text);
        values.put("seenk_server", seenk_server);

        try {
            db.update("tbl_highlight", values, "highlight_id=" + id, null);
            success = true;
        } catch (Exception e) {
        }

        return success;

    }

    /**
     * Changes only the color and leaves seenk_server alone. A recolour made here therefore does
     * not make the highlight appear in the seenk_server-based queries.
     */
    public boolean updateHighlightColorById(int id, int color) {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("highlight_color", color);

        try {
            db.update("tbl_highlight", values, "highlight_id=" + id, null);
            success = true;
        } catch (Exception e) {
        }

        return success;

    }

    /**
     * Writes deleted and seenk_server together, letting callers set any combination, for example
     * deleted 1 with seenk_server 1 as deleteHighlightTag does.
     */
    public boolean updateHighlightState(int id, int deleted, int seen)
    {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        values.put("seenk_server", seen);

        try {
            db.update("tbl_highlight", values, "highlight_id=" + id, null);
            success = true;
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Renumbers a highlight like updateHighlightId, but through db.update and without resetting
     * seenk_server. An id that is already taken violates UNIQUE, which db.update reports through
     * the catch as false.
     */
    public boolean updateHighlightServerId(int last_hightlight_id, int today_highlightid)
    {
        boolean success = false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("highlight_id", today_highlightid);

        try {
            db.update("tbl_highlight", values, "highlight_id=" + last_hightlight_id, null);
            success = true;
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Counts highlights with seenk_server 1, deleted or not, and returns 0 on error.
     */
    public int getHighlightCount() {
        String countQuery = "SELECT * FROM tbl_highlight WHERE seenk_server==1";

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(countQuery, null);
            int count = cursor.getCount();
                return count;
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Counts the live highlights of one book, ignoring soft-deleted rows. The query never throws
     * for an empty result, since only getCount is used.
     */
    public int getHighlightCountByBook(int book_id) {
        String countQuery = "SELECT * FROM tbl_highlight WHERE "
                + "bookid==" + book_id
                + " AND deleted == 0" ;

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(countQuery, null);
            int count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Hard delete by id. Afterwards getHighlightById returns null, which makes checkValidLeitner
     * soft-delete any highlight card pointing at this id.
     */
    public boolean deleteHighlight(int highlight_id){
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_highlight WHERE highlight_id = " + highlight_id);
            deleteSuccessful = true;
        }catch (Exception e){
        }
        return deleteSuccessful;
    }

    /**
     * Soft delete: the row stays, with deleted and seenk_server both set to 1, so
     * getAllHighlightNotseenk(1) will list it.
     */
    public boolean deleteHighlightTag(int highlight_id){
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE tbl_highlight  SET deleted" +
                    " = 1 , seenk_server=  1 " +
                    "WHERE highlight_id = " + highlight_id);
            deleteSuccessful = true;
        }catch (Exception e){
        }
        return deleteSuccessful;
    }

    /**
     * A negative textId lists every live highlight with this sharh value across all books,
     * ignoring bookId. Any other textId narrows the result to that text in that book.
     */
    public ArrayList<Highlight> getAll(int textId,int type,int bookId)
    {
        ArrayList<Highlight> highlight = new ArrayList<>();

        String selectQuery;

        if (textId < 0)
            selectQuery = "SELECT * FROM tbl_highlight WHERE deleted == 0"+" AND sharh == "+type;
        else
            selectQuery = "SELECT * FROM tbl_highlight WHERE text_id ==" + textId + " AND sharh==" +
                    type+" AND bookid==" +bookId+" AND deleted==0";

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Highlight  highlightModel = new Highlight(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5),
                            cursor.getInt(6), cursor.getInt(7),
                            cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)
                    , cursor.getInt(11));
                    highlight.add(highlightModel);
                } while (cursor.moveToNext());
            }
            return highlight;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return highlight;
    }


    /**
     * Lists the live highlights of one book that have exactly this color value, built positionally
     * from columns 0 to 11.
     */
    public ArrayList<Highlight> getAll(int color,int bookId)
    {
        ArrayList<Highlight> highlights = new ArrayList<>();
        String selectQuery;

        selectQuery = "SELECT * FROM tbl_highlight WHERE highlight_color == " + color +
                    " AND bookid == "+bookId+" AND deleted==0";
        Tools.log("ansag", color + " " + bookId);
        SQLiteDatabase  db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Highlight  highlightModel = new Highlight(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5),
                            cursor.getInt(6), cursor.getInt(7),
                            cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)
                    , cursor.getInt(11));
                    highlights.add(highlightModel);
                } while (cursor.moveToNext());
            }

            return highlights;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return highlights;
    }

    /**
     * Returns highlights with seenk_server 1. The argument is matched against deleted, so 0 gives
     * live ones and 1 gives soft-deleted ones.
     */
    public ArrayList<Highlight> getAllHighlightNotseenk(int deleted) {
        ArrayList<Highlight> highlights = new ArrayList<>();

        String selectQuery;

        selectQuery = "SELECT * FROM tbl_highlight WHERE seenk_server == 1 AND deleted ==" + deleted;


        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Highlight  highlight = new Highlight(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5),
                            cursor.getInt(6), cursor.getInt(7),
                            cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)
                    , cursor.getInt(11));

                    highlights.add(highlight);
                } while (cursor.moveToNext());
            }
            return highlights;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return highlights;
    }

    /**
     * The same selection for seenk_server 0, with deleteSeen matched against the deleted column.
     */
    public ArrayList<Highlight> getAllNewHighlightNotseenk(int deleteSeen) {
        ArrayList<Highlight> highlights = new ArrayList<>();

        String selectQuery;

            selectQuery = "SELECT * FROM tbl_highlight WHERE seenk_server == 0 AND deleted ==" + deleteSeen;

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Highlight highlight = new Highlight(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5),
                            cursor.getInt(6), cursor.getInt(7),
                            cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)
                    , cursor.getInt(11));

                    highlights.add(highlight);

                } while (cursor.moveToNext());
            }
            return highlights;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return highlights;
    }

    /**
     * The same selection for seenk_server 2, with deleteSeen matched against the deleted column.
     */
    public ArrayList<Highlight> getAllUpdatedHighlightNotseenk(int deleteSeen){
        ArrayList<Highlight> highlights = new ArrayList<>();

        String selectQuery;
            selectQuery = "SELECT * FROM tbl_highlight WHERE seenk_server == 2 AND deleted ==" + deleteSeen ;


        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Highlight  highlight = new Highlight(cursor.getInt(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5),
                            cursor.getInt(6), cursor.getInt(7),
                            cursor.getInt(8), cursor.getInt(9), cursor.getInt(10)
                    , cursor.getInt(11));

                    highlights.add(highlight);
                } while (cursor.moveToNext());
            }
            return highlights;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return highlights;
    }

    /**
     * Deletes every highlight row, live or soft-deleted, while keeping the table.
     */
    public void deletAlllHighlight(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_highlight;");
        }catch (Exception e){
        }
    }
    ///! Highlight



    //////////////////////////////////// start Not
    public boolean updateNotId(int ols_id, int new_id) {
        // The note version of updateHighlightId: it renumbers not_id and resets seenk_server to 0.
        // not_id has no UNIQUE constraint, so renumbering onto an existing id leaves two notes
        // sharing it instead of failing.
        boolean updateSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE tbl_not SET not_id" +
                    "= " + new_id + ", seenk_server=" + " 0  WHERE not_id= " + ols_id);
            updateSuccessful = true;
        } catch (Exception e) {
        }

        return updateSuccessful;
    }

    /**
     * deleted is fixed to 0 in the SQL text, and the other ten values bind in column order. Two
     * notes may share a not_id because tbl_not has no key.
     */
    public boolean addNote(Note note) {
        boolean addSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "INSERT INTO tbl_not ( not_id ,text_id ,not_text, not_text_user, notstart," +
                "bookid,sharh,title,seenk_server,deleted,end)" +

                " VALUES (?,?,?,?,?,?,?,? , ? , 0 , ? );";

        try {
            db.execSQL(query, new Object[]{note.not_id, note.text_id,
                    String.valueOf(note.not_text), String.valueOf(note.not_text_user),
                    note.notstart, note.bookid, note.sharh, String.valueOf(note.title),
                    note.seenk_server, note.end});
            addSuccessful = true;
        } catch (Exception e) {
        }

        return addSuccessful;
    }

    /**
     * Counts notes with seenk_server 1, soft-deleted or not, and returns 0 on error.
     */
    public int getNotCount() {
        String countQuery = "SELECT * FROM tbl_not WHERE seenk_server==1";

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(countQuery, null);
            int count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Hard delete of every note with this id. If renumbering left several notes with the same id,
     * they all go.
     */
    public boolean deletNot(int note_id) {
        boolean deleteSuccessful = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_not WHERE not_id = " + note_id  );
            deleteSuccessful = true;
        }catch (Exception e){
        }
        return deleteSuccessful;
    }

    // Marks the note as deleted and flags it for syncing with the server
    public boolean deleteNotTag(int id){
        // Returns false only when execSQL throws. An id that matches no note still returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE tbl_not  SET deleted = 1 , seenk_server=  1 WHERE not_id = " +id);
            return true;

        } catch (Exception exception) {
            return false;
        }
    }
    /**
     * A positive postidsetnot narrows the list to one text id and sharh value. Zero or a negative
     * value lists every live note of the book and ignores sharh. Each note is built from columns 0
     * to 10 in creation order.
     */
    public ArrayList<Note> getnots(int postidsetnot, int bookid, int sharh) {
        ArrayList<Note> notClasses = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String first_query;
        if (postidsetnot > 0) {
            first_query = "SELECT * FROM tbl_not WHERE text_id ==" + postidsetnot + " AND bookid==" + bookid + " AND sharh==" + sharh + " AND deleted== 0";

        } else {
            first_query = "SELECT * FROM tbl_not WHERE bookid==" + bookid + " AND deleted==0";

        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(first_query, null);
            if (cursor.moveToFirst())
            {
                do {
                    notClasses.add(new Note(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                            cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
                            cursor.getInt(9), cursor.getInt(10)));
                } while (cursor.moveToNext());
            }


        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return notClasses;
    }
    /**
     * Returns notes with seenk_server 1, where the argument is matched against deleted: 0 for live
     * notes, 1 for soft-deleted ones.
     */
    public ArrayList<Note> getNotsNotSeenk(int deleted) {
        ArrayList<Note> notClasses = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String first_query;
        first_query = "SELECT * FROM tbl_not WHERE seenk_server==1 AND deleted == " + deleted;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(first_query, null);
            if (cursor.moveToFirst())
            {
                do {
                    notClasses.add(new Note(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                            cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getString(7), cursor.getInt(8),
                            cursor.getInt(9), cursor.getInt(10)));
                } while (cursor.moveToNext());
            }


        } catch (Exception exception) {
        }  finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return notClasses;
    }


    /**
     * Deletes every note row, live or soft-deleted, while keeping the table.
     */
    public void deletAlllNot() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_not;");
        } catch (Exception exception) {
        }
    }
    /**
     * A negative paye lists every catalogue book with this sath. Otherwise both sath and paye must
     * match. The first thirteen constructor arguments are read by position in tbl_book's creation
     * order and the rest by name. allowbuy is not a constructor argument, so it is set afterwards.
     */
    public ArrayList<Book> getBooksFromPS(int paye, int sath) {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String select = "";
        if (paye < 0){
            select = "SELECT * FROM tbl_book WHERE sath = " + sath;
        } else {
            select = "SELECT * FROM tbl_book WHERE sath=" + sath + " AND paye=" + paye;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Book b = new Book(
                            cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
                            cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(9), cursor.getInt(8),
                            cursor.getString(10), cursor.getString(11), cursor.getInt(12), cursor.getString(cursor.getColumnIndex("dataModified")),
                            cursor.getString(cursor.getColumnIndex("category_name")), cursor.getString(cursor.getColumnIndex("sath_name")),
                            cursor.getString(cursor.getColumnIndex("has_test")), cursor.getString(cursor.getColumnIndex("has_tashrihi")),
                            cursor.getInt(cursor.getColumnIndex("page_count")), cursor.getString(cursor.getColumnIndex("start_page")),
                            cursor.getString(cursor.getColumnIndex("finaltest")), cursor.getString(cursor.getColumnIndex("timesecond")),
                            cursor.getString(cursor.getColumnIndex("acceptpercent")), cursor.getString(cursor.getColumnIndex("has_video")),
                            cursor.getString(cursor.getColumnIndex("allow_page")), cursor.getString(cursor.getColumnIndex("need_update"))
                    );
                    b.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
                    temp.add(b);
                } while (cursor.moveToNext());
            }

        } catch (Exception exception) {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * need_update is a VARCHAR, which gives it TEXT affinity, so SQLite converts the literal 1 to
     * '1' before comparing. This matches books flagged "1" and is cleared by
     * updateToZeroNeedUpdateBook writing 0.
     */
    public ArrayList<Book> getMuBookUpdateNeeded() {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String select = "SELECT * FROM tbl_my_book WHERE need_update = 1";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(select,null);

            if (cursor.moveToFirst()) {
                do {
                    Book b = new Book(
                            cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
                            cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(9), cursor.getInt(8),
                            cursor.getString(10), cursor.getString(11), cursor.getInt(12), cursor.getString(cursor.getColumnIndex("dataModified")),
                            cursor.getString(cursor.getColumnIndex("category_name")), cursor.getString(cursor.getColumnIndex("sath_name")),
                            cursor.getString(cursor.getColumnIndex("has_test")), cursor.getString(cursor.getColumnIndex("has_tashrihi")),
                            cursor.getInt(cursor.getColumnIndex("page_count")), cursor.getString(cursor.getColumnIndex("start_page")),
                            cursor.getString(cursor.getColumnIndex("finaltest")), cursor.getString(cursor.getColumnIndex("timesecond")),
                            cursor.getString(cursor.getColumnIndex("acceptpercent")), cursor.getString(cursor.getColumnIndex("has_video")),
                            cursor.getString(cursor.getColumnIndex("allow_page")), cursor.getString(cursor.getColumnIndex("need_update"))
                    );
                    b.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
                    temp.add(b);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception){

        }

        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * Unlike getBooksFromPS, a non-negative paye filters by paye alone and ignores sath. Books are
     * mapped by column name with the same field pairings as getMyBooks.
     */
    public ArrayList<Book> getMyBooksFromPS(int paye, int sath) {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String select = "";
        if (paye < 0) {
            select = " SELECT * FROM tbl_my_book WHERE sath = " + sath;
        } else {
            select = " SELECT * FROM tbl_my_book WHERE paye = " + paye;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(select, null);

            Tools.log("bookPs",cursor.getCount()+"");

            if (cursor.moveToFirst()) {
                do {
                    Tools.log("bookPs",cursor.getString(1));

                    Book b = new Book();
                    Tools.log("bookPs","sath: "+cursor.getInt(cursor.getColumnIndex("sath")));
                    b.setId(cursor.getInt(cursor.getColumnIndex("book_id")));
                    b.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                    b.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                    b.setCover(cursor.getString(cursor.getColumnIndex("imagePath")));
                    b.setAuthor(cursor.getString(cursor.getColumnIndex("title")));
                    b.setMusic(cursor.getInt(cursor.getColumnIndex("music")));
                    b.setFree(cursor.getInt(cursor.getColumnIndex("free")));
                    b.setDes(cursor.getInt(cursor.getColumnIndex("des")));
                    b.setCategory(cursor.getInt(cursor.getColumnIndex("sath")));
                    b.setSath(cursor.getInt(cursor.getColumnIndex("sath")));
                    b.setPrice(cursor.getString(cursor.getColumnIndex("cash")));
                    b.setExcerpt(cursor.getString(cursor.getColumnIndex("about")));
                    b.setLastSeenPage(cursor.getInt(cursor.getColumnIndex("lastseenpage")));
                    b.setDate_modified(cursor.getString(cursor.getColumnIndex("dataModified")));
                    b.setCategory_name(cursor.getString(cursor.getColumnIndex("category_name")));
                    b.setSath_name(cursor.getString(cursor.getColumnIndex("sath_name")));
                    b.setHas_test(cursor.getString(cursor.getColumnIndex("has_test")));
                    b.setHas_tashrihi(cursor.getString(cursor.getColumnIndex("has_tashrihi")));
                    b.setPage_count(cursor.getInt(cursor.getColumnIndex("page_count")));
                    b.setFinaltest(cursor.getString(cursor.getColumnIndex("finaltest")));
                    b.setTimesecond(cursor.getString(cursor.getColumnIndex("timesecond")));
                    b.setAcceptpercent(cursor.getString(cursor.getColumnIndex("acceptpercent")));
                    b.setIsvideo(cursor.getString(cursor.getColumnIndex("has_video")));
                    b.setAllowpage(cursor.getString(cursor.getColumnIndex("allow_page")));
                    b.setNeed_update(cursor.getString(cursor.getColumnIndex("need_update")));
                    b.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
                    b.setPaye(cursor.getInt(cursor.getColumnIndex("paye")));
                    b.setName(cursor.getString(cursor.getColumnIndex("name")));
                    b.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
                    temp.add(b);
                } while (cursor.moveToNext());
            }

        } catch (Exception exception) {
            Tools.log("bookPsExseption",exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * Returns every catalogue book in storage order, using the same positional and named mapping
     * as getBooksFromPS. An error returns the books built so far.
     */
    public ArrayList<Book> getAllBook() {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String select = " SELECT * FROM tbl_book ";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Book b = new Book(
                            cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
                            cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(9), cursor.getInt(8),
                            cursor.getString(10), cursor.getString(11), cursor.getInt(12), cursor.getString(cursor.getColumnIndex("dataModified")),
                            cursor.getString(cursor.getColumnIndex("category_name")), cursor.getString(cursor.getColumnIndex("sath_name")),
                            cursor.getString(cursor.getColumnIndex("has_test")), cursor.getString(cursor.getColumnIndex("has_tashrihi")),
                            cursor.getInt(cursor.getColumnIndex("page_count")), cursor.getString(cursor.getColumnIndex("start_page")),
                            cursor.getString(cursor.getColumnIndex("finaltest")), cursor.getString(cursor.getColumnIndex("timesecond")),
                            cursor.getString(cursor.getColumnIndex("acceptpercent")), cursor.getString(cursor.getColumnIndex("has_video")),
                            cursor.getString(cursor.getColumnIndex("allow_page")), cursor.getString(cursor.getColumnIndex("need_update"))
                    );

                    b.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
                    temp.add(b);
                } while (cursor.moveToNext());
            }

        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * Always returns a Book object. An unknown id gives a default-constructed one, so callers have
     * to check its id. The title column fills both setTitle and setAuthor. start_page, timesecond
     * and acceptpercent are copied only when not NULL, so the model's defaults survive otherwise.
     */
    public Book getBook(int idbook) {

        Book bookss = new Book();
        SQLiteDatabase db = getReadableDatabase();
        String select = "SELECT * FROM tbl_book  WHERE book_id = " + idbook;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(select, null);
            if (cursor.moveToFirst()) {
                Tools.log("TAG", "caegory_name : " + cursor.getString(cursor.getColumnIndex("category_name")) + " --- sath_name : " + cursor.getString(cursor.getColumnIndex("sath_name")));
                Tools.log("DatabaseManager", "getBook: " + cursor.getString(cursor.getColumnIndex("start_page")));
                bookss.setId(cursor.getInt(cursor.getColumnIndex("book_id")));
                bookss.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
                bookss.setName(cursor.getString(cursor.getColumnIndex("name")));
                bookss.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bookss.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                bookss.setCover(cursor.getString(cursor.getColumnIndex("imagePath")));
                bookss.setAuthor(cursor.getString(cursor.getColumnIndex("title")));
                bookss.setMusic(cursor.getInt(cursor.getColumnIndex("music")));
                bookss.setFree(cursor.getInt(cursor.getColumnIndex("free")));
                bookss.setDes(cursor.getInt(cursor.getColumnIndex("des")));
                bookss.setCategory(cursor.getInt(cursor.getColumnIndex("sath")));
                bookss.setSath(cursor.getInt(cursor.getColumnIndex("sath")));
                bookss.setPaye(cursor.getInt(cursor.getColumnIndex("paye")));
                bookss.setPrice(cursor.getString(cursor.getColumnIndex("cash")));
                bookss.setExcerpt(cursor.getString(cursor.getColumnIndex("about")));
                bookss.setLastSeenPage(cursor.getInt(cursor.getColumnIndex("lastseenpage")));
                bookss.setDate_modified(cursor.getString(cursor.getColumnIndex("dataModified")));
                bookss.setCategory_name(cursor.getString(cursor.getColumnIndex("category_name")));
                bookss.setSath_name(cursor.getString(cursor.getColumnIndex("sath_name")));
                bookss.setHas_test(cursor.getString(cursor.getColumnIndex("has_test")));
                bookss.setHas_tashrihi(cursor.getString(cursor.getColumnIndex("has_tashrihi")));
                bookss.setPage_count(cursor.getInt(cursor.getColumnIndex("page_count")));
                bookss.setIsvideo(cursor.getString(cursor.getColumnIndex("has_video")));
                bookss.setAllowpage(cursor.getString(cursor.getColumnIndex("allow_page")));
                bookss.setNeed_update(cursor.getString(cursor.getColumnIndex("need_update")));
                bookss.setFinaltest(cursor.getString(cursor.getColumnIndex("finaltest")));
                if (cursor.getString(cursor.getColumnIndex("start_page")) != null) {
                    bookss.setStartPage(cursor.getString(cursor.getColumnIndex("start_page")));
                }
                if (cursor.getString(cursor.getColumnIndex("timesecond")) != null) {
                    bookss.setTimesecond(cursor.getString(cursor.getColumnIndex("timesecond")));
                }
                if (cursor.getString(cursor.getColumnIndex("acceptpercent")) != null) {
                    bookss.setAcceptpercent(cursor.getString(cursor.getColumnIndex("acceptpercent")));
                }
                bookss.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
            }
        } catch (Exception e) {
            Tools.log("DatabaseManager", "getBook: " + e.getMessage());
        }   finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookss;
    }

    /**
     * The tbl_my_book counterpart of getBook, with the same non-null result and NULL handling. The
     * final log line runs even when the id was not found.
     */
    public Book getMyBook(int idbook) {

        Book bookss =  new Book();
        SQLiteDatabase db = getReadableDatabase();
        String select = "SELECT * FROM tbl_my_book  WHERE book_id = " + idbook;

        Tools.log("DatabaseManager","getMyBook: " + idbook);

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(select, null);
            if (cursor.moveToFirst()) {
                Tools.log("TAG", "caegory_name : " + cursor.getString(cursor.getColumnIndex("category_name")) + " --- sath_name : " + cursor.getString(cursor.getColumnIndex("sath_name")) + cursor.getInt(0));
                Tools.log("DatabaseManager","getMyBook: "+cursor.getString(cursor.getColumnIndex("start_page")));
                bookss.setId(cursor.getInt(cursor.getColumnIndex("book_id")));
                bookss.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
                bookss.setName(cursor.getString(cursor.getColumnIndex("name")));
                bookss.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                bookss.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                bookss.setCover(cursor.getString(cursor.getColumnIndex("imagePath")));
                bookss.setAuthor(cursor.getString(cursor.getColumnIndex("title")));
                bookss.setMusic(cursor.getInt(cursor.getColumnIndex("music")));
                bookss.setFree(cursor.getInt(cursor.getColumnIndex("free")));
                bookss.setDes(cursor.getInt(cursor.getColumnIndex("des")));
                bookss.setCategory(cursor.getInt(cursor.getColumnIndex("sath")));
                bookss.setSath(cursor.getInt(cursor.getColumnIndex("sath")));
                bookss.setPaye(cursor.getInt(cursor.getColumnIndex("paye")));
                bookss.setPrice(cursor.getString(cursor.getColumnIndex("cash")));
                bookss.setExcerpt(cursor.getString(cursor.getColumnIndex("about")));
                bookss.setLastSeenPage(cursor.getInt(cursor.getColumnIndex("lastseenpage")));
                bookss.setDate_modified(cursor.getString(cursor.getColumnIndex("dataModified")));
                bookss.setCategory_name(cursor.getString(cursor.getColumnIndex("category_name")));
                bookss.setSath_name(cursor.getString(cursor.getColumnIndex("sath_name")));
                bookss.setHas_test(cursor.getString(cursor.getColumnIndex("has_test")));
                bookss.setHas_tashrihi(cursor.getString(cursor.getColumnIndex("has_tashrihi")));
                bookss.setPage_count(cursor.getInt(cursor.getColumnIndex("page_count")));
                bookss.setIsvideo(cursor.getString(cursor.getColumnIndex("has_video")));
                bookss.setAllowpage(cursor.getString(cursor.getColumnIndex("allow_page")));
                bookss.setNeed_update(cursor.getString(cursor.getColumnIndex("need_update")));
                bookss.setFinaltest(cursor.getString(cursor.getColumnIndex("finaltest")));
                if (cursor.getString(cursor.getColumnIndex("start_page"))!=null){
                    bookss.setStartPage(cursor.getString(cursor.getColumnIndex("start_page")));
                }
                if (cursor.getString(cursor.getColumnIndex("timesecond"))!=null){
                    bookss.setTimesecond(cursor.getString(cursor.getColumnIndex("timesecond")));
                }
                if (cursor.getString(cursor.getColumnIndex("acceptpercent"))!=null){
                    bookss.setAcceptpercent(cursor.getString(cursor.getColumnIndex("acceptpercent")));
                }
                bookss.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
            }
        } catch (Exception e) {
            Tools.log("DatabaseManager","getMyBook: "+e.getMessage());
        }   finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Tools.log("TAG","caegory_name" + bookss.getId() + bookss.getTitle());
        return bookss;
    }

    /**
     * Counts catalogue books by selecting every row. The count is returned from inside the try,
     * and the finally block still closes the cursor.
     */
    public int getBookCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tbl_book", null);
            count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.getMessage();
            count = 0;
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts each book with its server id, one by one and without a transaction. A failure
     * partway keeps the books already inserted. A duplicate id makes insert return -1 silently and
     * does not stop the loop or change status.
     */
    public boolean addbooks(ArrayList<Book> books) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            for (int i = 0; i < books.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("book_id", books.get(i).getBookId());
                values.put("name", books.get(i).getName());
                values.put("image", books.get(i).getImage());
                values.put("imagePath", books.get(i).getImagepath());
                values.put("title", books.get(i).getTitle());
                values.put("music", books.get(i).getMusic());
                values.put("free", books.get(i).getFree());
                values.put("des", books.get(i).getDes());
                values.put("sath", books.get(i).getSath());
                values.put("paye", books.get(i).getPaye());
                values.put("cash", books.get(i).getCash());
                values.put("about", books.get(i).getAbout());
                values.put("lastseenpage", books.get(i).getLastseenPage());
                values.put("dataModified", books.get(i).getDate_modified());
                values.put("category_name", books.get(i).getCategory_name());
                values.put("sath_name", books.get(i).getSath_name());
                values.put("has_test", books.get(i).getHas_test());
                values.put("has_tashrihi", books.get(i).getHas_tashrihi());
                values.put("page_count", books.get(i).getPage_count());
                values.put("start_page", books.get(i).getStartPage());
                values.put("finaltest", books.get(i).getFinaltest());
                values.put("timesecond", books.get(i).getTimesecond());
                values.put("acceptpercent", books.get(i).getAcceptpercent());
                values.put("has_video", books.get(i).getIsvideo());
                values.put("allow_page", books.get(i).getAllowpage());
                values.put("need_update", books.get(i).getNeed_update());
                values.put("allowbuy", books.get(i).getAllowbuy());

                db.insert("tbl_book", null, values);
            }

        } catch (Exception ex) {
            status = false;
            Tools.log("TAG", "ERROR_EXEPTION : " + ex.toString());
        }

        return status;
    }

    /**
     * Rewrites every column of the matching tbl_book row from the model, including lastseenpage. A
     * model read before an updateLastSeenPage call puts the older page back. An unknown id changes
     * nothing and still returns true.
     */
    public boolean updateBooks(Book book) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            ContentValues values = new ContentValues();
            values.put("book_id", book.getBookId());
            values.put("name", book.getName());
            values.put("image", book.getImage());
            values.put("imagePath", book.getImagepath());
            values.put("title", book.getTitle());
            values.put("music", book.getMusic());
            values.put("free", book.getFree());
            values.put("des", book.getDes());
            values.put("sath", book.getSath());
            values.put("paye", book.getPaye());
            values.put("cash", book.getCash());
            values.put("about", book.getAbout());
            values.put("lastseenpage", book.getLastseenPage());
            values.put("dataModified", book.getDate_modified());
            values.put("category_name", book.getCategory_name());
            values.put("sath_name", book.getSath_name());
            values.put("has_test", book.getHas_test());
            values.put("has_tashrihi", book.getHas_tashrihi());
            values.put("page_count", book.getPage_count());
            values.put("start_page", book.getStartPage());
            values.put("finaltest", book.getFinaltest());
            values.put("timesecond", book.getTimesecond());
            values.put("acceptpercent", book.getAcceptpercent());
            values.put("has_video", book.getIsvideo());
            values.put("allow_page", book.getAllowpage());
            values.put("need_update", book.getNeed_update());
            values.put("allowbuy", book.getAllowbuy());

            Tools.log("TAG", "updateBooks: " + book.getAllowpage() + "::" + book.getBookId());
            db.update("tbl_book", values, " book_id = " + book.getBookId(), null);

        } catch (Exception ex) {
            status = false;
        }

        return status;
    }

    /**
     * Rewrites the matching tbl_my_book row from the model in the same way. It returns false only
     * when an exception is thrown, not when no row matched.
     */
    public boolean updateMyBooks(Book book) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            ContentValues values = new ContentValues();
            values.put("book_id", book.getBookId());
            values.put("name", book.getName());
            values.put("image", book.getImage());
            values.put("imagePath", book.getImagepath());
            values.put("title", book.getTitle());
            values.put("music", book.getMusic());
            values.put("free", book.getFree());
            values.put("des", book.getDes());
            values.put("sath", book.getSath());
            values.put("paye", book.getPaye());
            values.put("cash", book.getCash());
            values.put("about", book.getAbout());
            values.put("lastseenpage", book.getLastseenPage());
            values.put("dataModified", book.getDate_modified());
            values.put("category_name", book.getCategory_name());
            values.put("sath_name", book.getSath_name());
            values.put("has_test", book.getHas_test());
            values.put("has_tashrihi", book.getHas_tashrihi());
            values.put("page_count", book.getPage_count());
            values.put("start_page", book.getStartPage());
            values.put("finaltest", book.getFinaltest());
            values.put("timesecond", book.getTimesecond());
            values.put("acceptpercent", book.getAcceptpercent());
            values.put("has_video", book.getIsvideo());
            values.put("allow_page", book.getAllowpage());
            values.put("need_update", book.getNeed_update());
            values.put("allowbuy", book.getAllowbuy());
            db.update("tbl_my_book", values, " book_id = " + book.getBookId(), null);

        } catch (Exception ex) {
            status = false;
        }

        return status;
    }

    /**
     * Deletes a catalogue book by id. The owned copy in tbl_my_book and the book's highlights,
     * notes and tests are left in place.
     */
    public boolean deleteBook(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            db.execSQL("DELETE FROM tbl_book WHERE book_id = " + bookId);

        } catch (Exception ex) {
            status = false;
        }
        return status;
    }

    /**
     * Only tbl_book is updated. The lastseenpage column of tbl_my_book keeps whatever value
     * addMyBooks or updateMyBooks last wrote.
     */
    public boolean updateLastSeenPage(int bookId, int page) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            String sql = "UPDATE tbl_book  SET lastseenpage = " + page + " WHERE book_id= " + bookId;
            db.execSQL(sql);

        } catch (Exception ex) {
            status = false;
        }
        return status;
    }

    /**
     * Returns 0 when the book is absent: getInt on the empty cursor throws into the catch before
     * lastseenpage is assigned. With several rows for the id, the last one read wins.
     */
    public int getLastSeenPage(int bookid) {
        SQLiteDatabase db = this.getWritableDatabase();
        int lastseenpage = 0;
        try {

            String sql = "SELECT lastseenpage FROM tbl_book  WHERE book_id= " + bookid;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    lastseenpage = cursor.getInt(0);
                    Tools.log("DatabaseManager", "getLastSeenPage: " + lastseenpage);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("DatabaseManager", "getLastSeenPage: " + e.getMessage());
        }
        return lastseenpage;

    }

    /**
     * Binds all nine columns in creation order, taking read from the model. It returns false only
     * when execSQL throws, for example after deleteAllTableNotification has dropped the table.
     */
    public boolean addNotification(Notification notification) {
        Tools.log("notifi", "inja");
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            String sql = "INSERT INTO notification (id,title,excerpt,date_modified,date,date_str,date_fa,time_fa,read ) VALUES (?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{notification.id, notification.title, notification.excerpt,
                    notification.date_modified, notification.date, notification.date_str,
                    notification.date_fa, notification.time_fa, notification.read});
        } catch (Exception ex) {
            status = false;
        }
        return status;
    }

    /**
     * isNew true returns only rows whose read column is 0. Each Notification is rebuilt with its
     * last argument set to 0, whatever the stored read value.
     */
    public ArrayList<Notification> getAllNotification(boolean isNew) {
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        String selectAllNotificationQuery = "";
        if (isNew) {
            selectAllNotificationQuery = "SELECT * FROM notification WHERE read= 0";
        } else {
            selectAllNotificationQuery = "SELECT * FROM notification";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectAllNotificationQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    notifications.add(new Notification(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7), 0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notifications;
    }

    /**
     * Marks a notification as read so that getAllNotification(true) no longer returns it. An
     * unknown id still reports true.
     */
    public boolean updateNotificationSeen(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean status = true;
        try {
            String sql = "UPDATE notification SET read= 1  WHERE id= " + id;
            db.execSQL(sql);
        } catch (Exception ex) {
            status = false;
        }
        return status;
    }

    /**
     * The name is bound as a parameter and wrapped in % on both sides, so it matches any
     * substring. SQLite's LIKE ignores case only for ASCII letters, and % or _ inside the name act
     * as wildcards. With no match, getInt on the empty cursor throws, the catch prints it and an
     * empty list is returned.
     */
    public ArrayList<Book> searchBookByName(String name) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Book> books = new ArrayList<Book>();
        String sql = "SELECT * FROM tbl_book  WHERE name LIKE ?";
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(sql, new String[]{"%" + name + "%"});
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Book book = new Book(cursor.getInt(cursor.getColumnIndex("book_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("image")), cursor.getString(cursor.getColumnIndex("imagePath")), cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(cursor.getColumnIndex("music")), cursor.getInt(cursor.getColumnIndex("free")), cursor.getInt(cursor.getColumnIndex("des")), cursor.getInt(cursor.getColumnIndex("sath")), cursor.getInt(cursor.getColumnIndex("paye")), cursor.getString(cursor.getColumnIndex("cash")), cursor.getString(cursor.getColumnIndex("about")), cursor.getInt(cursor.getColumnIndex("lastseenpage")), cursor.getString(cursor.getColumnIndex("dataModified")), cursor.getString(cursor.getColumnIndex("category_name")), cursor.getString(cursor.getColumnIndex("sath_name")), cursor.getString(cursor.getColumnIndex("has_test")), cursor.getString(cursor.getColumnIndex("has_tashrihi")), cursor.getInt(cursor.getColumnIndex("page_count")), cursor.getString(cursor.getColumnIndex("start_page")), cursor.getString(cursor.getColumnIndex("finaltest")), cursor.getString(cursor.getColumnIndex("timesecond")), cursor.getString(cursor.getColumnIndex("acceptpercent")), cursor.getString(cursor.getColumnIndex("has_video")), cursor.getString(cursor.getColumnIndex("allow_page")), cursor.getString(cursor.getColumnIndex("need_update")));
                    book.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
                    books.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * The same substring search on the title column, with the same wildcard behaviour and the same
     * empty-result path through the catch.
     */
    public ArrayList<Book> searchBookByTitle(String title) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Book> books = new ArrayList<Book>();
        String sql = "SELECT * FROM tbl_book WHERE title LIKE ?";
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(sql, new String[]{"%" + title + "%"});
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Book book = new Book(cursor.getInt(cursor.getColumnIndex("book_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("image")), cursor.getString(cursor.getColumnIndex("imagePath")), cursor.getString(cursor.getColumnIndex("title")), cursor.getInt(cursor.getColumnIndex("music")), cursor.getInt(cursor.getColumnIndex("free")), cursor.getInt(cursor.getColumnIndex("des")), cursor.getInt(cursor.getColumnIndex("sath")), cursor.getInt(cursor.getColumnIndex("paye")), cursor.getString(cursor.getColumnIndex("cash")), cursor.getString(cursor.getColumnIndex("about")), cursor.getInt(cursor.getColumnIndex("lastseenpage")), cursor.getString(cursor.getColumnIndex("dataModified")), cursor.getString(cursor.getColumnIndex("category_name")), cursor.getString(cursor.getColumnIndex("sath_name")), cursor.getString(cursor.getColumnIndex("has_test")), cursor.getString(cursor.getColumnIndex("has_tashrihi")), cursor.getInt(cursor.getColumnIndex("page_count")), cursor.getString(cursor.getColumnIndex("start_page")), cursor.getString(cursor.getColumnIndex("finaltest")), cursor.getString(cursor.getColumnIndex("timesecond")), cursor.getString(cursor.getColumnIndex("acceptpercent")), cursor.getString(cursor.getColumnIndex("has_video")), cursor.getString(cursor.getColumnIndex("allow_page")), cursor.getString(cursor.getColumnIndex("need_update")));
                    book.setAllowbuy(cursor.getString(cursor.getColumnIndex("allowbuy")));
                    books.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Builds one FilterModel per catalogue book that has at least one live highlight. The book_id
     * is used as a string id and every entry starts unselected. A book present only in tbl_my_book
     * is not listed, because the outer query reads tbl_book.
     */
    public ArrayList<FilterModel> getHighlightedBooks() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<FilterModel> books = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Books that still have at least one highlight that is not deleted
            cursor = db.rawQuery("SELECT DISTINCT * FROM tbl_book " +
                    "WHERE book_id in (" +
                    "SELECT bookid from tbl_highlight WHERE deleted == 0" +
                    ")", null);

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    FilterModel book = new FilterModel();

                    book.setId(cursor.getString(cursor.getColumnIndex("book_id")));
                    book.setText(cursor.getString(cursor.getColumnIndex("name")));
                    book.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                    book.setSelected(false);
                    books.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("getHighlightedBooks", e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return books;
    }

    /**
     * Returns every live highlight ordered by highlight_id ascending. An empty table throws on the
     * first getInt, and the catch then returns an empty list.
     */
    public ArrayList<Highlight> getAllHighlights() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tbl_highlight WHERE "+ "deleted" +" == 0 ORDER BY highlight_id ASC", null);

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    highlights.add(
                            new Highlight(cursor.getInt(0),
                                    cursor.getInt(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getInt(5),
                                    cursor.getInt(6),
                                    cursor.getInt(7),
                                    cursor.getInt(8),
                                    cursor.getInt(9),
                                    cursor.getInt(10),
                                    cursor.getInt(11))
                    );
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("getHighlightedBooks", e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return highlights;
    }


    /**
     * Returns the live highlights of one book. Despite the method name, id is compared with
     * bookid, not with highlight_id.
     */
    public ArrayList<Highlight> getAllHighlightsById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tbl_highlight WHERE "+ "deleted" +" == 0 AND "+ "bookid" +" == "+id, null);

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    highlights.add(
                            new Highlight(cursor.getInt(0),
                                    cursor.getInt(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getInt(5),
                                    cursor.getInt(6),
                                    cursor.getInt(7),
                                    cursor.getInt(8),
                                    cursor.getInt(9),
                                    cursor.getInt(10),
                                    cursor.getInt(11))
                    );
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("getHighlightedBooks", e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return highlights;
    }

    /**
     * Filters live highlights by book ids, colours and tags. Ids and colours are inlined as quoted
     * strings. The INT-affinity columns convert them back to numbers when comparing, so '5'
     * matches 5.
     */
    public ArrayList<Highlight> filterHighlightsById(ArrayList<Integer> bookId, ArrayList<Integer> color, ArrayList<String> tags) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        StringBuilder sbColor = new StringBuilder();
        // Builds a comma-separated list, for example ids [3, 7] become '3','7'. An empty bookId or
        // color list leaves IN (), which SQLite accepts and which matches nothing, so both lists
        // must be non-empty to get any highlight back.
        for (int i = 0; i < bookId.size(); i++) {
            sb.append("'" + String.valueOf(bookId.get(i)) + "'");
            if (i != bookId.size() - 1) {
                sb.append(",");
            }
        }
        for (int i = 0; i < color.size(); i++) {
            sbColor.append("'" + String.valueOf(color.get(i)) + "'");
            if (i != color.size() - 1) {
                sbColor.append(",");
            }
        }


        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ");
        builder.append("tbl_highlight");
        builder.append(" WHERE ");
        builder.append("deleted == 0");
        builder.append(" AND ");
        builder.append("bookid in " + "(" + sb.toString() + ")");
        builder.append(" AND ");
        builder.append("highlight_color in " + "(" + sbColor.toString() + ")");
        builder.append(" ORDER BY ");
        builder.append("highlight_id ASC");
        String query = builder.toString();
        Tools.log("aminHighlgihtFilter", builder.toString());

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);


            if (cursor != null) {
                cursor.moveToFirst();

                do {
                    int i = 0;
                    Highlight highlight = new Highlight(
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getString(i++),
                            cursor.getString(i++),
                            cursor.getString(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i)
                    );
                    highlights.add(highlight);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("getHighlightedBooks", e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // A highlight is kept when its JSON tag array contains at least one requested tag, and
        // break stops after the first hit so it is added only once. Example: requested [a, b] and
        // a highlight tagged [b, c] gives one entry.
        ArrayList<Highlight> finalSelectedHighlites = new ArrayList<>();
        for (Highlight highlight : highlights) {

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // When tags is non-empty, highlight_tags of every matched row must be a JSON array of
            // strings. A value that parses to null makes hTags.contains throw, and this loop has
            // no catch around it.
            ArrayList<String> hTags = gson.fromJson(highlight.highlight_tags, type);

            for (String tag : tags) {
                if (hTags.contains(tag)) {
                    finalSelectedHighlites.add(highlight);
                    break;
                }
            }
        }
        // No tag filter: keep every highlight that matched book and color
        if (tags.isEmpty()) {
            finalSelectedHighlites.addAll(highlights);
        }

        return finalSelectedHighlites;
    }

    /**
     * Scans every live highlight and keeps those whose JSON tag list contains tag exactly. If a
     * row's tags parse to null, addAll throws, and the catch returns the highlights collected so
     * far.
     */
    public ArrayList<Highlight> getHighlightsByTag(String tag) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();
        ArrayList<String> tags = new ArrayList<>();

        Gson gson = new Gson();

        String query = "SELECT * FROM tbl_highlight WHERE deleted == 0 ORDER BY highlight_id ASC";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();

                do {
                    int i = 0;
                    Highlight highlight = new Highlight(
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getString(i++),
                            cursor.getString(i++),
                            cursor.getString(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i++),
                            cursor.getInt(i)
                    );
                    java.lang.reflect.Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    tags.clear();
                    tags.addAll(gson.fromJson(highlight.highlight_tags, type));
                    Tools.log("aminTag", "db: " + highlight.highlight_tags);
                    // The contains check on the result list compares Highlight objects. Each row
                    // builds a new object, so rows are filtered individually and the results come
                    // back in highlight_id order.
                    if (tags.contains(tag)) {
                        if (!highlights.contains(highlight)) {
                            highlights.add(highlight);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Tools.log("getHighlightedBooks", e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return highlights;
    }

    /**
     * The try-with-resources closes the helper's cached connection after the insert. The next get
     * call opens a fresh one, so callers do not need to do anything.
     */
    public void addNewBookmarkWord(Word word) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("id", word.getId());
            values.put("bookId", word.getBookId());
            values.put("source", word.getSource());
            values.put("target", word.getTarget());
            values.put("translate", word.getTranslate());
            values.put("date_added", word.getDateAdded());
            values.put("sync", word.getSync());
            values.put("deleted", word.getDeleted());

            db.insert("word_table", null, values);

        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Inserts each word and then records GET_BOOKMARK_WORDS_FROM_SERVER as true. An exception
     * partway stores false instead, but the words already inserted stay, because there is no
     * transaction around the loop.
     */
    public void addBookmarkWords(List<Word> wordList) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            for (Word word : wordList) {
                ContentValues values = new ContentValues();
                values.put("id", word.getId());
                values.put("bookId", word.getBookId());
                values.put("source", word.getSource());
                values.put("target", word.getTarget());
                values.put("translate", word.getTranslate());
                values.put("date_added", word.getDateAdded());
                values.put("sync", word.getSync());
                values.put("deleted", word.getDeleted());

                db.insert("word_table", null, values);
            }
            shared.edit().putBoolean("GET_BOOKMARK_WORDS_FROM_SERVER", true).apply();
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
            shared.edit().putBoolean("GET_BOOKMARK_WORDS_FROM_SERVER", false).apply();
        }
    }

    /**
     * Columns 0 to 7 feed the Word constructor in creation order: id, bookId, source, target,
     * translate, date_added read as a long, sync, deleted. Soft-deleted words are included. An
     * empty table throws on the first read, and the catch returns an empty list.
     */
    public List<Word> getBookmarkWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM word_table", null);
            if (cursor != null) {
                cursor.moveToFirst();

                do {
                    Word word = new Word(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getLong(5),
                            cursor.getInt(6),
                            cursor.getInt(7)
                    );
                    wordList.add(word);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wordList;
    }

    /**
     * Matches source exactly through a bound parameter, in any book, and returns the first
     * matching word or null. The whole result is read into a list before the first entry is taken.
     */
    public Word getBookmarkWord(String source) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();

        String query = "SELECT * FROM word_table where source = ?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{source});
            if (cursor != null) {
                cursor.moveToFirst();

                do {
                    Word word = new Word(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getLong(5),
                            cursor.getInt(6),
                            cursor.getInt(7)
                    );
                    wordList.add(word);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (wordList.size() > 0) {
            return wordList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns every bookmarked word of one book, soft-deleted ones included, in storage order.
     */
    public List<Word> getBookmarkWordsOfBook(int bId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();
        String stringQuery = "SELECT * FROM word_table where bookId == " + bId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(stringQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();

                do {
                    Word word = new Word(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getLong(5),
                            cursor.getInt(6),
                            cursor.getInt(7)
                    );
                    wordList.add(word);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wordList;
    }

    /**
     * Checks getCount before moving the cursor, so an empty result returns an empty list without
     * going through an exception, unlike the neighbouring readers.
     */
    public List<Word> getNotSyncedBookmarkWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();
        String stringQuery = "SELECT * FROM word_table where sync == 0";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(stringQuery, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Word word = new Word(
                                cursor.getInt(0),
                                cursor.getInt(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getLong(5),
                                cursor.getInt(6),
                                cursor.getInt(7)
                        );
                        wordList.add(word);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wordList;
    }

    /**
     * Lists words marked deleted by setBookmarkWordDeleted, from every book, whatever their sync
     * value.
     */
    public List<Word> getDeletedBookmarkWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();
        String stringQuery = "SELECT * FROM word_table where deleted == 1";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(stringQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Word word = new Word(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getLong(5),
                            cursor.getInt(6),
                            cursor.getInt(7)
                    );
                    wordList.add(word);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return wordList;
    }

    /**
     * Counts words of one book, including soft-deleted ones. There is no try block, so a query
     * error reaches the caller.
     */
    public int getBookmarkWordsOfBookCount(int bId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String stringQuery = "SELECT * FROM word_table where bookId == " + bId;

        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * True when a row with this exact source exists in the given book. Soft-deleted rows also
     * count. Errors count as not existing.
     */
    public boolean bookmarkWordIsExist(String source, int id) {
        boolean isExist = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String stringQuery = "SELECT * FROM word_table where source = ?" + " AND " + " " + "bookId ==" + id;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(stringQuery, new String[]{source});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    /**
     * Hard delete by source and book. setBookmarkWordDeleted is the soft alternative that keeps
     * the row.
     */
    public void deleteBookmarkWord(String source, int bookId) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("word_table", "source=? AND bookId=?", new String[]{source, String.valueOf(bookId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Sets sync to 1 on every row with this source and book. The rows then drop out of
     * getNotSyncedBookmarkWords.
     */
    public void setBookmarkWordSync(String source, int bookId) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("sync", 1);

        try {
            db.update("word_table", values, "source=? AND bookId=?", new String[]{source, String.valueOf(bookId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Soft delete: the row stays and gains deleted 1, which getDeletedBookmarkWords reads back.
     */
    public void setBookmarkWordDeleted(String source, int bookId) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);

        try {
            db.update("word_table", values, "source=? AND bookId=?", new String[]{source, String.valueOf(bookId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Overwrites id on every row with this source and book. Because id has no key, the source and
     * bookId pair is the only way to address the row.
     */
    public void setBookmarkWordId(String source, int bookId, int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);

        try {
            db.update("word_table", values, "source=? AND bookId=?", new String[]{source, String.valueOf(bookId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Returns immediately. The inserts run on the AsyncTask's background thread, and completion
     * shows as the dialog reaching 100 and closing. progressDoalog must not be null, because the
     * task constructor configures it straight away.
     */
    public void addToOfflineDictionary(DictionaryResponseModel model, ProgressDialog progressDoalog) {
        SQLiteDatabase db = this.getWritableDatabase();

        new OfflineDictionaryAsyncTask(db, model, progressDoalog).execute();
    }

    /**
     * Counts dictionary rows and returns 0 on error. Unlike the other counters, the cursor is not
     * put in a finally block.
     */
    public int getOfflineDictionarySize() {
        SQLiteDatabase db = this.getReadableDatabase();
        String stringQuery = "SELECT * FROM offline_dictionary";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(stringQuery, null);
            if (cursor != null) {
                return cursor.getCount();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Looks up a word in the offline dictionary.
     *
     * @param source prefix matched against the source column
     * @param search value matched against the translate column
     * @return the first matching Word, or null if none
     */
    public Word lookupOfflineDictionary(String source, String search) {

        // translate holds a direction string such as fa-ar, so search has to be one of those
        // values. source gets a trailing %, making this a prefix match: source "abc" also matches
        // "abcd". rawQuery is outside the try, so a query error reaches the caller.
        String queryTable = "SELECT * FROM offline_dictionary WHERE translate = ? AND source LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(queryTable, new String[]{String.valueOf(search), source + "%"});
        List<Word> list = new ArrayList<>();
        Word word = null;
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        word = new Word();
                        Tools.log("DatabaseManager", "lookupOfflineDictionary: "
                                + cursor.getInt(cursor.getColumnIndex("id"))
                                + " * " + cursor.getString(cursor.getColumnIndex("source"))
                                + " * " + cursor.getString(cursor.getColumnIndex("target"))
                                + " * " + cursor.getString(cursor.getColumnIndex("translate"))
                        );
                        word.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        word.setSource(cursor.getString(cursor.getColumnIndex("source")));
                        word.setTarget(cursor.getString(cursor.getColumnIndex("target")));
                        word.setTranslate(cursor.getString(cursor.getColumnIndex("translate")));
                        list.add(word);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return list.size() > 0 ? list.get(0) : null;
    }


    /**
     * delete all rows of the offline dictionary
     */
    public void deleteOfflineDictionary() {
        // Empties the dictionary table but leaves the OFFLINE_DICTIONARY_DOWNLOADED preference
        // that the task set, so code reading only that flag still sees true.
        SQLiteDatabase db = this.getWritableDatabase();
        String queryTable = "DELETE FROM offline_dictionary;";
        try {
            db.execSQL(queryTable);
        } catch (Exception ignored) {
        } finally {
            Tools.log("DatabaseManager", "deleteOfflineDictionary: db.close");
        }
    }


    // tbl_leitner
    public void addNewLeitner(Leitner leitner) {
        // WORD cards are inserted straight away. Other types are inserted only when their answer
        // parses to a positive integer. Example: answer "42" is stored, while "0" is skipped
        // silently and "abc" throws NumberFormatException, which is printed and also skipped.
        ContentValues values;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            values = new ContentValues();
            // server_id is left out when it is 0 so the column stays NULL. A stored 0 would make
            // the second unsynced card collide with the UNIQUE constraint.
            if (leitner.getServerId() != 0)
                values.put("server_id", leitner.getServerId());
            values.put("question", leitner.getQuestion());
            values.put("answer", leitner.getAnswer());
            values.put("type", leitner.getLeitnerType().ordinal());
            values.put("tags", leitner.getTags());
            values.put("reg_date", leitner.getRegDate());
            values.put("update_date", leitner.getUpdateDate());
            values.put("bookId", leitner.getBookId());

            values.put("level", leitner.getLevel());
            values.put("reviewCount", leitner.getReviewCount());
            values.put("sync", leitner.isSync());
            values.put("deleted", leitner.isDeleted());

            // The early return keeps WORD cards from reaching the numeric answer check below.
            if (leitner.getLeitnerType() == LeitnerType.WORD) {
                db.insert("tbl_leitner", null, values);
                return;
            }
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
            return;
        }

        // non-word cards keep a numeric id in the answer
        try {
            if (Integer.parseInt(leitner.getAnswer()) > 0)
                db.insert("tbl_leitner", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // tbl_leitner_tag
    public void addLeitnerTag(LeitnerTag leitnerTag) {
        // leitnerTagExist reuses the same cached connection before the insert. The
        // try-with-resources then closes that connection when the block ends.
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            if (!leitnerTagExist(leitnerTag)) {
                ContentValues values = new ContentValues();
                values.put("tag", leitnerTag.getTag());
                values.put("leitner_id", leitnerTag.getLeitnerId());
                db.insert("tbl_leitner_tag", null, values);
            }
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Inserts each tag pair that is not already stored, checking one pair at a time. Pairs
     * repeated within the list are therefore stored only once, because each earlier insert is
     * visible to the next check.
     */
    public void addLeitnerTags(List<LeitnerTag> tags) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            for (LeitnerTag leitnerTag : tags) {
                if (!leitnerTagExist(leitnerTag)) {
                    ContentValues values = new ContentValues();
                    values.put("tag", leitnerTag.getTag());
                    values.put("leitner_id", leitnerTag.getLeitnerId());
                    db.insert("tbl_leitner_tag", null, values);
                }
            }
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Removes every tag row pointing at this card id. The card itself in tbl_leitner is not
     * touched.
     */
    public void deleteLeitnerTagsById(int leitnerId) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("tbl_leitner_tag", "leitner_id=?", new String[]{String.valueOf(leitnerId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * The tag is bound as a parameter and leitner_id is inlined. true means the identical pair
     * already exists. A query error counts as false, so callers then insert.
     */
    public boolean leitnerTagExist(LeitnerTag LeitnerTag) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> list = new ArrayList<>();
        String queryTable = "SELECT * FROM tbl_leitner_tag where tag = ? AND leitner_id =" + LeitnerTag.getLeitnerId();
        try (Cursor cursor = db.rawQuery(queryTable, new String[]{String.valueOf(LeitnerTag.getTag())})) {
            if (cursor != null)
                if (cursor.getCount() > 0)
                    return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A bulk insert without the numeric-answer check that addNewLeitner applies to non-word cards.
     * A card whose non-zero server_id already exists makes insert return -1 and is skipped.
     * GET_LEITNERS_FROM_SERVER is set true after the loop and left unchanged when an exception
     * escapes it.
     */
    public void addLeitners(List<Leitner> leitners) {
        Log.d("DatabaseManager", "addLeitners: " + leitners);
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            for (Leitner leitner : leitners) {
                ContentValues values = new ContentValues();
                if (leitner.getServerId() != 0)
                    values.put("server_id", leitner.getServerId());
                values.put("question", leitner.getQuestion());
                values.put("answer", leitner.getAnswer());
                values.put("type", leitner.getLeitnerType().ordinal());
                values.put("tags", leitner.getTags());
                values.put("reg_date", leitner.getRegDate());
                values.put("update_date", leitner.getUpdateDate());
                values.put("bookId", leitner.getBookId());

                values.put("level", leitner.getLevel());
                values.put("reviewCount", leitner.getReviewCount());
                values.put("sync", leitner.isSync());
                values.put("deleted", leitner.isDeleted());

                db.insert("tbl_leitner", null, values);
            }
            shared.edit().putBoolean("GET_LEITNERS_FROM_SERVER", true).apply();
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Writes server_id, level, reviewCount, sync and update_date for the card with this local id.
     * question, answer, type and tags are not changed. A server id of 0 is written as 0 here, not
     * left NULL as the insert methods do.
     */
    public void updateLeitner(Leitner leitner) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("server_id", leitner.getServerId());
        values.put("level", leitner.getLevel());
        values.put("reviewCount", leitner.getReviewCount());
        values.put("sync", leitner.isSync());
        values.put("update_date", leitner.getUpdateDate());

        try {
            db.update("tbl_leitner", values, "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Sets both question and answer to the new highlight id on every card whose answer equals the
     * old one. This keeps getHighlightLeitner and the highlight existence checks pointing at the
     * renumbered highlight.
     */
    public void updateLeitnerHighlightId(int highlightId, int newHighlightId) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("answer", newHighlightId);
        values.put("question", newHighlightId);

        try {
            db.update("tbl_leitner", values, "answer=?", new String[]{String.valueOf(highlightId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Sets the level of the card with this local id to i. reviewCount, sync and update_date are
     * left as they were.
     */
    public void updateLeitnerLevel(Leitner leitner, int i) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("level", i);

        try {
            db.update("tbl_leitner", values, "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Copies only the tags text of the model into the card row. The separate tbl_leitner_tag rows
     * are maintained through the tag methods.
     */
    public void setLeitnerTags(Leitner leitner) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("tags", leitner.getTags());

        try {
            db.update("tbl_leitner", values, "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Copies the model's sync value into the card, which moves it between getNotSyncedLeitners (0)
     * and getEditedLeitners (1).
     */
    public void setLeitnerSync(Leitner leitner) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("sync", leitner.isSync());

        try {
            db.update("tbl_leitner", values, "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Soft delete by local id: deleted becomes 1, so every live-card query skips the card while
     * getDeletedLeitners returns it.
     */
    public void setLeitnerDeleted(Leitner leitner) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("deleted", 1);

        try {
            db.update("tbl_leitner", values, "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Soft-deletes every card whose answer equals hId, whatever its type.
     */
    public void setLeitnerDeleted(int hId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("deleted", 1);

        try {
            db.update("tbl_leitner", values, "answer=?", new String[]{String.valueOf(hId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Puts every card, deleted ones included, back to level 1, and records LEITNER_RESET after the
     * update. reviewCount and sync are not changed.
     */
    public void resetLeitners() {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("level", 1);

        try {
            db.update("tbl_leitner", values, null, null);
            shared.edit().putBoolean("LEITNER_RESET", true).apply();
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }


    /**
     * Rows map by position 0 to 12 in creation order. The switch turns the stored ordinal back
     * into a LeitnerType, so its cases must follow the enum's declaration order used by ordinal()
     * on insert. An unknown value leaves the type unset. An empty table throws on the first read,
     * and the catch returns an empty list.
     */
    public List<Leitner> getLeitners() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> list = new ArrayList<>();

        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0";

        try (Cursor cursor = db.rawQuery(query, null)) {

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);
                    // highlight cards are kept only while their highlight still exists
                    if (cursor.getInt(4) == LeitnerType.HIGHLIGHT.ordinal()) {
                        // A highlight card whose answer is not numeric makes parseInt throw. That
                        // ends the scan, and the cards read so far are returned.
                        if (getHighlightById(Integer.parseInt(cursor.getString(3))) != null)
                            list.add(leitner);
                    } else {
                        list.add(leitner);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts live cards whose level is at most 5. For example, levels 1 to 5 are counted and level
     * 6 is not.
     */
    public int getActiveLeitnersCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;

        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0 AND level <= 5";

        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Looks a card up by local id. It returns null when the card is missing or soft-deleted, or
     * when it is a highlight card whose highlight row no longer exists.
     */
    public Leitner getLeitner(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> list = new ArrayList<>();

        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0 AND id =" + id;
        try (Cursor cursor = db.rawQuery(query, null)) {

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);
                    if (cursor.getInt(4) == LeitnerType.HIGHLIGHT.ordinal()) {
                        if (getHighlightById(Integer.parseInt(cursor.getString(3))) != null)
                            list.add(leitner);
                    } else {
                        list.add(leitner);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Returns live cards of one type ordinal. For HIGHLIGHT it keeps only cards whose highlight
     * row still exists, checked with getHighlightById.
     */
    public List<Leitner> getLeitnersByType(int type) {
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> items = new ArrayList<>();
        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0 AND type = " + type;

        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);


                    // highlight items hold the highlight id in the answer column; skip those whose highlight is gone
                    if (cursor.getInt(4) == LeitnerType.HIGHLIGHT.ordinal()) {
                        int hId = Integer.parseInt(cursor.getString(3));
                        if (getHighlightById(hId) != null) {
                            items.add(leitner);
                        }
                    } else {
                        items.add(leitner);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * The same as getLeitnersByType without the highlight existence check. checkValidLeitner
     * relies on this to see the cards whose highlight is gone.
     */
    public List<Leitner> getLeitnersByTypeNoFilter(int type) {
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> items = new ArrayList<>();
        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0 AND type = " + type;

        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);
                    items.add(leitner);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns every tag row in storage order, by position: 0 is the id, 1 the tag, 2 the
     * leitner_id. An empty table gives an empty list through the catch.
     */
    public List<LeitnerTag> getLeitnerTags() {
        SQLiteDatabase db = getReadableDatabase();
        List<LeitnerTag> items = new ArrayList<>();
        String query = "SELECT * FROM tbl_leitner_tag";

        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    LeitnerTag leitnerTag = new LeitnerTag();
                    leitnerTag.setId(cursor.getInt(0));
                    leitnerTag.setTag(cursor.getString(1));
                    leitnerTag.setLeitnerId(cursor.getInt(2));
                    items.add(leitnerTag);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns the tag rows of one card id. That id may be a local id or a server id, depending on
     * how the tags were written.
     */
    public List<LeitnerTag> getLeitnerTags(int leitnerId) {
        SQLiteDatabase db = getReadableDatabase();
        List<LeitnerTag> items = new ArrayList<>();
        String query = "SELECT * FROM tbl_leitner_tag where leitner_id =" + leitnerId;

        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    LeitnerTag leitnerTag = new LeitnerTag();
                    leitnerTag.setId(cursor.getInt(0));
                    leitnerTag.setTag(cursor.getString(1));
                    leitnerTag.setLeitnerId(cursor.getInt(2));
                    items.add(leitnerTag);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }


    /**
     * Builds one ? per tag, so [a, b] becomes IN (?,?). It returns the leitner_id of every
     * matching row, once per matching tag, so a card tagged with both a and b appears twice. An
     * empty list produces IN (), which matches nothing, and the first getInt then throws into the
     * catch, giving an empty list.
     */
    public List<Integer> filterLeitnerTags(List<String> tags) {
        SQLiteDatabase db = getReadableDatabase();
        List<Integer> leitnerIds = new ArrayList<>();
        StringBuilder leitnerTags = new StringBuilder();
        String[] tagArgs = new String[tags.size()];

        leitnerTags.append("(");
        for (int i = 0; i < tags.size(); i++) {
            leitnerTags.append("?");
            tagArgs[i] = String.valueOf(tags.get(i));
            if (i != tags.size() - 1)
                leitnerTags.append(",");
        }
        leitnerTags.append(")");

        String query = "SELECT * FROM tbl_leitner_tag WHERE tag IN " + leitnerTags;
        try (Cursor cursor = db.rawQuery(query, tagArgs)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    leitnerIds.add(cursor.getInt(2));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitnerIds;
    }

    /**
     * Moves all tag rows from one card id to another. filterLeitners matches tag rows against the
     * server id once a card has one, so tag rows recorded under a local id need moving to that
     * server id to keep matching.
     */
    public void updateLeitnerTagId(int oldLeitnerId, int newLeitnerId) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("leitner_id", newLeitnerId);
        String[] whereArgs = new String[]{String.valueOf(oldLeitnerId)};
        try {
            db.update("tbl_leitner_tag", values, "leitner_id=?", whereArgs);
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * this method is used to get Leitner items by filter
     *
     * @param bookIds booksId of Leitner
     * @param types   types of Leitner
     * @param tags    tags of Leitner
     */
    public List<Leitner> filterLeitners(List<Integer> bookIds, List<Integer> types, List<String> tags) {
        // bookIds and types are inlined as quoted lists, and SQLite converts them back for the
        // INTEGER columns. Each empty list drops its condition, so bookIds [3] with types []
        // becomes WHERE deleted = 0 AND bookId IN ('3'), and two empty lists return every live
        // card.
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> leitners = new ArrayList<>();
        StringBuilder leitnerBookIds = new StringBuilder();
        StringBuilder leitnerTypes = new StringBuilder();

        StringBuilder query = new StringBuilder("SELECT * FROM tbl_leitner WHERE deleted = 0 ");
        for (int i = 0; i < bookIds.size(); i++) {
            leitnerBookIds.append("'" + String.valueOf(bookIds.get(i)) + "'");
            if (i != bookIds.size() - 1)
                leitnerBookIds.append(",");
        }
        for (int i = 0; i < types.size(); i++) {
            leitnerTypes.append("'" + String.valueOf(types.get(i)) + "'");
            if (i != types.size() - 1)
                leitnerTypes.append(",");
        }

        // The three branches cover both lists set, only types set, and only bookIds set. When both
        // are empty, no condition is appended.
        if (!bookIds.isEmpty() && !types.isEmpty()) {
            query.append("AND bookId IN ").append("(").append(leitnerBookIds.toString()).append(")");
            query.append(" AND type IN ").append("(").append(leitnerTypes.toString()).append(")");
        } else if (bookIds.isEmpty() && !types.isEmpty()) {
            query.append("AND type IN ").append("(").append(leitnerTypes.toString()).append(")");
        } else if (!bookIds.isEmpty() && types.isEmpty()) {
            query.append("AND bookId IN ").append("(").append(leitnerBookIds.toString()).append(")");
        }

        try (Cursor cursor = db.rawQuery(query.toString(), null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);
                    leitners.add(leitner);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tags are applied in Java after the query. With an empty tags list, every card from the
        // SQL step is returned unchanged.
        if (!tags.isEmpty()) {
            List<Integer> leitnerIds = filterLeitnerTags(tags);
            Log.d("DatabaseManager", "filterLeitners: "+ leitnerIds);
            List<Leitner> leitnerTag = new ArrayList<>();
            for (Leitner leitner : leitners) {
                // A card matches by its server id when it has one, otherwise by its local id. For
                // example, server id 90 with local id 4 needs a tag row with leitner_id 90.
                int id = leitner.getServerId() ==0 ? leitner.getId() : leitner.getServerId();
                if (leitnerIds.contains(id))
                    leitnerTag.add(leitner);
            }
            return leitnerTag;

        }
        return leitners;
    }

    /**
     * Lists live cards with sync 0. It checks getCount first, so an empty result returns an empty
     * list without an exception.
     */
    public List<Leitner> getNotSyncedLeitners() {
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> leitners = new ArrayList<>();

        try (Cursor cursor = db.rawQuery("SELECT * FROM tbl_leitner where sync == 0  AND deleted == 0", null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);
                    leitners.add(leitner);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitners;
    }

    /**
     * Lists live cards with sync 1, the value setLeitnerSync and updateLeitner write from the
     * model.
     */
    public List<Leitner> getEditedLeitners() {
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> leitners = new ArrayList<>();

        try (Cursor cursor = db.rawQuery("SELECT * FROM tbl_leitner where sync == 1  AND deleted == 0", null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }
                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));
                    leitner.setBookId(cursor.getInt(8));
                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);
                    leitners.add(leitner);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitners;
    }

    /**
     * Lists every soft-deleted card, whatever its sync value. An empty result throws on the first
     * read, and the catch returns an empty list.
     */
    public List<Leitner> getDeletedLeitners() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> leitnerList = new ArrayList<>();
        String selectQuery = "SELECT * FROM tbl_leitner where deleted == 1";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));

                    switch (cursor.getInt(4)) {
                        case 0:
                            leitner.setLeitnerType(LeitnerType.WORD);
                            break;
                        case 1:
                            leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                            break;
                        case 2:
                            leitner.setLeitnerType(LeitnerType.TEST);
                            break;
                        case 3:
                            leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                            break;
                    }

                    leitner.setTags(cursor.getString(5));
                    leitner.setRegDate(cursor.getString(6));
                    leitner.setUpdateDate(cursor.getString(7));

                    leitner.setBookId(cursor.getInt(8));

                    leitner.setLevel(cursor.getInt(9));
                    leitner.setReviewCount(cursor.getInt(10));
                    leitner.setSync(cursor.getInt(11));
                    leitner.setDeleted(cursor.getInt(12) != 0);

                    leitnerList.add(leitner);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitnerList;
    }

    /**
     * Counts live cards of one type ordinal, highlight cards included even when their highlight is
     * gone. There is no try, so query errors reach the caller.
     */
    public int getLeitnersTypeCount(int leitnerType) {
        String selectQuery = "SELECT * FROM tbl_leitner where deleted == 0 AND type == " + leitnerType;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            return c.getCount();
        } else return 0;
    }

    /**
     * Counts live cards at exactly one level. Like getLeitnersTypeCount, it has no error handling
     * of its own.
     */
    public int getLeitnersLevelCount(int level) {
        String selectQuery = "SELECT * FROM tbl_leitner where  deleted = 0 AND level == " + level;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            return c.getCount();
        } else return 0;
    }

    /**
     * Returns the first live card in the book whose question equals this text exactly, of any
     * type, or null. question is bound as a parameter.
     */
    public Leitner getWordLeitner(String question, int bookId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted = 0 AND question = ? AND  bookId ==" + bookId;
        try (Cursor cursor = db.rawQuery(selectQuery, new String[]{question})) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
                leitner.setId(cursor.getInt(0));
                leitner.setServerId(cursor.getInt(1));
                leitner.setQuestion(cursor.getString(2));
                leitner.setAnswer(cursor.getString(3));
                switch (cursor.getInt(4)) {
                    case 0:
                        leitner.setLeitnerType(LeitnerType.WORD);
                        break;
                    case 1:
                        leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                        break;
                    case 2:
                        leitner.setLeitnerType(LeitnerType.TEST);
                        break;
                    case 3:
                        leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                        break;
                }
                leitner.setTags(cursor.getString(5));
                leitner.setRegDate(cursor.getString(6));
                leitner.setUpdateDate(cursor.getString(7));

                leitner.setBookId(cursor.getInt(8));

                leitner.setLevel(cursor.getInt(9));
                leitner.setReviewCount(cursor.getInt(10));
                leitner.setSync(cursor.getInt(11));
                leitner.setDeleted(cursor.getInt(12) != 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitner;
    }

    /**
     * Looks cards up by answer only, with no type filter, so the first live card of any type with
     * this answer is returned. answer has TEXT affinity, so the number is compared as text: '42'
     * matches, '042' does not.
     */
    public Leitner getHighlightLeitner(int answer) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted = 0 AND answer = " + answer;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
                leitner.setId(cursor.getInt(0));
                leitner.setServerId(cursor.getInt(1));
                leitner.setQuestion(cursor.getString(2));
                leitner.setAnswer(cursor.getString(3));
                switch (cursor.getInt(4)) {
                    case 0:
                        leitner.setLeitnerType(LeitnerType.WORD);
                        break;
                    case 1:
                        leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                        break;
                    case 2:
                        leitner.setLeitnerType(LeitnerType.TEST);
                        break;
                    case 3:
                        leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                        break;
                }
                leitner.setTags(cursor.getString(5));
                leitner.setRegDate(cursor.getString(6));
                leitner.setUpdateDate(cursor.getString(7));

                leitner.setBookId(cursor.getInt(8));

                leitner.setLevel(cursor.getInt(9));
                leitner.setReviewCount(cursor.getInt(10));
                leitner.setSync(cursor.getInt(11));
                leitner.setDeleted(cursor.getInt(12) != 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitner;
    }

    /**
     * Runs the same answer-only query as getHighlightLeitner, with the same text comparison and no
     * type filter, returning the first live match or null.
     */
    public Leitner getTestLeitner(int answer) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted = 0 AND answer = " + answer;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
                leitner.setId(cursor.getInt(0));
                leitner.setServerId(cursor.getInt(1));
                leitner.setQuestion(cursor.getString(2));
                leitner.setAnswer(cursor.getString(3));
                switch (cursor.getInt(4)) {
                    case 0:
                        leitner.setLeitnerType(LeitnerType.WORD);
                        break;
                    case 1:
                        leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                        break;
                    case 2:
                        leitner.setLeitnerType(LeitnerType.TEST);
                        break;
                    case 3:
                        leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                        break;
                }
                leitner.setTags(cursor.getString(5));
                leitner.setRegDate(cursor.getString(6));
                leitner.setUpdateDate(cursor.getString(7));

                leitner.setBookId(cursor.getInt(8));

                leitner.setLevel(cursor.getInt(9));
                leitner.setReviewCount(cursor.getInt(10));
                leitner.setSync(cursor.getInt(11));
                leitner.setDeleted(cursor.getInt(12) != 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return leitner;
    }

    /**
     * Runs the same answer-only lookup as the two methods above, so it can return a card of any
     * type whose answer equals this number as text.
     */
    public Leitner getDescriptiveLeitner(int answer) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted == 0 AND answer == " + answer;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
                leitner.setId(cursor.getInt(0));
                leitner.setServerId(cursor.getInt(1));
                leitner.setQuestion(cursor.getString(2));
                leitner.setAnswer(cursor.getString(3));
                switch (cursor.getInt(4)) {
                    case 0:
                        leitner.setLeitnerType(LeitnerType.WORD);
                        break;
                    case 1:
                        leitner.setLeitnerType(LeitnerType.HIGHLIGHT);
                        break;
                    case 2:
                        leitner.setLeitnerType(LeitnerType.TEST);
                        break;
                    case 3:
                        leitner.setLeitnerType(LeitnerType.DESCRIPTIVE);
                        break;
                }
                leitner.setTags(cursor.getString(5));
                leitner.setRegDate(cursor.getString(6));
                leitner.setUpdateDate(cursor.getString(7));

                leitner.setBookId(cursor.getInt(8));

                leitner.setLevel(cursor.getInt(9));
                leitner.setReviewCount(cursor.getInt(10));
                leitner.setSync(cursor.getInt(11));
                leitner.setDeleted(cursor.getInt(12) != 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return leitner;
    }

    /**
     * Hard delete by local id. The card's rows in tbl_leitner_tag stay unless
     * deleteLeitnerTagsById is also called.
     */
    public void deleteLeitner(Leitner leitner) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("tbl_leitner", "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Stores soundId and bookId only, so page stays NULL. A sound already recorded makes insert
     * return -1 because soundId is UNIQUE.
     */
    public void addDownloadedSound(DownloadedSound downloadedSound) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("soundId", downloadedSound.getSoundId());
            values.put("bookId", downloadedSound.getBookId());

            // Inserting Row
            db.insert("tbl_downloaded_sound", null, values);

        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }

    }

    /**
     * Returns FavoriteSound objects marked as downloaded, with text_id taken from soundId (column
     * 1) and bookId from column 2. An empty result throws on the first getInt, and the list comes
     * back empty.
     */
    public List<FavoriteSound> getDownloadedSounds(int bookId) {

        SQLiteDatabase db = this.getReadableDatabase();
        List<FavoriteSound> soundList = new ArrayList<>();
        String selectQuery = "SELECT * FROM tbl_downloaded_sound WHERE bookId == " + bookId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    FavoriteSound soundDetailModel = new FavoriteSound();
                    soundDetailModel.setText_id(cursor.getInt(1));
                    soundDetailModel.setBookId(cursor.getInt(2));
                    soundDetailModel.setDownloaded(true);
                    soundList.add(soundDetailModel);
                } while (cursor.moveToNext());
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return soundList;
    }

    /**
     * True when this soundId is already recorded. Any error counts as false.
     */
    public boolean downloadedSoundIsExicts(int soundId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM tbl_downloaded_sound WHERE soundId == " + soundId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return false;
    }

    /**
     * Removes the record for one sound id. The UNIQUE constraint means at most one row is
     * affected.
     */
    public void deleteDownloadedSound(int soundId) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("tbl_downloaded_sound", "soundId=?", new String[]{String.valueOf(soundId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }

    }


    /**
     * Soft-deletes every live highlight card whose highlight row is gone. Because getHighlightById
     * ignores the deleted flag, only hard deletes trigger this: deleteHighlight,
     * deletAlllHighlight or deleteAllTableHighlight. A non-numeric answer makes parseInt throw out
     * of the loop to the caller.
     */
    public void checkValidLeitner() {
        List<Leitner> leitners = getLeitnersByTypeNoFilter(LeitnerType.HIGHLIGHT.ordinal());
        for (Leitner leitner : leitners) {
            Log.d("DatabaseManager", "checkValidLeitner: " + leitner.getAnswer());
            if (getHighlightById(Integer.parseInt(leitner.getAnswer())) == null) {
                Log.d("DatabaseManager", "checkValidLeitner:null " + leitner);
                setLeitnerDeleted(leitner);
            }
        }
    }

    // Fills the offline dictionary table in one transaction and reports progress in percent
    private class OfflineDictionaryAsyncTask extends AsyncTask<Void, Integer, Void> {
        /**
         * The connection, response and dialog are captured at construction. The task uses them on
         * the background thread and on the main thread after execute.
         */
        SQLiteDatabase db;
        DictionaryResponseModel dictionaryResponseModel;
        ProgressDialog progressBar;

        public OfflineDictionaryAsyncTask(SQLiteDatabase db, DictionaryResponseModel dictionaryResponseModel,
                                          ProgressDialog progressBar) {
            this.db = db;
            this.dictionaryResponseModel = dictionaryResponseModel;
            this.progressBar = progressBar;
            // The dialog is set to a determinate 0 to 100 range here, on the calling thread,
            // before any progress is published.
            progressBar.setIndeterminate(false);
            this.progressBar.setMax(100);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All inserts share one transaction. Either the whole dictionary is committed, or an
            // exception escapes, endTransaction rolls every row back and the preference flag is
            // not written.
            db.beginTransaction();
            try {
                // One ContentValues is reused for every row. Each row sets the same four keys, so
                // no value from an earlier row can carry over.
                ContentValues values = new ContentValues();
                Iterator<DictionaryResponseModel.Msg> iterator = dictionaryResponseModel.getMsg().iterator();
                int insertedCount = 0;
                while (iterator.hasNext()) {
                    DictionaryResponseModel.Msg msg = iterator.next();
                    // The direction string is what lookupOfflineDictionary matches against its
                    // search argument. Any language pair other than the two checked below is
                    // stored as ar-ar.
                    String translateDirection = "ar-ar";
                    if (msg.getFromlang().equals("1") && msg.getTolang().equals("3")) {
                        translateDirection = "fa-ar";
                    } else if (msg.getFromlang().equals("3") && msg.getTolang().equals("1")) {
                        translateDirection = "ar-fa";
                    }
                    values.put("id", msg.getId());
                    values.put("source", msg.getKalameh());
                    values.put("target", msg.getTranslate());
                    values.put("translate", translateDirection);
                    db.insert("offline_dictionary", null, values);
                    Tools.log("DatabaseManager", "addToOfflineDictionary: " + msg.getId());
                    insertedCount++;
                    // The percent comes from integer division after multiplying by 100. For
                    // example, 250 of 1000 rows gives 25000 / 1000 = 25. Only the final row
                    // reaches exactly 100, and the multiplication stays within int range up to
                    // about 21 million rows.
                    int scaledCount = insertedCount * 100;
                    Tools.log("DatabaseManager",
                            "addToOfflineDictionary:percent " + scaledCount / dictionaryResponseModel.getMsg().size());
                    publishProgress(scaledCount / dictionaryResponseModel.getMsg().size());
                }
                db.setTransactionSuccessful();
                // The flag is written only when the loop finished without an exception, before
                // endTransaction commits the rows.
                DatabaseManager.this.shared.edit().putBoolean("OFFLINE_DICTIONARY_DOWNLOADED", true).apply();
                Tools.log("DatabaseManager", "setTransactionSuccessful: ");
            } finally {
                db.endTransaction();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Tools.log("DatabaseManager", "onProgressUpdate: " + values[0]);
            progressBar.setProgress(values[0]);
            if (values[0] == 100) {
                progressBar.dismiss();
                DictionarySettingActivity.downloadingOfflineDictionary = false;
                if (DictionarySettingActivity.downloadListener != null) {
                    DictionarySettingActivity.downloadListener.downloadCompleteListener();
                }
            }
        }
    }
}
