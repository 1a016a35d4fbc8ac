/*
 * Callback receiving the time spent as an int; its unit isn't defined here.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface pastTimeListener {
    void pastTime(int spent);
}
