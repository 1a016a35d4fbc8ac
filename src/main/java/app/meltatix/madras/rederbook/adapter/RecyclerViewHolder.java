/*
 * Holds a list row's text, its eye, back, delete, seenk and highlight icons, and its root layout.
 * The holder looks each view up by id once, at construction, so that binding code can reach the
 * views directly; an id absent from the row layout leaves its field null.
 */
package app.meltatix.madras.rederbook.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView text;
    public ImageView eye;
    public ImageView back;
    public ImageView delete;
    public ImageView seenk;
    public ImageView highlight_icon;
    public RelativeLayout root;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
        eye = (ImageView) itemView.findViewById(R.id.eye);
        back = (ImageView) itemView.findViewById(R.id.back_to_text);
        delete = (ImageView) itemView.findViewById(R.id.delete);
        seenk = (ImageView) itemView.findViewById(R.id.seenk);
        highlight_icon=itemView.findViewById(R.id.highlight_icon);
        root = (RelativeLayout) itemView.findViewById(R.id.ly_root);





    }



}
