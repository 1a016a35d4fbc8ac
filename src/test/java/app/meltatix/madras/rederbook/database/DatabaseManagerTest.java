/*
 * Exercises DatabaseManager on the test application's database: table creation, the book catalogue
 * and purchases, Leitner cards, bookmarked words and multiple-choice tests. Each test writes
 * through the add methods the screens use and reads back through the getters, comparing field by
 * field. Small factories build Leitner and TestModel rows with fixed values, so only the fields
 * under test vary. ids() reduces a selection to a set of ids, because the selection order is not
 * checked.
 */
package app.meltatix.madras.rederbook.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.TestModel;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.rederbook.models.Highlight;

/**
 * The local store through DatabaseManager, the way the screens write and read it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * A new manager on each test's application, made in setUp.
     */
    private DatabaseManager db;

    @Before
    public void setUp() {
        db = new DatabaseManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createsEveryTable() {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists the tables; containsAll lets extra ones, such as the
        // android_metadata table SQLiteOpenHelper adds, pass.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.containsAll(Arrays.asList("tbl_highlight", "tbl_pages_by_paragraph", "tbl_tags", "tbl_not",
                "tbl_book", "tbl_my_book", "favoritsound", "notification", "temp_book", "tbl_level_id", "tbl_base_id",
                "tbl_tests", "tbl_descriptive_tests", "tbl_workbooks", "tbl_descriptive_workbooks", "countries",
                "word_table", "offline_dictionary", "tbl_leitner", "tbl_leitner_tag", "tbl_downloaded_sound")));
    }

    @Test
    public void catalogueIsStoredSearchedAndBoughtBooksAreSold() {
        // The store's book JSON, parsed as the catalogue screens do.
        ArrayList<Book> books = new Gson().fromJson("["
                + "{\"id\":11,\"title\":\"صرف ساده\",\"sath\":2,\"category\":5,\"price\":\"12000\",\"pagecount\":40,\"has_test\":\"true\"},"
                + "{\"id\":12,\"title\":\"نحو مقدماتی\",\"sath\":2,\"category\":6,\"price\":\"0\",\"pagecount\":30,\"has_test\":\"false\"}]",
                new TypeToken<ArrayList<Book>>() {}.getType());
        // addbooks reports success with true.
        assertTrue(db.addbooks(books));

        Book stored = db.getBook(12);
        assertEquals("نحو مقدماتی", stored.getName());
        assertEquals(2, stored.getSath());
        // The JSON field names differ from the getters: "sath" comes back through getSath,
        // "category" 6 through getPaye, "price" through getCash and "pagecount" through
        // getPage_count.
        assertEquals(6, stored.getPaye());
        assertEquals("0", stored.getCash());
        assertEquals(30, stored.getPage_count());
        assertEquals("false", stored.getHas_test());

        // A part of the name is enough; only book 11 contains it.
        List<Book> found = db.searchBookByName("صرف");
        assertEquals(1, found.size());
        assertEquals(11, found.get(0).getBookId());

        // The catalogue and the user's books are separate tables: both books are in the catalogue,
        // but only the one added here is sold.
        db.addMyBooks(books.get(0));
        assertTrue(db.isSell(11));
        assertFalse(db.isSell(12));
    }

    @Test
    public void leitnerCardsComeBackByType() {
        Leitner word = card(LeitnerType.WORD, "کتاب", "book", 11);
        // The tags are stored as a JSON string and must come back unchanged.
        word.setTags("[{\"id\":0,\"tag\":\"درس ۱\",\"leitnerId\":0}]");
        word.setLevel(3);
        word.setReviewCount(2);
        word.setSync(1);
        db.addNewLeitner(word);
        db.addNewLeitner(card(LeitnerType.TEST, "7", "7", 11));
        // A highlight card stays only while its highlight is there.
        db.addHighlightId(new Highlight(501, 9, "", "متن", "[]", 2, 0, 4, 0, 11, 0, 0));
        db.addNewLeitner(card(LeitnerType.HIGHLIGHT, "501", "501", 11));
        db.addNewLeitner(card(LeitnerType.HIGHLIGHT, "502", "502", 11));

        // The type is passed as its ordinal.
        List<Leitner> words = db.getLeitnersByType(LeitnerType.WORD.ordinal());
        assertEquals(1, words.size());
        Leitner back = words.get(0);
        assertEquals("کتاب", back.getQuestion());
        assertEquals("book", back.getAnswer());
        assertEquals(LeitnerType.WORD, back.getLeitnerType());
        assertEquals(word.getTags(), back.getTags());
        // Dates stored as strings come back exactly as the card factory set them.
        assertEquals("2024-01-02 10:00:00", back.getRegDate());
        assertEquals("2024-01-02 10:00:00", back.getUpdateDate());
        assertEquals(11, back.getBookId());
        assertEquals(3, back.getLevel());
        assertEquals(2, back.getReviewCount());
        assertEquals(1, back.isSync());
        // The deleted flag was never set, so it reads false.
        assertFalse(back.isDeleted());

        assertEquals("7", db.getLeitnersByType(LeitnerType.TEST.ordinal()).get(0).getAnswer());
        List<Leitner> highlights = db.getLeitnersByType(LeitnerType.HIGHLIGHT.ordinal());
        assertEquals(1, highlights.size());
        assertEquals("501", highlights.get(0).getAnswer());
    }

    @Test
    public void bookmarkedWordsComeBackByBook() {
        // This value is beyond int range, so the equality check fails if the date is stored or
        // read as an int.
        long added = 1704189600000L;
        db.addNewBookmarkWord(new Word(3, 11, "قلم", "خودکار", "ar-fa", added, 1, 0));
        db.addNewBookmarkWord(new Word(4, 12, "باب", "در", "ar-fa", added, 0, 0));

        // Word 4 belongs to book 12 and is left out.
        List<Word> ofBook = db.getBookmarkWordsOfBook(11);
        assertEquals(1, ofBook.size());
        Word back = ofBook.get(0);
        assertEquals(3, back.getId());
        assertEquals(11, back.getBookId());
        assertEquals("قلم", back.getSource());
        assertEquals("خودکار", back.getTarget());
        assertEquals("ar-fa", back.getTranslate());
        assertEquals(added, back.getDateAdded());
        assertEquals(1, back.getSync());
        assertEquals(0, back.getDeleted());
    }

    @Test
    public void multipleChoiceTestsComeBackAndAreChosenByPageAndTerm() {
        // Book 11 gets tests 1 (page 5, term 1), 2 (page 9, term 2) and 3 (page 20, term 1); test
        // 4 belongs to book 12.
        db.addTableTest(test(1, 11, 5, 1));
        db.addTableTest(test(2, 11, 9, 2));
        db.addTableTest(test(3, 11, 20, 1));
        db.addTableTest(test(4, 12, 6, 1));

        TestModel back = db.getTest(2);
        assertNotNull(back);
        assertEquals(11, back.getBookID());
        assertEquals("سؤال 2", back.getQuestionText());
        assertEquals("گزینه ۱", back.getOption1());
        assertEquals("گزینه ۴", back.getOption4());
        assertEquals(3, back.getCorrectPosition());
        assertEquals(9, back.getPage());
        assertEquals(2, back.getTerm());

        // Pages 1 to 10 of book 11 take tests 1 and 2; test 3 on page 20 falls outside, and test 4
        // belongs to another book.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), ids(db.createdTest("PAGES", 11, 10, 1, 10, 0)));
        // Term 1 takes tests 1 and 3 and leaves out test 2 of term 2.
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), ids(db.createdTest("TERM", 11, 10, 0, 0, 1)));
        // With term 3, all three book-11 tests come back, those of term 1 and of term 2 alike.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), ids(db.createdTest("TERM", 11, 10, 0, 0, 3)));
        // The third argument caps the count: with 1, only one of the three matching tests comes
        // back.
        assertEquals(1, db.createdTest("TERM", 11, 1, 0, 0, 3).size());
    }

    /**
     * Both dates are the same fixed string, so the read-back can compare them exactly.
     */
    private static Leitner card(LeitnerType type, String question, String answer, int bookId) {
        Leitner leitner = new Leitner();
        leitner.setLeitnerType(type);
        leitner.setQuestion(question);
        leitner.setAnswer(answer);
        leitner.setBookId(bookId);
        leitner.setRegDate("2024-01-02 10:00:00");
        leitner.setUpdateDate("2024-01-02 10:00:00");
        return leitner;
    }

    /**
     * Every row gets the same four options and correct position 3; only id, book, page and term
     * vary, and the question text is built from the id.
     */
    private static TestModel test(int id, int bookId, int page, int term) {
        TestModel test = new TestModel();
        test.setId(id);
        test.setBookID(bookId);
        test.setQuestionText("سؤال " + id);
        test.setOption1("گزینه ۱");
        test.setOption2("گزینه ۲");
        test.setOption3("گزینه ۳");
        test.setOption4("گزینه ۴");
        test.setCorrectPosition(3);
        test.setPage(page);
        test.setTerm(term);
        return test;
    }

    /**
     * A set, because the selection's order is not asserted.
     */
    private static Set<Integer> ids(List<TestModel> tests) {
        Set<Integer> ids = new HashSet<>();
        for (TestModel t : tests) ids.add(t.getId());
        return ids;
    }
}
