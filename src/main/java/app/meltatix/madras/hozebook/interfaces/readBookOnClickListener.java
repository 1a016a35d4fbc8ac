/*
 * Single no-argument onClick() callback; it receives no View or position.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface readBookOnClickListener {
    void onClick();
}
