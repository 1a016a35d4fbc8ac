/*
 * One note on a text, identified by text_id, holding the note text, a user text, a title and
 * start/end offsets; bookid, seenk_server and deleted are transient.
 */
package app.meltatix.madras.rederbook.models;

public class Note {
    public int not_id;
    public int text_id;
    public String not_text;
    public String not_text_user;
    public String title;
    public int notstart;
    public int sharh = 0;
    public int end = 0;
    public transient int bookid;
    public transient int seenk_server = -1;
    public transient int deleted = -1;
    public boolean selected = false;

    /**
     * Argument order differs from field order: start fills notstart, bookid comes before sharh,
     * and end comes last.
     */
    public Note(int not_id, int text_id, String not_text, String not_text_user, int start, int bookid, int sharh, String title, int seenk_server, int deleted, int end) {
        this.not_id = not_id;
        this.text_id = text_id;
        this.not_text = not_text;
        this.not_text_user = not_text_user;
        this.notstart = start;
        this.bookid = bookid;
        this.title = title;
        this.sharh = sharh;
        this.seenk_server = seenk_server;
        this.deleted = deleted;
        this.end = end;
    }
}
