/*
 * Describes one book as public fields that Gson fills from JSON, with three keys renamed by
 * @SerializedName and the rest matched by field name. Many accessors come in alias pairs over a
 * single field, so a write through one name is seen through the other. setElementValid turns the
 * string fields has_sound, has_description and price into the int flags music, des and free, and
 * can only run once the first two are non-null.
 */
package app.meltatix.madras.hozebook.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Book {
    public int id;
    public String title;
    /**
     * Boxed, so unlike the int fields it can become null through setImage(null) or a JSON null;
     * left unset it stays 0.
     */
    public Integer image = 0;
    public String cover;
    public String author;
    public String date_modified;
    public int music;
    public int free;
    public int des;
    public int category;
    public String category_name;
    public int sath;
    public String sath_name;
    /**
     * Defaults to "0", so a book whose price is never loaded is counted as free by
     * setElementValid.
     */
    public String price = "0";
    public String excerpt;
    public String has_sound;
    public String has_description;
    public String has_test;
    public String has_tashrihi;
    /**
     * isvideo, allowpage and need_update default to the string "0", not null; only isvideo's
     * getter also maps a later null back to "0".
     */
    public String isvideo = "0";
    public String allowpage = "0";
    public String allowbuy;
    public String need_update = "0";
    public int lastSeenPage = 0;
    /**
     * Filled from the JSON key pagecount rather than page_count; stays 0 when the key is absent.
     */
    @SerializedName("pagecount")
    public int page_count = 0;
    /**
     * Filled from the JSON key sample_questions as a list of pdfPathModel entries; stays null when
     * the key is absent.
     */
    @SerializedName("sample_questions")
    public List<pdfPathModel> pdfPath;
    /**
     * Filled from the JSON key startpage and kept as a string, not parsed into a number.
     */
    @SerializedName("startpage")
    public String startPage;
    public String finaltest = "0";
    /**
     * timesecond, acceptpercent and thumb all start as the string "-1"; thumb is set by neither
     * constructor, only by JSON or setThumb.
     */
    public String timesecond = "-1";
    public String acceptpercent = "-1";
    public String thumb = "-1";
    /**
     * No args constructor for use in serialization
     */
    public Book() {
    }

    /**
     * Sets every field except has_sound, has_description, allowbuy, pdfPath and thumb, which keep
     * their defaults (null, or "-1" for thumb); so setElementValid cannot run on such an instance
     * until has_sound and has_description are set.
     */
    public Book(int id, String title, Integer image, String cover, String author, int music, int free, int des, int category, int sath, String price, String excerpt,
                int lastSeenPage, String date_modified, String category_name, String sath_name, String has_test, String has_tashrihi, int page_count,
                String startPage, String finaltest, String timesecond, String acceptpercent, String isvideo, String allowpage,String need_update) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.author = author;
        this.music = music;
        this.free = free;
        this.des = des;
        this.cover = cover;
        this.category = category;
        this.sath = sath;
        this.price = price;
        this.excerpt = excerpt;
        this.lastSeenPage = lastSeenPage;
        this.date_modified = date_modified;
        this.category_name = category_name;
        this.sath_name = sath_name;
        this.has_test = has_test;
        this.has_tashrihi = has_tashrihi;
        this.page_count = page_count;
        this.startPage = startPage;
        this.finaltest = finaltest;
        this.timesecond = timesecond;
        this.acceptpercent = acceptpercent;
        this.isvideo = isvideo;
        this.allowpage = allowpage;
        this.need_update = need_update;
    }

    /**
     * Sets only six fields; id stays 0 and every other field keeps its initializer or the Java
     * default.
     */
    Book(String title, Integer image, String author, int music, int free, int des) {
        this.title = title;
        this.image = image;
        this.author = author;
        this.music = music;
        this.free = free;
        this.des = des;
    }

    /**
     * Returns "0" in place of null, so callers can compare the result without a null check; the
     * other string getters return null as stored.
     */
    public String getIsvideo() {
        if (isvideo == null) return "0";
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public String getSath_name() {
        return sath_name;
    }

    public void setSath_name(String sath_name) {
        this.sath_name = sath_name;
    }

    /**
     * Reads the same id field as getId; the two setters are likewise interchangeable.
     */
    public int getBookId() {
        return id;
    }

    public void setBookId(int id) {
        this.id = id;
    }

    /**
     * Reads title; getTitle below reads author instead.
     */
    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    /**
     * Returns author, not title, and setTitle writes author; it mirrors getAuthor and setAuthor.
     */
    public String getTitle() {
        return author;
    }

    public void setTitle(String author) {
        this.author = author;
    }

    /**
     * Same cover field as getCover and setCover.
     */
    public String getImagepath() {
        return cover;
    }

    public void setImagepath(String cover) {
        this.cover = cover;
    }

    /**
     * Same category field as getCategory and setCategory.
     */
    public int getPaye() {
        return category;
    }

    public void setPaye(int category) {
        this.category = category;
    }

    public int getSath() {
        return sath;
    }

    public void setSath(int sath) {
        this.sath = sath;
    }

    /**
     * Same price field as getPrice and setPrice, so it also drives the free flag in
     * setElementValid.
     */
    public String getCash() {
        return price;
    }

    public void setCash(String price) {
        this.price = price;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getDes() {
        return des;
    }

    public void setDes(int des) {
        this.des = des;
    }

    /**
     * Same excerpt field as getExcerpt and setExcerpt.
     */
    public String getAbout() {
        return excerpt;
    }

    public void setAbout(String excerpt) {
        this.excerpt = excerpt;
    }

    /**
     * Same lastSeenPage field as getLastSeenPage and setLastSeenPage.
     */
    public int getLastseenPage() {
        return lastSeenPage;
    }

    public void setLastseenPage(int lastSeenPage) {
        this.lastSeenPage = lastSeenPage;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public void setDate_modified(String date_modified) {
        this.date_modified = date_modified;
    }

    /**
     * music and des become 1 only for the exact string "true", so "True" or "1" give 0; equals is
     * called on has_sound and has_description, so both must be non-null. free becomes 1 when price
     * is null or exactly "0": price "0" gives free 1, while "0.0" or "25000" give free 0.
     */
    public void setElementValid() {
        if (has_sound.equals("true"))
            music = 1;
        else
            music = 0;
        if (has_description.equals("true"))
            des = 1;
        else
            des = 0;
        // The null test comes before equals so a missing price counts as free instead of throwing.
        if (price == null)
            free = 1;
        else if (price.equals("0"))
            free = 1;
        else
            free = 0;
    }

    /**
     * Shifts id by inc: id 12 with inc 1000 becomes 1012; a negative inc lowers it, and the sum
     * follows int wraparound.
     */
    void increasid(int inc) {
        this.id += inc;
    }

    public List<pdfPathModel> getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(List<pdfPathModel> pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getHas_test() {
        return has_test;
    }

    public void setHas_test(String has_test) {
        this.has_test = has_test;
    }

    public String getHas_tashrihi() {
        return has_tashrihi;
    }

    public void setHas_tashrihi(String has_tashrihi) {
        this.has_tashrihi = has_tashrihi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getHas_sound() {
        return has_sound;
    }

    public void setHas_sound(String has_sound) {
        this.has_sound = has_sound;
    }

    public String getHas_description() {
        return has_description;
    }

    public void setHas_description(String has_description) {
        this.has_description = has_description;
    }

    /**
     * Same field as getLastseenPage; the two setters are likewise interchangeable.
     */
    public int getLastSeenPage() {
        return lastSeenPage;
    }

    public void setLastSeenPage(int lastSeenPage) {
        this.lastSeenPage = lastSeenPage;
    }

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public String getFinaltest() {
        return finaltest;
    }

    public void setFinaltest(String finaltest) {
        this.finaltest = finaltest;
    }

    public String getTimesecond() {
        return timesecond;
    }

    public void setTimesecond(String timesecond) {
        this.timesecond = timesecond;
    }

    public String getAcceptpercent() {
        return acceptpercent;
    }

    public void setAcceptpercent(String acceptpercent) {
        this.acceptpercent = acceptpercent;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAllowpage() {
        return allowpage;
    }

    public void setAllowpage(String allowpage) {
        this.allowpage = allowpage;
    }

    public String getNeed_update() {
        return need_update;
    }

    public void setNeed_update(String need_update) {
        this.need_update = need_update;
    }

    public String getAllowbuy() {
        return allowbuy;
    }

    public void setAllowbuy(String allowbuy) {
        this.allowbuy = allowbuy;
    }

    /**
     * Lists every field, with the pdfPath list printed through its own toString and null fields
     * printed as "null".
     */
    @Override
    public String toString() {
        return "Book{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", image=" + image +
                ", cover='" + cover + '\'' +
                ", author='" + author + '\'' +
                ", date_modified='" + date_modified + '\'' +
                ", music=" + music +
                ", free=" + free +
                ", des=" + des +
                ", category=" + category +
                ", category_name='" + category_name + '\'' +
                ", sath=" + sath +
                ", sath_name='" + sath_name + '\'' +
                ", price='" + price + '\'' +
                ", excerpt='" + excerpt + '\'' +
                ", has_sound='" + has_sound + '\'' +
                ", has_description='" + has_description + '\'' +
                ", has_test='" + has_test + '\'' +
                ", has_tashrihi='" + has_tashrihi + '\'' +
                ", isvideo='" + isvideo + '\'' +
                ", allowpage='" + allowpage + '\'' +
                ", need_update='" + need_update + '\'' +
                ", lastSeenPage=" + lastSeenPage +
                ", page_count=" + page_count +
                ", pdfPath=" + pdfPath +
                ", startPage='" + startPage + '\'' +
                ", finaltest='" + finaltest + '\'' +
                ", timesecond='" + timesecond + '\'' +
                ", acceptpercent='" + acceptpercent + '\'' +
                ", thumb='" + thumb + '\'' +
                '}';
    }
}
