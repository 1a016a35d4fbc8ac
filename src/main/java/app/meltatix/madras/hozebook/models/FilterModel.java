package app.meltatix.madras.hozebook.models;

/**
 * One choice in a filter list: a book, a colour or a tag. The id is kept as text (book id,
 * colour code or tag id); image is the book's tbl_book image, 0 meaning the cover file is used.
 */
public class FilterModel {
    private String text;
    private String id;
    private int image;
    private boolean selected;

    /**
     * Leaves text and id null, image 0 (cover file) and selected false until the setters run.
     */
    public FilterModel() {
    }

    /**
     * image is not set here and stays 0, so the cover file is used.
     */
    public FilterModel(String text, String id, boolean selected) {
        this.text = text;
        this.id = id;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
