// Stand-in for Fetch2's Request, which is not served here: a URL and the file to write it to.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    /**
     * Never read by this stub; Fetch2 starts higher priority downloads first.
     */
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
