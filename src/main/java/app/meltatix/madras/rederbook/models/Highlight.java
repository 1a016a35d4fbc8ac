/*
 * One highlight: the text it covers, given by text_id and start/end offsets, with a color, title
 * and tags. bookid, seenk_server and deleted are transient, so Java serialization skips them.
 */
package app.meltatix.madras.rederbook.models;

public class Highlight {
    public int highlight_id;
    public int text_id;
    public String highlight_text;
    public String highlight_title;
    public String highlight_tags;
    public int highlight_color;
    public int highlight_start;
    public int highlight_end;
    public int sharh = 0;
    public transient int bookid;
    /**
     * These -1 defaults never survive construction, since the only constructor assigns both fields
     * from its arguments.
     */
    public transient int seenk_server = -1;
    public transient int deleted = -1;
    /**
     * Not set by the constructor, so it always starts false.
     */
    public boolean selected = false;

    public Highlight(int highlight_id, int text_id, String highlight_text, String highlight_title, String highlight_tags, int highlight_color, int highlight_start, int highlight_end, int sharh, int bookid, int seenk_server, int deleted) {
        this.highlight_id = highlight_id;
        this.text_id = text_id;
        this.highlight_text = highlight_text;
        this.highlight_title = highlight_title;
        this.highlight_tags = highlight_tags;
        this.highlight_color = highlight_color;
        this.highlight_start = highlight_start;
        this.highlight_end = highlight_end;
        this.sharh = sharh;
        this.bookid = bookid;
        this.seenk_server = seenk_server;
        this.deleted = deleted;
    }
}
