/*
 * Holds one tag as a mutable id, text and selected flag, each with a getter and setter. id starts
 * at 0, tag at null and selected at false.
 */
package app.meltatix.madras.hozebook.models;

/**
 * One highlight tag (tbl_tags: tag_id, tag_text).
 */
public class TagModel {
    private int id;
    private String tag;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
