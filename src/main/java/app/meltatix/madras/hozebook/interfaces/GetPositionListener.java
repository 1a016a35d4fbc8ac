/*
 * Callback reporting one selected int position back to its implementer.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface GetPositionListener {
    void selectedPosition(int position);
}
