/*
 * Lists the saved sounds of one book in two tabs, favorites and downloaded, and drives a small
 * player bar that plays them through a media browser connection to MusicService. Both lists, the
 * selected row, its adapter and several listeners are static, so fragments, adapters and download
 * dialogs read and change the same data this activity does. Row actions from any SoundAdapter
 * arrive through one static FavoriteSoundListener set in onCreate, and playback state changes from
 * the service come back through MediaBrowserListener to update selection and the player bar. The
 * view fields are looked up 150 ms after onCreate, and the lists are emptied in onStop and
 * reloaded from the database in onStart.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.SoundAdapter;
import app.meltatix.madras.hozebook.fragments.FavoriteSoundFragment;
import app.meltatix.madras.hozebook.fragments.SoundFragment;
import app.meltatix.madras.hozebook.interfaces.DeselectAllListener;
import app.meltatix.madras.hozebook.interfaces.FavoriteSoundListener;
import app.meltatix.madras.hozebook.interfaces.SoundDownloadListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Animations;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.media.client.MediaBrowserHelper;
import app.meltatix.madras.media.service.MusicService;
import app.meltatix.madras.media.service.player.MediaPlayerAdapter;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.dialog.DialogDownload;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import views.SoundOptionBottomSheet;

/**
 * Acts as the SoundDownloadListener through the static soundDownloadListener field, so each
 * finished download reported elsewhere reaches onDownload(DownloadedSound) on this screen.
 */
