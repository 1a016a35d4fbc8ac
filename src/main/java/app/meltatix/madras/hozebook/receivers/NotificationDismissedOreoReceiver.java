/*
 * Adds nothing to NotificationDismissedReceiver, so it behaves identically under another class
 * name.
 */
package app.meltatix.madras.hozebook.receivers;

public class NotificationDismissedOreoReceiver extends NotificationDismissedReceiver {
}
