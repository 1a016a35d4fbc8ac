// Stand-in for ThinDownloadManager's DefaultRetryPolicy, which is not served here: the library's
// defaults, a 5 second timeout and one retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeoutMs = 5000;
    final int maxRetries = 1;

    public DefaultRetryPolicy() {
    }
}
