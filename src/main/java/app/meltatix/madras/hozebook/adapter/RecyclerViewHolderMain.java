/*
 * Caches the views of one book card, found once by id when the holder is built. The adapter then
 * fills the name, title, cover, three-dots menu, free, music and description tags and card clicks
 * without further lookups.
 */
package app.meltatix.madras.hozebook.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Target;

import app.meltatix.madras.R;

public class RecyclerViewHolderMain extends RecyclerView.ViewHolder {

    TextView name;
    TextView title;

    AppCompatImageView bookImage;
    AppCompatImageView threeDots;
    AppCompatImageView freeTag;
    AppCompatImageView musicTag;
    AppCompatImageView desTag;

    TextView updateNeedImage;
    CardView card;
    // Picasso holds Targets only weakly, so the holder keeps the cover-saving Target alive.
    Target coverTarget;

    /**
     * Each id must exist in the inflated row layout, or the matching field is null and the
     * adapter's calls on it fail.
     */
    public RecyclerViewHolderMain(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.name);
        title = (TextView) itemView.findViewById(R.id.title);
        bookImage = (AppCompatImageView) itemView.findViewById(R.id.image_book);
        threeDots = (AppCompatImageView) itemView.findViewById(R.id.three_dots);
        freeTag = (AppCompatImageView) itemView.findViewById(R.id.free_tag);
        musicTag = (AppCompatImageView) itemView.findViewById(R.id.music_tag);
        desTag = (AppCompatImageView) itemView.findViewById(R.id.des_tag);
        card = (CardView) itemView.findViewById(R.id.card_view);
        updateNeedImage = itemView.findViewById(R.id.updateNeedImage);
    }
}
