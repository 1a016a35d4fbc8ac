/*
 * No-argument callback for completion of a download; no result is passed.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface DownloadListener {
    void downloadCompleteListener();
}
