/*
 * Callback pair: onSetTime passes hour and minute as ints; onClose passes nothing.
 */
package app.meltatix.madras.hozebook.interfaces;

public interface LeitnerReminderListener {
    void onSetTime(int hour, int minute);

    void onClose();
}
