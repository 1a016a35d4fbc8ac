/*
 * Lists named levels, each with a checkbox image, and lets the user pick one by tapping its row.
 * Tapping an unselected row clears every selection, selects that row and redraws the whole list,
 * while tapping the selected row keeps it selected. The selection is stored in the LevelModel
 * objects of the list passed in, so it is visible to whoever holds that list.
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
import app.meltatix.madras.hozebook.models.LevelModel;

import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

    Activity activity;
    List<LevelModel> list;

    public LevelAdapter(Activity activity, List<LevelModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_levels, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {

        holder.levelText.setText(list.get(position).getName());

        // Both images are set explicitly because rows are recycled and would otherwise keep the
        // previous item's checkbox state.
        if (list.get(position).isSelected())
            holder.levelSelected.setImageResource(R.drawable.checkbox_selected);
        else
            holder.levelSelected.setImageResource(R.drawable.checkbox_unselected);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView levelSelected;
        TextView levelText;
        RelativeLayout parent;

        public LevelViewHolder(@NonNull View itemView) {
            super(itemView);
            levelSelected = itemView.findViewById(R.id.levelSelected);
            levelText = itemView.findViewById(R.id.levelText);

            parent = itemView.findViewById(R.id.parent);
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == parent) {
                // NO_POSITION means the row is no longer tied to an adapter item, for example
                // while it is being removed, so the tap is ignored.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Only a tap on an unselected row clears the others; tapping the selected row just
                // sets it to true again, so a selection can't be toggled off.
                if (!list.get(getAdapterPosition()).isSelected()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }
                }

                list.get(getAdapterPosition()).setSelected(true);

                // Every row is redrawn because clearing the selections above can change the
                // checkbox image of any row, not just the tapped one.
                notifyDataSetChanged();

            }
        }
    }
}
