package app.meltatix.madras.rederbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import app.meltatix.madras.hozebook.models.DescriptiveTestModel;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.models.Attach;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Stores one base id/name pair. Errors are only logged, so the caller cannot tell whether the
     * pair was stored.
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
     * Records which page a paragraph of a book falls on. getPageByParagraph and
     * getBookIdByParagraph read these rows back.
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
     * Looks up the page stored for a paragraph of a book. If several rows match, the last row read
     * wins. If no row matches, reading from the empty cursor throws, the exception is caught, and
     * -1 comes back.
     */
    public int getPageByParagraph(int bookId, int paragraphId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM tbl_pages_by_paragraph WHERE  bookId == " + bookId + " AND paragraphId == " + paragraphId;
        Cursor cursor = null;
        int page = -1;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    // Column 2 is page, given the insert order bookId, paragraphId, page in
                    // addPagesByParagraph.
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
     * Finds the book that holds a paragraph, searching across all books. The last matching row
     * wins, and -1 is returned when nothing matches or the read fails.
     */
    public int getBookIdByParagraph(int paragraphId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM tbl_pages_by_paragraph WHERE  paragraphId == " + paragraphId;
        int book_id = -1;
        // try-with-resources closes the cursor even when the read throws.
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    Log.d("DatabaseManager", "getBookIdByParagraph: " + book_id);
                    // Column 0 is bookId.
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
     * Returns the name stored for a level id. It returns "" when no row matches or the query
     * fails, and the last row wins on duplicates.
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
     * Stores one level id/name pair, which readFromTableLevel reads back.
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
     * Same lookup as readFromTableLevel, but for base names.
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
     * Creates the table on first use, then adds one attachment row. The result is true whenever
     * the insert call returns without throwing.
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
     * Creates the question table on first use, then stores one question. The id is written
     * explicitly, so the model's id becomes the row id in place of an autoincremented one.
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
            // true_answer holds the position of the correct option among answer_1 to answer_4.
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
     * Returns every question of the book in table order. On any failure it returns whatever rows
     * were read before the error, possibly an empty list, and never null.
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
     * Returns the question with the given id, or null when it is missing or the read fails.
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

        // id is the primary key, so at most one row can match.
        return question.isEmpty() ? null : question.get(0);
    }

    /**
     * Picks up to number random questions of a book. With "TERM", a term of 3 drops the term
     * filter and draws from the whole book; any other term value must match exactly. With "PAGES",
     * it matches pages from from_page to to_page, both ends included. For example, pages 10 to 20
     * with number 5 returns at most 5 of the questions on those pages.
     */
    public List<TestModel> createdTest(String type, int book_id, int number, int from_page, int to_page, int term) {
        List<TestModel> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // RANDOM() reorders rows on every call, so two calls with the same arguments can return
        // different sets. LIMIT caps the count but does not pad it, so the list may be shorter
        // than number.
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
                Tools.log("CREATE_LIST_SIZE", questions.size() + " :: " + type + " :: " + term);
            }
        }
        Tools.log("TAG", "CREATE_LIST_SIZE : " + questions.size() + " :: " + type + " :: " + term);
        return questions;
    }

    /**
     * Follows the same selection rules as createdTest, but orders by id. Repeated calls with the
     * same arguments therefore return the same questions in the same order.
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
     * Counts the questions that one selection matches, for example to check a requested number
     * against what exists. Unlike createdTest, "TERM" filters on term even when term is 3. Any
     * failure returns 0.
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
            // getCount runs the query to its end, so this reads every matching row just to count
            // them.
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
     * Removes all questions of one book and leaves the other books untouched. Errors are ignored.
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
     * Drops the whole question table and recreates it empty. The new table uses the same columns
     * that addTableTest creates.
     */
    public boolean deleteAllTableTest() {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean hasSuccess = false;
        try {
            String deleteQuery = " DROP TABLE tbl_tests ";
            db.execSQL(deleteQuery);
            hasSuccess = true;
        } catch (Exception ex) {

        }

        // The table is only recreated after a successful drop. If the drop fails, for example
        // because the table is missing, the method returns false and leaves the table as it was.
        if (hasSuccess) {
            // The statement has no IF NOT EXISTS, so it relies on the drop above having removed
            // the table.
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
     * Creates the descriptive-question table on first use, then stores one question. As in
     * addTableTest, the model's id is written as the row id.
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
            // Only questions whose term is 3 are logged.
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


}
