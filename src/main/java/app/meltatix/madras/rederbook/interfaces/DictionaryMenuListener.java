/*
 * Callbacks for a dictionary menu closing, or opening with a word and flag.
 */
package app.meltatix.madras.rederbook.interfaces;

public interface DictionaryMenuListener {
    void onClose();
    void onOpen(String selectWord,boolean openTarjome);
}
