/*
 * Shows a bottom sheet of actions for one sound item and passes the chosen action to a
 * FavoriteSoundListener, along with the item's position and its SoundAdapter. The five-argument
 * constructor stores whether the item is a favorite and whether it is downloaded. init runs from
 * onCreateView after inflation; it binds the rows and wires each one to a single listener callback
 * followed by dismiss. From the stored state it shows one of download or delete, and one of add or
 * remove favorite. With the no-argument constructor the listener stays null, which onCreate
 * handles by dismissing.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.SoundAdapter;
import app.meltatix.madras.hozebook.interfaces.FavoriteSoundListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SoundOptionBottomSheet extends BottomSheetDialogFragment {
    View view;

    private RelativeLayout goToPageParent;
    private RelativeLayout addFavoriteParent;
    private RelativeLayout downloadParent;
    private RelativeLayout deleteParent;
    private RelativeLayout removeFavoriteParent;

    /**
     * Both flags default to false, so a sheet built with the no-argument constructor would show
     * the download and add-favorite rows.
     */
    private boolean favorited = false;
    private boolean downloaded = false;
    private TextView deleteText;
    private TextView addFavoriteText;
    private TextView goToPageText;
    private AppCompatImageView goToPageImage;
    private AppCompatImageView addFavoriteImage;
    private AppCompatImageView deleteImage;

    FavoriteSoundListener favoriteSoundListener;
    /**
     * Index of the item in soundAdapter, forwarded unchanged to every callback so the listener can
     * locate the item.
     */
    private int position;
    private SoundAdapter soundAdapter;

    public SoundOptionBottomSheet() {
    }

    /**
     * Nothing is checked here; the adapter and position are only handed to the listener when a row
     * is tapped.
     */
    public SoundOptionBottomSheet(boolean favorite, boolean isDownloaded, int position, SoundAdapter adapter, FavoriteSoundListener favoriteSoundListener) {
        this.favorited = favorite;
        this.downloaded = isDownloaded;
        this.soundAdapter = adapter;
        this.position = position;
        this.favoriteSoundListener = favoriteSoundListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt by the system after a rotation or restore has no listener to act on.
        if (favoriteSoundListener == null) dismissAllowingStateLoss();
        // setStyle has to run in onCreate, before the dialog is built, for the custom bottom-sheet
        // theme to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_sound_option, container, false);
        // init reads every view through the view field, so that field must hold the inflated
        // layout before init runs.
        init();
        return view;
    }

    private void init() {
        goToPageParent = view.findViewById(R.id.goToPageParent);
        addFavoriteParent = view.findViewById(R.id.addFavoriteParent);
        deleteParent = view.findViewById(R.id.deleteParent);
        deleteText = view.findViewById(R.id.deleteText);
        addFavoriteText = view.findViewById(R.id.addFavoriteText);
        goToPageText = view.findViewById(R.id.goToPageText);
        goToPageImage = view.findViewById(R.id.goToPageImage);
        addFavoriteImage = view.findViewById(R.id.addFavoriteImage);
        deleteImage = view.findViewById(R.id.deleteImage);
        downloadParent = view.findViewById(R.id.downloadParent);
        removeFavoriteParent = view.findViewById(R.id.removeFavoriteParent);

        // Each row calls exactly one callback and then dismisses, so the callback runs while the
        // fragment is still attached and the sheet closes after any action.
        goToPageParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteSoundListener.onGoToPage(position, soundAdapter);
                dismiss();
            }
        });

        addFavoriteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteSoundListener.onAddFavorite(position, soundAdapter);
                dismiss();
            }
        });

        removeFavoriteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteSoundListener.onRemoveFavorite(position, soundAdapter);
                dismiss();
            }
        });

        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteSoundListener.onDelete(position, soundAdapter);
                dismiss();
            }
        });

        downloadParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteSoundListener.onDownload(position, soundAdapter);
                dismiss();
            }
        });


        // A downloaded item offers delete instead of download: downloaded=true hides
        // downloadParent and shows deleteParent, false does the reverse, so exactly one of the
        // pair is visible.
        if (downloaded) {
            downloadParent.setVisibility(View.GONE);
            deleteParent.setVisibility(View.VISIBLE);
        } else {
            downloadParent.setVisibility(View.VISIBLE);
            deleteParent.setVisibility(View.GONE);
        }

        // Same pairing for favorites: favorited=true shows only the remove row and false shows
        // only the add row.
        if (favorited) {
            removeFavoriteParent.setVisibility(View.VISIBLE);
            addFavoriteParent.setVisibility(View.GONE);
        } else {
            removeFavoriteParent.setVisibility(View.GONE);
            addFavoriteParent.setVisibility(View.VISIBLE);
        }
    }
}
