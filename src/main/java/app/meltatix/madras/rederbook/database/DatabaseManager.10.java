package app.meltatix.madras.rederbook.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.enums.LeitnerType;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {
    SharedPreferences shared;


    /**
     * Looks up a word in the offline dictionary.
     *
     * @param source prefix matched against the source column
     * @param search value matched against the translate column
     * @return the first matching Word, or null if none
     */
    public Word lookupOfflineDictionary(String source, String search) {

        // Translate must match exactly while source only needs to start with the given prefix; for
        // source "book" both "book" and "books" match.
        String queryTable = "SELECT * FROM offline_dictionary WHERE translate = ? AND source LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // The prefix is bound as an argument, so quotes in it cannot alter the SQL, but % or _
        // inside it still act as LIKE wildcards.
        Cursor cursor = db.rawQuery(queryTable, new String[]{String.valueOf(search), source + "%"});
        List<Word> list = new ArrayList<>();
        Word word = null;
        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Every matching row is read into the list, yet only the first is returned.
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
        // Returns null when there is no match, so callers must check before use.
        return list.size() > 0 ? list.get(0) : null;
    }


    /**
     * delete all rows of the offline dictionary
     */
    public void deleteOfflineDictionary() {
        SQLiteDatabase db = this.getWritableDatabase();
        String queryTable = "DELETE FROM offline_dictionary;";
        try {
            // Any SQL error is swallowed, so callers cannot tell whether the table was cleared.
            db.execSQL(queryTable);
        } catch (Exception ignored) {
        } finally {
            Tools.log("DatabaseManager", "deleteOfflineDictionary: db.close");
        }
    }


    // tbl_leitner
    public void addNewLeitner(Leitner leitner) {
        ContentValues values;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            values = new ContentValues();
            // A server id of 0 means the card has no server copy yet, so the column is left out
            // and gets the table default instead of 0.
            if (leitner.getServerId() != 0)
                values.put("server_id", leitner.getServerId());
            values.put("question", leitner.getQuestion());
            values.put("answer", leitner.getAnswer());
            // Stored as the enum ordinal; getLeitners and getLeitner map 0 to 3 back to WORD,
            // HIGHLIGHT, TEST and DESCRIPTIVE by the same order.
            values.put("type", leitner.getLeitnerType().ordinal());
            values.put("tags", leitner.getTags());
            values.put("reg_date", leitner.getRegDate());
            values.put("update_date", leitner.getUpdateDate());
            values.put("bookId", leitner.getBookId());

            values.put("level", leitner.getLevel());
            values.put("reviewCount", leitner.getReviewCount());
            values.put("sync", leitner.isSync());
            values.put("deleted", leitner.isDeleted());

            // Word cards are inserted at once; every other type falls through to the numeric
            // answer check below.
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
            // A non-word card is stored only when its answer parses as an integer above 0, for
            // example "42"; "0", "-3" or text is skipped, and the parse error is only printed.
            if (Integer.parseInt(leitner.getAnswer()) > 0)
                db.insert("tbl_leitner", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // tbl_leitner_tag
    public void addLeitnerTag(LeitnerTag leitnerTag) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            // The existence check runs before each insert, so a tag with the same text and leitner
            // id is never added twice through this method.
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

    public void addLeitnerTags(List<LeitnerTag> tags) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            // Each tag is checked against rows already in the table, including those inserted
            // earlier in this loop, so duplicates within the list are added once.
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

    public void deleteLeitnerTagsById(int leitnerId) {
        // A row delete is done through the readable handle; it works because the helper usually
        // hands back the same writable database.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("tbl_leitner_tag", "leitner_id=?", new String[]{String.valueOf(leitnerId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    public boolean leitnerTagExist(LeitnerTag LeitnerTag) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> list = new ArrayList<>();
        // The leitner id is concatenated into the SQL as an int, while the tag text is passed as a
        // bound argument.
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
            // The flag is set only after the whole loop ran without throwing; an error from any
            // insert skips it, although rows inserted before the error stay.
            shared.edit().putBoolean("GET_LEITNERS_FROM_SERVER", true).apply();
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    public void updateLeitner(Leitner leitner) {
        // Only server id, level, review count, sync and update date change; question, answer, tags
        // and the deleted flag keep their stored values.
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
     * Rows are matched by answer, which holds the highlight id for highlight cards; both answer
     * and question are set to the new id.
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
     * Marks every card whose answer equals the given highlight id as deleted, so all cards
     * pointing at one highlight go together.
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
     * Every row goes back to level 1, including deleted ones, and the LEITNER_RESET flag is
     * written only when the update did not throw.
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


    public List<Leitner> getLeitners() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> list = new ArrayList<>();

        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0";

        try (Cursor cursor = db.rawQuery(query, null)) {

            if (cursor != null) {
                // With no matching rows, moveToFirst fails and the cursor is left before the first
                // row, so the first getInt throws; the catch then returns whatever the list
                // already holds, which is an empty list here.
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    // Columns are read by position (0 to 12), so the order of columns in
                    // tbl_leitner must match these indexes exactly; adding or reordering columns
                    // shifts every read below.
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    // The stored type is the enum ordinal written by addNewLeitner and
                    // addLeitners, so LeitnerType constants must keep their order; an unknown
                    // value leaves the type unset.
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
                        // For highlight cards the answer column holds the highlight id, so a
                        // non-numeric answer throws here and stops the loop, dropping this row and
                        // every later one.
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

    public int getActiveLeitnersCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;

        // Only cards at level 5 or below count as active; a level above 5 is treated as finished.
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


    public Leitner getLeitner(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> list = new ArrayList<>();

        // The id is an int, so concatenating it into the query cannot change the SQL's shape.
        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0 AND id =" + id;
        try (Cursor cursor = db.rawQuery(query, null)) {

            if (cursor != null) {
                // With no row for this id, moveToFirst fails, the read throws, and the catch leads
                // to a null return.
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
                    // A highlight card whose highlight is gone is not returned, so callers get
                    // null for it just as for a missing id.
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


}
