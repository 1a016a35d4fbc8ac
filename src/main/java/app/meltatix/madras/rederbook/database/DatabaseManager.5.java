package app.meltatix.madras.rederbook.database;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.CountryModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.rederbook.models.levelBookObject;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper subclass covering the reader's local tables: book lists, notes, highlights,
 * tags, countries, a temp attachment row and favorite sounds. Every method swallows SQL errors and
 * reports failure through a boolean, an empty result or a default object.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public boolean deleteAllTableMyBook() {
        boolean result = false;
        String table = " DROP TABLE tbl_my_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        // The CREATE runs even when the DROP failed, so if tbl_my_book still exists this line
        // throws out of the method instead of returning false. The returned flag only says whether
        // the DROP succeeded.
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

    public boolean deleteAllTableBook() {
        boolean result = false;
        String table = " DROP TABLE tbl_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }

        // Unlike the my-book reset, tbl_book is recreated only when the DROP succeeded. If the
        // table was missing, it stays missing and false is returned.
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

    public boolean deleteAllTablePagesByParagraph() {
        boolean result = false;
        String table = " DROP TABLE tbl_pages_by_paragraph ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        // This is recreated whether or not the DROP worked, so an existing table makes this throw
        // rather than return false.
        db.execSQL("CREATE TABLE tbl_pages_by_paragraph ("
                + "     bookId    INTEGER ,"
                + "    paragraphId   INTEGER,"
                + "    page  INTEGER );");
        return result;
    }

    public boolean deleteAllTableTags() {
        boolean result = false;
        String table = " DROP TABLE tbl_tags ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        // This is recreated unconditionally, with the same throw-if-present behaviour as the other
        // unconditional resets.
        db.execSQL("CREATE TABLE tbl_tags ("
                + "     tag_id        INTEGER ,"
                + "    tag_text      TEXT,"
                + "    highlight_id  INTEGER,"
                + "    public        INTEGER);");
        return result;
    }

    public boolean deleteAllTableNote() {
        boolean result = false;
        String table = " DROP TABLE tbl_not ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }

        // The note table is recreated only after a successful DROP. A missing tbl_not is not
        // created here.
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

    public List<CountryModel> readFromCountries() {
        List<CountryModel> ListCountry = new ArrayList<CountryModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM countries", null);
            // Each row needs both a title and a summary column. Any exception is logged and
            // whatever rows were read so far are returned.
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


    public boolean deleteAllTableCountries() {
        boolean result = false;
        String table = " DROP TABLE countries ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }

        // The countries table is recreated only when the DROP succeeded.
        if (result == true) {
            db.execSQL(" CREATE TABLE countries ("
                    + "     id   INTEGER  PRIMARY KEY AUTOINCREMENT                        UNIQUE  ,"
                    + "     summary VARCHAR ( 500 )    ,"
                    + "     title VARCHAR ( 500 )    );");
        }
        return result;
    }

    public boolean deleteAllTableHighlight() {
        boolean result = false;
        String table = " DROP TABLE tbl_highlight ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        // This is recreated unconditionally. highlight_id is UNIQUE, so inserting the same
        // highlight twice fails.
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

    public boolean deleteAllTableTempBook() {
        boolean result = false;
        // This drops temp_book without recreating it, so readFromTempBook returns an empty Attach
        // until something creates the table again.
        String table = " DROP TABLE temp_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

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
        Attach ATTACH = new Attach();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM temp_book", null);
            // Each row overwrites ATTACH, so only the last row survives. With no rows, or no
            // table, the empty Attach from above is returned.
            if (cursor.moveToFirst()) {
                do {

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

    public boolean deleteTempObject() {
        boolean result = false;
        // This is the same statement as deleteAllTableTempBook: the table is dropped, not emptied.
        String table = " DROP TABLE temp_book ";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    public boolean addMyBooks(Book book) {
        boolean okeBtn = false;
        SQLiteDatabase dbInsert = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // book_id is UNIQUE in tbl_my_book, so adding a book that is already present makes
            // insert() return -1 without throwing. okeBtn is still true in that case.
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

            // insert() reports failure through its return value, which is ignored here. The flag
            // only turns false when building the values throws.
            dbInsert.insert("tbl_my_book", null, values);
            okeBtn = true;
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
        return okeBtn;
    }

    public List<levelBookObject> readLevelFromMyBook() {
        List<levelBookObject> ListbookLevel = new ArrayList<levelBookObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The query returns one entry per distinct paye value in the owned books. An empty
            // table gives an empty list.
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

    public boolean isSell(int book_id) {
        boolean isExist = false;
        // This is true when at least one tbl_my_book row has this book_id, which means the book is
        // in the user's own list.
        String myQuery = "SELECT * FROM tbl_my_book " +
                "WHERE book_id == " + book_id;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(myQuery, null);
            // cursor is never null here. rawQuery either returns a cursor or throws, and a throw
            // leaves isExist false.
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

    public boolean updateToZeroNeedUpdateBook(int bookId) {
        boolean okFlag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The tbl_my_book update runs only if this one did not throw. An UPDATE that matches
            // no rows still counts as success.
            db.execSQL("UPDATE tbl_book SET need_update= 0  WHERE book_id = " + bookId);
            okFlag = true;
        } catch (Exception e) {
        }
        if (okFlag) {
            try {
                // Both tables are cleared one after the other without a transaction, so a failure
                // here leaves tbl_book already reset.
                db.execSQL("UPDATE tbl_my_book SET need_update= 0  WHERE book_id = " + bookId);
                okFlag = true;
            } catch (Exception e) {
                okFlag = false;
            }
        }
        return okFlag;
    }

    /**
     * A book needs an update when either table stores need_update as the string "1".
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
                    // A NULL need_update makes equals() throw. That exception is caught below and
                    // the method returns false.
                    if (cursor.getString(cursor.getColumnIndex("need_update")).equals("1"))
                        needUpDate = true;
                    else {
                        // not flagged in tbl_book: fall back to the flag stored in tbl_my_book
                        String myQuery2 = "SELECT need_update FROM tbl_my_book " +
                                "WHERE book_id = " + bookId;
                        SQLiteDatabase db2 = this.getReadableDatabase();
                        Cursor cursor2 = null;
                        try {
                            cursor2 = db2.rawQuery(myQuery2, null);
                            if (cursor2.moveToFirst()) {
                                do {
                                    // The last matching tbl_my_book row decides the result, so
                                    // false here overrides any earlier true.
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


    public void deletAllBooks() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This empties the rows but keeps the schema, unlike the deleteAllTable* methods.
            db.execSQL("DELETE FROM tbl_book;");
        } catch (Exception e) {

        }
    }

    public void deletAllMyBook() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM tbl_my_book;");
        } catch (Exception e) {

        }
    }

    public ArrayList<Book> getMyBooks() {
        ArrayList<Book> ListPage = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tbl_my_book", null);
            if (cursor.moveToFirst()) {
                do {
                    Book aBook = new Book();
                    // book_id is loaded into both id and bookId. name fills both title and name,
                    // and the stored title column becomes the author.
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

                    // sath is used for both category and sath. The paye value goes to setPaye
                    // further down.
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
                    // This logs once per row read.
                    Tools.log("DatabaseManager", "getMyBooks: " + aBook.getTitle());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Any error partway through returns the books read so far, with no log entry.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ListPage;
    }

    public boolean deleteMyBook(int bookId) {
        boolean result = false;
        // A missing book_id simply deletes nothing and still returns true.
        String table = "DELETE FROM tbl_my_book WHERE book_id = " + bookId;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(table);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }


    public boolean updateSoundId(int textId) {
        boolean okeFlag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This resets the sync flag (seenk_server) to 0 for every favoritsound row with this
            // text_id.
            db.execSQL("UPDATE favoritsound SET seenk_server= 0  WHERE text_id= " + textId);
            okeFlag = true;
        } catch (Exception e) {

        }
        return okeFlag;
    }

    public boolean addFavoritSound(int id, int bookId, int seenkServer) {
        boolean okeFlag = false;
        SQLiteDatabase dbInsert = this.getWritableDatabase();
        try {
            // The id column is left to the database, and deleted always starts at 0. The values
            // are concatenated as ints, so the SQL text only holds numbers.
            dbInsert.execSQL("INSERT INTO favoritsound ( text_id,book_id,seenk_server,deleted) VALUES (" + id + "," + bookId + "," + seenkServer + ",0" + ");");
            okeFlag = true;
        } catch (Exception e) {

        }
        return okeFlag;
    }

    public boolean addFavoritSound(FavoriteSound note) {
        boolean okeBtn = false;
        SQLiteDatabase dbInsert = this.getWritableDatabase();
        try {
            // This uses the model's own id, so a duplicate id fails if that column is a key.
            // seenk_server is forced to 0 here regardless of the model.
            dbInsert.execSQL("INSERT INTO favoritsound ( id,text_id,book_id,seenk_server,deleted) VALUES (" + note.id + "," + note.text_id + "," + note.bookId + ",0,0);");
            okeBtn = true;
        } catch (Exception e) {

        }

        return okeBtn;
    }


}
