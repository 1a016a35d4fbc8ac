/*
 * Plain data holder for one notification record. The constructor copies each argument into the
 * public field of the same name, replacing every default, so null strings passed in stay null.
 */
package app.meltatix.madras.hozebook.tools;

public class Notification {

    public int id = 0;
    public String title = "";
    public String excerpt = "";
    public String date_modified = "";
    public String date = "";
    public long date_str = 0;
    public String date_fa = "";
    public String time_fa = "";
    public int read=0;

    public Notification(int id, String title, String excerpt, String date_modified, String date, long date_str, String date_fa, String time_fa,int read) {
        this.id = id;
        this.title = title;
        this.excerpt = excerpt;
        this.date_modified = date_modified;
        this.date = date;
        this.date_str = date_str;
        this.date_fa = date_fa;
        this.time_fa = time_fa;
        this.read=read;

    }
}
