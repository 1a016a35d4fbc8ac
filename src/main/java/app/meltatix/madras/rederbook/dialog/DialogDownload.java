/*
 * Dialog that starts downloading an Attach's file into the music directory as soon as it is
 * created. It shows progress three ways: as a percentage, as the ring on the floating button, and
 * as a bar scaled to a background view. On completion it dismisses itself, records the sound in
 * the database and calls each static listener that is set. download() and the click handler share
 * downloadId and dl. dl is cleared only by the complete and failed callbacks, and it decides
 * whether a tap on the button cancels the current request or queues a new one.
 */
package app.meltatix.madras.rederbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.dismissListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.util.ManageStorage;

import com.github.clans.fab.FloatingActionButton;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

public class DialogDownload extends Dialog implements
        View.OnClickListener {
    /**
     * Static, so every instance shares them and they stay set after a dialog closes; each is
     * called only if non-null when a download completes.
     */
    public static dismissListener listener;
    public static dismissListener musicListener;
    public static dismissListener musicListener2;
    public Dialog d;
    public Context c;
    FloatingActionButton downloadBtn;
    TextView txtname;
    TextView byterDownload;
    Button btnClose;
    Attach obj;
    String url = "";
    /**
     * Width of backgroundProgress in pixels, set by the runnable posted in onCreate; until that
     * runs it is 0, so the progress bar is given width 0.
     */
    int getWidthForProgress = 0;
    DatabaseManager db;
    ThinDownloadManager downloadManager;
    /**
     * Id the manager returns for the latest request, used by both cancel paths; a restart
     * overwrites it.
     */
    int downloadId;
    Boolean dl = true;
    View downloadProgress;
    View backgroundProgress;

    public DialogDownload(Context c, Attach obj) {
        super(c);

        this.c = c;
        this.obj = obj;
        db = new DatabaseManager(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_dialog);

        Typeface fontType = Typeface.createFromAsset(c.getAssets(),
                "vazir.ttf");

        downloadBtn = (FloatingActionButton) findViewById(R.id.download_btn);
        txtname = (TextView) findViewById(R.id.name_sound);
        byterDownload = (TextView) findViewById(R.id.download_byte);
        btnClose = (Button) findViewById(R.id.btnclose);

        txtname.setTypeface(fontType);
        byterDownload.setTypeface(fontType);
        btnClose.setTypeface(fontType);

        txtname.setText(obj.name);
        downloadManager = new ThinDownloadManager();
        downloadBtn.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        downloadProgress = findViewById(R.id.downloadProgress);
        backgroundProgress = findViewById(R.id.backgroundProgress);
        // A view's width is 0 before layout, so it is read in a runnable that runs after the view
        // is laid out.
        backgroundProgress.post(new Runnable() {
            @Override
            public void run() {
                getWidthForProgress = backgroundProgress.getWidth();
            }
        });
        // Started last so that every view the callbacks touch already exists.
        download(obj);

    }


    void download(Attach obj) {
        Uri downloadUri = Uri.parse(obj.url);
        java.io.File f = new ManageStorage(getContext()).getMusicDir();
        // The file is named after obj.name: a name of "12" gives <music dir>/12, and that same
        // name is parsed back as the sound id on completion.
        Uri destinationUri = Uri.parse(f.getAbsolutePath() + "/" + obj.name);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(c)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        Tools.log("TAG", "COMPLETE");
                        downloadBtn.setVisibility(View.INVISIBLE);
                        downloadBtn.setProgress(0, false);
                        dl = false;
                        dismiss();
                        DownloadedSound soundObject = new DownloadedSound();
                        // obj.name must be integer text, otherwise parseInt throws
                        // NumberFormatException after the dialog has already been dismissed.
                        soundObject.setSoundId(Integer.parseInt(obj.name));
                        soundObject.setBookId(obj.idBook);
                        db.addDownloadedSound(soundObject);
                        if (listener != null)
                            listener.listener();
                        if (musicListener != null) {
                            musicListener.listener();
                        }
                        if (musicListener2 != null) {
                            musicListener2.listener();
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Tools.log("TAG", "ERROR : " + errorMessage);
                        downloadBtn.setProgress(0, true);
                        dl = false;
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        downloadBtn.setProgress(progress, false);
                        // Long arithmetic, multiplying before dividing: 512000 of 2048000 bytes
                        // gives 51200000 / 2048000 = 25%.
                        byterDownload.setText(downloadedBytes * 100 / totalBytes + "%");
                        ViewGroup.LayoutParams params = downloadProgress.getLayoutParams();
                        // The float cast avoids integer division, which would give 0 until the
                        // end; with a background 800 px wide, 25% gives a bar 200 px wide.
                        params.width = (int) (getWidthForProgress * ((float) downloadedBytes / totalBytes));
                        downloadProgress.setLayoutParams(params);
                    }
                });
        downloadId = downloadManager.add(downloadRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnclose:
                // Cancels the request, then closes; nothing is written to the database on this
                // path.
                downloadManager.cancel(downloadId);
                dismiss();
                break;
            case R.id.download_btn:
                // dl true means a request is assumed running, so the tap cancels it without
                // changing dl; otherwise a fresh request is queued and dl is set back to true.
                if (dl) {
                    downloadManager.cancel(downloadId);
                } else {
                    download(obj);
                    dl = true;
                }
                break;
            default:
                break;
        }

    }
}
