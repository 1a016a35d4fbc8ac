package app.meltatix.madras.rederbook.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.models.Note;
import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {

    // Marks the note as deleted and flags it for syncing with the server
    public boolean deleteNotTag(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This is a soft delete: the row stays in tbl_not with deleted = 1 and seenk_server =
            // 1, so getNotsNotSeenk(1) can still find it and report the deletion. The method
            // returns true whenever the statement runs, even if no row has that not_id.
            db.execSQL("UPDATE tbl_not  SET deleted = 1 , seenk_server=  1 WHERE not_id = " +id);
            return true;

        } catch (Exception exception) {
            return false;
        }
    }
    public ArrayList<Note> getnots(int postidsetnot, int bookid, int sharh) {
        // The list is returned empty when nothing matches or the query fails. On a failure partway
        // through the rows, it holds only the notes read before the error.
        ArrayList<Note> notClasses = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String first_query;
        // With a positive text id, the notes are narrowed to one text, book and sharh. With zero
        // or a negative value, every live note of the book is returned, and text_id and sharh are
        // ignored.
        if (postidsetnot > 0) {
            first_query = "SELECT * FROM tbl_not WHERE text_id ==" + postidsetnot + " AND bookid==" + bookid + " AND sharh==" + sharh + " AND deleted== 0";

        } else {
            first_query = "SELECT * FROM tbl_not WHERE bookid==" + bookid + " AND deleted==0";

        }

        // The cursor is closed in finally so it is released on both the success and the exception
        // paths. The null check covers a rawQuery that threw before assigning it.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(first_query, null);
            if (cursor.moveToFirst())
            {
                do {
                    // The Note is built from column positions 0 to 10 of SELECT *, so it relies on
                    // the physical column order of tbl_not. Adding or reordering columns in the
                    // table changes which value lands in which Note field.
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
    public ArrayList<Note> getNotsNotSeenk(int deleted) {
        ArrayList<Note> notClasses = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String first_query;
        // This returns notes waiting to be synced (seenk_server = 1). Passing 1 gives soft-deleted
        // notes and passing 0 gives live ones. Any other value matches nothing, because deleted is
        // only ever set to 0 or 1 here.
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


    public void deletAlllNot() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // This removes every note row permanently, including rows still flagged seenk_server =
            // 1, so any deletions not yet synced are lost. Errors are ignored.
            db.execSQL("DELETE FROM tbl_not;");
        } catch (Exception exception) {
        }
    }
    /**
     * The result lists each carry allowbuy, which is set separately because the constructor does
     * not take it.
     */
    public ArrayList<Book> getBooksFromPS(int paye, int sath) {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String select = "";
        // A negative paye means "all payes" and filters on sath only. Zero and positive values
        // filter on both sath and paye.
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
                    // The positional arguments follow the column order of tbl_book, and column 9
                    // is passed before column 8. Any change to the table layout or to the order of
                    // these arguments has to keep that pairing. The later fields are read by name,
                    // so they do not depend on column order.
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
                    // allowbuy is set after construction, so it must be read from the same cursor
                    // row before moveToNext is called.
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
     * These are the owned books flagged for update. The list is empty on no match or on error.
     */
    public ArrayList<Book> getMuBookUpdateNeeded() {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // need_update is compared as the number 1, but it is read back as a string further down.
        String select = "SELECT * FROM tbl_my_book WHERE need_update = 1";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(select,null);

            if (cursor.moveToFirst()) {
                do {
                    // Rows are mapped the same way as in getBooksFromPS, including passing column
                    // 9 before column 8. tbl_my_book therefore has to keep the same leading column
                    // layout as tbl_book.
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

    public ArrayList<Book> getMyBooksFromPS(int paye, int sath) {
        ArrayList<Book> temp = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String select = "";
        if (paye < 0) {
            select = " SELECT * FROM tbl_my_book WHERE sath = " + sath;
        } else {
            // Unlike getBooksFromPS, a non-negative paye filters on paye alone here, and sath is
            // not used at all. A negative paye filters on sath only.
            select = " SELECT * FROM tbl_my_book WHERE paye = " + paye;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(select, null);

            // The logged count is the number of rows matched before mapping starts. If a row
            // fails, the returned list can be shorter than this count.
            Tools.log("bookPs",cursor.getCount()+"");

            if (cursor.moveToFirst()) {
                do {
                    Tools.log("bookPs",cursor.getString(1));

                    // Every field is read by column name, so this mapping does not depend on the
                    // column order of tbl_my_book. It does depend on every named column existing.
                    // getColumnIndex returns -1 for an unknown name, and the read that follows
                    // throws. The catch then logs the error and the method returns the books
                    // collected before the failing row.
                    Book b = new Book();
                    Tools.log("bookPs","sath: "+cursor.getInt(cursor.getColumnIndex("sath")));
                    b.setId(cursor.getInt(cursor.getColumnIndex("book_id")));
                    b.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                    b.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                    b.setCover(cursor.getString(cursor.getColumnIndex("imagePath")));
                    // Both the author and the category are filled from other columns: author from
                    // title, and category from sath. Here the title itself is set from name.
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
            // Only this reader logs the failure message. The other list readers return their
            // partial list silently.
            Tools.log("bookPsExseption",exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * Every book in tbl_book is mapped positionally, like getBooksFromPS. One bad row ends the
     * loop, and the books read before it are returned.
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

    public Book getBook(int idbook) {

        // An empty Book is returned when no row matches or when reading fails, never null. Callers
        // can only tell it is missing by checking the default field values.
        Book bookss = new Book();
        SQLiteDatabase db = getReadableDatabase();
        // idbook is concatenated into the SQL as a number. The lookup uses book_id, not the
        // table's first column.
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
                // Both title and author come from the title column.
                bookss.setAuthor(cursor.getString(cursor.getColumnIndex("title")));
                bookss.setMusic(cursor.getInt(cursor.getColumnIndex("music")));
                bookss.setFree(cursor.getInt(cursor.getColumnIndex("free")));
                bookss.setDes(cursor.getInt(cursor.getColumnIndex("des")));
                // Category and sath both receive the sath column.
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
                // start_page, timesecond and acceptpercent are copied only when they are not NULL.
                // This leaves whatever default Book holds in place of a null value.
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

    public Book getMyBook(int idbook) {

        // This behaves like getBook but reads tbl_my_book. A book that is missing there also comes
        // back as an empty Book rather than null.
        Book bookss =  new Book();
        SQLiteDatabase db = getReadableDatabase();
        String select = "SELECT * FROM tbl_my_book  WHERE book_id = " + idbook;

        // The id is logged before the lookup, so the log shows the request even when no row is
        // found.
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
                // NULL in these three columns keeps the Book default instead of overwriting it
                // with null.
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
        // Logged after the cursor is closed, so for a missing book this shows the defaults of the
        // empty Book.
        Tools.log("TAG","caegory_name" + bookss.getId() + bookss.getTitle());
        return bookss;
    }

}
