/*
 * Binds favourite sound entries to list rows and routes each row's buttons to playback,
 * five-second seeking, downloading and deletion. Playback starts by writing the track location and
 * metadata into the preferences from Tools.SPInstance and then calling play on the transport
 * controls of the hosting NewSoundActivity, so the context must be that activity. A track location
 * comes from a local file found through ManageStorage, or else from the getPartData endpoint
 * queried with Ion. Each item's isPlay and selected flags decide its play icon and row background
 * on every bind, and the multiSelect, selectedItems and selectedCount fields follow the action
 * mode that a long press starts.
 */
package app.meltatix.madras.rederbook.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.dismissListener;
import app.meltatix.madras.hozebook.interfaces.mediaListener;
import app.meltatix.madras.hozebook.interfaces.openAudioListener;
import app.meltatix.madras.hozebook.interfaces.playPauseListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.media.service.player.MediaPlayerAdapter;
import app.meltatix.madras.hozebook.activitys.NewSoundActivity;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.dialog.DialogDownload;
import app.meltatix.madras.rederbook.models.Attach;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.rederbook.models.bookTextObject;
import app.meltatix.madras.util.ManageStorage;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists favourite sound paragraphs with play, seek, download and delete buttons, plus a long-press
 * multi-select mode whose only action is delete. Playback state is shared with the player through
 * the preferences in Tools.SPInstance and the transport controls of NewSoundActivity.
 */
public class RecyclerView_Adapter_Sound extends RecyclerView.Adapter<RecyclerViewHolderNot> {


    /**
     * Used for resources, storage and database access, and cast to NewSoundActivity and
     * AppCompatActivity, so it must be an activity of those types.
     */
    private Context context;
    /**
     * The rows themselves; deletes remove from this list and the isPlay and selected flags are
     * written on its items in place.
     */
    private ArrayList<FavoriteSound> arrayList = new ArrayList<>();
    private List<bookTextObject> bookTextObjects;
    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode; row taps only toggle
     * selection while it is true, and a long press only starts selection while it is false.
     */
    private boolean multiSelect = false;
    /**
     * Holds the same objects as arrayList, so the delete action can remove them from arrayList by
     * equality.
     */
    private ArrayList<FavoriteSound> selectedItems = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * Becomes true on the long press that starts selection; while it is false, every bind clears
     * the selected flag of all items.
     */
    private boolean visibleCheckbox = false;
    /**
     * Count shown in the action mode title, moved up and down by row taps and reset to zero when
     * the mode ends.
     */
    private int selectedCount = 0;
    /**
     * Last resolved audio location, written by the callbacks of both play and downloadMusic.
     */
    private String link = "";
    public static playPauseListener pListener, pListenerOreo;
    public static openAudioListener audioListener;
    /**
     * Assigned in onCreateViewHolder; play reads the request token from it, which works because
     * play is only reached from a holder that was already created.
     */
    public SharedPreferences shared;
    public static mediaListener listener;
    public static boolean serviceBound;
    ProgressDialog progressDialog;

