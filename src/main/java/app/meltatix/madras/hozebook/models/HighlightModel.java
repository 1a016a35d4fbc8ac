/*
 * Holds one highlight for display as plain mutable fields with a getter and setter each. The three
 * int ids start at 0, color, highlightText and tagList start at null, and selected starts at false
 * until each is set.
 */
package app.meltatix.madras.hozebook.models;

import java.util.List;

/**
 * A highlight as the lists show it: highlightText is the marked passage, noteText the user's note
 * ("" when none), color the colour code "1".."5" as text.
 */
public class HighlightModel {
    private int highlightId;
    private int textId;
    private int bookId;
    private String color;
    private String highlightText;
    private String noteText = "";
    /**
     * tagList has no default, so it is null until setTagList runs. The getter hands back the
     * stored list itself, not a copy, so changes made through it reach this highlight.
     */
    private List<TagModel> tagList;
    /**
     * selected starts false and changes only through setSelected; nothing in this class ties it to
     * the other fields.
     */
    private boolean selected;

    public int getHighlightId() {
        return highlightId;
    }

    public void setHighlightId(int highlightId) {
        this.highlightId = highlightId;
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public List<TagModel> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagModel> tagList) {
        this.tagList = tagList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
