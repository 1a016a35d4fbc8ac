/*
 * Pairs a menu title with its book page, both kept as strings and null until set.
 */
package app.meltatix.madras.rederbook.models;

public class bookMenuObject {
    private String bookPage;
    private String title;

    public String getBookPage() {
        return bookPage;
    }

    public void setBookPage(String page) {
        bookPage = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
