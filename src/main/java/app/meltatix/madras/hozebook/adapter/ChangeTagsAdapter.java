/*
 * Shows a list of tags as toggleable chips, each row drawn from its TagModel's text and selected
 * flag, with a tap flipping that flag. onBindViewHolder draws a row from the model's current
 * state. The holder's click handler changes both the views and the model directly, without
 * notifying the adapter, so both places must map state to look in the same way. The list passed in
 * is held without copying, so the selected flags it ends with carry the user's choices back to the
 * caller.
 */
package app.meltatix.madras.hozebook.adapter;

import android.annotation.SuppressLint;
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
import app.meltatix.madras.hozebook.models.TagModel;

import java.util.List;

public class ChangeTagsAdapter extends RecyclerView.Adapter<ChangeTagsAdapter.ChangeTagsViewHolder> {

    Activity activity;
    /**
     * Held by reference; selection changes made by taps are written into these same TagModel
     * objects.
     */
    List<TagModel> list;

    public ChangeTagsAdapter(Activity activity, List<TagModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ChangeTagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChangeTagsViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_add_tag,parent,false));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ChangeTagsViewHolder holder, int position) {

        // The icon is made visible on every bind and then styled by the selected flag below.
        holder.tagText.setText(list.get(position).getTag());
        holder.tagIcon.setVisibility(View.VISIBLE);

        // Selected rows get tag_bg with the correct_answer icon at 0 degrees; unselected rows get
        // red_circle_bg with the incorrect_answer icon turned 45 degrees. These pairs must match
        // the branches in onClick.
        if (list.get(position).isSelected()){
            holder.parent.setBackgroundResource(R.drawable.tag_bg);
            holder.tagIcon.setImageResource(R.drawable.correct_answer);
            holder.tagIcon.setRotation(0);
        }else{
            holder.parent.setBackgroundResource(R.drawable.red_circle_bg);
            holder.tagIcon.setImageResource(R.drawable.incorrect_answer);
            holder.tagIcon.setRotation(45);
        }

    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ChangeTagsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView tagText;
        RelativeLayout parent;
        AppCompatImageView tagIcon;

        public ChangeTagsViewHolder(@NonNull View itemView) {
            super(itemView);

            tagText = itemView.findViewById(R.id.tagText);
            tagIcon = itemView.findViewById(R.id.tagIcon);
            parent = itemView.findViewById(R.id.parent);
            // Only the row's parent layout gets this listener, which is why onClick compares v
            // with parent.
            parent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v == parent){
                // Flips the model flag and repaints only this row's views in place instead of
                // calling notify, so no rebind happens; the styling mirrors onBindViewHolder.
                if (list.get(getAdapterPosition()).isSelected()) {
                    parent.setBackgroundResource(R.drawable.red_circle_bg);
                    tagIcon.setImageResource(R.drawable.incorrect_answer);
                    tagIcon.setRotation(45);
                    list.get(getAdapterPosition()).setSelected(false);
                }else{
                    parent.setBackgroundResource(R.drawable.tag_bg);
                    tagIcon.setImageResource(R.drawable.correct_answer);
                    tagIcon.setRotation(0);
                    list.get(getAdapterPosition()).setSelected(true);
                }
            }
        }
    }
}
