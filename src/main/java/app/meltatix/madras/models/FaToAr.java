package app.meltatix.madras.models;

/**
 * One hit of the asset dictionary (DictionaryDBManager): the Persian headword with its Arabic equivalent.
 */
public class FaToAr {
    /**
     * Here persian is the headword and arabic its equivalent; ArToFa has the same fields with the
     * roles reversed.
     */
    private String arabic;
    private String persian;

    public String getArabic() {
        return arabic;
    }

    public void setArabic(String arabic) {
        this.arabic = arabic;
    }

    public String getPersian() {
        return persian;
    }

    public void setPersian(String persian) {
        this.persian = persian;
    }
}
