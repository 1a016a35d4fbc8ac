/*
 * Dispatches media-control broadcasts to whichever static listeners are currently registered. It
 * chooses the command by comparing the intent action against four fixed strings: play, forward,
 * backward and close. Each listener is a public static field that other code sets and clears, and
 * a null field is skipped, so nothing happens for listeners that have not been registered. Play
 * and close also notify one playPauseListener or closeMediaListener, picked by whether the device
 * runs below Android O, so only one of each pair is called per broadcast.
 */
package app.meltatix.madras.hozebook.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.meltatix.madras.hozebook.interfaces.closeMediaListener;
import app.meltatix.madras.hozebook.interfaces.mediaListener;
import app.meltatix.madras.hozebook.interfaces.playPauseListener;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Static, so the receiver instance the system creates for each broadcast can reach listeners
     * registered by other components; each stays referenced until it is set back to null.
     */
    public static mediaListener listener;
    public static mediaListener listenerForFavoritesSound;
    public static playPauseListener pListener;
    public static playPauseListener pListenerOreo;
    public static closeMediaListener closeListener;
    public static closeMediaListener closeListenerOreo;
    public static mediaListener listenerForMainMenu;
    public static mediaListener listenerForReadBookActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("app.meltatix.madras.tools.play")) {
            if (listener != null) {
                listener.playPauseAudio();
            }
            if (listenerForMainMenu != null) {
                listenerForMainMenu.playPauseAudio();
            }
            if (listenerForReadBookActivity != null) {
                listenerForReadBookActivity.playPauseAudio();
            }
            if (listenerForFavoritesSound != null) {
                listenerForFavoritesSound.playPauseAudio();
            }
            // Only one of pListener and pListenerOreo is called: pListener before O, pListenerOreo
            // from O onward. A null listener on the chosen side means no call, even if the other
            // one is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (pListener != null) {
                    pListener.changeListener();
                }
            } else if (pListenerOreo != null)
                pListenerOreo.changeListener();
        } else if (intent.getAction().equals("app.meltatix.madras.tools.forward")) {
            if (listener != null) {
                listener.forwardAudio();
            }
            if (listenerForMainMenu != null) {
                listenerForMainMenu.forwardAudio();
            }
            if (listenerForReadBookActivity != null) {
                listenerForReadBookActivity.forwardAudio();
            }
        } else if (intent.getAction().equals("app.meltatix.madras.tools.backward")) {
            if (listener != null) {
                listener.backwardAudio();
            }
            if (listenerForMainMenu != null) {
                listenerForMainMenu.backwardAudio();
            }
            if (listenerForReadBookActivity != null) {
                listenerForReadBookActivity.backwardAudio();
            }
        } else if (intent.getAction().equals("app.meltatix.madras.tools.close")) {
            if (listener != null) {
                listener.closeAudio();
            }
            if (listenerForMainMenu != null) {
                listenerForMainMenu.closeAudio();
            }
            if (listenerForReadBookActivity != null) {
                listenerForReadBookActivity.closeAudio();
            }
            if (listenerForFavoritesSound != null) {
                listenerForFavoritesSound.closeAudio();
            }

            // Same version split as for play: closeListener below O, closeListenerOreo otherwise.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (closeListener != null)
                    closeListener.closeListener();
            } else if (closeListenerOreo != null)
                closeListenerOreo.closeListener();
        }
    }
}
