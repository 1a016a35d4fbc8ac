// Stand-in for Fetch2's Fetch (com.tonyodev.fetch2:fetch2), which is not served here: the calls the
// app makes; Impl.getInstance gives a new downloader (HttpFetch) each time, as the library does.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.Set;

public interface Fetch {

    boolean isClosed();

    void close();

    Fetch cancelAll();

    Fetch removeAll();

    Set<FetchListener> getListenerSet();

    Fetch addListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    final class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new HttpFetch(configuration);
        }
    }
}
