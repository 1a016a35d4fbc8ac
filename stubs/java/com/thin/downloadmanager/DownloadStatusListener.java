// Stand-in for ThinDownloadManager's DownloadStatusListener (com.mani:thindownloadmanager), which
// is not served here. Every callback arrives on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