public class NewSoundActivity extends AppCompatActivity implements View.OnClickListener, SoundDownloadListener {
    private static final String TAG = "NewSoundActivity";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * These views are looked up in init, which runs 150 ms after onCreate; before that they are
     * null, which is why the playback callbacks check play before touching it.
     */
    AppCompatImageView back, close, backward, play, forward;
    /**
     * Created once in initMediaPlayer; onStart and onStop forward to it so the service connection
     * follows the activity lifecycle.
     */
    public MediaBrowserHelper mMediaBrowserHelper;
    TextView musicName;
    CardView musicPlayerParent;
    /**
     * Read from the "id" intent extra, -1 when absent; every database query, the BOOK_SOUND_SIZE
     * key and new download rows use it.
     */
    public static int bookId;
    /**
     * Both lists hold FavoriteSound items. They are emptied in onStop and onDestroy and refilled
     * by initLists, which onCreate calls and onStart calls again after onStop.
     */
    public static List<FavoriteSound> favoriteSounds = new ArrayList<>();
    public static List<FavoriteSound> downloadedSounds = new ArrayList<>();
    public static String bookName;
    DatabaseManager db;
    ProgressDialog progressDialog;
    /**
     * Set from outside this class; the close button calls each one that is not null so both tabs
     * clear their selection.
     */
    public static DeselectAllListener deselectAllSound, deselectFavoriteSound;
    /**
     * Holds this activity after onCreate so single downloads started elsewhere can report back to
     * onDownload(DownloadedSound).
     */
    public static SoundDownloadListener soundDownloadListener;
    /**
     * Last audio address: a local file path or the link taken from the server response, shared by
     * play and the download callback.
     */
    private String link;
    /**
     * Row index of the last acted-on sound, -1 until a row action sets it; the download callback
     * and the PLAYING and PAUSED callbacks use it to find the row to refresh.
     */
    private static int selectedPosition=-1;
    /**
     * Text id of the sound last started by onPLayOuter; initLists uses it to mark that sound
     * selected again after the lists are reloaded, since positions may change.
     */
    private static int currentTextId=-1;
    /**
     * Names which list currentTextId belongs to; any value other than "FavoriteSound", including
     * the initial empty one, makes initLists search the downloaded list.
     */
    private static String currentType="";
    /**
     * Adapter of the tab where the last row action happened; sort, initLists and the playback
     * callbacks refresh it.
     */
    private static SoundAdapter currentAdapter;
    /**
     * Set by onStop after it empties the lists, so onStart knows a reload is due; the first
     * onStart after onCreate skips the reload because onCreate already ran initLists.
     */
    private boolean listsCleared;
    /**
     * Private "Prefs" store; this class reads the per-book BOOK_SOUND_SIZE count from it to decide
     * whether every sound is downloaded.
     */
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sound);

        // Status bar colouring exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        // From API 26 the navigation bar is transparent with dark icons, matching a light layout.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Must be read before the database calls below and before initLists, which load this
        // book's name and sounds.
        bookId = getIntent().getIntExtra("id", -1);
        db = new DatabaseManager(this);
        bookName = db.getBook(bookId).getName();
        // Registered before init so a download that finishes while the views are still loading
        // still reaches this screen.
        soundDownloadListener = this;
        // The media connection and the lists are set up before the fragments exist, so the
        // fragments find filled lists when they bind.
        initMediaPlayer();
        initLists();
        // The pager, tabs and player bar are built only after 150 ms; until init runs, the view
        // fields and progressDialog stay null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 150);

        // Runs when a single download started from onDownload finishes. It adds a stub row
        // carrying the book id and the text id of the favorite at selectedPosition, then re-sorts
        // so the new row takes its place by text id.
        DialogDownload.musicListener2 = () -> {
            FavoriteSound sound = new FavoriteSound();
            sound.setSelected(false);
            sound.setBookId(bookId);
            if (favoriteSounds != null && (selectedPosition >= 0 && selectedPosition < favoriteSounds.size())) {
                sound.setText_id(favoriteSounds.get(selectedPosition).getText_id());
            }
            if (downloadedSounds != null) {
                downloadedSounds.add(sound);
            }
            if (currentAdapter != null) {
                currentAdapter.notifyItemChanged(selectedPosition);
            }
            if (SoundFragment.soundAdapter != null) {
                SoundFragment.soundAdapter.notifyDataSetChanged();
            }

            if (progressDialog.isShowing()) {
                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
            }
            // Shown once the row has been added, whether or not the sound belongs to the visible
            // list.
            Toast.makeText(getApplicationContext(), R.string.successful_download_sound, Toast.LENGTH_LONG).show();
            sort();
            SoundFragment.checkEmpty();
            FavoriteSoundFragment.checkEmpty();
        };

        // One listener shared by every SoundAdapter; each callback first records pos and adapter
        // in the static selection fields, then acts on the list that matches adapter.getType().
        SoundAdapter.favoriteSoundListener = new FavoriteSoundListener() {
            @Override
            public void onPLayOuter(int pos, SoundAdapter adapter) {
                // Starts a different sound: stops any playing one, resolves the source through
                // play, moves the selection to pos and opens the player bar.
                Tools.log("NewSoundActivity","onPlay");
                // Kept so the previously selected row can be redrawn without its selected look.
                int prevPosition = selectedPosition;
                selectedPosition = pos;
                currentAdapter = adapter;
                if (MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying())
                    mMediaBrowserHelper.getTransportControls().stop();
                // PLAYER_IS_PREPARING stays true until the PLAYING callback; while it is set, the
                // STOPPED state caused by the stop above does not clear the selection or hide the
                // player bar.
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PREPARING", true).apply();

                if (adapter.getType().equals("FavoriteSound")) {
                    currentType = "FavoriteSound";
                    // Stored by text id as well as position so the selection survives a reload in
                    // initLists.
                    currentTextId = favoriteSounds.get(pos).getText_id();
                    play(pos, favoriteSounds);
                    // Exactly one row in the list ends up selected: all are cleared, then pos is
                    // set.
                    for (FavoriteSound sound : favoriteSounds) {
                        sound.setSelected(false);
                    }
                    favoriteSounds.get(pos).setSelected(true);
                } else {
                    currentType = "DownloadedSound";
                    currentTextId = downloadedSounds.get(pos).getText_id();
                    play(pos, downloadedSounds);
                    for (FavoriteSound sound : downloadedSounds) {
                        sound.setSelected(false);
                    }
                    downloadedSounds.get(pos).setSelected(true);
                }
                adapter.notifyItemChanged(pos);
                adapter.notifyItemChanged(prevPosition);
                // The bar is expanded only when hidden, so a second tap on another row does not
                // rerun the animation.
                if (musicPlayerParent.getVisibility() != View.VISIBLE)
                    Animations.expand(musicPlayerParent, 150);
                // Shows pause at once; the PLAYING and PAUSED callbacks set the icon again when
                // the service reports its state.
                play.setImageResource(R.drawable.icon_pause);
                // The title template has %s replaced by the page, which is the stored page index
                // plus one, and %d by the text id; e.g. page index 4 and text id 37 give "5" and
                // "37".
                if (adapter.getType().equals("FavoriteSound"))
                    musicName.setText(getString(R.string.name_paragraph_sample).replace("%s", String.valueOf((db.getPageByParagraph(favoriteSounds.get(pos).getBookId(), favoriteSounds.get(pos).getText_id()) + 1))).replace("%d", String.valueOf(favoriteSounds.get(pos).getText_id())));
                else
                    musicName.setText(getString(R.string.name_paragraph_sample).replace("%s", String.valueOf(db.getPageByParagraph(downloadedSounds.get(pos).getBookId(), downloadedSounds.get(pos).getText_id()) + 1)).replace("%d", String.valueOf(downloadedSounds.get(pos).getText_id())));

            }

            @Override
            public void onPLayInner(int pos, SoundAdapter adapter) {
                selectedPosition = pos;
                currentAdapter = adapter;
                mMediaBrowserHelper.getTransportControls().play();
            }

            @Override
            public void onPause(int pos, SoundAdapter adapter) {
                selectedPosition = pos;
                currentAdapter = adapter;
                mMediaBrowserHelper.getTransportControls().pause();
            }

            @Override
            public void onClose(int pos, SoundAdapter adapter) {
                selectedPosition = pos;
                currentAdapter = adapter;
                mMediaBrowserHelper.getTransportControls().stop();
            }

            @Override
            public void onSeekTo(int pro) {
                mMediaBrowserHelper.getTransportControls().seekTo(pro);
            }

            @Override
            public void onDownload(int pos, SoundAdapter adapter) {
                selectedPosition = pos;
                currentAdapter = adapter;
                // The Attach is named by the text id, so the stored file name matches the key that
                // play and onDelete pass to ManageStorage.
                final Attach dlObject = new Attach();
                if (adapter.getType().equals("FavoriteSound")) {
                    dlObject.name = String.valueOf(favoriteSounds.get(pos).getText_id());
                    dlObject.idParagraf = favoriteSounds.get(pos).getText_id();
                } else {
                    dlObject.name = String.valueOf(downloadedSounds.get(pos).getText_id());
                    dlObject.idParagraf = downloadedSounds.get(pos).getText_id();
                }
                dlObject.idBook = bookId;
                Ion.with(NewSoundActivity.this)
                        .load(Tools.getMainAddress() + "api/v2/getPartData")
                        .setBodyParameter("mac", Tools.getMacAddr(NewSoundActivity.this))
                        .setBodyParameter("token", "token")
                        .setBodyParameter("id", "" + dlObject.idParagraf)
                        .setBodyParameter("case", "sound")
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A null result means the request failed, so a server problem toast is
                        // shown; a "done" flag other than true shows the server's "msg" text.
                        if (result != null) {
                            if (result.get("done").toString().equals("true")) {
                                link = result.get("data").toString();
                                // Gson's toString on a string element keeps the surrounding
                                // quotes, so a value x comes back as "x" and substring(1, length -
                                // 1) leaves x.
                                link = link.substring(1, link.length() - 1);
                                if (Tools.isOnline(NewSoundActivity.this)) {
                                    dlObject.url = link;
                                    DialogDownload dialog = new DialogDownload(NewSoundActivity.this, dlObject);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // The progress dialog stays up and cannot be cancelled until
                                    // musicListener2 dismisses it at the end of the download.
                                    progressDialog.setMessage(getResources().getString(R.string.download_sound_progress_msg));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                } else
                                    Toast.makeText(NewSoundActivity.this, getResources().getString(R.string.toast_play_online_sound_need_net), Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(NewSoundActivity.this, "" + result.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(NewSoundActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_SHORT).show();
                    }
                });
                // The request is asynchronous, so these run right away, before any download has
                // finished.
                sort();
                SoundFragment.checkEmpty();
                FavoriteSoundFragment.checkEmpty();
            }

            @Override
            public void onDelete(int pos, SoundAdapter adapter) {
                selectedPosition = pos;
                currentAdapter = adapter;
                ManageStorage manageStorage = new ManageStorage(NewSoundActivity.this);
                if (adapter.getType().equals("FavoriteSound")) {
                    Log.d(TAG, "onDelete: " + favoriteSounds.get(pos).getText_id());
                    // In the favorites tab the row stays, only marked not downloaded; its copy in
                    // the downloaded list is removed below.
                    favoriteSounds.get(pos).setDownloaded(false);
                    manageStorage.deleteMusicFile(String.valueOf(favoriteSounds.get(pos).getText_id()));
                    FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();

                    // Only the first matching row is removed, and the loop stops right after
                    // removing it, so the iterator is never advanced over the changed list.
                    for (FavoriteSound sound : downloadedSounds) {
                        if (favoriteSounds.get(pos).getText_id() == sound.getText_id()) {
                            downloadedSounds.remove(sound);
                            break;
                        }
                    }
                    SoundFragment.soundAdapter.notifyDataSetChanged();
                } else {
                    // Playback is stopped before the file goes, since the removed sound may be the
                    // one playing.
                    mMediaBrowserHelper.getTransportControls().stop();
                    manageStorage.deleteMusicFile(String.valueOf(downloadedSounds.get(pos).getText_id()));
                    downloadedSounds.remove(downloadedSounds.get(pos));
                    for (FavoriteSound sound : downloadedSounds) {
                        sound.setSelected(false);
                    }
                    FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();
                SoundFragment.checkEmpty();
                FavoriteSoundFragment.checkEmpty();

                // BOOK_SOUND_SIZE is the book's total sound count, -1 when unknown; e.g. a total
                // of 20 with 18 downloaded sets the controls to "download all" and puts a
                // remaining count of 2 in downloadReminded.
                SoundFragment.allSoundsCount = shared.getInt("BOOK_SOUND_SIZE" + bookId, -1);
                if (SoundFragment.allSoundsCount != -1) {
                    // Equal counts mean nothing is left to fetch, so the download-all button is
                    // greyed out and its click is turned off.
                    if (SoundFragment.allSoundsCount == downloadedSounds.size()) {
                        SoundFragment.allSoundsDownloaded = true;
                        SoundFragment.downloadOnClick = false;
                        if (SoundFragment.downloadAllSounds != null)
                            SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_disable_bg);
                        if (SoundFragment.downloadAllText != null) {
                            SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_disable_bg);
                            SoundFragment.downloadAllText.setTextColor(getResources().getColor(R.color.brownTextColor));
                            SoundFragment.downloadAllText.setText(R.string.all_sounds_download);
                        }
                    } else {
                        SoundFragment.allSoundsDownloaded = false;
                        SoundFragment.downloadOnClick = true;
                        if (SoundFragment.downloadAllSounds != null)
                            SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_bg);
                        if (SoundFragment.downloadAllText != null) {
                            SoundFragment.downloadAllText.setTextColor(getResources().getColor(R.color.white));
                            SoundFragment.downloadAllText.setText(R.string.download_all_sounds);
                            SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_bg);

                        }
                        if (SoundFragment.downloadReminded != null) {
                            SoundFragment.downloadReminded.setVisibility(View.VISIBLE);
                            SoundFragment.downloadReminded.setText(String.format("%d \u0635\u0648\u062a \u0628\u0631\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0627\u0642\u06cc \u0645\u0627\u0646\u062f\u0647 \u0627\u0633\u062a", SoundFragment.allSoundsCount - downloadedSounds.size()));
                        }
                    }
                } else
                    SoundFragment.allSoundsDownloaded = false;
                // Deletion may leave the list in any order, so it is sorted again before
                // redrawing.
                sort();
            }

            @Override
            public void onFavorite(int pos, SoundAdapter adapter) {
                Log.d(TAG, "onFavorite: " + pos);
                if (adapter.getType().equals("FavoriteSound")) {
                    if (favoriteSounds.get(pos).isFavorite())
                        favoriteSounds.get(pos).setFavorite(false);
                    else
                        favoriteSounds.get(pos).setFavorite(true);

                    adapter.notifyItemChanged(pos);

                    // Every downloaded row with the same text id is flipped, keeping both lists in
                    // agreement.
                    for (FavoriteSound sound : downloadedSounds)
                        if (sound.getText_id() == favoriteSounds.get(pos).getText_id()) {
                            sound.setFavorite(!sound.isFavorite());
                            SoundFragment.soundAdapter.notifyItemChanged(pos);
                        }
                } else {
                    // In the downloaded tab, unfavoriting removes the first matching favorite row;
                    // favoriting adds a new copy of the row with play and selection cleared.
                    if (downloadedSounds.get(pos).isFavorite()) {
                        downloadedSounds.get(pos).setFavorite(false);
                        for (FavoriteSound sound : favoriteSounds)
                            if (sound.getText_id() == downloadedSounds.get(pos).getText_id()) {
                                favoriteSounds.remove(sound);
                                break;
                            }
                    } else {
                        downloadedSounds.get(pos).setFavorite(true);
                        FavoriteSound sound = new FavoriteSound();
                        sound.setBookId(downloadedSounds.get(pos).getBookId());
                        sound.setDownloaded(downloadedSounds.get(pos).isDownloaded());
                        sound.setFavorite(downloadedSounds.get(pos).isFavorite());
                        sound.setText_id(downloadedSounds.get(pos).getText_id());
                        sound.setLink(downloadedSounds.get(pos).getLink());
                        sound.setPlay(false);
                        sound.setSelected(false);
                        favoriteSounds.add(sound);
                    }
                    FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();
                }

                // The database toggle is for the tapped row's sound.
                FavoriteSound row = (adapter.getType().equals("FavoriteSound") ? favoriteSounds : downloadedSounds).get(pos);
                FavoriteSound sound = new FavoriteSound(-1, row.getText_id(), bookId, 1, 0);
                // The database decides the direction: the entry is added if absent and removed if
                // present, whatever the in-memory flag says.
                if (!db.isFavorit(row.getText_id(), bookId)) {
                    sound.addToDatabase(NewSoundActivity.this);
                } else
                    sound.deleteFromDataase(NewSoundActivity.this);

                adapter.notifyItemChanged(pos);
                // A favorite added to the list goes at the end, so sorting puts it in order.
                sort();
                SoundFragment.checkEmpty();
                FavoriteSoundFragment.checkEmpty();
            }

            @Override
            public void onAddFavorite(int pos, SoundAdapter adapter) {
                Log.d(TAG, "onAddFavorite: ");
                if (adapter.getType().equals("FavoriteSound")) {
                    favoriteSounds.get(pos).setFavorite(true);
                    FavoriteSoundFragment.soundAdapter.notifyItemChanged(pos);

                    for (FavoriteSound sound : downloadedSounds)
                        if (sound.getText_id() == favoriteSounds.get(pos).getText_id()) {
                            sound.setFavorite(true);
                            SoundFragment.soundAdapter.notifyItemChanged(pos);
                        }
                } else {
                    downloadedSounds.get(pos).setFavorite(true);
                    // The same object is added to the favorites list, so later changes to its
                    // flags show in both tabs.
                    favoriteSounds.add(downloadedSounds.get(pos));
                    FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();
                }
                Log.d(TAG, "onAddFavorite:  " + pos + " " + downloadedSounds.get(pos).getText_id());
                FavoriteSound sound = new FavoriteSound(-1, downloadedSounds.get(pos).getText_id(), downloadedSounds.get(pos).getBookId(), 1, 0);
                // Checking first means a repeated add does not create a second database entry.
                if (!db.isFavorit(downloadedSounds.get(pos).getText_id(), downloadedSounds.get(pos).getBookId())) {
                    sound.addToDatabase(NewSoundActivity.this);
                }
                adapter.notifyItemChanged(pos);
                sort();
                SoundFragment.checkEmpty();
                FavoriteSoundFragment.checkEmpty();
            }

            @Override
            public void onRemoveFavorite(int pos, SoundAdapter adapter) {
                if (adapter.getType().equals("FavoriteSound")) {
                    FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();

                    for (FavoriteSound sound : downloadedSounds)
                        if (sound.getText_id() == favoriteSounds.get(pos).getText_id()) {
                            sound.setFavorite(false);
                            SoundFragment.soundAdapter.notifyItemChanged(pos);
                        }

                    // The text id and book id are read before remove(pos), because after removal
                    // pos points at a different row.
                    FavoriteSound sound = new FavoriteSound(-1, favoriteSounds.get(pos).getText_id(), favoriteSounds.get(pos).getBookId(), 1, 0);
                    sound.deleteFromDataase(NewSoundActivity.this);
                    favoriteSounds.get(pos).setFavorite(false);
                    favoriteSounds.remove(pos);
                } else {
                    downloadedSounds.get(pos).setFavorite(false);
                    // Only the first matching favorite is removed, and the loop breaks at once so
                    // iteration does not continue over the changed list.
                    for (FavoriteSound sound : favoriteSounds) {
                        if (sound.getText_id() == downloadedSounds.get(pos).getText_id()) {
                            sound.setFavorite(false);
                            favoriteSounds.remove(sound);
                            FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    FavoriteSound sound = new FavoriteSound(-1, downloadedSounds.get(pos).getText_id(), downloadedSounds.get(pos).getBookId(), 1, 0);
                    sound.deleteFromDataase(NewSoundActivity.this);
                }
                adapter.notifyItemChanged(pos);
                sort();
                SoundFragment.checkEmpty();
                FavoriteSoundFragment.checkEmpty();
            }

            @Override
            public void onForward(int pos, SoundAdapter adapter) {
                if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000 <= MediaPlayerAdapter.mMediaPlayer.getDuration())
                    MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000);
            }

            @Override
            public void onBackward(int pos, SoundAdapter adapter) {
                if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000 >= 0)
                    MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000);
            }

            @Override
            public void onPlaybackSpeedChanged(float value) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MediaPlayerAdapter.mMediaPlayer.setPlaybackParams(MediaPlayerAdapter.mMediaPlayer.getPlaybackParams().setSpeed(value));
                    // Republishes the playing state so the session reflects the change.
                    MediaPlayerAdapter.setNewState(PlaybackStateCompat.STATE_PLAYING);
                }
            }

            @Override
            public void onOption(int position, SoundAdapter adapter) {
                boolean actionFavoriteState = false, actionFavoriteVisible = false;
                if (adapter.getType().equals("FavoriteSound")) {
                    actionFavoriteState = true;
                    for (FavoriteSound sound : downloadedSounds)
                        if (sound.getText_id() == favoriteSounds.get(position).getText_id()) {
                            actionFavoriteVisible = true;
                            break;
                        }
                } else {
                    actionFavoriteVisible = true;
                    for (FavoriteSound sound : favoriteSounds)
                        if (sound.getText_id() == downloadedSounds.get(position).getText_id()) {
                            actionFavoriteState = downloadedSounds.get(position).isFavorite;
                            break;
                        }
                }

                Log.d(TAG, "onOption: " + position);
                SoundOptionBottomSheet sheet = new SoundOptionBottomSheet(actionFavoriteState, actionFavoriteVisible, position, adapter, this);
                sheet.show(getSupportFragmentManager(), null);
            }

            @Override
            public void onGoToPage(int position, SoundAdapter adapter) {
                Book book = db.getBook(bookId);
                ManageStorage manageStorage = new ManageStorage(NewSoundActivity.this);
                int pageId = 0;
                if (adapter.getType().equals("FavoriteSound"))
                    pageId = favoriteSounds.get(position).getText_id();
                else
                    pageId = downloadedSounds.get(position).getText_id();

                // The archive is looked for as <bookId>/<bookId>.zip in the download directory.
                if (manageStorage.hasInDownloadDirectory(book.getId() + "/" + book.getId() + ".zip")) {
                    Intent intent;
                    intent = new Intent(NewSoundActivity.this, ReadBookActivity.class);
                    intent.putExtra("id", bookId);
                    // The page index goes to the reader as stored; the player title adds one to
                    // the same value for display.
                    intent.putExtra("pageNumber", db.getPageByParagraph(bookId, pageId));
                    // When the screen was opened with a book id, the intent is started with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    if (getIntent().getIntExtra("id", -1) != -1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(intent);
                } else {
                    DownloadManager.downloadBook(NewSoundActivity.this, book);
                }
            }
        };
    }

    /**
     * Reloads both lists for bookId from the database, sets favorite flags, restores the selected
     * row by text id and sorts.
     */
    private void initLists() {
        favoriteSounds.clear();
        favoriteSounds.addAll(db.getFavoritSounds(bookId));
        for (FavoriteSound sound : favoriteSounds) {
            Log.d(TAG, "initLists: " + sound.getText_id());
            // Every row loaded as a favorite is marked favorite, since the query returns only
            // those.
            sound.setFavorite(true);
        }

        downloadedSounds.clear();
        downloadedSounds.addAll(db.getDownloadedSounds(bookId));
        for (FavoriteSound sound : downloadedSounds) {
            // Downloaded rows get their flag from the database, one lookup per row.
            sound.setFavorite(db.isFavorit(sound.text_id, bookId));
        }

        // Matching by text id instead of position finds the row even if the reload changed its
        // index; only the first match is selected.
        if(currentType.equals("FavoriteSound")){
            for (FavoriteSound sound : favoriteSounds) {
                if (sound.getText_id() == currentTextId) {
                    sound.setSelected(true);
                    break;
                }
            }
        }else {
            for (FavoriteSound sound : downloadedSounds) {
                if (sound.getText_id() == currentTextId) {
                    sound.setSelected(true);
                    break;
                }
            }
        }

        sort();
        if (currentAdapter != null)
            currentAdapter.notifyDataSetChanged();
    }

    /**
     * The null check keeps a single helper and a single registered callback across calls.
     */
    private void initMediaPlayer() {
        if (mMediaBrowserHelper == null) {
            mMediaBrowserHelper = new MediaBrowserConnection(this);
            mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        }
    }

    /**
     * Looks up the views, builds the two tab pager and the player bar, and attaches click
     * listeners; runs once, 150 ms after onCreate.
     */
    private void init() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this::onClick);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        if (getIntent().getExtras() == null)
            viewPager.setCurrentItem(1);
        else
            viewPager.setCurrentItem(0);
        tabLayout = findViewById(R.id.tabs);
        // Tabs are bound to the pager before changeTabsFont, which needs the tab views to exist.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(1);
        changeTabsFont();

        musicPlayerParent = findViewById(R.id.musicPlayerParent);
        close = findViewById(R.id.close);
        backward = findViewById(R.id.backward);
        play = findViewById(R.id.play);
        forward = findViewById(R.id.forward);
        musicName = findViewById(R.id.musicName);
        // Created here and used by onDownload's request callback and by musicListener2; both run
        // only after a row action, which needs the views built here.
        progressDialog = new ProgressDialog(this);
        setListeners();
    }


    /**
     * All four player controls share onClick, which tells them apart by reference.
     */
    private void setListeners() {
        close.setOnClickListener(this::onClick);
        backward.setOnClickListener(this::onClick);
        play.setOnClickListener(this::onClick);
        forward.setOnClickListener(this::onClick);
    }

    /**
     * Add order fixes the tab indices: 0 is favorites and 1 is all sounds.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FavoriteSoundFragment(), getString(R.string.title_activity_favorit_sound));
        adapter.addFragment(new SoundFragment(), getString(R.string.sounds));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == close) {
            Animations.collapse(musicPlayerParent, 150);
            if (deselectAllSound != null)
                deselectAllSound.deselectAll();
            if (deselectFavoriteSound != null)
                deselectFavoriteSound.deselectAll();
            mMediaBrowserHelper.getTransportControls().stop();
        } else if (v == backward) {
            // Same 5000 ms jump rule as onBackward, applied directly to the shared media player.
            if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000 >= 0)
                MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000);
        } else if (v == play) {
            // The icon follows the player's state at the time of the tap, then the transport
            // command is sent.
            if (MediaPlayerAdapter.mMediaPlayer.isPlaying()) {
                play.setImageResource(R.drawable.icon_play);
                mMediaBrowserHelper.getTransportControls().pause();
            } else {
                play.setImageResource(R.drawable.icon_pause);
                mMediaBrowserHelper.getTransportControls().play();
            }
        } else if (v == forward) {
            if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000 <= MediaPlayerAdapter.mMediaPlayer.getDuration())
                MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000);
        }
    }

    @Override
    public void onDownload(DownloadedSound sound) {
        // The stub row carries only the book id and text id; its other fields are filled on the
        // next reload from the database.
        FavoriteSound mSound = new FavoriteSound();
        mSound.setSelected(false);
        mSound.setText_id(sound.getSoundId());
        mSound.setBookId(sound.getBookId());

        if (bookId == sound.getBookId()) {
            downloadedSounds.add(mSound);
            Log.d("bookid", bookId + " :: " + sound.getBookId());
        } else
            Log.d("bookidElse", bookId + " :: " + sound.getBookId());
        SoundFragment.soundAdapter.notifyDataSetChanged();
        SoundFragment.checkEmpty();
        FavoriteSoundFragment.checkEmpty();

        SoundFragment.allSoundsCount = shared.getInt("BOOK_SOUND_SIZE" + bookId, -1);
        if (SoundFragment.allSoundsCount != -1) {
            // When all sounds are present the remaining count is hidden; otherwise the count of
            // remaining sounds is shown.
            if (SoundFragment.allSoundsCount == downloadedSounds.size()) {
                SoundFragment.allSoundsDownloaded = true;
                SoundFragment.downloadOnClick = false;
                if (SoundFragment.downloadAllSounds != null)
                    SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_disable_bg);
                if (SoundFragment.downloadAllText != null) {
                    SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_disable_bg);
                    SoundFragment.downloadAllText.setTextColor(getResources().getColor(R.color.brownTextColor));
                    SoundFragment.downloadAllText.setText(R.string.all_sounds_download);
                }
                if (SoundFragment.downloadReminded != null)
                    SoundFragment.downloadReminded.setVisibility(View.GONE);
            } else {
                SoundFragment.allSoundsDownloaded = false;
                if (SoundFragment.downloadAllSounds != null)
                    SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_bg);
                if (SoundFragment.downloadAllText != null) {
                    SoundFragment.downloadAllText.setTextColor(getResources().getColor(R.color.white));
                    // When downloadOnClick is false the button shows the stop text on the red
                    // background, otherwise the download-all text on the normal background.
                    if (SoundFragment.downloadOnClick) {
                        SoundFragment.downloadAllText.setText(R.string.download_all_sounds);
                        SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.view_demo_bg);

                    } else {
                        SoundFragment.downloadAllText.setText(R.string.stop_sounds_downloading);
                        SoundFragment.downloadAllSounds.setBackgroundResource(R.drawable.red_circle_bg);
                    }
                }
                if (SoundFragment.downloadReminded != null) {
                    SoundFragment.downloadReminded.setVisibility(View.VISIBLE);
                    SoundFragment.downloadReminded.setText(String.format("%d \u0635\u0648\u062a \u0628\u0631\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0628\u0627\u0642\u06cc \u0645\u0627\u0646\u062f\u0647 \u0627\u0633\u062a", SoundFragment.allSoundsCount - downloadedSounds.size()));
                }
            }
        } else
            SoundFragment.allSoundsDownloaded = false;
        sort();
    }

    /**
     * Collections.sort is stable, so after the page pass and then the text id pass each list ends
     * ordered by text id, with page order kept only among rows of equal text id.
     */
    private void sort() {
        Collections.sort(favoriteSounds, new Comparator<FavoriteSound>() {
            @Override
            public int compare(FavoriteSound o1, FavoriteSound o2) {
                // Each comparison queries the database twice, so the page pass costs a lookup per
                // compared pair.
                return db.getPageByParagraph(o1.getBookId(), o1.getText_id()) - db.getPageByParagraph(o2.getBookId(), o2.getText_id());
            }
        });

        Collections.sort(downloadedSounds, new Comparator<FavoriteSound>() {
            @Override
            public int compare(FavoriteSound o1, FavoriteSound o2) {
                return db.getPageByParagraph(o1.getBookId(), o1.getText_id()) - db.getPageByParagraph(o2.getBookId(), o2.getText_id());
            }
        });

        Collections.sort(favoriteSounds, new Comparator<FavoriteSound>() {
            @Override
            public int compare(FavoriteSound o1, FavoriteSound o2) {
                return o1.getText_id() - o2.getText_id();
            }
        });

        Collections.sort(downloadedSounds, new Comparator<FavoriteSound>() {
            @Override
            public int compare(FavoriteSound o1, FavoriteSound o2) {
                return o1.getText_id() - o2.getText_id();
            }
        });
        if (currentAdapter != null)
            currentAdapter.notifyDataSetChanged();
    }

    /**
     * Binds to MusicService; once the media items are loaded it asks the player to prepare, so a
     * later play command has a player ready.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {

        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            final MediaControllerCompat mediaController = getMediaController();
            mediaController.getTransportControls().prepare();
        }
    }

    /**
     * Reacts to the service's playback state: records it in shared preferences and updates the
     * selected row, the play icon and the player bar.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state!=null && state.getState()==PlaybackStateCompat.STATE_BUFFERING) {
                Log.d(TAG, "onPlaybackStateChanged: STATE_BUFFERING");
            }
            if (state!=null && state.getState()==PlaybackStateCompat.STATE_PLAYING) {
                Tools.log("NewSoundActivity","STATE_PLAYING");
                // These flags are read through the shared preferences by other code; PLAYING also
                // ends the preparing phase started in onPLayOuter.
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", true).apply();
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", false).apply();
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PREPARING", false).apply();

                // selectedPosition and currentAdapter are set by a row action. A sound that was
                // already playing when the screen opened may come before any row was chosen or
                // before init looked up the views; then its state changes nothing here.
                if (currentAdapter != null && play != null) {
                    // Marks the row at selectedPosition in the list that matches the adapter type.
                    if (currentAdapter.getType().equals("FavoriteSound"))
                        favoriteSounds.get(selectedPosition).setSelected(true);
                    else
                        downloadedSounds.get(selectedPosition).setSelected(true);

                    currentAdapter.notifyItemChanged(selectedPosition);
                    play.setImageResource(R.drawable.icon_pause);
                }
            }else if (state!=null && state.getState()==PlaybackStateCompat.STATE_PAUSED) {
                Tools.log("NewSoundActivity","STATE_PAUSED");
                // Only the pause flag is set; PLAYER_IS_ACTIVE stays true so the sound still
                // counts as loaded.
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", true).apply();
                if (currentAdapter != null && play != null) {
                    currentAdapter.notifyItemChanged(selectedPosition);
                    play.setImageResource(R.drawable.icon_play);
                }
            } else if (state!=null && state.getState()==PlaybackStateCompat.STATE_STOPPED) {
                Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", false).apply();
                // While a new sound is preparing, the stop that came from switching tracks is
                // ignored so the bar stays open.
                if (!Tools.SPInstance.getSP().getBoolean("PLAYER_IS_PREPARING", false))
                    if (currentAdapter != null) {
                        if (currentAdapter.getType().equals("FavoriteSound")) {
                            for(FavoriteSound sound:favoriteSounds){
                                sound.setSelected(false);
                            }
                        } else {
                            for(FavoriteSound sound:downloadedSounds){
                                sound.setSelected(false);
                            }
                        }
                        currentAdapter.notifyDataSetChanged();
                        if (musicPlayerParent != null)
                            musicPlayerParent.setVisibility(View.GONE);
                    }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }
    }

    /**
     * Resolves the sound's source and starts playback: a local file if present, otherwise a link
     * fetched from the server, otherwise a no-network toast; the service reads the source from the
     * AUDIO_URL key.
     */
    private void play(int pos, List<FavoriteSound> parentList) {
        final ManageStorage storage = new ManageStorage(NewSoundActivity.this);
        // Local files are named by the text id, the same key onDelete and the download use.
        if (storage.hasMusicFile(String.valueOf(parentList.get(pos).text_id))) {
            link = storage.getMusicFile(String.valueOf(parentList.get(pos).text_id)).getAbsolutePath();
            Tools.SPInstance.getSP().edit().putString("AUDIO_URL", link).apply();
            mMediaBrowserHelper.getTransportControls().play();
        } else if (Tools.isOnline(NewSoundActivity.this)) {
            Ion.with(NewSoundActivity.this)
                    .load(Tools.getMainAddress() + "api/v2/getPartData").setBodyParameter("mac", Tools.getMacAddr(NewSoundActivity.this)).setBodyParameter("token", "token").setBodyParameter("id", "" + parentList.get(pos).text_id).setBodyParameter("case", "sound").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (result != null) {
                        if (result.get("done").toString().equals("true")) {
                            link = result.get("data").toString();
                            // Strips the quotes that Gson's toString keeps around the string
                            // value.
                            link = link.substring(1, link.length() - 1);
                            Tools.SPInstance.getSP().edit().putString("AUDIO_URL", link).apply();
                            mMediaBrowserHelper.getTransportControls().play();
                            Tools.log("WMUSIC", link);
                            if (!Tools.isOnline(NewSoundActivity.this))
                                Toast.makeText(NewSoundActivity.this, getResources().getString(R.string.toast_play_online_sound_need_net), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(NewSoundActivity.this, "" + result.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(NewSoundActivity.this, getResources().getString(R.string.toast_server_problem), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            Toast.makeText(this, "\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", Toast.LENGTH_LONG).show();
        // These keys are written on every call, also when the no-network branch played nothing;
        // the book name and picture come from ReadBookActivity.obj.
        Tools.SPInstance.getSP().edit().putString("AUDIO_BOOK_NAME", ReadBookActivity.obj.getName()).apply();
        Tools.SPInstance.getSP().edit().putInt("AUDIO_BOOK_ID", bookId).apply();
        Tools.SPInstance.getSP().edit().putInt("AUDIO_BOOK_PARAGRAPH_ID", parentList.get(pos).text_id).apply();
        Tools.SPInstance.getSP().edit().putString("AUDIO_NAME", "" + parentList.get(pos).text_id).apply();
        // The page text is stored as a single space.
        Tools.SPInstance.getSP().edit().putString("AUDIO_BOOK_PAGE", " ").apply();
        Tools.SPInstance.getSP().edit().putString("AUDIO_BOOK_IMG", storage.getPictureFile(ReadBookActivity.obj.getName()).getPath()).apply();
    }

    /**
     * Holds titles and fragments in two lists kept at the same indices by addFragment, so
     * getPageTitle(i) names getItem(i).
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Loads vazir.ttf from assets and applies it to each TextView inside each tab view of the
     * first child of the tab layout.
     */
    private void changeTabsFont() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "vazir.ttf");
        for (int j = 0; j < 2; j++) {
            ViewGroup tabChilds;
            if (j == 0)
                tabChilds = (ViewGroup) tabLayout.getChildAt(0);
            else
                tabChilds = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = tabChilds.getChildCount();
            for (int i = 0; i < tabsCount; i++) {
                ViewGroup tabChild = (ViewGroup) tabChilds.getChildAt(i);
                int tabChildCount = tabChild.getChildCount();
                for (int ii = 0; ii < tabChildCount; ii++) {
                    View tabViewChild = tabChild.getChildAt(ii);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
        if (listsCleared) {
            listsCleared = false;
            initLists();
            if (SoundFragment.soundAdapter != null)
                SoundFragment.soundAdapter.notifyDataSetChanged();
            if (FavoriteSoundFragment.soundAdapter != null)
                FavoriteSoundFragment.soundAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The static lists are emptied here, and a return through onStart reloads them.
        favoriteSounds.clear();
        downloadedSounds.clear();
        listsCleared = true;
        // The helper is stopped after the lists are emptied, ending the controller link while the
        // screen is hidden.
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        favoriteSounds.clear();
        downloadedSounds.clear();
    }

}
