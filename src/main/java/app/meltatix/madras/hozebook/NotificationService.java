/*
 * Polls the server every ten minutes for notifications, keeps the new and recent ones, saves them
 * to the local database and posts a system notification for each. onCreate creates the Handler,
 * and onStartCommand starts a Runnable that reschedules itself on it. Each run starts an
 * asynchronous Ion request. Its callback refills onlinelist and calls calculateNotification, which
 * filters that list against ids already in DatabaseManager and passes each survivor to sendnoti.
 * onDestroy removes the pending Runnable so no further polls are scheduled.
 */
package app.meltatix.madras.hozebook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;

public class NotificationService extends Service {
    private static final String TAG = "Notificationservice";
    Notification myNotication;
    NotificationManager manager;
    /**
     * Holds the latest server list. Each successful response clears and refills it before
     * calculateNotification reads it.
     */
    ArrayList<app.meltatix.madras.hozebook.tools.Notification> onlinelist = new ArrayList<>();
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    @Override
    public void onCreate() {
        Tools.log(TAG, "Service onCreate");
        manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        isRunning = true;
        sharedpreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // The Handler binds to the thread running onCreate, which is the main thread for a
        // service. It must exist before onStartCommand runs the checker, because the checker posts
        // itself here.
        mHandler = new Handler();

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Tools.log(TAG, "Service onStartCommand");
        startRepeatingTask();
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then starts polling again.
        return START_STICKY;
    }
    private Handler mHandler ;

    private boolean isRunning = false;
    /**
     * 3600000 ms is one hour, so 3600000/6 = 600000 ms, or ten minutes between runs.
     */
    private int mInterval = 3600000/6;

    /**
     * The finally block posts the next run even if getNotification throws, so one failure does not
     * end the polling loop.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                getNotification();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    void startRepeatingTask() {
        // The first check runs at once on the caller's thread, and each later one runs after
        // mInterval.
        mStatusChecker.run();
    }
    void stopRepeatingTask() {
        // This only drops runs that are still queued; a request already sent still reaches its
        // callback.
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Tools.log(TAG, "Service onBind");
        return null;
    }


    @Override
    public void onDestroy() {
        isRunning = false;
        stopRepeatingTask();
        Tools.log(TAG, "Service onDestroy");
    }

    /**
     * Returns as soon as the request is queued, and the response arrives later in onCompleted.
     * When the request fails (result null) or done is false, nothing changes and the next poll
     * tries again.
     */
    void getNotification() {
        Tools.log(TAG, "getNotification");
        Builders.Any.B ion = Ion.with(getApplicationContext())
                .load(Tools.getMainAddress() + "api/v2/getNotification");
        ion.asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.get("done").getAsBoolean()) {
                                JsonArray jsonArray = result.get("data").getAsJsonArray();
                                onlinelist.clear();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Gson gson = new Gson();
                                    // Gson fills each tools.Notification by matching JSON keys to
                                    // its field names.
                                    app.meltatix.madras.hozebook.tools.Notification notification = gson.fromJson(jsonArray.get(i), app.meltatix.madras.hozebook.tools.Notification.class);
                                    onlinelist.add(notification);
                                }
                                // This is called inside the callback, so it sees the list just
                                // filled rather than an earlier one.
                                calculateNotification();
                                Tools.log(TAG, "" + jsonArray.size());
                            }
                        }
                    }
                });
    }
    void calculateNotification(){
        Tools.log(TAG, "calculateNotification");
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        ArrayList<app.meltatix.madras.hozebook.tools.Notification> nns = new ArrayList<>();
        ArrayList<app.meltatix.madras.hozebook.tools.Notification> finalnotification = new ArrayList<>();
        // Only the ids of the stored rows are used below, as the set of notifications already
        // delivered.
        nns=db.getAllNotification(false);
        Tools.log("nnn",""+nns.size());
        ArrayList<Integer> idlist = new ArrayList<>();
        if(nns.size()>0){
            for (int i =0; i<nns.size();i++){
                idlist.add(nns.get(i).id);
            }
        }
        Tools.log(TAG, "db : " +idlist.size());

        // keep only notifications not stored yet and younger than three days
        long unixTime = System.currentTimeMillis();
        for(int i = 0;i<onlinelist.size();i++){
            // date_str is compared in seconds, because unixTime/1000 turns milliseconds into
            // seconds, and 259200 = 3 × 86400. For example, with now = 500000 and date_str =
            // 300000, the age is 200000 and the item is kept; with date_str = 200000, the age is
            // 300000 and it is dropped.
            if(!idlist.contains(onlinelist.get(i).id) && (((unixTime/1000)-onlinelist.get(i).date_str)<259200)){
                finalnotification.add(onlinelist.get(i));
            }
        }
        Tools.log(TAG, "calculateNotification : "+finalnotification.size());
        for (int j = 0;j<finalnotification.size();j++){
            // The notification is stored before it is shown, so the next poll finds its id in the
            // database and does not post it again.
            db.addNotification(finalnotification.get(j));
            sendnoti(finalnotification.get(j).title,finalnotification.get(j).excerpt,Integer.toString(finalnotification.get(j).id));
        }
    }
    /**
     * id arrives as a String and is parsed back to an int. That int serves as both the badge
     * number and the notification id, so a later call with the same id replaces the earlier
     * notification. The header shows the app name, the body shows title, and the subtext shows the
     * excerpt.
     */
    void sendnoti(String title, String text, String id) {

        Intent intentNog = new Intent(getApplicationContext(), MainMenu.class);

        Uri soundUri;
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Every notification uses request code 1 and flags 0, so every tap opens the same MainMenu
        // intent.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 1, intentNog, 0);
        Notification.Builder notificationBuilderForeground;
        notificationBuilderForeground = new Notification.Builder(getApplicationContext());
        Tools.log("HelloServ", title + "   " + text);
        notificationBuilderForeground.setAutoCancel(true);
        notificationBuilderForeground.setTicker(title);
        notificationBuilderForeground.setSound(soundUri);
        notificationBuilderForeground.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilderForeground.setContentText(title);
        notificationBuilderForeground.setSmallIcon(R.drawable.logofff);
        notificationBuilderForeground.setContentIntent(pi);
        notificationBuilderForeground.setOngoing(false);
        notificationBuilderForeground.setSubText(text);
        notificationBuilderForeground.setNumber(Integer.parseInt(id));
        notificationBuilderForeground.build();
        myNotication = notificationBuilderForeground.getNotification();
        manager.notify(Integer.parseInt(id), myNotication);
    }
    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
