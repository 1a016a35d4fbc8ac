package app.meltatix.madras.rederbook.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.models.Leitner;
import app.meltatix.madras.models.enums.LeitnerType;
import app.meltatix.madras.models.responses.DictionaryResponseModel;
import app.meltatix.madras.rederbook.activitys.DictionarySettingActivity;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {

    SharedPreferences shared;


    /**
     * Returns rows soft-deleted with deleted = 1; the column positions read below assume the
     * SELECT * order of tbl_leitner: id, serverId, question, answer, type, tags, regDate,
     * updateDate, bookId, level, reviewCount, sync, deleted.
     */
    public List<Leitner> getDeletedLeitners() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Leitner> leitnerList = new ArrayList<>();
        String selectQuery = "SELECT * FROM tbl_leitner where deleted == 1";
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor != null) {
                // With an empty result the first read inside the loop throws, the catch swallows
                // it, and the empty list is returned.
                cursor.moveToFirst();
                do {
                    Leitner leitner = new Leitner();
                    leitner.setId(cursor.getInt(0));
                    leitner.setServerId(cursor.getInt(1));
                    leitner.setQuestion(cursor.getString(2));
                    leitner.setAnswer(cursor.getString(3));

                    // Type codes 0 to 3 map to WORD, HIGHLIGHT, TEST and DESCRIPTIVE; any other
                    // code leaves the type unset on the model.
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
                    // The stored integer becomes a boolean, so any non-zero value counts as
                    // deleted.
                    leitner.setDeleted(cursor.getInt(12) != 0);

                    leitnerList.add(leitner);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitnerList;
    }

    /**
     * Counts live (not deleted) rows of one type code, using the same 0 to 3 codes as the switch
     * above.
     */
    public int getLeitnersTypeCount(int leitnerType) {
        String selectQuery = "SELECT * FROM tbl_leitner where deleted == 0 AND type == " + leitnerType;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            return c.getCount();
        } else return 0;
    }

    /**
     * Counts live rows at one Leitner level; the number comes from the cursor row count.
     */
    public int getLeitnersLevelCount(int level) {
        String selectQuery = "SELECT * FROM tbl_leitner where  deleted = 0 AND level == " + level;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            return c.getCount();
        } else return 0;
    }

    /**
     * The question is bound as a query argument while bookId is appended as a number; only the
     * first matching live row is returned, or null when none match.
     */
    public Leitner getWordLeitner(String question, int bookId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted = 0 AND question = ? AND  bookId ==" + bookId;
        try (Cursor cursor = db.rawQuery(selectQuery, new String[]{question})) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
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
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitner;
    }

    /**
     * Looks up by the answer column holding a numeric id; the query does not filter on type, so
     * any live row with that answer matches. Returns null when nothing matches or on error.
     */
    public Leitner getHighlightLeitner(int answer) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted = 0 AND answer = " + answer;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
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
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return leitner;
    }

    /**
     * Same query as getHighlightLeitner: matches on answer only, not on type, and returns the
     * first live row or null.
     */
    public Leitner getTestLeitner(int answer) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted = 0 AND answer = " + answer;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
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
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return leitner;
    }

    /**
     * Same lookup as the other answer-based getters, again without a type filter.
     */
    public Leitner getDescriptiveLeitner(int answer) {
        SQLiteDatabase db = this.getReadableDatabase();
        Leitner leitner = null;
        String selectQuery = "SELECT * FROM tbl_leitner where deleted == 0 AND answer == " + answer;
        try (Cursor cursor = db.rawQuery(selectQuery, null)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                leitner = new Leitner();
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
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return leitner;
    }

    /**
     * Removes the row outright by local id, unlike the soft delete used by checkValidLeitner
     * through setLeitnerDeleted.
     */
    public void deleteLeitner(Leitner leitner) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("tbl_leitner", "id=?", new String[]{String.valueOf(leitner.getId())});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
    }

    /**
     * Stores a soundId and bookId pair; errors are logged and not passed to the caller.
     */
    public void addDownloadedSound(DownloadedSound downloadedSound) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("soundId", downloadedSound.getSoundId());
            values.put("bookId", downloadedSound.getBookId());

            // Inserting Row
            db.insert("tbl_downloaded_sound", null, values);

        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }

    }

    /**
     * Column 1 is read as the sound's text id and column 2 as bookId; every returned item is
     * marked downloaded.
     */
    public List<FavoriteSound> getDownloadedSounds(int bookId) {

        SQLiteDatabase db = this.getReadableDatabase();
        List<FavoriteSound> soundList = new ArrayList<>();
        String selectQuery = "SELECT * FROM tbl_downloaded_sound WHERE bookId == " + bookId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                // An empty result throws on the first read; the catch and finally still close the
                // cursor and return the empty list.
                cursor.moveToFirst();
                do {
                    FavoriteSound soundDetailModel = new FavoriteSound();
                    soundDetailModel.setText_id(cursor.getInt(1));
                    soundDetailModel.setBookId(cursor.getInt(2));
                    soundDetailModel.setDownloaded(true);
                    soundList.add(soundDetailModel);
                } while (cursor.moveToNext());
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return soundList;
    }

    /**
     * True when any row has this soundId, whatever its bookId; false on no match or on error.
     */
    public boolean downloadedSoundIsExicts(int soundId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM tbl_downloaded_sound WHERE soundId == " + soundId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return false;
    }

    /**
     * Deletes every row with this soundId across all books.
     */
    public void deleteDownloadedSound(int soundId) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.delete("tbl_downloaded_sound", "soundId=?", new String[]{String.valueOf(soundId)});
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }

    }


    /**
     * Highlight cards keep the highlight id as text in answer; when getHighlightById finds
     * nothing, the card is soft-deleted instead of removed.
     */
    public void checkValidLeitner() {
        List<Leitner> leitners = getLeitnersByTypeNoFilter(LeitnerType.HIGHLIGHT.ordinal());
        for (Leitner leitner : leitners) {
            Log.d("DatabaseManager", "checkValidLeitner: " + leitner.getAnswer());
            // Integer.parseInt throws on a non-numeric answer, and that exception is not caught
            // here.
            if (getHighlightById(Integer.parseInt(leitner.getAnswer())) == null) {
                Log.d("DatabaseManager", "checkValidLeitner:null " + leitner);
                setLeitnerDeleted(leitner);
            }
        }
    }

    // Fills the offline dictionary table in one transaction and reports progress in percent
    private class OfflineDictionaryAsyncTask extends AsyncTask<Void, Integer, Void> {
        SQLiteDatabase db;
        DictionaryResponseModel dictionaryResponseModel;
        ProgressDialog progressBar;

        /**
         * The maximum is 100 because doInBackground publishes a percentage, not a row count.
         */
        public OfflineDictionaryAsyncTask(SQLiteDatabase db, DictionaryResponseModel dictionaryResponseModel,
                                          ProgressDialog progressBar) {
            this.db = db;
            this.dictionaryResponseModel = dictionaryResponseModel;
            this.progressBar = progressBar;
            progressBar.setIndeterminate(false);
            this.progressBar.setMax(100);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All inserts share one transaction, so the table is filled completely or not at all,
            // and the writes are not committed one row at a time.
            db.beginTransaction();
            try {
                // One ContentValues is reused; each pass overwrites the same four keys before
                // insert, so no value carries over from the previous row.
                ContentValues values = new ContentValues();
                Iterator<DictionaryResponseModel.Msg> iterator = dictionaryResponseModel.getMsg().iterator();
                int insertedCount = 0;
                while (iterator.hasNext()) {
                    DictionaryResponseModel.Msg msg = iterator.next();
                    // Language pair "1" to "3" is stored as fa-ar and "3" to "1" as ar-fa; any
                    // other pair falls back to ar-ar.
                    String translateDirection = "ar-ar";
                    if (msg.getFromlang().equals("1") && msg.getTolang().equals("3")) {
                        translateDirection = "fa-ar";
                    } else if (msg.getFromlang().equals("3") && msg.getTolang().equals("1")) {
                        translateDirection = "ar-fa";
                    }
                    values.put("id", msg.getId());
                    values.put("source", msg.getKalameh());
                    values.put("target", msg.getTranslate());
                    values.put("translate", translateDirection);
                    db.insert("offline_dictionary", null, values);
                    Tools.log("DatabaseManager", "addToOfflineDictionary: " + msg.getId());
                    insertedCount++;
                    // Multiplying before dividing keeps integer division from truncating to 0. For
                    // example, 3 of 7 rows gives 300 / 7 = 42, and the last row always gives
                    // exactly 100, which onProgressUpdate relies on. An empty list publishes
                    // nothing, so the 100 branch never runs.
                    int scaledCount = insertedCount * 100;
                    Tools.log("DatabaseManager",
                            "addToOfflineDictionary:percent " + scaledCount / dictionaryResponseModel.getMsg().size());
                    publishProgress(scaledCount / dictionaryResponseModel.getMsg().size());
                }
                // The flag is written after the transaction is marked successful but before
                // endTransaction commits it. If an insert throws, the flag is not set and
                // endTransaction rolls the transaction back.
                db.setTransactionSuccessful();
                DatabaseManager.this.shared.edit().putBoolean("OFFLINE_DICTIONARY_DOWNLOADED", true).apply();
                Tools.log("DatabaseManager", "setTransactionSuccessful: ");
            } finally {
                db.endTransaction();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Tools.log("DatabaseManager", "onProgressUpdate: " + values[0]);
            progressBar.setProgress(values[0]);
            // Only the exact value 100 counts as completion; it closes the dialog, clears the
            // downloading flag and notifies the listener if one is set.
            if (values[0] == 100) {
                progressBar.dismiss();
                DictionarySettingActivity.downloadingOfflineDictionary = false;
                if (DictionarySettingActivity.downloadListener != null) {
                    DictionarySettingActivity.downloadListener.downloadCompleteListener();
                }
            }
        }
    }
}
