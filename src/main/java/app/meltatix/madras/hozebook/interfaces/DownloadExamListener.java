/*
 * Download-finished callback whose only information is one String, lastPathSegment.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface DownloadExamListener {
    void downloadComplete(String lastPathSegment);
}
