/*
 * On each broadcast, resets the stored playback state in the private Prefs preferences and deletes
 * the temporary record through DatabaseManager. It then tells each registered static close
 * listener to close, skipping any that are null.
 */
package app.meltatix.madras.hozebook.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.meltatix.madras.hozebook.interfaces.closeMediaListener;
import app.meltatix.madras.rederbook.database.DatabaseManager;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    public static closeMediaListener listener;
    public static closeMediaListener listenerForReadBookActivity;
    public static closeMediaListener listenerForMainMenu;
    DatabaseManager db;
    public SharedPreferences shared;


    @Override
    public void onReceive(Context context, Intent intent) {

        shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(context);
        // -1 is written as the no-selection value for the paragraph, playing flag, page, book and
        // music ids; each put uses its own editor and an asynchronous apply.
        shared.edit().putInt("paragraphID", -1).apply();
        shared.edit().putInt("isPlaying", -1).apply();
        shared.edit().putString("bookName", "").apply();
        shared.edit().putInt("pageNumber", -1).apply();
        shared.edit().putInt("bookID", -1).apply();

        shared.edit().putInt("music_id", -1).apply();
        // Playback speed goes back to 1, the normal rate.
        shared.edit().putFloat("playBackSpeedValue", 1).apply();

        db.deleteTempObject();

        if (listener != null) {
            listener.closeListener();
        }
        if (listenerForMainMenu != null) {
            listenerForMainMenu.closeListener();
        }
        if (listenerForReadBookActivity != null) {
            listenerForReadBookActivity.closeListener();
        }
    }
}
