package app.meltatix.madras.hozebook.activitys;

import app.meltatix.madras.hozebook.interfaces.closeMediaListener;

/**
 * The former launcher screen; MainMenu's splash overlay now does its work. What is left is the
 * hook NotificationGenerator fills so the media notification can be closed from here too.
 */
public class Splash {
    /**
     * Static and null until NotificationGenerator sets it; callers must check first.
     */
    public static closeMediaListener closeListener;
}
