/*
 * Looks up dictionary entries in both directions between Arabic and Persian. The data lives in a
 * SQLite database shipped as the asset ar.db and copied to the file that
 * ManageStorage.getDictionaryDatabase returns. createDatabase has to run before any lookup, and it
 * copies the asset only when that file is missing. Lookups open the copied file directly in
 * read-write mode and keep the handle in myDataBase, which openDatabase also sets and
 * closeDataBase closes. onCreate does nothing, and onUpgrade only deletes the copy, so after a
 * version increase createDatabase must run again to restore it.
 */
package app.meltatix.madras.rederbook.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.ArToFa;
import app.meltatix.madras.models.FaToAr;
import app.meltatix.madras.util.ManageStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DictionaryDBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ar.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Handle shared by getMyDataBase, openDatabase and closeDataBase. It stays null until one of
     * the first two runs, and getMyDataBase reopens it once it has been closed.
     */
    private SQLiteDatabase myDataBase;
    private final Context myContext;



    /**
     * Reuses the read-write handle kept in myDataBase, opening a new one only when none is open.
     */
    private SQLiteDatabase getMyDataBase(){
        if (myDataBase != null && myDataBase.isOpen())
            return myDataBase;
        ManageStorage manageStorage = new ManageStorage(myContext);
        myDataBase = SQLiteDatabase.openDatabase(manageStorage.getDictionaryDatabase(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return myDataBase;
    }

    /**
     * Prefix search: the word plus "%" is bound as the LIKE argument, so a word w matches every
     * headword that begins with w. Binding keeps w out of the SQL text, but any % or _ inside w
     * still acts as a wildcard. Column 1 goes to setArabic and column 2 to setPersian, so the
     * table's column order matters.
     */
    public List<ArToFa> lookUpArToFaWords(String word){

        SQLiteDatabase db = getMyDataBase();
        List<ArToFa> allArToFa = new ArrayList<>();
        String selSql = "SELECT * FROM 'عربی به فارسی' WHERE کلمه LIKE ? ";

        Cursor cursor = db.rawQuery(selSql, new String[]{word + "%"});
        // The fallback query runs only when the first query returns no rows.
        if (cursor.getCount() > 0){
            Tools.log("cursor", selSql);
            if (cursor.moveToFirst()) {
                do {
                    ArToFa nitem = new ArToFa();
                    nitem.setArabic(cursor.getString(1));
                    nitem.setPersian(cursor.getString(2));
                    allArToFa.add(nitem);
                    Tools.log("lookUpArToFaWords", nitem.getArabic());
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            // Retry without the Arabic definite article prefix
            if (word.startsWith("ال"))
                word = word.substring(2);
            String selSql1 = "SELECT * FROM 'عربی به فارسی' WHERE کلمه LIKE ? ";
            Tools.log("cursor1", selSql1);
            Cursor cursor1 = db.rawQuery(selSql1, new String[]{word + "%"});
            if (cursor1.moveToFirst()) {
                do {
                    ArToFa nitem1 = new ArToFa();
                    nitem1.setArabic(cursor1.getString(1));
                    nitem1.setPersian(cursor1.getString(2));
                    allArToFa.add(nitem1);
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        }
        return allArToFa;
    }

    /**
     * The same prefix search on the Persian-to-Arabic table, but with no fallback, so a miss
     * returns an empty list. Columns map the same way as in the other direction: column 1 goes to
     * setArabic and column 2 to setPersian.
     */
    public List<FaToAr> lookUpFaToArWords(String word){

        SQLiteDatabase db = getMyDataBase();
        List<FaToAr> allArToFa = new ArrayList<>();
        String selSql = "SELECT * FROM 'فارسی به عربی' WHERE کلمه LIKE ? ";

        Cursor cursor = db.rawQuery(selSql, new String[]{word + "%"});
        if (cursor.getCount() > 0){
            Tools.log("cursor", selSql);
            if (cursor.moveToFirst()) {
                do {
                    FaToAr nitem = new FaToAr();
                    nitem.setArabic(cursor.getString(1));
                    nitem.setPersian(cursor.getString(2));
                    allArToFa.add(nitem);
                    Tools.log("lookUpArToFaWords", nitem.getArabic());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return allArToFa;
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DictionaryDBManager(Context context) {

        // The name and version matter only to SQLiteOpenHelper's own database and its onCreate and
        // onUpgrade callbacks. Lookups open the ManageStorage file directly.
        super(context, DATABASE_NAME,null, DATABASE_VERSION);
        this.myContext = context;
    }

    /**
     * Creates the database from the bundled asset if it does not exist yet.
     * */
    public void createDatabase() throws IOException {
        boolean dbExist = checkDataBase();
        if(dbExist){
            Tools.log("DB Exists", "db exists");
        }
        dbExist = checkDataBase();
        if(!dbExist){
            // The helper's database is opened and closed before the copy starts. An IOException
            // from copying is rethrown as an Error, which a caller that catches only IOException
            // will not catch.
            this.getReadableDatabase();
            try {
                this.close();
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Returns true only when the file exists; its contents are not checked. A caught
     * SQLiteException leaves the result false, which leads createDatabase to copy the asset.
     */
    private boolean checkDataBase(){
        boolean checkDB = false;
        try {
            ManageStorage manageStorage = new ManageStorage(myContext);
            File dbfile = manageStorage.getDictionaryDatabase(DATABASE_NAME);
            checkDB = dbfile.exists();
        } catch (SQLiteException e) {

        }

        return checkDB;
    }

    /** *
     * Copies the database from the local assets folder to a file named after the database.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

        //Open the output stream
        OutputStream myOutput = new FileOutputStream(new ManageStorage(myContext).getDictionaryDatabase(DATABASE_NAME));

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[2024];
        // read returns -1 at the end of the stream, which ends the loop. The last read can fill
        // only part of the buffer, so exactly length bytes are written each time.
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void db_delete() {
        // Deletes the copy at the ManageStorage path, where copyDataBase writes it.
        File file = new ManageStorage(myContext).getDictionaryDatabase(DATABASE_NAME);
        if (file.exists()) {
            file.delete();
            System.out.println("delete database file.");
        }
    }

    public void openDatabase() throws SQLException {

        //Open the database
        ManageStorage manageStorage = new ManageStorage(myContext);
        File dbfile = manageStorage.getDictionaryDatabase(DATABASE_NAME);
        // Sets the shared handle that getMyDataBase then reuses for lookups.
        myDataBase = SQLiteDatabase.openDatabase(dbfile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

    }

    /**
     * Closes the lookup handle first, then the helper's own database. The method is synchronized,
     * so two threads cannot run this close sequence at the same time.
     */
    public synchronized void closeDataBase() throws SQLException {
        if(myDataBase != null)
            myDataBase.close();
        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase deletes the copied file. The next createDatabase call then finds it
        // missing and copies the asset again.
        if (newVersion > oldVersion) {
            Tools.log("Database Upgrade","Database version higher than old.");
            db_delete();
        }
    }

}
