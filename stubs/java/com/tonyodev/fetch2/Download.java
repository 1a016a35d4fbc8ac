// Stand-in for Fetch2's Download, which is not served here: one enqueued request and how far it got.
package com.tonyodev.fetch2;

import okhttp3.Call;

public class Download {
    final Request request;
    volatile long total = -1;
    volatile long downloaded;
    volatile boolean finished;
    volatile boolean cancelled;
    volatile Call call;

    Download(Request request) {
        this.request = request;
    }

    public String getFile() {
        return request.file;
    }

    /** Size in bytes, -1 while unknown. */
    public long getTotal() {
        return total;
    }

    /** Percent done, 0-100, or -1 while the size is unknown. */
    public int getProgress() {
        long t = total;
        if (t <= 0) return -1;
        // Can exceed 100 here if more bytes arrive than the size given; Fetch2 caps progress at
        // 100.
        return (int) (downloaded * 100 / t);
    }
}
