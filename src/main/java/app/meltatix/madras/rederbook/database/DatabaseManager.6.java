package app.meltatix.madras.rederbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.rederbook.models.Highlight;
import app.meltatix.madras.rederbook.models.Note;
import java.util.ArrayList;

// Queries and changes on the favorite sound, tag, highlight and note tables.
public class DatabaseManager extends SQLiteOpenHelper {


    /**
     * Returns true only when at least one row for this book and text still has deleted 0. A
     * soft-deleted row counts as not favorite. Any query failure also yields false.
     */
    public boolean isFavorit(int text_id, int book_id) {
        boolean flag = false;

        String selectQuery = "SELECT * FROM favoritsound WHERE book_id==" + book_id + " AND text_id==" + text_id + " AND deleted==0";

        SQLiteDatabase   db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // The null test runs after moveToFirst has already used the cursor, so reaching it
            // means a row exists.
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
     * This removes the row outright rather than flagging it. Unlike deleteFavoritTag, it leaves
     * nothing for getFavoritSoundsNotSeenk to pick up.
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
     * This matches on text_id only. Rows with that text_id are removed in every book, not just
     * one.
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
     * This is a soft delete. The row stays, with deleted set to 1 and seenk_server set to 1, so
     * getFavoritSoundsNotSeenk(1) returns it afterwards. isFavorit and the deleted==0 queries stop
     * seeing it.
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
     * This includes soft-deleted rows, because there is no deleted filter. It returns an empty
     * list when nothing matches or the query throws.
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
                    // Columns are read by position, so the first five columns of favoritsound must
                    // be integers in the order the FavoriteSound constructor expects. Reordering
                    // the table columns silently shifts the fields.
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
     * The type argument is compared with the deleted column, not a kind of sound. Passing 0 gives
     * live rows with seenk_server 1, and passing 1 gives soft-deleted ones.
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
     * This counts every row with seenk_server 1, deleted or not, by fetching them all and taking
     * the cursor size. It returns 0 on failure, which cannot be told apart from an empty result.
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
     * This empties the whole table across all books. It does not soft delete, so nothing remains
     * to report afterwards.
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
        // Every row whose highlight_id equals ols_id is renumbered to new_id and gets seenk_server
        // reset to 0. If new_id already exists, two rows end up sharing it, because nothing here
        // checks for that.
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
        // The type argument is stored in the highlight_id column. String.valueOf turns a null
        // tag_text into the four-character text "null" instead of SQL NULL. It returns false when
        // the insert throws, for example on a constraint.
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

    public ArrayList<TagModel> getAllTags() {
        ArrayList<TagModel> tagModels = new ArrayList<>();

        SQLiteDatabase  db = this.getWritableDatabase();

        try {
            // Only columns 0 and 1 are read, and every tag starts unselected. On an exception the
            // cursor is not reached by close, and the tags read so far are still returned.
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
        boolean addSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // deleted is always written as 0 on insert. The eleven placeholders must stay in step
            // with the eleven values in the array below.
            String query = "INSERT INTO tbl_highlight" +
                    " (highlight_id, text_id, highlight_text, highlight_title, highlight_tags" +
                    " , highlight_color, highlight_start, highlight_end,sharh,bookid,seenk_server,deleted)" +

                    " VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , 0)";

            // Null text fields are stored as the text "null" by String.valueOf, not as SQL NULL.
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

    public Highlight getHighlightById(int id) {
        Highlight highlight = null;

        String selectQuery = "SELECT * FROM tbl_highlight WHERE highlight_id = " + id;
        SQLiteDatabase   db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            // If several rows share the id, the loop keeps overwriting, so the last row read wins.
            // The method returns null when no row matches or the query throws.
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
     * This returns soft-deleted rows, whatever their seenk_server value.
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
     * Unlike updateHighlightColorById, this also sets seenk_server, to whatever value the caller
     * passes. success reports only that no exception was thrown; it is true even when no row
     * matched the id.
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
     * This changes the color only. seenk_server is left as it was, so the change is not flagged by
     * any of the seenk_server queries.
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
     * The caller picks both flags. Passing deleted 1 and seen 1 matches what deleteHighlightTag
     * writes.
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
     * This renumbers the id only. Unlike updateHighlightId, it leaves seenk_server untouched.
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
     * This counts rows with seenk_server 1, including soft-deleted ones. It returns 0 on failure.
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
     * Only live highlights count here, over all seenk_server values.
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
     * This is a hard delete, so the row will not appear in getDeletedHighlight or
     * getAllHighlightNotseenk(1).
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
     * This is a soft delete. It sets the same flags as deleteFavoritTag, so
     * getAllHighlightNotseenk(1) returns the row afterwards.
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

    public ArrayList<Highlight> getAll(int textId,int type,int bookId)
    {
        ArrayList<Highlight> highlight = new ArrayList<>();

        String selectQuery;

        // A negative textId switches to every book and every text, and bookId is then ignored. For
        // example, getAll(-1, 0, 5) returns live highlights with sharh 0 from all books, not just
        // book 5.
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
     * This overload filters by color within one book, using live rows only.
     */
    public ArrayList<Highlight> getAll(int color,int bookId)
    {
        ArrayList<Highlight> highlights = new ArrayList<>();
        String selectQuery;

        selectQuery = "SELECT * FROM tbl_highlight WHERE highlight_color == " + color +
                    " AND bookid == "+bookId+" AND deleted==0";
        // Logs the color and book on every call.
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
     * This reads rows with seenk_server 1. Together with the next two methods, it splits the rows
     * by seenk_server value 1, 0 and 2. The deleted argument picks live (0) or soft-deleted (1)
     * rows.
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
     * This selects rows with seenk_server 0, the value that updateHighlightId and updateNotId
     * write.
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
     * This selects rows with seenk_server 2. Of the methods shown, only updateHighlightById with a
     * caller-supplied value of 2 can produce such rows.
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
     * This removes every highlight in every book.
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
        // Mirrors updateHighlightId for notes: the not_id is renumbered and seenk_server is reset
        // to 0.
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

    public boolean addNote(Note note) {
        boolean addSuccessful = false;

        SQLiteDatabase db = this.getWritableDatabase();
        // deleted is always inserted as 0. The ten placeholders follow the column list, with end
        // last and after the literal 0.
        String query = "INSERT INTO tbl_not ( not_id ,text_id ,not_text, not_text_user, notstart," +
                "bookid,sharh,title,seenk_server,deleted,end)" +

                " VALUES (?,?,?,?,?,?,?,? , ? , 0 , ? );";

        try {
            // Null note texts and titles are stored as the text "null" by String.valueOf.
            db.execSQL(query, new Object[]{note.not_id, note.text_id,
                    String.valueOf(note.not_text), String.valueOf(note.not_text_user),
                    note.notstart, note.bookid, note.sharh, String.valueOf(note.title),
                    note.seenk_server, note.end});
            addSuccessful = true;
        } catch (Exception e) {
        }

        return addSuccessful;
    }

    public int getNotCount() {
        // This counts notes with seenk_server 1, including deleted ones. It returns 0 on failure.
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
     * This is a hard delete by not_id. There is no soft-delete counterpart for notes here.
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


}
