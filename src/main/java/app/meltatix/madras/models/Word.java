package app.meltatix.madras.models;

/**
 * A bookmarked word (word_table) or an offline dictionary entry: source is the word, target its
 * translation and translate the direction ("ar-fa", "fa-ar" or "ar-ar"). sync 0 = not sent yet,
 * deleted 1 = waiting for the server to delete it.
 */
public class Word {
    private int id;
    private int bookId;
    private String source;
    private String target;
    private String translate;
    /**
     * Milliseconds since the epoch where the reader saves a word, as it passes
     * System.currentTimeMillis().
     */
    private long dateAdded;
    private int sync;
    private int deleted;
    private boolean selected;

    public Word() {
    }

    /**
     * Only this constructor sets bookId, dateAdded, sync and deleted, as they have no setters. The
     * reader passes id 0, sync 0 and deleted 0 for a word it has not stored yet.
     */
    public Word(int id, int bookId, String source, String target, String translate, long dateAdded, int sync, int deleted) {
        this.id = id;
        this.bookId = bookId;
        this.source = source;
        this.target = target;
        this.translate = translate;
        this.dateAdded = dateAdded;
        this.sync = sync;
        this.deleted = deleted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookId() {
        return bookId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getSync() {
        return sync;
    }

    public int getDeleted() {
        return deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
