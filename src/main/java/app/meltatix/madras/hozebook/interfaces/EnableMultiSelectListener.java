/*
 * Callback receiving a boxed Boolean, so implementers may be handed null.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface EnableMultiSelectListener {
    void enable(Boolean aBoolean);
}