    /**
     * Keeps the caller's list reference, so removals made here are visible to whoever passed it
     * in.
     */
    public RecyclerView_Adapter_Sound(Context context, ArrayList<FavoriteSound> arrayList, List<bookTextObject> bookTextObjects) {
        this.context = context;
        this.arrayList = arrayList;
        this.bookTextObjects = bookTextObjects;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return (null != arrayList ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolderNot holder, int position) {
        Tools.log("dbgAudioPos", holder.getAdapterPosition() + "");

        // The dialog is created on the first bind and reused afterwards. downloadMusic shows that
        // same instance when the server reply arrives.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);

        // Every bind puts the play button back and hides the spinner, which undoes the spinner a
        // play tap shows once the rows are rebound.
        holder.play.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);

        FavoriteSound sound = arrayList.get(position);


        // The pause icon needs all three conditions; for example an item with isPlay true while
        // PLAYER_IS_PAUSE is true still shows the play icon.
        if (arrayList.get(position).isPlay
                && Tools.SPInstance.getSP().getBoolean("PLAYER_IS_ACTIVE", false)
                && !Tools.SPInstance.getSP().getBoolean("PLAYER_IS_PAUSE", false))
            holder.play.setImageResource(R.drawable.icon_pause);
        else
            holder.play.setImageResource(R.drawable.icon_play);


        // This background can be overwritten further down, where rows outside selection mode are
        // forced transparent.
        if (arrayList.get(position).selected)
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.multiSelectColor));
        else
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        ManageStorage storage = new ManageStorage(context);

        // INVISIBLE rather than GONE keeps the button's space, so rows with and without a local
        // file keep the same layout.
        if (storage.hasMusicFile(String.valueOf(arrayList.get(position).text_id)))
            holder.download.setVisibility(View.INVISIBLE);
        else
            holder.download.setVisibility(View.VISIBLE);


        // The row text is the paragraph id as a string; anything over 250 characters would be cut
        // to its first 250 plus " ...".
        String text = "" + arrayList.get(position).text_id;

        if (text.length() > 250) {
            text = text.substring(0, 250) + " ...";
        }

        holder.text.setText(text);


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seenkServer value picks the database call: 1 uses deleteFavorit, any other
                // value deleteFavoritTag. The row is removed only when that call reports success,
                // and the range change rebinds the rows after it so their listeners pick up their
                // shifted positions.
                DatabaseManager myDb = new DatabaseManager(context);

                if (arrayList.get(position).seenkServer == 1) {
                    if (myDb.deleteFavorit(arrayList.get(position).text_id, arrayList.get(position).bookId)) {
                        arrayList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, arrayList.size());
                    }
                } else {
                    if (myDb.deleteFavoritTag(arrayList.get(position).text_id, arrayList.get(position).bookId)) {
                        arrayList.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, arrayList.size());
                    }
                }


            }
        });

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Tools.isOnline(context)) {
                    // The paragraph id fills both the name text and the id of the Attach; when
                    // offline the tap does nothing.
                    Attach item = new Attach(0, 0, "" + arrayList.get(position).text_id, "", arrayList.get(position).text_id, arrayList.get(position).bookId);
                    downloadMusic(item);
                }
            }
        });


        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A stored paragraph id that differs from this item (the default -1 matches none)
                // means a new track. The spinner replaces the button, every isPlay flag is cleared
                // so only this item is marked, and play resolves the source.
                if (Tools.SPInstance.getSP().getInt("AUDIO_BOOK_PARAGRAPH_ID", -1) != arrayList.get(position).text_id) {

                    holder.play.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);


                    for (FavoriteSound i : arrayList)
                        i.isPlay = false;

                    arrayList.get(position).isPlay = true;

                    play(position);


                } else {

                    // Same paragraph as the stored one: the tap toggles between resume and pause,
                    // updating the icon, the item flag and PLAYER_IS_PAUSE directly without a
                    // rebind.
                    if (Tools.SPInstance.getSP().getBoolean("PLAYER_IS_PAUSE", false)) {
                        holder.play.setImageResource(R.drawable.icon_pause);
                        arrayList.get(position).isPlay = true;
                        Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", false).apply();
                        ((NewSoundActivity) context).mMediaBrowserHelper.getTransportControls().play();
                    } else {
                        ((NewSoundActivity) context).mMediaBrowserHelper.getTransportControls().pause();
                        arrayList.get(position).isPlay = false;
                        holder.play.setImageResource(R.drawable.icon_play);
                        Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", true).apply();
                    }
                }

            }
        });

        holder.backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Seeks back 5000 ms only when the result stays at or above zero; at 3000 ms the
                // tap is ignored rather than jumping to the start.
                if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000 >= 0)
                    ((NewSoundActivity) context).mMediaBrowserHelper.getTransportControls().seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 5000);
            }
        });


        holder.forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeks ahead only when the target fits in the track; with a 60000 ms duration, a
                // tap at 57000 ms is ignored.
                if (MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000 <= MediaPlayerAdapter.mMediaPlayer.getDuration())
                    ((NewSoundActivity) context).mMediaBrowserHelper.getTransportControls().seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 5000);
            }
        });


        // This static hook is replaced on each bind; when the download dialog calls it, all rows
        // rebind and the download buttons are recomputed from the files now on disk.
        DialogDownload.listener = new dismissListener() {
            @Override
            public void listener() {
                notifyDataSetChanged();
            }
        };


        // The typeface is loaded from assets again on every bind.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        holder.text.setTypeface(font);


        // Outside selection mode, a bind clears the selected flag on every item, not only this
        // row's.
        if (!visibleCheckbox) {
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            for (FavoriteSound i : arrayList)
                i.selected = false;
        }

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The first long press starts the action mode, whose creation sets multiSelect.
                // The title is set with the current count (0), then the row is marked and the
                // count raised, so the title reads 1. A long press during selection returns false
                // and changes nothing.
                if (!multiSelect) {
                    actionMode = ((AppCompatActivity) view.getContext()).startSupportActionMode(callback);
                    actionMode.setTitle(selectedCount + " مورد انتخاب شده");
                    visibleCheckbox = true;
                    arrayList.get(holder.getAdapterPosition()).selected = true;
                    selectedItems.add(arrayList.get(holder.getAdapterPosition()));
                    updateActionModeTitle(++selectedCount);
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // Each tap during selection flips the row's flag and list membership,
                    // recolours it, adjusts the title count, then rebinds all rows.
                    if (multiSelect) {
                        if (arrayList.get(holder.getAdapterPosition()).selected) {
                            arrayList.get(holder.getAdapterPosition()).selected = false;
                            selectedItems.remove(arrayList.get(holder.getAdapterPosition()));
                            holder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                            updateActionModeTitle(--selectedCount);
                            notifyDataSetChanged();
                        } else {
                            arrayList.get(holder.getAdapterPosition()).selected = true;
                            selectedItems.add(arrayList.get(holder.getAdapterPosition()));
                            holder.root.setBackgroundColor(context.getResources().getColor(R.color.multiSelectColor));
                            updateActionModeTitle(++selectedCount);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });


        // Also replaced on every bind. It closes whatever dialog the progressDialog field holds at
        // call time, and that field keeps one dialog across binds.
        DialogDownload.musicListener2 = () -> {

            if (progressDialog.isShowing() && progressDialog != null) {
                progressDialog.hide();
                progressDialog.dismiss();
            }
        };

    }

    /**
     * Drives the contextual bar that long press opens; its lifecycle sets and resets the selection
     * fields.
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = new MenuInflater(context);
            menuInflater.inflate(R.menu.contextual_action_bar_menu, menu);
            // Setting this here is what lets later row taps toggle selection.
            multiSelect = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each selected item goes through the same seenkServer branch as the single delete
            // button, and items whose database delete fails stay in the list. Finishing the mode
            // then runs onDestroyActionMode, which clears the selection state.
            if (item.getItemId() == R.id.delete) {


                for (FavoriteSound sound : selectedItems) {

                    DatabaseManager myDb = new DatabaseManager(context);

                    if (sound.seenkServer == 1) {
                        if (myDb.deleteFavorit(sound.text_id, sound.bookId))
                            arrayList.remove(sound);
                    } else {
                        if (myDb.deleteFavoritTag(sound.text_id, sound.bookId))
                            arrayList.remove(sound);
                    }
                }


                notifyDataSetChanged();
                mode.finish();
            }
            // True is returned for every menu item, including ones this branch does not handle.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode returns to normal taps; after this rebind, every item's selected
            // flag is cleared because visibleCheckbox is false.
            multiSelect = false;
            selectedItems.clear();
            visibleCheckbox = false;
            selectedCount = 0;
            notifyDataSetChanged();
        }
    };

    /**
     * A local file is tried first, then a network lookup; when offline it clears the pending
     * track, shows a message and returns before any metadata is written. The network case is
     * asynchronous, so the metadata below is written before the reply arrives, and the failure
     * branches of the callback undo it through clearPendingTrack.
     */
    private void play(int position) {

        ManageStorage storage = new ManageStorage(context);

        if (storage.hasMusicFile(String.valueOf(arrayList.get(position).text_id))) {

            link = storage.getMusicFile(String.valueOf(arrayList.get(position).text_id)).getAbsolutePath();

            // AUDIO_URL is written before play is called, so the player reads the new location.
            Tools.SPInstance.getSP().edit().putString("AUDIO_URL", link).apply();
            ((NewSoundActivity) context).mMediaBrowserHelper.getTransportControls().play();

        } else {


            if (Tools.isOnline(context)) {


                Ion.with(context)
                        .load(Tools.getMainAddress() + "api/v2/getPartData")
                        .setBodyParameter("mac", Tools.getMacAddr(context))
                        .setBodyParameter("token", shared.getString("token", "null"))
                        .setBodyParameter("id", "" + arrayList.get(position).text_id)
                        .setBodyParameter("case", "sound")
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject mainResult) {

                                if (mainResult != null) {
                                    // The done element's JSON text is parsed, so this is true only
                                    // when that text is the word true, in any letter case.
                                    boolean done = Boolean.valueOf(mainResult.get("done").toString());
                                    if (done) {

                                        link = mainResult.get("data").toString();
                                        // drop the quotes around the JSON string
                                        link = link.substring(1, link.length() - 1);
                                        Tools.SPInstance.getSP().edit().putString("AUDIO_URL", link).apply();
                                        ((NewSoundActivity) context).mMediaBrowserHelper.getTransportControls().play();
                                        Tools.log("WMUSIC", link);


                                        // Connectivity is checked again after play has been
                                        // requested, only to warn the user.
                                        if (!Tools.isOnline(context))
                                            Toast.makeText(context, context.getResources().getString(R.string.toast_play_online_sound_need_net), Toast.LENGTH_LONG).show();


                                    } else {
                                        // The server refused the request, so the paragraph id
                                        // written earlier is reset and the server's msg text is
                                        // shown.
                                        clearPendingTrack();
                                        Toast.makeText(context, mainResult.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    clearPendingTrack();
                                    Toast.makeText(context, context.getResources().getString(R.string.toast_server_problem), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                clearPendingTrack();
                Toast.makeText(context, "عدم اتصال به اینترنت", Toast.LENGTH_LONG).show();
                return;
            }
        }


        // Book name and cover picture come from the static ReadBookActivity.obj, while the
        // paragraph id doubles as the track name; the page is stored as a single space.
        Tools.SPInstance.getSP().edit().putString("AUDIO_BOOK_NAME", ReadBookActivity.obj.getName()).apply();
        Tools.SPInstance.getSP().edit().putInt("AUDIO_BOOK_ID", arrayList.get(position).bookId).apply();
        Tools.SPInstance.getSP().edit().putInt("AUDIO_BOOK_PARAGRAPH_ID", arrayList.get(position).text_id).apply();
        Tools.SPInstance.getSP().edit().putString("AUDIO_NAME", "" + arrayList.get(position).text_id).apply();
        Tools.SPInstance.getSP().edit().putString("AUDIO_BOOK_PAGE", " ").apply();

        // Marking the player active and not paused makes the next bind show the pause icon on the
        // item flagged isPlay.
        Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_ACTIVE", true).apply();
        Tools.SPInstance.getSP().edit().putBoolean("PLAYER_IS_PAUSE", false).apply();


        Tools.SPInstance.getSP().edit().putString("AUDIO_BOOK_IMG", storage.getPictureFile(ReadBookActivity.obj.getName()).getPath()).apply();


    }


    /**
     * Resetting the paragraph id to -1 makes the next tap on any item take the new-track branch;
     * the rebind clears every play flag and, through the bind defaults, removes the spinner.
     */
    private void clearPendingTrack() {
        Tools.SPInstance.getSP().edit().putInt("AUDIO_BOOK_PARAGRAPH_ID", -1).apply();
        for (FavoriteSound i : arrayList)
            i.isPlay = false;
        notifyDataSetChanged();
    }

    /**
     * Requires actionMode to exist; callers only reach this after a long press has started it.
     */
    private void updateActionModeTitle(int count) {
        actionMode.setTitle(count + " مورد انتخاب شده");
    }

    @Override
    public RecyclerViewHolderNot onCreateViewHolder(ViewGroup parent, int viewType) {

        // The field is refreshed each time a holder is created, which play depends on for the
        // token.
        shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sound, parent, false);

        return new RecyclerViewHolderNot(layout);
    }


    /**
     * Sends the same request as play, but on success puts the resolved location into dlObject.url
     * and opens a non-cancelable DialogDownload for it, together with the shared progress dialog.
     * DialogDownload.musicListener2, set during bind, later closes that progress dialog.
     */
    public void downloadMusic(Attach dlObject) {

        // This local preferences object hides the field of the same name, so the method works
        // before any holder is created.
        SharedPreferences shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        Ion.with(context)
                .load(Tools.getMainAddress() + "api/v2/getPartData")
                .setBodyParameter("mac", Tools.getMacAddr(context))
                .setBodyParameter("token", shared.getString("token", "null"))
                .setBodyParameter("id", dlObject.idParagraf + "")
                .setBodyParameter("case", "sound")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject mainResult) {

                        if (mainResult != null) {
                            boolean done = Boolean.valueOf(mainResult.get("done").toString());
                            if (done) {

                                link = mainResult.get("data").toString();
                                // drop the quotes around the JSON string
                                link = link.substring(1, link.length() - 1);


                                // Connectivity is checked again after the reply, and only an
                                // online device opens the download dialogs.
                                if (Tools.isOnline(context)) {

                                    dlObject.url = link;
                                    DialogDownload downloadSetting = new DialogDownload(context, dlObject);
                                    downloadSetting.setCancelable(false);
                                    downloadSetting.show();

                                    progressDialog.setMessage(context.getResources().getString(R.string.download_sound_progress_msg));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                } else {
                                    Toast.makeText(context, "برای پخش صوت آنلاین ابتدا اینترنت خود را وصل کنید", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(context, mainResult.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.toast_server_problem), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


}
