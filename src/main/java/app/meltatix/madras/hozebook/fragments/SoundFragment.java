/*
 * Shows a book's downloaded sounds in a list and drives one button that either starts downloading
 * every sound of the book or stops a download in progress. On creation, init binds the views,
 * attaches an adapter over the activity's shared downloadedSounds list, and compares the cached
 * server sound count with the local list size to pick the button's state. A tap fetches the full
 * sound list from the server, caches its size in SharedPreferences and hands the list to
 * DownloadManager. Static fields carry the button state and views across fragment instances, so
 * the static helpers work only after init has run.
 */
package app.meltatix.madras.hozebook.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.NewSoundActivity;
import app.meltatix.madras.hozebook.adapter.SoundAdapter;
import app.meltatix.madras.hozebook.interfaces.DeselectAllListener;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.models.DownloadedSound;
import app.meltatix.madras.rederbook.models.FavoriteSound;
import app.meltatix.madras.util.DownloadManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SoundFragment extends Fragment {
    private static final String TAG = "SoundFragment";
    /**
     * Each of these is set in onCreateView and init; the static ones are reassigned each time a
     * new instance runs init.
     */
    View view;
    SharedPreferences shared;
    public static SoundAdapter soundAdapter;
    RecyclerView downloadedSoundRV;
    static AppCompatTextView noSound;
    public static RelativeLayout downloadAllSounds;
    public static TextView downloadAllText, downloadReminded;
    /**
     * downloadOnClick true means a tap starts a fetch; false means a download was started or every
     * sound is already present. allSoundsDownloaded is recomputed in init from the cached count.
     */
    public static boolean downloadOnClick = true, allSoundsDownloaded;
    /**
     * -1 means no count has been cached for the current book yet.
     */
    public static int allSoundsCount = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before init, which looks up every child through it.
        view = inflater.inflate(R.layout.fragment_sound, container, false);
        init();
        return view;
    }

    private void init() {
        shared = getContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Reset before reading, so a value left by a previous book never survives into this one.
        allSoundsCount = -1;
        downloadAllSounds = view.findViewById(R.id.downloadParent);
        noSound = view.findViewById(R.id.noSound);
        downloadAllText = view.findViewById(R.id.downloadAllText);
        downloadReminded = view.findViewById(R.id.downloadReminded);
        downloadedSoundRV = view.findViewById(R.id.downloadedSoundRV);
        // The adapter wraps the activity's list directly, so later changes to
        // NewSoundActivity.downloadedSounds show after a notify call without building a new
        // adapter.
        soundAdapter = new SoundAdapter(getActivity(),NewSoundActivity.downloadedSounds,"AllSound");
        downloadedSoundRV.setAdapter(soundAdapter);
        downloadedSoundRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Disabled so the list scrolls together with its parent rather than on its own.
        downloadedSoundRV.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) Objects.requireNonNull(downloadedSoundRV.getItemAnimator())).setSupportsChangeAnimations(false);

        setupDownloadedSoundRV();
        setListeners();

        // The key joins the prefix with the book id, e.g. bookId 12 gives "BOOK_SOUND_SIZE12"; -1
        // is returned when no fetch has stored a size for that book.
        int count = shared.getInt("BOOK_SOUND_SIZE" + NewSoundActivity.bookId, -1);
        allSoundsCount = count;

        if (allSoundsCount != -1){
            // Example: a cached count of 10 with 10 local sounds greys out the button and blocks
            // further starts; with 7 local sounds the else branch shows the remaining count, 3.
            if (allSoundsCount == NewSoundActivity.downloadedSounds.size()){
                allSoundsDownloaded = true;
                downloadAllSounds.setBackgroundResource(R.drawable.view_demo_disable_bg);
                downloadAllText.setTextColor(getContext().getResources().getColor(R.color.brownTextColor));
                downloadAllText.setText(R.string.all_sounds_download);
                downloadOnClick = false;
            }else{
                downloadReminded.setVisibility(View.VISIBLE);
                downloadReminded.setText(String.format("%d صوت برای دانلود باقی مانده است", (allSoundsCount-NewSoundActivity.downloadedSounds.size())));
                allSoundsDownloaded = false;
            }
        }else{
            allSoundsDownloaded = false;
        }
        // downloadOnClick is static and was set false by an earlier tap, so a recreated fragment
        // shows the stop state while sounds are still missing.
        if (!downloadOnClick && !allSoundsDownloaded) {
            downloadAllText.setText(R.string.stop_sounds_downloading);
            downloadAllSounds.setBackgroundResource(R.drawable.red_circle_bg);
        }


        downloadAllSounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("download on click",downloadOnClick+" "+allSoundsDownloaded);
                // Only this branch starts a fetch; every other tap falls through to the stop
                // branch below.
                if (downloadOnClick && !allSoundsDownloaded) {
                    if (Tools.login(getContext())){
                        //check internet conectivity
                        if (Tools.isOnline(getContext())){
                            // Flipped before the request so the button counts as running; both
                            // failure branches of the callback set it back to true.
                            downloadOnClick = false;

                            final ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage(getContext().getResources().getString(R.string.progress_message));
                            // Not cancelable, so the user cannot tap again until the callback
                            // dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // Filled from the server response with the book's complete sound list,
                            // separate from the activity's list of downloaded sounds.
                            final List<DownloadedSound> downloadedSounds = new ArrayList<>();
                            Ion.with(getContext())
                                    .load(Tools.getMainAddress() + "api/v2/getExtraBook")
                                    .setBodyParameter("token", "token")
                                    .setBodyParameter("mac", Tools.getMacAddr(getContext()))
                                    .setBodyParameter("id", String.valueOf(NewSoundActivity.bookId))
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            // A null result or a missing "data" field dismisses the
                                            // progress dialog and lets a later tap start the fetch
                                            // again.
                                            if (result != null){
                                                if(result.get("data") != null){
                                                    JsonArray texts = result.get("data").getAsJsonArray();
                                                    // The size is stored before parsing so that a later
                                                    // init can compare it with the local list and find
                                                    // out whether anything is left.
                                                    shared.edit().putInt("BOOK_SOUND_SIZE" + NewSoundActivity.bookId, texts.size()).apply();
                                                    for (int i = 0; i < texts.size(); i++) {
                                                        DownloadedSound downloadedSound = new DownloadedSound();
                                                        downloadedSound.setBookId(NewSoundActivity.bookId);
                                                        // The id arrives as a string and is parsed here; a
                                                        // value that is not an integer throws
                                                        // NumberFormatException inside the callback.
                                                        downloadedSound.setSoundId(Integer.parseInt(texts.get(i).getAsJsonObject().get("id").getAsString()));
                                                        downloadedSound.setLink(texts.get(i).getAsJsonObject().get("sound").getAsString());
                                                        downloadedSounds.add(downloadedSound);

                                                        Log.d(TAG, "onCompleted: " + downloadedSound);
                                                    }
                                                    progressDialog.dismiss();
                                                    // The dialog is dismissed first, and then progress
                                                    // is reported through the activity's
                                                    // soundDownloadListener.
                                                    DownloadManager.downloadSounds(getContext(), NewSoundActivity.soundDownloadListener, downloadedSounds, NewSoundActivity.bookName);

                                                    // Switches the button to its stop appearance;
                                                    // downloadOnClick stays false, so the next tap goes
                                                    // to the stop branch.
                                                    downloadAllText.setText(R.string.stop_sounds_downloading);
                                                    downloadAllSounds.setBackgroundResource(R.drawable.red_circle_bg);
                                                }else {
                                                    // Logs the exception message, or null when the
                                                    // request raised none.
                                                    Tools.log("retriveHighlights", "onCompleted: "+(e != null ? e.getMessage() : null));
                                                    progressDialog.dismiss();
                                                    downloadOnClick = true;
                                                }
                                            }else {
                                                progressDialog.dismiss();
                                                downloadOnClick = true;
                                            }
                                        }
                                    });
                        }else {
                            Toast.makeText(getContext(), R.string.no_internet_error_msg, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        // Shown when Tools.login returns false; its action opens the SMS login
                        // screen, and the layout is forced to right-to-left.
                        Snackbar snackbar = Snackbar.make(view, R.string.login_for_download_sound, Snackbar.LENGTH_LONG);
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.setAction(getResources().getString(R.string.login), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(getContext(), LoginWithSMSActivity.class));
                            }
                        });

                        snackbar.setActionTextColor(getResources().getColor(R.color.green));
                        snackbar.show();
                    }
                }else {
                    // Reached when a download is running or everything is downloaded; only the
                    // first case stops downloads, so when everything is present a tap does
                    // nothing.
                    if (!allSoundsDownloaded)
                            DownloadManager.stopDownloadSounds();
                }
            }
        });

    }


    private void setListeners() {
        // Both listeners do the same work: they clear the selected flag on every item of the
        // shared list and redraw the adapter. One is registered on SoundAdapter and one on
        // NewSoundActivity, so either side can trigger it.
        SoundAdapter.deselectAllSound = new DeselectAllListener() {
            @Override
            public void deselectAll() {
                for (FavoriteSound favoriteSound: NewSoundActivity.downloadedSounds) {
                    favoriteSound.setSelected(false);
                }
                soundAdapter.notifyDataSetChanged();
            }
        };

        NewSoundActivity.deselectAllSound = new DeselectAllListener() {
            @Override
            public void deselectAll() {
                for (FavoriteSound favoriteSound: NewSoundActivity.downloadedSounds) {
                    favoriteSound.setSelected(false);
                }
                soundAdapter.notifyDataSetChanged();
            }
        };
    }


    /**
     * Only refreshes the adapter so it reflects the list's current contents; the adapter and
     * layout manager are attached in init.
     */
    private void setupDownloadedSoundRV() {
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Relies on noSound, which init assigns, so it must not be called before the fragment has
     * created its view.
     */
    public static void checkEmpty(){
        if (NewSoundActivity.downloadedSounds.isEmpty()){
            noSound.setVisibility(View.VISIBLE);
        }else {
            noSound.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats checkEmpty's check, so the empty message is current each time the fragment comes
        // back to the foreground.
        if (NewSoundActivity.downloadedSounds.isEmpty()){
            noSound.setVisibility(View.VISIBLE);
        }else {
            noSound.setVisibility(View.GONE);
        }
    }
}
