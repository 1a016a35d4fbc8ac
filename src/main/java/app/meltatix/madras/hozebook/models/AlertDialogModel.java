/*
 * Carries the texts of one dialog and its listener as plain mutable fields, each with a getter and
 * setter. Nothing is checked or defaulted, so every field is null until it is set.
 */
package app.meltatix.madras.hozebook.models;

import app.meltatix.madras.hozebook.interfaces.AlertDialogListener;

/**
 * Texts and button callbacks of one MainAlertDialog; the message may hold HTML such as <b>.
 */
public class AlertDialogModel {
    private String title;
    private String message;
    private String negative;
    private String positive;
    /**
     * This is the callback for the dialog's buttons. It stays null unless setListener is called.
     */
    private AlertDialogListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }

    public String getPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public AlertDialogListener getListener() {
        return listener;
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }
}
