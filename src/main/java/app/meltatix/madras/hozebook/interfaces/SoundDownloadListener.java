/*
 * Callback that hands a DownloadedSound object to onDownload.
 */
package app.meltatix.madras.hozebook.interfaces;

import app.meltatix.madras.models.DownloadedSound;

public interface SoundDownloadListener {
    void onDownload(DownloadedSound downloadedSound);
}
