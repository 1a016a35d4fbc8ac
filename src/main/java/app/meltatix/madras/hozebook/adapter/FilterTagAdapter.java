/*
 * Shows a list of tags as selectable chips in a RecyclerView and lets a tap flip each tag's
 * selected flag on the shared TagModel objects. Binding reads that flag to pick the row's
 * background and text color. A tap toggles the flag, redraws every row, then calls the static
 * listener so the screen can react to the new selection.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.readBookOnClickListener;
import app.meltatix.madras.hozebook.models.TagModel;

import java.util.List;

public class FilterTagAdapter extends RecyclerView.Adapter<FilterTagAdapter.FilterTagViewHolder> {

    /**
     * Static, so one listener is shared by every instance of this adapter; it is only called when
     * non-null.
     */
    public static readBookOnClickListener listener;
    /**
     * Held by reference, so toggles made here are visible to whoever passed the list in.
     */
    List<TagModel> list;
    Activity activity;

    public FilterTagAdapter(Activity activity, List<TagModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public FilterTagAdapter.FilterTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterTagViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_filter_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterTagAdapter.FilterTagViewHolder holder, final int position) {
        holder.tagText.setText(list.get(position).getTag());

        // Selected tags get the highlighted background with white text; others get the plain
        // filter background with brown text. Both branches set both properties so a recycled view
        // never keeps an earlier row's look.
        if (list.get(position).isSelected()) {
            holder.parent.setBackgroundResource(R.drawable.tags_item_selected_row_bg);
            holder.tagText.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            holder.parent.setBackgroundResource(R.drawable.tag_filter_bg);
            holder.tagText.setTextColor(activity.getResources().getColor(R.color.brownTextColor));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class FilterTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tagText;
        RelativeLayout parent;

        public FilterTagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tagText);

            parent = itemView.findViewById(R.id.parent);

            parent.setOnClickListener(FilterTagViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (view == parent) {
                // Flips the flag on the model itself, then redraws all rows so the new state is
                // bound.
                list.get(getAdapterPosition()).setSelected(!list.get(getAdapterPosition()).isSelected());
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onClick();
                }
            }
        }

    }

}
