/*
 * Plays the video at the "url" intent extra in a VideoView with a standard MediaController
 * anchored to it. A progress dialog stays on screen until the player reports it is prepared; the
 * listener then closes the dialog and starts playback. Any exception during setup closes the
 * dialog and prints its message to standard output.
 */
package app.meltatix.madras.rederbook.activitys;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.tools.Tools;

public class VideoPlayerActivity extends AppCompatActivity {

    MediaController mediaController;
    ProgressDialog progressDialog;
    VideoView player;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        url=getIntent().getStringExtra("url");
        Tools.log("aminVideoUrl",url);
        try {


            progressDialog = ProgressDialog.show(this, "", "در حال بارگذاری ویدیو ...", false);
            // The user can dismiss the loading dialog without waiting for preparation.
            progressDialog.setCancelable(true);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            mediaController = new MediaController(this);
            Uri video = Uri.parse(url);
            player = (VideoView) findViewById(R.id.player);
            player.setMediaController(mediaController);
            mediaController.setAnchorView(player);
            player.setVideoURI(video);

            // Playback starts only once the media is prepared, so start is never called on an
            // unprepared player.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();
                    player.start();

                }
            });} catch (Exception e) {
            progressDialog.dismiss();
            System.out.println("Video Play Error :" +e.getMessage());
        }

    }
}
