package app.meltatix.madras.hozebook.models;

/**
 * One drawer menu item: an icon drawable and its title.
 */
public class navigationModel {
    private int icon;
    private String text;

    /**
     * icon is a drawable resource id; both fields are fixed at construction.
     */
    public navigationModel(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
