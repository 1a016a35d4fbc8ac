/*
 * Holds one favorite entry for a paragraph in a book, along with selection and playback flags, and
 * adds or removes its database row through DatabaseManager, keyed by text_id and bookId.
 */
package app.meltatix.madras.rederbook.models;

import android.content.Context;

import app.meltatix.madras.rederbook.database.DatabaseManager;

public class FavoritSound {

    public int id;
    public int text_id;
    /**
     * These three fields are transient, so Java serialization leaves them out, while id, text_id,
     * paragraphText and both flags are kept.
     */
    public transient int bookId;
    public transient int seenkServer;
    public transient int deleted;
    public String paragraphText ;
    /**
     * The constructor does not set these flags, so they start false and paragraphText starts null.
     */
    public boolean selected = false;
    public boolean isPlay = false;

    public FavoritSound(int id,int text_id, int bookId, int seenkServer , int deleted) {
        this.text_id = text_id;
        this.bookId = bookId;
        this.seenkServer = seenkServer;
        this.deleted = deleted;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getText_id() {
        return text_id;
    }

    public void setText_id(int text_id) {
        this.text_id = text_id;
    }

    public String getParagraphText() {
        return paragraphText;
    }

    public void setParagraphText(String paragraphText) {
        this.paragraphText = paragraphText;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getSeenkServer() {
        return seenkServer;
    }

    public void setSeenkServer(int seenkServer) {
        this.seenkServer = seenkServer;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * A new DatabaseManager is built on each call, and id and deleted are not passed to it.
     */
    public void addToDatabase(Context context){
        new DatabaseManager(context).addFavoritSound(text_id,bookId, seenkServer);
    }

    /**
     * Deletion matches on text_id and bookId, not on id.
     */
    public void deleteFromDataase(Context context){new DatabaseManager(context).deleteFavorit(text_id,bookId);
    }

}
