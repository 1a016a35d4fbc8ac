/*
 * Renders menu entries, each made of an icon resource and text taken from a navigationModel. A tap
 * on a row's parent layout goes to a static menuListener with the clicked view and the row's
 * adapter position.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.menuListener;
import app.meltatix.madras.hozebook.models.navigationModel;

import java.util.List;

public class navigationAdapter extends RecyclerView.Adapter<navigationAdapter.navigationViewHolder> {

    Activity activity;
    List<navigationModel> list;

    public navigationAdapter(Activity activity, List<navigationModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public navigationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new navigationViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull navigationViewHolder holder, int position) {
        // The model supplies a drawable resource id for the icon, so getIcon must return a valid
        // resource.
        holder.icon.setImageResource(list.get(position).getIcon());
        holder.textmenuitem.setText(list.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class navigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView icon;
        TextView textmenuitem;
        RelativeLayout parent;

        public navigationViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            textmenuitem = itemView.findViewById(R.id.textmenuitem);

            parent = itemView.findViewById(R.id.parent);

            // Only the parent layout gets the click handler, and onClick checks for that view, so
            // taps are counted over the whole row area.
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == parent){
                // getAdapterPosition is read at click time, so the position matches the row
                // currently shown even after the list has shifted.
                if (listener != null) listener.clickListener(v, getAdapterPosition());
            }
        }
    }

    /**
     * Static, so all instances report to one receiver; when it is null, taps are dropped.
     */
    public static menuListener listener;
}
