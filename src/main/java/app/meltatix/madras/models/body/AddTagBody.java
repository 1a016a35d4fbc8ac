package app.meltatix.madras.models.body;

import com.google.gson.annotations.SerializedName;

/**
 * One tag of a highlight, sent as an element of addHighTag's "tags" JSON array; the names are
 * those of the sibling form fields (hightag_id, highlight_id, hightag_title, public).
 */
public class AddTagBody {
    private int hightag_id;
    private int highlight_id;
    private String hightag_title;
    /**
     * "public" is a Java keyword, so the field takes another name and the annotation gives it back
     * its JSON key.
     */
    @SerializedName("public")
    private int isPublic;

    public AddTagBody(int hightag_id, int highlight_id, String hightag_title, int isPublic) {
        this.hightag_id = hightag_id;
        this.highlight_id = highlight_id;
        this.hightag_title = hightag_title;
        this.isPublic = isPublic;
    }
}
