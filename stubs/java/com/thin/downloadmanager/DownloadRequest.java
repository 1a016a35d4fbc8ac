// Stand-in for ThinDownloadManager's DownloadRequest, which is not served here: what to fetch,
// where to write it and whom to tell; the setters chain as in the library.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    public enum Priority {LOW, HIGH}

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    Uri destinationUri;
    Priority priority = Priority.LOW;
    Object downloadContext;
    DownloadStatusListener listener;
    int downloadId;

    /** Only http and https downloads are accepted, as in the library. */
    public DownloadRequest(Uri uri) {
        // A null uri gives IllegalArgumentException here; the library throws NullPointerException.
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
