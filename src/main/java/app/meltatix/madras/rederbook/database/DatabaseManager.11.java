package app.meltatix.madras.rederbook.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.LeitnerTag;
import app.meltatix.madras.models.enums.LeitnerType;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {

    public List<Leitner> getLeitnersByType(int type) {
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> items = new ArrayList<>();
        String query = "SELECT * FROM tbl_leitner WHERE deleted = 0 AND type = " + type;

        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {
                // On an empty result the first read after moveToFirst throws and is caught, so the
                // method returns an empty list.
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    // Columns are read by position from SELECT *, so the table's column order must
                    // be id, server id, question, answer, type, tags, reg date, update date, book
                    // id, level, review count, sync, deleted.
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));
                    // Codes outside 0..3 match no case and leave the item's type unset.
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
                        // A highlight row's answer column must hold a numeric highlight id. A
                        // non-numeric value throws here and ends the loop, so only the rows
                        // collected before it are returned.
                        int hId = Integer.parseInt(cursor.getString(3));
                        // Highlight rows whose highlight no longer exists are dropped. Other types
                        // are always kept.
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
     * Same query as getLeitnersByType, but highlight items are returned even when their highlight
     * no longer exists.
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
     * Returns every tag row for all items. The whole table is read with no filter.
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

    public List<LeitnerTag> getLeitnerTags(int leitnerId) {
        SQLiteDatabase db = getReadableDatabase();
        List<LeitnerTag> items = new ArrayList<>();
        // Selects only the tag rows attached to the given leitnerId. An id with no tags yields an
        // empty list.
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
     * Returns the leitner_id of every tag row whose tag equals any of the given tags, one entry
     * per matching row. Duplicates are kept.
     */
    public List<Integer> filterLeitnerTags(List<String> tags) {
        SQLiteDatabase db = getReadableDatabase();
        List<Integer> leitnerIds = new ArrayList<>();
        StringBuilder leitnerTags = new StringBuilder();
        // One bound argument per "?" is built below, so tagArgs and the placeholders must stay the
        // same length. For tags [a, b] the clause becomes "(?,?)" with args {"a","b"}.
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
     * Moves every tag row from oldLeitnerId to newLeitnerId, so tags follow an item whose matching
     * id changes. Failures are only logged.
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
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> leitners = new ArrayList<>();
        StringBuilder leitnerBookIds = new StringBuilder();
        StringBuilder leitnerTypes = new StringBuilder();

        StringBuilder query = new StringBuilder("SELECT * FROM tbl_leitner WHERE deleted = 0 ");
        for (int i = 0; i < bookIds.size(); i++) {
            // Ids are quoted as text, so the IN match relies on SQLite's type affinity to compare
            // them against the integer column values.
            leitnerBookIds.append("'" + String.valueOf(bookIds.get(i)) + "'");
            if (i != bookIds.size() - 1)
                leitnerBookIds.append(",");
        }
        for (int i = 0; i < types.size(); i++) {
            leitnerTypes.append("'" + String.valueOf(types.get(i)) + "'");
            if (i != types.size() - 1)
                leitnerTypes.append(",");
        }

        // When both lists are empty, no IN clause is added and every non-deleted row is returned.
        // An empty list therefore means "no filter" and never "match nothing".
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

        // The tag filter runs in memory after the SQL query, so it can only narrow the book/type
        // result. Tags alone never widen it.
        if (!tags.isEmpty()) {
            // filterLeitnerTags is only called with a non-empty list here, so its IN clause always
            // has at least one placeholder.
            List<Integer> leitnerIds = filterLeitnerTags(tags);
            Log.d("DatabaseManager", "filterLeitners: "+ leitnerIds);
            List<Leitner> leitnerTag = new ArrayList<>();
            for (Leitner leitner : leitners) {
                // Tag rows are matched by the server id once the item has one, and by the local id
                // while the server id is 0. For example, an item with id 7 and server id 0 matches
                // tag rows with leitner_id 7. With server id 42 it matches only leitner_id 42.
                int id = leitner.getServerId() ==0 ? leitner.getId() : leitner.getServerId();
                // leitnerIds may contain the same id more than once when several tags match one
                // item. Since contains is used, the item is still added only once.
                if (leitnerIds.contains(id))
                    leitnerTag.add(leitner);
            }
            return leitnerTag;

        }
        return leitners;
    }

    /**
     * Returns non-deleted items with sync 0.
     */
    public List<Leitner> getNotSyncedLeitners() {
        SQLiteDatabase db = getReadableDatabase();
        List<Leitner> leitners = new ArrayList<>();

        try (Cursor cursor = db.rawQuery("SELECT * FROM tbl_leitner where sync == 0  AND deleted == 0", null)) {
            // The count check skips the loop on an empty result instead of relying on the
            // exception path.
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
     * Returns non-deleted items with sync 1. Together with getNotSyncedLeitners, this splits items
     * by their sync value.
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

}
