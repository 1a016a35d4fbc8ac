package app.meltatix.madras.models;

/**
 * A paragraph sound fetched to the device (tbl_downloaded_sound): soundId is the paragraph id and
 * the file name in Voices, link the server path it is fetched from.
 */
public class DownloadedSound {
    /**
     * Also the file name in Voices, so one paragraph id maps to exactly one file.
     */
    private int soundId;
    private int bookId;
    private String link;

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        // Prints every field, the link included.
        return "DownloadedSound{soundId=" + soundId + ", bookId=" + bookId + ", link='" + link + "'}";
    }
}
