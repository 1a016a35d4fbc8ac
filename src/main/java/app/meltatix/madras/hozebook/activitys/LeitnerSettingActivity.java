/*
 * Settings screen for Leitner review reminders. It shows and edits an on/off switch, a reminder
 * time and a review-distance choice, all stored in the private "Prefs" SharedPreferences, and it
 * lets the user reset Leitner data locally and on the server. Turning the switch on, or picking a
 * time while active Leitners exist, calls initReminder, which enqueues one unique delayed
 * WorkManager job for the next occurrence of the saved time. Turning the switch off cancels that
 * job by tag. The time picker is a bottom sheet that reports back through onSetTime or onClose,
 * and both of those dismiss the sheet stored in a field.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.LeitnerReminderListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.worker.NotifyWorker;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import views.LeitnerReminderBottomSheet;

public class LeitnerSettingActivity extends AppCompatActivity implements LeitnerReminderListener {

    private static final String TAG = "LeitnerSettingActivity";
    SwitchCompat swich;
    AppCompatTextView notifTime;
    AppCompatTextView notifDistance;
    SharedPreferences shared;
    TextView resetLeitners;
    /**
     * Created fresh on each tap of notifTime and null before the first tap; onSetTime and onClose
     * dismiss it without a null check.
     */
    LeitnerReminderBottomSheet leitnerReminderBottomSheet;
    DatabaseManager db;
    AppCompatImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_setting);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Views must be bound before the preference reads below write into them.
        findViews();
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        db = new DatabaseManager(this);
        // The checked state is set before the listener is attached, so restoring the saved state
        // neither schedules nor cancels work.
        swich.setChecked(shared.getBoolean("LEITNER_NOTIF_ACTIVE", true));
        swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shared.edit().putBoolean("LEITNER_NOTIF_ACTIVE", isChecked).apply();
                // Cancelling by "notificationWork" works because initReminder adds that same tag
                // to its request.
                if (isChecked)
                    initReminder();
                else
                    WorkManager.getInstance(LeitnerSettingActivity.this).cancelAllWorkByTag("notificationWork");
            }
        });

        // Defaults to 20:00 when nothing is saved; Locale.US keeps Latin digits, so hour 9 and
        // minute 5 show as "09:05".
        notifTime.setText(String.format(Locale.US, "%02d:%02d", shared.getInt("LEITNER_NOTIF_HOURE", 20), shared.getInt("LEITNER_NOTIF_MINUTE", 0)));
        // Stored values 1 to 5 map to the five labels; any other value leaves the label as the
        // layout set it.
        switch (shared.getInt("REVIEW_DISTANCE", 1)) {
            case 1:
                notifDistance.setText(getResources().getString(R.string.everyday));
                break;
            case 2:
                notifDistance.setText(getResources().getString(R.string.twice_a_days));
                break;
            case 3:
                notifDistance.setText(getResources().getString(R.string.thrice_a_days));
                break;
            case 4:
                notifDistance.setText(getResources().getString(R.string.quadruple_a_days));
                break;
            case 5:
                notifDistance.setText(getResources().getString(R.string.quintuple_a_days));
                break;
        }

        notifTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while reminders are enabled; otherwise a toast explains
                // why.
                if (shared.getBoolean("LEITNER_NOTIF_ACTIVE", true)) {
                    leitnerReminderBottomSheet = new LeitnerReminderBottomSheet(LeitnerSettingActivity.this);
                    // Not cancelable, so the sheet can only close through the listener callbacks,
                    // which dismiss it.
                    leitnerReminderBottomSheet.setCancelable(false);
                    leitnerReminderBottomSheet.show(getSupportFragmentManager(), null);
                } else
                    Toast.makeText(LeitnerSettingActivity.this, getResources().getString(R.string.leitner_notif_set_time_error_msg), Toast.LENGTH_LONG).show();
            }
        });
        notifDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] days = {getResources().getString(R.string.everyday), getResources().getString(R.string.twice_a_days), getResources().getString(R.string.thrice_a_days), getResources().getString(R.string.quadruple_a_days), getResources().getString(R.string.quintuple_a_days)};

                AlertDialog.Builder alert = new AlertDialog.Builder(LeitnerSettingActivity.this);
                // Stored values are 1-based and list indexes are 0-based, so a stored 3 preselects
                // item 2, and choosing item 2 stores 3 again.
                alert.setSingleChoiceItems(days, shared.getInt("REVIEW_DISTANCE", 1) - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                shared.edit().putInt("REVIEW_DISTANCE", 1).apply();
                                notifDistance.setText(getResources().getString(R.string.everyday));
                                break;
                            case 1:
                                shared.edit().putInt("REVIEW_DISTANCE", 2).apply();
                                notifDistance.setText(getResources().getString(R.string.twice_a_days));
                                break;
                            case 2:
                                shared.edit().putInt("REVIEW_DISTANCE", 3).apply();
                                notifDistance.setText(getResources().getString(R.string.thrice_a_days));
                                break;
                            case 3:
                                shared.edit().putInt("REVIEW_DISTANCE", 4).apply();
                                notifDistance.setText(getResources().getString(R.string.quadruple_a_days));
                                break;
                            case 4:
                                shared.edit().putInt("REVIEW_DISTANCE", 5).apply();
                                notifDistance.setText(getResources().getString(R.string.quintuple_a_days));
                                break;
                        }
                        // Dismissed after every choice, so one tap both saves and closes.
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                // The dialog is forced to right-to-left layout; requireNonNull throws if create()
                // produced no window.
                Objects.requireNonNull(alertDialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                alertDialog.show();
            }
        });
        resetLeitners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(LeitnerSettingActivity.this);
                alert.setMessage(getResources().getString(R.string.reset_leitner_msg));
                alert.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The local reset always runs, while the server reset is attempted only
                        // when online and is not retried later here.
                        db.resetLeitners();
                        if (Tools.isOnline(LeitnerSettingActivity.this))
                            resetLeitnersInServer();
                    }
                });

                alert.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void resetLeitnersInServer() {
        // Sends a form POST to the main address plus "api/v2/getResetLeitner", identifying the
        // device by the value from Tools.getMacAddr.
        Ion.with(this).load(Tools.getMainAddress() + "api" + "/v2/" + "getResetLeitner")
                .setBodyParameter("token", "token")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("lid", "1")
                .setBodyParameter("level", "1").asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result, for example after a failed request, is silently ignored.
                        if (result != null) {
                            if (result.get("done") != null) {
                                // LEITNER_RESET is cleared only when the response has a "done"
                                // field that is true.
                                if (result.get("done").getAsBoolean()) {
                                    shared.edit().putBoolean("LEITNER_RESET", false).apply();
                                }
                            } else {
                                // Logged only when the response lacks "done"; the exception
                                // message is included if one was passed.
                                Tools.log("retriveHighlights", "onCompleted: " + (e != null ? e.getMessage() : null));
                            }
                        }
                    }
                });
    }

    private void findViews() {
        // Casts assume these ids in activity_leitner_setting have these widget types.
        swich = (SwitchCompat) findViewById(R.id.swich);
        notifTime = (AppCompatTextView) findViewById(R.id.notifTime);
        notifDistance = (AppCompatTextView) findViewById(R.id.notifDistance);
        resetLeitners = (TextView) findViewById(R.id.resetLeitners);
        back = (AppCompatImageView) findViewById(R.id.back);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onSetTime(int hour, int minute) {
        // Both values are saved before scheduling, because initReminder reads them back from
        // preferences.
        shared.edit().putInt("LEITNER_NOTIF_HOURE", hour).apply();
        shared.edit().putInt("LEITNER_NOTIF_MINUTE", minute).apply();

        notifTime.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
        // With no active Leitners the time is only saved and no reminder is queued.
        if (db.getActiveLeitnersCount() > 0)
            initReminder();
        // Assumes the sheet was created by the notifTime click, which is the only place it is
        // shown.
        leitnerReminderBottomSheet.dismiss();
    }

    private void initReminder() {
        // Both calendars start at the same moment, so the delay is measured from the instant the
        // reminder is set.
        Calendar currentDate = Calendar.getInstance();
        Calendar dueDate = Calendar.getInstance();
        // Schedule at the saved reminder time, moving to the next day if it has already passed
        dueDate.set(Calendar.HOUR_OF_DAY, shared.getInt("LEITNER_NOTIF_HOURE", 20));
        dueDate.set(Calendar.MINUTE, shared.getInt("LEITNER_NOTIF_MINUTE", 0));
        // Milliseconds are not zeroed, so the due time keeps the current instant's milliseconds.
        dueDate.set(Calendar.SECOND, 0);
        // Example: at 21:30 with a saved time of 20:00, today's 20:00 is already past, so the due
        // time becomes tomorrow 20:00.
        if (dueDate.before(currentDate)) {
            // Adding 24 hours of HOUR_OF_DAY rolls the date forward, including across month or
            // year ends.
            dueDate.add(Calendar.HOUR_OF_DAY, 24);
        }
        // For the example above the delay is 22.5 hours, which is 81,000,000 ms.
        long timeDiff = dueDate.getTimeInMillis() - currentDate.getTimeInMillis();

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(NotifyWorker.class)
                        .setInitialDelay(timeDiff, TimeUnit.MILLISECONDS)
                        .addTag("notificationWork")
                        .build();

        WorkManager instance = WorkManager.getInstance(this);
        // The unique name with REPLACE keeps at most one pending reminder, so each new time
        // replaces the earlier job instead of adding another.
        instance.enqueueUniqueWork("notificationWork", ExistingWorkPolicy.REPLACE, workRequest);
    }

    @Override
    public void onClose() {
        // Closing without choosing a time leaves the saved time and any queued reminder unchanged.
        leitnerReminderBottomSheet.dismiss();
    }
}
