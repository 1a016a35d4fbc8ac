/*
 * Callbacks for reader display settings. The seven action methods take no arguments, while the
 * three show methods each receive a boolean status.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface optionListeners {
    void sizePlus();
    void sizeMines();
    void lineSpacePlus();
    void lineSpaceMines();
    void justifyText();
    void normalText();
    void reset();
    void showHighlights(boolean status);
    void showDictionary(boolean status);
    void showErabs(boolean status);
}
