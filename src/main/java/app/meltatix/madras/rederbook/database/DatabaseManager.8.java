package app.meltatix.madras.rederbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.tools.Notification;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.models.Highlight;
import java.util.ArrayList;

public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Counts rows by loading the full table cursor; any error gives 0, so 0 does not tell an empty
     * table apart from a failure.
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
     * Inserts every book with no transaction, so rows inserted before a failure stay in the table.
     * insert() reports a constraint failure by returning -1 rather than throwing, so status can
     * remain true even when a row was not stored.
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

                // Duplicate book_id handling depends on the table's constraints; this call does
                // not replace existing rows.
                db.insert("tbl_book", null, values);
            }

        } catch (Exception ex) {
            status = false;
            Tools.log("TAG", "ERROR_EXEPTION : " + ex.toString());
        }

        return status;
    }

    /**
     * Overwrites every stored column of the tbl_book row matching book_id. Null getters clear
     * those columns. Zero matching rows is not treated as an error, so status stays true.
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
            // The book id is concatenated directly into the WHERE clause.
            db.update("tbl_book", values, " book_id = " + book.getBookId(), null);

        } catch (Exception ex) {
            status = false;
        }

        return status;
    }

    /**
     * Mirrors updateBooks but targets tbl_my_book; both field lists must be kept in step with the
     * Book model.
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
            // Zero matching rows leaves status true.
            db.update("tbl_my_book", values, " book_id = " + book.getBookId(), null);

        } catch (Exception ex) {
            status = false;
        }

        return status;
    }

    /**
     * Deleting an id that is not present is not an error and still returns true. Highlights in
     * tbl_highlight for that book are not touched here.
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
     * Only lastseenpage changes; an unknown bookId updates nothing and still returns true.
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

    public int getLastSeenPage(int bookid) {
        // This reads through the writable handle, unlike the other read methods, which use
        // getReadableDatabase.
        SQLiteDatabase db = this.getWritableDatabase();
        int lastseenpage = 0;
        try {

            String sql = "SELECT lastseenpage FROM tbl_book  WHERE book_id= " + bookid;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // When no row matches, reading the first row throws, the catch logs it, and the
                // method returns 0. With several matching rows, the last row's value wins.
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
     * Arguments are bound in the same order as the column list, so the two must be kept aligned. A
     * duplicate id that violates a constraint makes execSQL throw, and this returns false.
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
     * When isNew is true, only rows with read = 0 are returned. Any failure yields whatever was
     * collected so far, possibly an empty list.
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
            // moveToFirst returns false for an empty result, so no row is read and the list stays
            // empty.
            if (cursor.moveToFirst()) {
                do {
                    // Only the first eight columns are read by position, so the column order of
                    // the notification table must match this constructor's argument order; the
                    // last argument is always 0, whatever the stored read flag is.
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
     * Marks a single notification as read; an unknown id changes nothing and still returns true.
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

    public ArrayList<Book> searchBookByName(String name) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Book> books = new ArrayList<Book>();
        String sql = "SELECT * FROM tbl_book  WHERE name LIKE ?";
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(sql, new String[]{"%" + name + "%"});
            if (cursor != null) {
                // With no match the first read throws and the catch returns the empty list. The
                // pattern wraps the input in %, so an empty name matches every row whose name is
                // not null.
                cursor.moveToFirst();
                do {
                    // The columns are looked up by name, so this mapping keeps working if
                    // tbl_book's column order changes, but not if a column is renamed. The
                    // argument order must match the Book constructor, and allowbuy is set
                    // separately because that constructor does not take it.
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

    public ArrayList<Book> searchBookByTitle(String title) {

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Book> books = new ArrayList<Book>();
        String sql = "SELECT * FROM tbl_book WHERE title LIKE ?";
        Cursor cursor = null;
        try {

            // The pattern wraps the input in %, so an empty title matches every row whose title is
            // not null.
            cursor = db.rawQuery(sql, new String[]{"%" + title + "%"});
            if (cursor != null) {
                // Same empty-result behavior as searchBookByName: an empty list is returned.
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
                // With no matching book the first read throws and is caught, so the caller gets an
                // empty list rather than an exception.
                cursor.moveToFirst();
                do {
                    FilterModel book = new FilterModel();

                    // book_id is read as a string because FilterModel stores its id as text.
                    book.setId(cursor.getString(cursor.getColumnIndex("book_id")));
                    book.setText(cursor.getString(cursor.getColumnIndex("name")));
                    book.setImage(cursor.getInt(cursor.getColumnIndex("image")));
                    // Every entry starts unselected; the selection state belongs to the filter UI,
                    // not to the database.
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

    public ArrayList<Highlight> getAllHighlights() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only highlights not marked deleted are returned, in insertion-id order.
            cursor = db.rawQuery("SELECT * FROM tbl_highlight WHERE "+ "deleted" +" == 0 ORDER BY highlight_id ASC", null);

            if (cursor != null) {
                // An empty result ends in the catch, leaving the list empty; rows that have
                // already been added are kept.
                cursor.moveToFirst();
                do {
                    // Columns are read by position 0 to 11, so this constructor relies on the
                    // column order of tbl_highlight; adding or reordering columns in that table
                    // shifts every argument.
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


    public ArrayList<Highlight> getAllHighlightsById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The id is concatenated into the SQL as a number; only rows for that book that are
            // not marked deleted are returned.
            cursor = db.rawQuery("SELECT * FROM tbl_highlight WHERE "+ "deleted" +" == 0 AND "+ "bookid" +" == "+id, null);

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    // Same positional mapping as getAllHighlights; both must change together if
                    // tbl_highlight's columns change.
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


}
