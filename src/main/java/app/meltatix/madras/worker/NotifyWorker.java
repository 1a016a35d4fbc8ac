/*
 * Shows the Leitner reminder notification and then queues itself as unique one-time work for the
 * stored reminder time on the following day, so each run schedules the next one. The time is read
 * from the "Prefs" shared preferences and defaults to 20:00.
 */
package app.meltatix.madras.worker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.meltatix.madras.notification.LeitnerNotification;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotifyWorker extends Worker {
    private static final String TAG = "NotifyWorker";
    Context context;
    SharedPreferences shared;

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        new LeitnerNotification(context).showNotification();
        Calendar currentCal = Calendar.getInstance();
        Calendar notiCal = Calendar.getInstance();
        // Example: at 21:15 with the defaults, notiCal becomes today at 20:00:00. Milliseconds
        // keep their current value.
        notiCal.set(Calendar.HOUR_OF_DAY, shared.getInt("LEITNER_NOTIF_HOURE",20));
        notiCal.set(Calendar.MINUTE, shared.getInt("LEITNER_NOTIF_MINUTE",0));
        notiCal.set(Calendar.SECOND, 0);
        // Adding 24 hours always moves the target to the next day, even when today's reminder time
        // is still ahead. At 21:15 this gives a delay of about 22h45m.
        notiCal.add(Calendar.HOUR_OF_DAY,24);
        long delay = notiCal.getTimeInMillis()-currentCal.getTimeInMillis();
        if (delay > 0) {
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotifyWorker.class)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .addTag("notificationWork")
                    .build();

            // Unique work: the next run replaces any reminder already queued.
            WorkManager.getInstance(context).enqueueUniqueWork("notificationWork", ExistingWorkPolicy.REPLACE, workRequest);

        }
        // Reports success whether or not a follow-up run was queued.
        return Result.success();
    }
}
