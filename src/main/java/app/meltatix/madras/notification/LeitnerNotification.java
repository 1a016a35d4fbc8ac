/*
 * Posts a reminder notification that, when tapped, opens LeitnerActivity as the root of a fresh
 * task. showNotification first registers its high-importance channel with lights and vibration,
 * then builds and posts the notification under a fixed id. Each new reminder therefore replaces
 * the previous one instead of stacking. On devices below API 26 the channel step is skipped and
 * the builder's priority is used instead.
 */
package app.meltatix.madras.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.LeitnerActivity;

public class LeitnerNotification {

    private static final String CHANNEL_ID = "app.meltatix.madras.notification.leitner.channel.id";
    /**
     * Equals DownloadNotification's per-file id, so this reminder and that progress notification
     * share one slot and replace each other.
     */
    private final static int NOTIFICATION_ID = 1090;
    Context context;

    public LeitnerNotification(Context context) {
        this.context = context;

    }

    public void showNotification() {
        createNotificationChannel();

        Intent intent = new Intent(context, LeitnerActivity.class);
        // NEW_TASK is needed when context is not an activity; CLEAR_TASK drops any existing task
        // so LeitnerActivity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0: a matching PendingIntent that already exists is reused as it is.
        // IMMUTABLE is required from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // Auto-cancel dismisses the reminder once the user taps it and the content intent fires.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getString(R.string.leitner_reminder_title))
                .setContentText(context.getString(R.string.leitner_reminder_desc))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Called on every showNotification; registering an existing channel id again keeps the
     * channel's original settings.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "LeitnerReminder", importance);
            channel.setDescription("Notify Users to Review Leitners");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
