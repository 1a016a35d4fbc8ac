/*
 * Lists the favourite sounds held in NewSoundActivity.favoriteSounds and shows a placeholder text
 * when that list is empty. The adapter and the placeholder are static so other classes can reach
 * them. The fragment registers deselect-all callbacks on the adapter class and on the activity,
 * and each one clears every selection flag in the shared list and redraws the rows.
 */
package app.meltatix.madras.hozebook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.NewSoundActivity;
import app.meltatix.madras.hozebook.adapter.SoundAdapter;
import app.meltatix.madras.hozebook.interfaces.DeselectAllListener;
import app.meltatix.madras.rederbook.models.FavoriteSound;

import java.util.Objects;

public class FavoriteSoundFragment extends Fragment {
    View view;

    /**
     * This is static and assigned only in init, so checkEmpty must not run before this fragment's
     * view has been created.
     */
    static AppCompatTextView noSound;

    public static SoundAdapter soundAdapter;
    RecyclerView favoriteSoundRV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_favorite_sound, container, false);
        init();
        return view;
    }

    private void init() {
        noSound = view.findViewById(R.id.noSound);
        favoriteSoundRV = view.findViewById(R.id.favoriteSoundRV);
        // The adapter gets the activity's favoriteSounds list and the "FavoriteSound" tag; the
        // deselect callbacks below change that same list and then notify this adapter.
        soundAdapter = new SoundAdapter(getActivity(), NewSoundActivity.favoriteSounds, "FavoriteSound");
        favoriteSoundRV.setAdapter(soundAdapter);
        favoriteSoundRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoriteSoundRV.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) Objects.requireNonNull(favoriteSoundRV.getItemAnimator())).setSupportsChangeAnimations(false);
        setupDownloadedSoundRV();
        setListeners();
    }

    private void setListeners() {
        // Both hooks do the same work, so a deselect-all from either side clears every favourite's
        // selection and redraws the whole list.
        SoundAdapter.deselectFavoriteSound = new DeselectAllListener() {
            @Override
            public void deselectAll() {
                for (FavoriteSound favoriteSound : NewSoundActivity.favoriteSounds) {
                    favoriteSound.setSelected(false);
                }
                soundAdapter.notifyDataSetChanged();
            }
        };
        NewSoundActivity.deselectFavoriteSound = new DeselectAllListener() {
            @Override
            public void deselectAll() {
                for (FavoriteSound favoriteSound : NewSoundActivity.favoriteSounds) {
                    favoriteSound.setSelected(false);
                }
                soundAdapter.notifyDataSetChanged();
            }
        };
    }

    private void setupDownloadedSoundRV() {
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Other classes can call this after the list changes: an empty list shows the placeholder, and
     * any other list hides it.
     */
    public static void checkEmpty() {
        if (NewSoundActivity.favoriteSounds.isEmpty()) {
            noSound.setVisibility(View.VISIBLE);
        } else {
            noSound.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs again on resume, because the shared list can change while this fragment
        // is not in front.
        if (NewSoundActivity.favoriteSounds.isEmpty()) {
            noSound.setVisibility(View.VISIBLE);
        } else {
            noSound.setVisibility(View.GONE);
        }
    }
}
