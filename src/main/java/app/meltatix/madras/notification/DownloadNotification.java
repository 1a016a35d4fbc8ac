/*
 * Shows download progress for a batch of sound files as two notifications: a per-file ongoing
 * progress notification on a default-importance channel, and a high-importance head notification
 * that counts finished files and offers a cancel-all action. The action is broadcast to
 * DownloadManager.DownloadNotifActionReciver. showNotification must run first because it creates
 * the builders. updateNotification then moves the per-file bar. endNotification removes the
 * per-file notification, raises the shared counter and, once it reaches the batch size, replaces
 * the head with a completion notice. All builders and the counter live in fields, so every call
 * depends on the last showNotification.
 */
package app.meltatix.madras.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.util.DownloadManager;

public class DownloadNotification {
    private static final String CHANNEL_ID = "app.meltatix.madras.notification.download.sound.channel.id";
    private static final String CHANNEL_HEAD_ID = "app.meltatix.madras.notification.download.sound.channel.head.id";
    private static final String GROUP_KEY = "app.meltatix.madras.notification.download.sound.group.key";
    /**
     * Same value as LeitnerNotification's id with no tag, so posting either one replaces whichever
     * notification currently holds that slot.
     */
    private final int NOTIFICATION_ID = 1090;
    private final int NOTIFICATION_HEAD_ID = 1070;
    private final int GROUP_ID = 1080;
    private static final DownloadNotification instance = null;
    Context context;
    NotificationCompat.Builder builder;
    NotificationCompat.Builder tBuilder;
    NotificationCompat.Builder eBuilder;
    NotificationCompat.Builder gBuilder;
    int PROGRESS_MAX = 100;
    /**
     * Static count of finished files shown in the head text. It is reset to zero by the
     * constructor and by every getInstance call.
     */
    static int dCount = 0;

    private DownloadNotification(Context context) {
        this.context = context;
        dCount = 0;
    }

    /**
     * instance is a final null, so each call builds a new object and also zeroes the shared
     * counter.
     */
    public static DownloadNotification getInstance(Context context) {
        dCount = 0;
        return instance == null ? new DownloadNotification(context) : instance;
    }

    public void showNotification(String title, String name) {
        createNotificationChannel();
        createNotificationHeadChannel();
        Intent cancelAllIntent = new Intent(context, DownloadManager.DownloadNotifActionReciver.class);
        cancelAllIntent.putExtra("action", "cancelAll");
        // Request code 1 with FLAG_UPDATE_CURRENT means a matching pending broadcast already in
        // place gets its extras replaced by this "cancelAll" one.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 1, cancelAllIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(null, "توقف همه", cancelPendingIntent);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        // Head notification, posted under NOTIFICATION_HEAD_ID on the high channel; its text shows
        // dCount, and it carries the cancel-all action.
        tBuilder = new NotificationCompat.Builder(context, CHANNEL_HEAD_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(String.format("دانلود صوت‌های %s", name))
                .setContentText(dCount + " صوت دانلود شده است")
                .setNotificationSilent()
                .setOngoing(false)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .addAction(action)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Completion notice for the same head slot. endNotification posts it over the counting
        // head once the batch is done.
        eBuilder = new NotificationCompat.Builder(context, CHANNEL_HEAD_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(String.format("دانلود صوت‌های %s تمام شد", name))
                .setNotificationSilent()
                .setOngoing(false)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Per-file notification: ongoing, so the user cannot swipe it away while the file
        // downloads.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentText("درحال دانلود")
                .setNotificationSilent()
                .setOngoing(true)
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        PROGRESS_MAX = 100;
        // Starts as an indeterminate bar until the first updateNotification supplies a real value.
        builder.setProgress(PROGRESS_MAX, 0, true);
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        managerCompat.notify(NOTIFICATION_HEAD_ID, tBuilder.build());
        managerCompat.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * p is measured against PROGRESS_MAX, which showNotification sets to 100, so callers pass a
     * percentage. It throws if showNotification has not run, because builder is still null.
     */
    public void updateNotification(int p) {
        builder.setProgress(PROGRESS_MAX, p, false);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Example with max = 3: the first two calls raise dCount to 1 and 2 and refresh the head text;
     * the third raises it to 3 and posts the completion notice under the head id. The count only
     * moves when tBuilder exists.
     */
    public void endNotification(int max) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        if (builder != null) {
            builder.setProgress(0, 0, false);
            builder.setContentText("دانلود تمام شد");
            builder.setOngoing(false);
            // Posted in its finished state and then cancelled at once, so the per-file
            // notification disappears.
            managerCompat.notify(NOTIFICATION_ID, builder.build());
            managerCompat.cancel(NOTIFICATION_ID);
        }

        if (tBuilder != null) {
            dCount++;
            tBuilder.setContentText(dCount + " صوت دانلود شده است");
            managerCompat.notify(NOTIFICATION_HEAD_ID, tBuilder.build());

        }
        if (dCount >= max) {
            if (eBuilder != null) {
                managerCompat.notify(NOTIFICATION_HEAD_ID, eBuilder.build());
            }
        }
    }


    /**
     * Removes every notification this app has posted, the Leitner reminder included, not only the
     * download ones.
     */
    public void cancelAll() {
        NotificationManagerCompat.from(context).cancelAll();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance keeps per-file updates less intrusive than the high-importance
            // head channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Download Sound", importance);
            channel.setDescription("Notify Book's Sound Downloaded");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createNotificationHeadChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_HEAD_ID, "Download Head Sound", importance);
            channel.setDescription("Notify Book's Sound Downloaded");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
