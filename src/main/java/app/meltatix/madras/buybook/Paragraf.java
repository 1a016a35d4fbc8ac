package app.meltatix.madras.buybook;

/**
 * One paragraph of a book package's content.json. text is HTML, a '#' in it marks where the
 * description icon goes (sharhindex, set after reading); the has_* flags are "true" when the
 * paragraph has that attachment. description is Base64 UTF-8, image a path whose file name is
 * looked up under the book's images folder, video an address.
 */
public class Paragraf {
    public int id;
    public String text;
    /**
     * Not read from the JSON; it stays 0 until it is filled in after reading.
     */
    public int sharhindex;
    /**
     * The flags are kept as text, as in the JSON, so compare them with "true" rather than parsing
     * them.
     */
    public String has_sound;
    public String has_video;
    public String has_description;
    public String has_image;
    public String video;
    public String image;
    public String description;

    public String getText() {
        return text;
    }

    public String getHas_sound() {
        return has_sound;
    }

    public String getHas_description() {
        return has_description;
    }

    public String getHas_image() {
        return has_image;
    }
}
