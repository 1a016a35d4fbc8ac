// Part of the Fetch2 stand-in (not served here): requests run in enqueue order on as many threads as
// the configuration allows, each fetched for real by okhttp (served) into its file; listeners are
// told on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

class HttpFetch implements Fetch {

    private static OkHttpClient client;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;
    /** Touched on the main thread only. */
    private final Set<FetchListener> listeners = new LinkedHashSet<>();
    private final List<Download> downloads = new ArrayList<>();
    private volatile boolean closed;

    HttpFetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(configuration.concurrentLimit);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /** Stops every download; callbacks already on their way are still delivered, later ones are not. */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        for (Download d : downloads) stop(d);
        executor.shutdownNow();
        main.post(listeners::clear);
    }

    @Override
    public Fetch cancelAll() {
        checkOpen();
        for (Download d : downloads) {
            if (!d.finished && !d.cancelled) {
                stop(d);
                tell(l -> l.onCancelled(d));
            }
        }
        return this;
    }

    @Override
    public Fetch removeAll() {
        checkOpen();
        for (Download d : downloads) {
            stop(d);
            tell(l -> l.onRemoved(d));
        }
        downloads.clear();
        return this;
    }

    @Override
    public Set<FetchListener> getListenerSet() {
        return new LinkedHashSet<>(listeners);
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        checkOpen();
        Download d = new Download(request);
        downloads.add(d);
        tell(l -> l.onAdded(d));
        tell(l -> l.onQueued(d, false));
        // Jobs run in the order they were submitted, whatever the request's priority; Fetch2
        // orders its pending queue by priority.
        executor.execute(() -> transfer(d));
        if (func != null) main.post(() -> func.call(request));
        return this;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("Fetch instance is closed");
    }

    private void stop(Download d) {
        d.cancelled = true;
        Call call = d.call;
        if (call != null) call.cancel();
    }

    private void transfer(Download d) {
        if (d.cancelled || closed) return;
        Call call = client().newCall(new okhttp3.Request.Builder().url(d.request.url).build());
        d.call = call;
        long start = SystemClock.elapsedRealtime();
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                d.finished = true;
                tell(l -> l.onError(d, Error.REQUEST_NOT_SUCCESSFUL, null));
                return;
            }
            d.total = response.body().contentLength();
            tell(l -> l.onStarted(d, Collections.<com.tonyodev.fetch2core.DownloadBlock>emptyList(), 0));
            File file = new File(d.request.file);
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int lastProgress = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    d.downloaded += n;
                    int progress = d.getProgress();
                    // Progress is sent on every change of whole percent, unlike Fetch2, which
                    // sends it at the configuration's progress reporting interval.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        long speed = d.downloaded * 1000 / elapsed;
                        long eta = d.total > 0 && speed > 0 ? (d.total - d.downloaded) * 1000 / speed : -1;
                        tell(l -> l.onProgress(d, eta, speed));
                    }
                }
            }
            if (d.total < 0) d.total = d.downloaded;
            d.finished = true;
            tell(l -> l.onCompleted(d));
        } catch (IOException e) {
            if (d.cancelled) return;
            d.finished = true;
            tell(l -> l.onError(d, Error.UNKNOWN, e));
        }
    }

    /** Hands the event to every listener on the main thread. */
    private void tell(Event event) {
        main.post(() -> {
            for (FetchListener l : new ArrayList<>(listeners)) event.send(l);
        });
    }

    private interface Event {
        void send(FetchListener listener);
    }
}
