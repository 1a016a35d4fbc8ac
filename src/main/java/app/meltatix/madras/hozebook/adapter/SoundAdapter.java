/*
 * Shows FavoriteSound entries as rows, where a selected row expands into an inline player driven
 * by the shared static mMediaPlayer and an unselected row shows only a play button. Binding reads
 * two shared-preference flags, preparing and paused, to choose between a spinner, a frozen seek
 * bar, or a seek bar refreshed once a second by the holder's Handler. Each button click first
 * clears the other list's selection through the matching static DeselectAllListener, then passes
 * the row position and this adapter to the static favoriteSoundListener. Dragging the seek bar
 * pauses automatic updates and reports the final position through onSeekTo.
 */
package app.meltatix.madras.hozebook.adapter;

import static app.meltatix.madras.media.service.player.MediaPlayerAdapter.mMediaPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.NewSoundActivity;
import app.meltatix.madras.hozebook.interfaces.DeselectAllListener;
import app.meltatix.madras.hozebook.interfaces.FavoriteSoundListener;
import app.meltatix.madras.hozebook.interfaces.playerListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.rederbook.models.FavoriteSound;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {
    /**
     * The listener fields are static, so every SoundAdapter instance shares them; in this code
     * musicPlayerListener is only tested for null.
     */
    public static playerListener musicPlayerListener;
    public static FavoriteSoundListener favoriteSoundListener;
    public static DeselectAllListener deselectFavoriteSound;
    public static DeselectAllListener deselectAllSound;
    private static final String TAG = "SoundAdapter";
    /**
     * type is compared with FavoriteSoundStr only, so any other type value, not just AllSoundStr,
     * takes the all-sound branches.
     */
    String FavoriteSoundStr = "FavoriteSound";
    String AllSoundStr = "AllSound";
    Activity activity;
    List<FavoriteSound> list;
    DatabaseManager db;
    String type;
    private String link = "";

    /**
     * The third argument becomes type; the DatabaseManager created here is used on every bind to
     * look up the page of a paragraph.
     */
    public SoundAdapter(Activity activity, List<FavoriteSound> list, String favoriteSound) {
        this.activity = activity;
        this.list = list;
        this.type = favoriteSound;
        db = new DatabaseManager(activity);
    }

    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_sound, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        // Plain String.replace, not String.format, fills the template: "%s" becomes the page index
        // from the database plus one, and "%d" becomes the text id. For example, page index 4 and
        // text id 17 give "5" and "17".
        holder.title.setText(
                activity.getString(R.string.name_paragraph_sample).replace("%s", String.valueOf(db.getPageByParagraph(list.get(position).getBookId(), list.get(position).getText_id()) + 1))
                        .replace("%d", String.valueOf(list.get(position).getText_id()))
        );

        if (list.get(position).isSelected()) {
            holder.playerParent.setVisibility(View.VISIBLE);
            holder.playImage.setVisibility(View.GONE);

            // The preparing flag is tested before the paused flag, so a spinner is shown whenever
            // preparing is true, even if paused is also true.
            if (Tools.SPInstance.getSP().getBoolean("PLAYER_IS_PREPARING", false)) {
                holder.musicPlayerProgress.setVisibility(View.VISIBLE);
                holder.musicSeekBar.setVisibility(View.INVISIBLE);
                holder.play.setImageResource(R.drawable.icon_play);
            } else if (Tools.SPInstance.getSP().getBoolean("PLAYER_IS_PAUSE", false)) {
                // Paused: the repeating update is removed, so the seek bar and elapsed time keep
                // their last values.
                holder.stopMusicSeekBarHandler();
                holder.play.setImageResource(R.drawable.icon_play);
            } else {
                // The duration is read half a second later on a Handler for the current thread,
                // which then swaps the spinner for the seek bar and shows the total time.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.musicPlayerProgress.setVisibility(View.GONE);
                        holder.musicSeekBar.setVisibility(View.VISIBLE);
                        holder.allTime.setText(getStringDuration(mMediaPlayer.getDuration()));
                    }
                }, 500);

                Tools.log(TAG, "onPlay");
                holder.play.setImageResource(R.drawable.icon_pause);
                // The seek bar maximum is the duration in milliseconds, so progress values are
                // milliseconds and getStringDuration can format them directly.
                holder.musicSeekBar.setMax(mMediaPlayer.getDuration());
                // Each bind in the playing state removes any previous repeating update before
                // starting a new one.
                holder.stopMusicSeekBarHandler();
                holder.runMusicSeekBarHandler();
            }

            // Default is download shown and delete hidden. In the favorites list, delete replaces
            // download only when NewSoundActivity.downloadedSounds holds an entry with the same
            // text id. In any other list, delete is always shown.
            holder.deleteMusic.setVisibility(View.GONE);
            holder.downloadMusic.setVisibility(View.VISIBLE);
            if (type.equals(FavoriteSoundStr)) {
                for (FavoriteSound str : NewSoundActivity.downloadedSounds) {
                    if (str.getText_id() == list.get(position).getText_id()) {
                        holder.deleteMusic.setVisibility(View.VISIBLE);
                        holder.downloadMusic.setVisibility(View.GONE);
                        break;
                    }
                }
            } else {
                holder.deleteMusic.setVisibility(View.VISIBLE);
                holder.downloadMusic.setVisibility(View.GONE);
            }

            if (list.get(position).isFavorite()) {
                holder.favoriteSound.setImageResource(R.drawable.favorite_color);
            } else {
                holder.favoriteSound.setImageResource(R.drawable.add_favorite_sound);
            }
        } else {
            // Holders are reused, so a collapsed row must also stop any update loop left over from
            // an earlier bind.
            holder.stopMusicSeekBarHandler();
            holder.playerParent.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        if (list != null) {
            return list.size();
        }

        return 0;
    }

    /**
     * Formats milliseconds as HH:MM:SS, where minutes and seconds are the remainders after whole
     * hours and whole minutes are removed. For example, 3,725,000 ms gives 1 hour, 62 - 60 = 2
     * minutes and 3725 - 3720 = 5 seconds, so "01:02:05". Hours do not wrap and can exceed two
     * digits.
     */
    String getStringDuration(int mil) {
        @SuppressLint("DefaultLocale") String hms = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(mil),
                TimeUnit.MILLISECONDS.toMinutes(mil)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mil)),
                TimeUnit.MILLISECONDS.toSeconds(mil)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mil))
        );

        return hms;
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The handler and runnable of the current repeating seek-bar update are kept so
         * stopMusicSeekBarHandler can remove exactly that callback.
         */
        Handler musicHandler;
        Runnable musicRunnable;
        TextView title;
        TextView allTime;
        TextView pastTime;
        RelativeLayout playerParent;
        RelativeLayout parent;
        AppCompatImageView deleteMusic;
        AppCompatImageView downloadMusic;
        AppCompatImageView closeMusic;
        LottieAnimationView playAnim;
        SeekBar musicSeekBar;
        ProgressBar musicPlayerProgress;
        View divider;
        AppCompatImageView playImage;

        AppCompatImageView play;
        AppCompatImageView backward;
        AppCompatImageView forward;
        AppCompatImageView playbackSpeed;
        AppCompatImageView favoriteSound;
        AppCompatImageView moreImage;
        /**
         * Index into a three-step speed cycle: 0 is 0.75x, 1 is 1.0x and 2 is 1.5x. It starts at 1
         * and belongs to the holder, so a rebind does not reset it.
         */
        private int playbackSpeedValue = 1;

        /**
         * False while the user drags the thumb; updateMusicSeekBar then skips its updates so they
         * don't fight the drag.
         */
        boolean SET_SEEK_BAR_CHANGE = true;

        public SoundViewHolder(@NonNull View itemView) {
            super(itemView);

            parent = itemView.findViewById(R.id.parent);
            playerParent = itemView.findViewById(R.id.playerParent);
            divider = itemView.findViewById(R.id.divider);
            title = itemView.findViewById(R.id.title);
            pastTime = itemView.findViewById(R.id.pastTime);
            allTime = itemView.findViewById(R.id.allTime);
            playImage = itemView.findViewById(R.id.playImage);
            moreImage = itemView.findViewById(R.id.moreImage);
            closeMusic = itemView.findViewById(R.id.closeMusic);
            forward = itemView.findViewById(R.id.forward);
            play = itemView.findViewById(R.id.play);
            backward = itemView.findViewById(R.id.backward);
            playbackSpeed = itemView.findViewById(R.id.playbackSpeed);
            favoriteSound = itemView.findViewById(R.id.favoriteSound);
            downloadMusic = itemView.findViewById(R.id.downloadMusic);
            playAnim = itemView.findViewById(R.id.playAnim);
            musicPlayerProgress = itemView.findViewById(R.id.musicPlayerProgress);
            musicSeekBar = itemView.findViewById(R.id.musicSeekBar);
            deleteMusic = itemView.findViewById(R.id.deleteMusic);

            playImage.setOnClickListener(this);
            play.setOnClickListener(this);
            closeMusic.setOnClickListener(this);
            downloadMusic.setOnClickListener(this);
            deleteMusic.setOnClickListener(this);
            favoriteSound.setOnClickListener(this);
            forward.setOnClickListener(this);
            backward.setOnClickListener(this);
            playbackSpeed.setOnClickListener(this);
            moreImage.setOnClickListener(this);

            musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for both user and programmatic changes, so the elapsed time follows the
                    // thumb while dragging and during playback.
                    pastTime.setText(getStringDuration(seekBar.getProgress()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    SET_SEEK_BAR_CHANGE = false;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    SET_SEEK_BAR_CHANGE = true;
                    // Seeking happens only once, on release, using the final thumb position in
                    // milliseconds.
                    favoriteSoundListener.onSeekTo(seekBar.getProgress());
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (musicPlayerListener != null)
                new Attach();

            // A click in one list clears the selection in the other list, so only one player row
            // is expanded across both.
            if (type.equals(FavoriteSoundStr)) {
                if (deselectAllSound != null)
                    deselectAllSound.deselectAll();
            } else {
                if (deselectFavoriteSound != null)
                    deselectFavoriteSound.deselectAll();
            }

            if (v == playImage) {
                favoriteSoundListener.onPLayOuter(getAdapterPosition(), SoundAdapter.this);
            } else if (v == play) {
                // The same button toggles: pause if the shared player is playing, otherwise play
                // for this row.
                if (mMediaPlayer.isPlaying()) {
                    favoriteSoundListener.onPause(getAdapterPosition(), SoundAdapter.this);
                } else {
                    favoriteSoundListener.onPLayInner(getAdapterPosition(), SoundAdapter.this);
                }
            } else if (v == closeMusic) {
                favoriteSoundListener.onClose(getAdapterPosition(), SoundAdapter.this);
            } else if (v == downloadMusic) {
                favoriteSoundListener.onDownload(getAdapterPosition(), SoundAdapter.this);
            } else if (v == deleteMusic) {
                favoriteSoundListener.onDelete(getAdapterPosition(), SoundAdapter.this);
            } else if (v == favoriteSound) {
                favoriteSoundListener.onFavorite(getAdapterPosition(), SoundAdapter.this);
            } else if (v == forward) {
                favoriteSoundListener.onForward(getAdapterPosition(), SoundAdapter.this);
            } else if (v == backward) {
                favoriteSoundListener.onBackward(getAdapterPosition(), SoundAdapter.this);
            } else if (v == playbackSpeed) {
                // Each tap moves one step through the cycle and reports the new rate: from 1 to 2
                // sends 1.5f, from 2 to 0 sends 0.75f, and from 0 to 1 sends 1.0f.
                switch (playbackSpeedValue) {
                    case 0:
                        playbackSpeed.setImageResource(R.drawable.ic_speed1);
                        playbackSpeedValue = 1;
                        favoriteSoundListener.onPlaybackSpeedChanged(1.0f);
                        break;
                    case 1:
                        playbackSpeed.setImageResource(R.drawable.ic_speed2);
                        playbackSpeedValue = 2;
                        favoriteSoundListener.onPlaybackSpeedChanged(1.5f);
                        break;
                    case 2:
                        playbackSpeed.setImageResource(R.drawable.ic_speed0_5);
                        playbackSpeedValue = 0;
                        favoriteSoundListener.onPlaybackSpeedChanged(0.75f);
                        break;
                }
            } else if (v == moreImage) {
                favoriteSoundListener.onOption(getAdapterPosition(), SoundAdapter.this);
            }
        }

        /**
         * Creates a fresh Handler and runnable, overwriting the stored ones, then runs the
         * runnable at once for an immediate update. The runnable reposts itself every 1000 ms
         * until stopMusicSeekBarHandler removes it.
         */
        private void runMusicSeekBarHandler() {
            musicHandler = new Handler();
            musicRunnable = new Runnable() {
                @Override
                public void run() {
                    updateMusicSeekBar();
                    musicHandler.postDelayed(this, 1000);
                }
            };
            musicRunnable.run();
        }

        private void stopMusicSeekBarHandler() {
            // Both are null before the first start, so stopping is a no-op then.
            if (musicHandler != null && musicRunnable != null) {
                musicHandler.removeCallbacks(musicRunnable);
            }
        }

        private void updateMusicSeekBar() {
            // Progress and elapsed time come from the shared player's current position in
            // milliseconds, matching the maximum set during bind.
            if (mMediaPlayer != null && SET_SEEK_BAR_CHANGE) {
                musicSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                pastTime.setText(getStringDuration(mMediaPlayer.getCurrentPosition()));
            }
        }
    }
}
