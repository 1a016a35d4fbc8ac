/*
 * No-argument finishActivity callback; it receives no reference to any activity.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface FinishListener {
    void finishActivity();
}
