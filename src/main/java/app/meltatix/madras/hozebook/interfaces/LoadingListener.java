/*
 * No-argument endLoading callback for the point at which loading has finished.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface LoadingListener {
    void endLoading();
}
