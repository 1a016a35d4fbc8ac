/*
 * Single finish() callback, with no arguments, for ending a test.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface FinishTestListener {
    void finish();
}
