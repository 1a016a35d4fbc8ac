package app.meltatix.madras.hozebook.models;

/**
 * One row of the countries table: title is the Persian name, summary the ISO-3 code.
 */
public class CountryModel {
    private String title;
    /**
     * Holds the three-letter ISO-3 code, e.g. "FRA", rather than a description.
     */
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
