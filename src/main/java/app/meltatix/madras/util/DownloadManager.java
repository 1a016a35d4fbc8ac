/*
 * Downloads book archives with OkDownload and audio files with Fetch, and opens ReadBookActivity
 * for books. downloadBook treats a book as present when its zip exists in the download directory.
 * It opens the reader unless an update is flagged and the device is online; in that case it clears
 * the flag, deletes the book directory and calls itself to fetch a fresh copy. A fresh download
 * shows a blocking dialog, unzips on success and then opens the reader. downloadSounds drops
 * sounds already recorded in the database and queues the rest one at a time on a new Fetch
 * instance, each completion or error queuing the next. stopDownloadSounds and
 * DownloadNotifActionReciver share the static fetch to cancel everything and reset SoundFragment's
 * state.
 */
package app.meltatix.madras.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMainMyBook;
import app.meltatix.madras.hozebook.fragments.SoundFragment;
import app.meltatix.madras.hozebook.interfaces.SoundDownloadListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.notification.DownloadNotification;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Shared by downloadSounds, stopDownloadSounds and the broadcast receiver. Each downloadSounds
     * call replaces it with a new instance.
     */
    static Fetch fetch;
    /**
     * Set by downloadSounds and read by its Fetch listener. downloadBook declares its own local
     * db, which its listener uses instead.
     */
    static DatabaseManager db;

    /**
     * The path is relative to the download directory, for example "42" for the whole folder of
     * book id 42.
     */
    private static void deleteRecursive(String fileOrDirectory, Context context) {
        Tools.log("deleteRecursive", "deleteRecursive");
        ManageStorage manageStorage = new ManageStorage(context);
        manageStorage.deleteInDownloadDirectory(fileOrDirectory);
    }

    /**
     * Extraction errors are printed and the archive is deleted, so callers can tell by the missing
     * zip that the book directory is not complete.
     */
    private static void unzip(String path, String bookDir, String password) {
        try {
            // Extraction writes into bookDir. Only ZipException is caught here.
            ZipFile zipFile = new ZipFile(path);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword((password));
            }
            zipFile.extractAll(bookDir);
        } catch (ZipException e) {
            e.printStackTrace();
            new File(path).delete();
        }
    }

    public static void downloadBook(Context context, Book book) {
        ManageStorage manageStorage = new ManageStorage(context);
        DatabaseManager db = new DatabaseManager(context);
        String url, dirPath, fileName;
        // The server path uses getBookId and ends with the "tel" value from shared preferences, or
        // "" if absent. The folder and file names below use getId instead.
        url = Tools.getMainAddress() + "api/v2/getBook/" + book.getBookId() + "/zip/" + Tools.SPInstance.getSP().getString("tel", "");
        dirPath = manageStorage.getBookDir(String.valueOf(book.getId())).getAbsolutePath();
        fileName = book.getId() + ".zip";

        // The zip is kept after extraction, and its presence marks the book as downloaded. For id
        // 42 the relative path checked is "42/42.zip", which matches dirPath plus fileName below.
        if (manageStorage.hasInDownloadDirectory(book.getId() + "/" + book.getId() + ".zip")) {
            Log.d(TAG, "hasInDownloadDirectory: ");
            if (db.getUpdateNeed(book.getId())) {
                Log.d(TAG, "getUpdateNeed: ");
                if (Tools.isOnline(context)) {
                    // The flag is cleared before recursing. If the zip is still found, the next
                    // call then opens the reader instead of taking this branch again.
                    db.updateToZeroNeedUpdateBook(book.getId());
                    deleteRecursive(String.valueOf(book.getId()), context);
                    downloadBook(context, book);
                } else {
                    // Offline with an update pending, the existing copy is opened anyway. par -1
                    // is passed the same way on every path that opens the reader.
                    Intent intent = new Intent(context, ReadBookActivity.class);
                    intent.putExtra("id", book.getBookId());
                    intent.putExtra("par", -1);
                    context.startActivity(intent);

                }
            } else {
                Intent intent = new Intent(context, ReadBookActivity.class);
                intent.putExtra("id", book.getBookId());
                intent.putExtra("par", -1);
                context.startActivity(intent);
            }
        } else {
            if (Tools.isOnline(context)) {
                // Not cancelable, and final so the download listener can re-show and dismiss it
                // when the task ends.
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getResources().getString(R.string.progress_message));
                dialog.setCancelable(false);
                dialog.show();

                // enqueue returns at once. The listener's callbacks report the outcome, and of
                // these only taskEnd acts; the others only log.
                DownloadTask mTask = new DownloadTask.Builder(url, dirPath, fileName).build();
                mTask.enqueue(new DownloadListener() {

                    @Override
                    public void taskStart(@NonNull DownloadTask task) {
                        Log.d(TAG, "taskStart: ");
                    }

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
                        Log.d(TAG, "connectTrialStart: ");
                    }

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                        Log.d(TAG, "connectTrialEnd: ");
                    }

                    @Override
                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                        Log.d(TAG, "downloadFromBeginning: ");
                    }

                    @Override
                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
                        Log.d(TAG, "downloadFromBreakpoint: ");
                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                        Log.d(TAG, "connectStart: ");
                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                        Log.d(TAG, "connectEnd: ");
                    }

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                        Log.d(TAG, "fetchStart: ");
                    }

                    @Override
                    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
                        Log.d(TAG, "fetchProgress: ");
                    }

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
                        Log.d(TAG, "fetchEnd: ");
                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        Log.d(TAG, "taskEnd: ");
                        // A null realCause takes the success path, whatever the EndCause value.
                        if (realCause == null) {
                            db.updateToZeroNeedUpdateBook(book.getId());

                            String bookDir = manageStorage.getBookDir(String.valueOf(book.getId())).getAbsolutePath();
                            String zipPath = manageStorage.getBookFile(String.valueOf(book.getId()), String.valueOf(book.getId()) + ".zip").getAbsolutePath();
                            File file = new File(zipPath);

                            // context must be an Activity, or this cast throws. The dialog is
                            // re-shown only while that activity is not finishing.
                            if (!((Activity) context).isFinishing()) {
                                dialog.setMessage(context.getResources().getString(R.string.progress_message));
                                dialog.show();
                                dialog.setCancelable(false);
                            }
                            unzip(zipPath, bookDir, "");
                            // unzip deletes the archive when extraction fails, so a missing zip
                            // here means the book cannot be opened.
                            if (!file.exists()) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, context.getResources().getString(R.string.toast_download_file_failed), Toast.LENGTH_LONG).show();
                                return;
                            }

                            Intent intent = new Intent(context, ReadBookActivity.class);
                            intent.putExtra("id", book.getBookId());
                            intent.putExtra("par", -1);
                            context.startActivity(intent);

                            // new Handler() binds to the current thread's Looper. The 350 ms delay
                            // lets the reader start before the dialog is closed.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog.hide();
                                    }
                                }
                            }, 350);
                            Log.d(TAG, "taskEnd: ");

                            // Both listeners are static and optional, and each one that is set is
                            // told the download finished.
                            if (RecyclerViewAdapterMainMyBook.dlBookListener != null)
                                RecyclerViewAdapterMainMyBook.dlBookListener.downloadCompleteListener();

                            if (DetailsBookActivity.dlBookListener != null)
                                DetailsBookActivity.dlBookListener.downloadCompleteListener();


                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog.hide();
                                    }
                                }
                            }, 350);
                            Toast.makeText(context, context.getResources().getString(R.string.toast_download_file_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Offline with no local copy: a fixed message is shown in a snackbar laid out
                // right-to-left, and nothing is downloaded.
                Snackbar customSnackbar = Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), "دسترسی به اینترنت وجود ندارد", Snackbar.LENGTH_LONG);
                View snackbarView = customSnackbar.getView();
                ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                customSnackbar.show();
            }
        }
    }

    public static void downloadSounds(Context context, SoundDownloadListener soundDownloadListener, List<DownloadedSound> sounds, String bookName) {
        String folderPath;
        // Holds only sounds whose id the database does not yet record as downloaded. Its order
        // sets the download order.
        List<DownloadedSound> finalList = new ArrayList<>();
        folderPath = new ManageStorage(context).getMusicDir().getAbsolutePath();
        db = new DatabaseManager(context);
        finalList.clear();
        for (DownloadedSound ds : sounds) {
            if (!db.downloadedSoundIsExicts(ds.getSoundId())) {
                finalList.add(ds);
                Log.d(TAG, "downloadSounds: " + ds);
            }
        }

        // A limit of one concurrent download matches the chain below, which queues the next sound
        // only after the current one ends.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(1)
                .build();

        // Any earlier instance is closed before a new one is obtained.
        if (fetch != null) {
            fetch.close();
        }

        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // Clears anything left queued in the new instance, so only this call's list is downloaded.
        fetch.cancelAll();
        fetch.removeAll();
        for (FetchListener listener : fetch.getListenerSet()) {
            Log.d(TAG, "FetchListener: " + listener);
        }

        // Wrapped in a one-element array so the anonymous listener can use it. count below is an
        // array for the same reason: a listener can only capture effectively final locals, yet it
        // must advance the index.
        final DownloadNotification[] downloadNotification = {DownloadNotification.getInstance(context)};
        downloadNotification[0].cancelAll();


        // With an empty list nothing is queued and no listener is added.
        if (!finalList.isEmpty()) {
            final int[] count = {0};
            // Each request downloads main address plus the sound's link into the music folder,
            // named by the sound id.
            String url = Tools.getMainAddress() + finalList.get(0).getLink();
            String filePath = folderPath + "/" + finalList.get(0).getSoundId();
            Request request = new Request(url, filePath);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            fetch.enqueue(request, updatedRequest -> {
            }, error -> {
            });


            // Added after the first enqueue. It drives the whole chain, using count[0] as the
            // index of the sound in progress.
            fetch.addListener(new FetchListener() {
                @Override
                public void onWaitingNetwork(@NonNull Download download) {

                }

                @Override
                public void onResumed(@NonNull Download download) {

                }

                @Override
                public void onCompleted(@NonNull Download download) {
                    // With one download queued at a time, finalList.get(count[0]) is the sound
                    // that just finished. It is recorded in the database and passed to
                    // soundDownloadListener.
                    Log.d(TAG, "onCompleted: " + download.getFile());
                    if (downloadNotification[0] != null) {
                        downloadNotification[0].endNotification(finalList.size());
                    }

                    DownloadedSound downloadedSound = new DownloadedSound();
                    downloadedSound.setBookId(finalList.get(count[0]).getBookId());
                    downloadedSound.setSoundId(finalList.get(count[0]).getSoundId());
                    db.addDownloadedSound(downloadedSound);
                    soundDownloadListener.onDownload(downloadedSound);
                    // sounds are downloaded one at a time: queue the next one
                    if (count[0] + 1 < finalList.size()) {
                        count[0]++;
                        String url = Tools.getMainAddress() + finalList.get(count[0]).getLink();
                        String filePath = folderPath + "/" + finalList.get(count[0]).getSoundId();
                        Request request = new Request(url, filePath);
                        request.setPriority(Priority.HIGH);
                        request.setNetworkType(NetworkType.ALL);
                        fetch.enqueue(request, updatedRequest -> {
                        }, error -> {
                        });
                    } else {
                        SoundFragment.downloadOnClick = true;
                    }
                }

                @Override
                public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                    Log.d(TAG, "onError: " + download.getFile() + " : " + error);
                    // the failed sound is skipped and the next one is queued
                    if (count[0] + 1 < finalList.size()) {
                        count[0]++;
                        String url = Tools.getMainAddress() + finalList.get(count[0]).getLink();
                        String filePath = folderPath + "/" + finalList.get(count[0]).getSoundId();
                        Request request = new Request(url, filePath);
                        request.setPriority(Priority.HIGH);
                        request.setNetworkType(NetworkType.ALL);
                        fetch.enqueue(request, updatedRequest -> {
                        }, err -> {
                        });
                    } else {
                        SoundFragment.downloadOnClick = true;
                    }
                }

                @Override
                public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int totalBlocks) {

                }

                @Override
                public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {

                    Log.d(TAG, "onStarted: " + download.getFile() + " : " + download.getTotal());
                    // Shows the notification for the current sound id under the given book name,
                    // if the index is still within the list.
                    if (count[0] < finalList.size()) {
                        downloadNotification[0].showNotification(String.valueOf(finalList.get(count[0]).getSoundId()), bookName);
                    }
                }

                @Override
                public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                    Log.d(TAG, "onProgress: " + download.getProgress());
                    if (downloadNotification[0] != null) {
                        downloadNotification[0].updateNotification(download.getProgress());
                    }
                }

                @Override
                public void onPaused(@NonNull Download download) {

                }

                @Override
                public void onQueued(@NonNull Download download, boolean waitingOnNetwork) {
                    Log.d(TAG, "onQueued: " + download.getFile());

                }

                @Override
                public void onRemoved(@NonNull Download download) {

                }

                @Override
                public void onCancelled(@NonNull Download download) {
                    Log.d(TAG, "onCancelled: ");
                    // Any cancellation clears all download notifications.
                    downloadNotification[0].cancelAll();
                }

                @Override
                public void onAdded(@NonNull Download download) {
                    Log.d(TAG, "onAdded: " + download.getFile());
                }

                @Override
                public void onDeleted(@NonNull Download download) {

                }
            });
        }

    }

    /**
     * Does nothing unless an instance exists and is still open. Otherwise it cancels, removes and
     * closes it, then restores SoundFragment's download flag and its "download all" label and
     * background.
     */
    public static void stopDownloadSounds() {
        if (fetch != null) {
            if (!fetch.isClosed()) {
                fetch.cancelAll();
                fetch.removeAll();
                fetch.close();
                SoundFragment.downloadOnClick = true;
                if (SoundFragment.downloadAllText != null) {
                    SoundFragment.downloadAllText.setText(R.string.download_all_sounds);
                    SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_bg);
                }
            }
        }
    }

    /**
     * Reacts only when the "action" extra equals "cancelAll", performing the same teardown as
     * stopDownloadSounds. A missing extra leaves action null, and equals then throws
     * NullPointerException, unless assertions are enabled, in which case the assert fails first.
     */
    public static class DownloadNotifActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            assert action != null;
            if (action.equals("cancelAll")) {

                if (fetch != null) {
                    if (!fetch.isClosed()) {
                        fetch.cancelAll();
                        fetch.removeAll();
                        fetch.close();
                        SoundFragment.downloadOnClick = true;
                        if (SoundFragment.downloadAllText != null) {
                            SoundFragment.downloadAllText.setText(R.string.download_all_sounds);
                            SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_bg);
                        }
                    }
                }
            }
        }
    }
}
