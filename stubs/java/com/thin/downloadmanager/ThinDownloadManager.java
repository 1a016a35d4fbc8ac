// Stand-in for ThinDownloadManager (com.mani:thindownloadmanager), which is not served here. Each
// request is fetched for real by okhttp (served) on its own thread and written to the destination
// path; the listener hears progress, completion and failure on the main thread, as in the library.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThinDownloadManager {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Calls still running, by download id, so cancel can stop them. */
    private final Map<Integer, Call> running = new ConcurrentHashMap<>();

    public ThinDownloadManager() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    /** Starts the download and returns its id. */
    public int add(DownloadRequest request) {
        final int id = NEXT_ID.getAndIncrement();
        request.downloadId = id;
        Request.Builder http = new Request.Builder().url(request.uri.toString());
        for (Map.Entry<String, String> h : request.headers.entrySet()) http.addHeader(h.getKey(), h.getValue());
        OkHttpClient c = client().newBuilder()
                .connectTimeout(request.retryPolicy.timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(request.retryPolicy.timeoutMs, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(request.retryPolicy.maxRetries > 0)
                .build();
        Call call = c.newCall(http.build());
        running.put(id, call);
        // Each request gets its own thread here; the library runs a fixed pool of dispatcher
        // threads.
        new Thread(() -> transfer(call, request), "ThinDownload-" + id).start();
        return id;
    }

    /** Stops the download; its listener hears nothing more. Unknown or finished ids are ignored. */
    public int cancel(int downloadId) {
        // The listener hears nothing after a cancel here; the library reports a failure with its
        // cancel error code.
        Call call = running.remove(downloadId);
        if (call == null) return 0;
        call.cancel();
        return 1;
    }

    private void transfer(Call call, DownloadRequest request) {
        final int id = request.downloadId;
        File dest = new File(request.destinationUri.getPath());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                fail(request, response.code(), "HTTP " + response.code() + " " + response.message());
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            File dir = dest.getParentFile();
            if (dir != null) dir.mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (total > 0 && percent != lastPercent) {
                        lastPercent = percent;
                        final long sofar = done;
                        post(request, false, l -> l.onProgress(id, total, sofar, percent));
                    }
                }
            }
            post(request, true, l -> l.onDownloadComplete(id));
        } catch (IOException e) {
            fail(request, 0, e.toString());
        }
    }

    private void fail(DownloadRequest request, int code, String message) {
        post(request, true, l -> l.onDownloadFailed(request.downloadId, code, message));
    }

    /** Delivers on the main thread, unless the download was cancelled meanwhile. */
    private void post(DownloadRequest request, boolean last, Callback callback) {
        mainHandler.post(() -> {
            if (!running.containsKey(request.downloadId)) return;
            if (last) running.remove(request.downloadId);
            if (request.listener != null) callback.call(request.listener);
        });
    }

    private interface Callback {
        void call(DownloadStatusListener listener);
    }
}
