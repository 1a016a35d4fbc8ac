/*
 * Adds nothing to NotificationBroadcast; it dispatches the same actions to the same static
 * listeners.
 */
package app.meltatix.madras.hozebook.receivers;

public class NotificationOreoBroadcast extends NotificationBroadcast {
}
