/*
 * Single no-argument scrollTop() callback; it carries no target position.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface ScrollTopListener {
    void scrollTop();
}
