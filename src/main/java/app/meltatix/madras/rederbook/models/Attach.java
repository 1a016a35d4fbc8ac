/*
 * Plain holder for an attachment's fields; each constructor fills a different subset and leaves
 * the rest at 0 or null.
 */
package app.meltatix.madras.rederbook.models;

public class Attach {
    public String name;
    public String text;
    public String url;
    public String path;
    public int idParagraf;
    public String panevis;
    public int start;
    public int type;
    public int idBook;

    public Attach() {

    }

    public Attach(int idBook, int idParagraf, String name, String url) {
        this.idBook = idBook;
        this.idParagraf = idParagraf;
        this.name = name;
        this.url = url;
    }

    /**
     * The id argument is stored in name; DialogDownload uses name both as the file name and as the
     * parsed sound id.
     */
    public Attach(int start, int type, String id) {
        this.start = start;
        this.name = id;
        this.type = type;
    }

    public Attach(int start, int type, String id, String url, int idParagraf, int idBook) {
        this.start = start;
        this.name = id;
        this.url = url;
        this.type = type;
        this.idParagraf = idParagraf;
        this.idBook = idBook;
    }
}
