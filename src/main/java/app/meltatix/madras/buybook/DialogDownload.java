package app.meltatix.madras.buybook;

import app.meltatix.madras.hozebook.interfaces.fullDownloadListener;

/**
 * The store's full-book download hook. DetailsBookActivity sets the listener to re-read the
 * book's info.json once a whole book has been downloaded. Not to be confused with
 * rederbook.dialog.DialogDownload, which downloads one sound.
 */
public class DialogDownload {
    /**
     * Static and null until DetailsBookActivity assigns it, so whoever fires it must check for
     * null first.
     */
    public static fullDownloadListener listener;
}
