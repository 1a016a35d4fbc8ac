package app.meltatix.madras.hozebook.models;

/**
 * One sample-question PDF of a book (the "sample_questions" list): its download address.
 */
public class pdfPathModel {
    /**
     * A public field read directly, so renaming it breaks every reader.
     */
    public String file;
}
