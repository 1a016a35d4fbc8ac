package app.meltatix.madras.hozebook.models;

/**
 * One category of getCategoryArray, filled by Gson; the id is numeric text.
 */
public class ModelCats {
    /**
     * Numeric, but held as text; parse it before any arithmetic or numeric comparison.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
