package app.meltatix.madras.rederbook.database;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.WorkbookDescriptiveTestModel;
import app.meltatix.madras.hozebook.models.WorkbookTestModel;
import app.meltatix.madras.hozebook.tools.Tools;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper over the app's SQLite file; every query builds SQL by concatenating int arguments, so
 * only numeric values reach the statements, and most failures are swallowed so callers get an
 * empty list, null, zero or false instead of an exception.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Returns every descriptive question of one book in table order; any error yields the rows
     * gathered so far, or an empty list.
     */
    public List<DescriptiveTestModel> readFromDescriptiveTest(int bookId) {
        List<DescriptiveTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            // moveToFirst is false for an empty result, which skips the do-while so it never reads
            // a row that is not there.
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
     * Builds a random quiz for one book: "TERM" filters by term, or takes the whole book when term
     * is 3, and "PAGES" takes rows whose page lies in from..to inclusive. Any other tag leaves the
     * query empty, rawQuery fails, and the catch returns an empty list.
     */
    public List<DescriptiveTestModel> createdDescriptiveTest(String tag, int bookId, int size, int from, int to, int term) {
        List<DescriptiveTestModel> tests = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        if (tag.equals("TERM")) {
            // term 3 selects from the whole book
            if (term == 3) {
                // ORDER BY RANDOM() with LIMIT picks a different subset on each call; with size 10
                // and 4 matching rows, all 4 come back in shuffled order.
                query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " ORDER BY RANDOM() LIMIT " + size;
            } else {
                query = "SELECT * FROM tbl_descriptive_tests WHERE book_id = " + bookId + " AND term = " + term + " ORDER BY RANDOM() LIMIT " + size;
            }
        } else if (tag.equals("PAGES")) {
            // BETWEEN is inclusive at both ends, so from 5 and to 7 covers pages 5, 6 and 7; if
            // from is greater than to no row matches.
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
     * Loads one question by id. If no row matches, moveToFirst fails and the first getter throws
     * inside the try, so the caller gets null rather than a half-filled model.
     */
    public DescriptiveTestModel getDescriptiveTest(int id) {
        DescriptiveTestModel test = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM tbl_descriptive_tests WHERE id = " + id;

        // try-with-resources closes the cursor on both the normal and the exceptional path.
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
     * Same filters as createdDescriptiveTest but ordered by id, so repeated calls with the same
     * arguments return the same first size questions.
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
     * Counts the rows a quiz could draw from, so a caller can check a size before building one.
     * Unlike the builders, "TERM" here always filters by term, so term 3 counts only rows stored
     * with term 3, not the whole book. An unknown tag or a failed query returns 0.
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
            // The return value is computed before finally runs, so closing the cursor afterwards
            // does not affect the count.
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
     * Removes the questions of one book; errors are ignored, so the caller cannot tell whether the
     * delete ran.
     */
    public void deleteFromTableDescriptiveTestWithBookID(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_descriptive_tests WHERE book_id = " + bookId);
        } catch (Exception e) {
        }
    }

    /**
     * Empties the table by dropping and recreating it, which also resets the AUTOINCREMENT
     * counter. The table is only recreated when the drop succeeded; if the drop fails the method
     * returns false and the table is left as it was.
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
     * Creates the table on first use, then appends one result row. Only an exception thrown while
     * filling or inserting gives false; insert reports a failed write by returning -1, which is
     * not checked, so true does not prove a row was written.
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
        // Runs outside the try, so a failure here throws to the caller instead of returning false.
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
     * Reads every result row of one book; if the table has never been created the query throws and
     * an empty list comes back.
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

    public void deleteFromTableWorkbooksWithBookID(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_workbooks WHERE book_id = " + bookId);
        } catch (Exception e) {
        }
    }

    /**
     * Drop then recreate, with the same schema as addTableWorkbook so later inserts still match
     * their columns; recreation happens only after a successful drop.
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
     * Drops and recreates word_table. The create runs even when the drop failed, and without IF
     * NOT EXISTS it then throws to the caller if the table still exists.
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
     * Same drop-and-create pattern as deleteAllTableWord, so a leftover table makes the create
     * throw. soundId is UNIQUE, so a second insert with the same soundId fails.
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
     * IF NOT EXISTS means a failed drop leaves the old table and its rows in place without an
     * error.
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
     * The result reports only whether the drop succeeded; the create always runs and is a no-op if
     * the table survived. server_id is UNIQUE, so two rows cannot share one server id.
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
     * Same as deleteAllTableLeitner for the tag table: false means the drop failed and the old
     * rows are still there.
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
     * Creates the descriptive result table on first use and appends one row holding the total
     * score and the user's score as floats. A failed insert returns -1 without throwing, so true
     * does not prove the row exists.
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
        // A failure creating the table escapes to the caller rather than returning false.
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
     * Reads every descriptive result of one book; a missing table gives an empty list.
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

    public void deleteFromTableDescriptiveWorkbooksWithBookID(int bookId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String query = "DELETE FROM tbl_descriptive_workbooks WHERE book_id = " + bookId;
            db.execSQL(query);
        } catch (Exception e) {
        }
    }

    /**
     * Drop then recreate with the schema used by addTableDescriptiveWorkbook; recreation happens
     * only after a successful drop.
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
}
