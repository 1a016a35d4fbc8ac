/*
 * Single no-argument listener() callback for a full download.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface fullDownloadListener {
    void listener();
}
