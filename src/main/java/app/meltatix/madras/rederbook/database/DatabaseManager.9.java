package app.meltatix.madras.rederbook.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.Word;
import app.meltatix.madras.models.responses.DictionaryResponseModel;
import app.meltatix.madras.rederbook.models.Highlight;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {

    SharedPreferences shared;

    /**
     * Returns non-deleted highlights whose book is in bookId and color is in color, then narrows
     * to those carrying any of the given tags. Results keep highlight_id order.
     */
    public ArrayList<Highlight> filterHighlightsById(ArrayList<Integer> bookId, ArrayList<Integer> color, ArrayList<String> tags) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Highlight> highlights = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        StringBuilder sbColor = new StringBuilder();
        // Each id is quoted and comma-joined, e.g. ids 3 and 7 give '3','7'. An empty list gives
        // "in ()", which SQLite accepts and matches no rows.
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
        // Book ids and colors are compared against quoted text values; SQLite's type affinity on
        // the columns decides whether '3' equals a stored 3.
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
                // moveToFirst is not checked, so on an empty result the first getInt throws; the
                // catch below then leaves the list empty, which is how "no rows" ends up returning
                // an empty list.
                cursor.moveToFirst();

                // Columns are read by position, so the Highlight constructor order must match the
                // table's column order exactly; reordering columns or the SELECT * result breaks
                // every field silently.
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

        ArrayList<Highlight> finalSelectedHighlites = new ArrayList<>();
        for (Highlight highlight : highlights) {

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // highlight_tags is expected to hold a JSON array of strings, e.g. ["a","b"]; a null
            // column makes fromJson return null and the contains call below throws, which this
            // loop does not catch.
            ArrayList<String> hTags = gson.fromJson(highlight.highlight_tags, type);

            for (String tag : tags) {
                if (hTags.contains(tag)) {
                    finalSelectedHighlites.add(highlight);
                    // break keeps a highlight from being added twice when several requested tags
                    // match it, so each highlight appears at most once in the result.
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
     * Returns non-deleted highlights whose JSON tag list contains tag exactly, in highlight_id
     * order. Tag filtering happens in Java because tags are stored as a JSON string.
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
                    // tags is reused across rows, so it must be cleared before each row's tags are
                    // loaded or earlier rows' tags would match.
                    tags.clear();
                    tags.addAll(gson.fromJson(highlight.highlight_tags, type));
                    Tools.log("aminTag", "db: " + highlight.highlight_tags);
                    if (tags.contains(tag)) {
                        // contains relies on Highlight's equals; with the default identity equals
                        // every new row object passes this check.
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

    public void addNewBookmarkWord(Word word) {
        // try-with-resources closes the database when done, so later calls on this helper reopen
        // it through getWritableDatabase.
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

            // insert returns -1 instead of throwing on a constraint failure, so a rejected row is
            // neither logged nor reported.
            db.insert("word_table", null, values);

        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Inserts every word and records in shared preferences whether the batch completed; the flag
     * is set to true even if individual inserts returned -1.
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
            // shared must be assigned before this method runs, otherwise both this line and the
            // one in the catch throw.
            shared.edit().putBoolean("GET_BOOKMARK_WORDS_FROM_SERVER", true).apply();
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
            shared.edit().putBoolean("GET_BOOKMARK_WORDS_FROM_SERVER", false).apply();
        }
    }

    public List<Word> getBookmarkWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM word_table", null);
            if (cursor != null) {
                cursor.moveToFirst();

                do {
                    // Columns are read by position in the order id, bookId, source, target,
                    // translate, date_added, sync, deleted, matching the insert above; the table
                    // layout must keep this order.
                    Word word = new Word(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getInt(5),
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
     * Returns the first stored word with this exact source, or null when none exists; an empty
     * result throws inside the loop and is caught, leaving the list empty.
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
                            cursor.getInt(5),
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

    public List<Word> getBookmarkWordsOfBook(int bId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();
        // bId is an int, so concatenating it into the SQL cannot inject text.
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
                            cursor.getInt(5),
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

    public List<Word> getNotSyncedBookmarkWords() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Word> wordList = new ArrayList<>();
        String stringQuery = "SELECT * FROM word_table where sync == 0";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(stringQuery, null);
            if (cursor != null) {
                // The count check lets an empty result return an empty list without going through
                // the exception path used by the other readers.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Word word = new Word(
                                cursor.getInt(0),
                                cursor.getInt(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getInt(5),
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
                            cursor.getInt(5),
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

    public int getBookmarkWordsOfBookCount(int bId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String stringQuery = "SELECT * FROM word_table where bookId == " + bId;

        // This cursor is never closed; the count comes from running the whole query.
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * True only when a row has this source in the given book; any query failure yields false.
     */
    public boolean bookmarkWordIsExist(String source, int id) {
        boolean isExist = false;
        SQLiteDatabase db = this.getReadableDatabase();
        // The pieces join to "source = ? AND  bookId ==<id>"; the doubled space is harmless to
        // SQLite.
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

    public void deleteBookmarkWord(String source, int bookId) {
        // A readable database from SQLiteOpenHelper is normally the same writable connection,
        // which is why delete and update work on it here.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("word_table", "source=? AND bookId=?", new String[]{source, String.valueOf(bookId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Marks every row with this source and book as synced; zero matching rows is not an error.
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
     * Soft delete: the row stays in word_table with deleted set to 1 so getDeletedBookmarkWords
     * can still find it.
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
     * Replaces the id of matching rows; if several rows share source and book they all receive the
     * same id.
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
     * The insert work runs on the async task, so this method returns before the dictionary is
     * written; the dialog is handed over for the task to use.
     */
    public void addToOfflineDictionary(DictionaryResponseModel model, ProgressDialog progressDoalog) {
        SQLiteDatabase db = this.getWritableDatabase();

        new OfflineDictionaryAsyncTask(db, model, progressDoalog).execute();
    }

    /**
     * Counts rows by loading the full table into a cursor; returns 0 if the query fails, for
     * example when the table does not exist.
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
}
