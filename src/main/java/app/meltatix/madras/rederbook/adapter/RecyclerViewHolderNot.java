/*
 * Holds a list row's text, user text, title, and eye, back, delete, seenk and download icons,
 * together with playback controls (backward, play, forward) and a progress bar. Each view is
 * looked up by id once, when the holder is built, so binding code can read the fields directly
 * instead of searching the row each time. A field stays null if the inflated row layout has no
 * view with that id.
 */
package app.meltatix.madras.rederbook.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;

public class RecyclerViewHolderNot extends RecyclerView.ViewHolder {

    public TextView text;
    public TextView textUser;
    public TextView title;
    public ImageView eye;
    public ImageView back;
    public ImageView delete;
    public ImageView seenk;
    public ImageView download;
    public RelativeLayout root;
    /**
     * Bound to the playProgress view, which sits with the row's playback buttons.
     */
    public ProgressBar progressBar;
    public AppCompatImageView forward;

    /**
     * The play, forward and backward controls are AppCompatImageView fields, unlike the plain
     * ImageView icons above.
     */
    public AppCompatImageView play;
    public AppCompatImageView backward;

    public RecyclerViewHolderNot(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
        textUser = (TextView) itemView.findViewById(R.id.textuser);
        title = (TextView) itemView.findViewById(R.id.titlecard);


        eye = (ImageView) itemView.findViewById(R.id.eye);
        back = (ImageView) itemView.findViewById(R.id.back_to_text);
        delete = (ImageView) itemView.findViewById(R.id.delete);
        seenk = (ImageView) itemView.findViewById(R.id.seenk);
        download = (ImageView) itemView.findViewById(R.id.download);
        root = (RelativeLayout) itemView.findViewById(R.id.ly_root);
        forward = (AppCompatImageView) itemView.findViewById(R.id.forward);
        play = (AppCompatImageView) itemView.findViewById(R.id.play);
        backward = (AppCompatImageView) itemView.findViewById(R.id.backward);
        progressBar=itemView.findViewById(R.id.playProgress);




    }



}
