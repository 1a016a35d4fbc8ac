/*
 * Groups a list of Book objects with int paye and sath values, a payeName string, an allBooksCount
 * and a type string, all read and written only through plain accessors.
 */
package app.meltatix.madras.hozebook.models;

import java.util.List;

public class MyBookRvModel {
    private List<Book> books;
    private int paye;
    private String payeName;
    private int sath;
    /**
     * Stored on its own, apart from books, so it can differ from books.size(); nothing in this
     * class keeps the two in step.
     */
    private int allBooksCount;
    /**
     * Starts as an empty string, unlike books and payeName, which stay null until set.
     */
    private String type = "";

    public String getPayeName() {
        return payeName;
    }

    public void setPayeName(String payeName) {
        this.payeName = payeName;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public int getPaye() {
        return paye;
    }

    public void setPaye(int paye) {
        this.paye = paye;
    }

    public int getSath() {
        return sath;
    }

    public void setSath(int sath) {
        this.sath = sath;
    }

    public int getAllBooksCount() {
        return allBooksCount;
    }

    public void setAllBooksCount(int allBooksCount) {
        this.allBooksCount = allBooksCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
