/*
 * Favorite marker for a paragraph's sound, identified by text_id and bookId, with flags for list
 * display. addToDatabase and deleteFromDataase each open a new DatabaseManager. They pass only
 * those two keys, plus seenkServer when adding. So id, page, link and the flags never reach the
 * database through these two methods.
 */
package app.meltatix.madras.rederbook.models;

import android.content.Context;

import app.meltatix.madras.rederbook.database.DatabaseManager;

public class FavoriteSound {
    public int id;
    public int text_id;
    /**
     * Marked transient, so Java serialization, and serializers that honor the modifier, leave out
     * bookId, seenkServer and deleted.
     */
    public transient int bookId;
    public String paragraphText;
    public boolean selected = false;
    public boolean isPlay = false;
    public boolean isFavorite = false;
    public boolean isDownloaded = false;
    public String link;
    public transient int seenkServer;
    public transient int deleted;
    public int page;
    /**
     * Sets only the identifying and sync fields; the flags stay false, paragraphText and link stay
     * null and page stays 0.
     */
    public FavoriteSound(int id, int text_id, int bookId, int seenkServer, int deleted) {
        this.text_id = text_id;
        this.bookId = bookId;
        this.seenkServer = seenkServer;
        this.deleted = deleted;
        this.id = id;
    }

    public FavoriteSound() {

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void addToDatabase(Context context){
        DatabaseManager db = new DatabaseManager(context);
        // A new DatabaseManager is built on every call, so repeated calls each open their own
        // instance.
        db.addFavoritSound(text_id,bookId,seenkServer);
    }
    /**
     * Passes only text_id and bookId, so id plays no part in which favorite is deleted.
     */
    public void deleteFromDataase(Context context){
        DatabaseManager db = new DatabaseManager(context);
        db.deleteFavorit(text_id,bookId);
    }
}
