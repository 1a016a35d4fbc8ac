package app.meltatix.madras.models;

/**
 * A tag on a Leitner card (tbl_leitner_tag). leitnerId is the card's server id once it has one,
 * else its local id. A card's tag list travels to the server and back as Gson JSON of this class.
 */
public class LeitnerTag {
    private int id;
    private String tag;
    private int leitnerId;
    /**
     * Screen-only state, yet as a non-transient field it is written by Gson into the tag JSON sent
     * to the server and read back from it.
     */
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

    public int getLeitnerId() {
        return leitnerId;
    }

    public void setLeitnerId(int leitnerId) {
        this.leitnerId = leitnerId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
