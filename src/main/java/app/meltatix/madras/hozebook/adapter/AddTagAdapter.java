/*
 * Shows each string of the given list as one row_add_tag row in a RecyclerView by setting the
 * row's tagText to the string at that position. Only the list reference is stored, so the count
 * and text come from whatever the list holds when the RecyclerView next binds.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;

import java.util.List;

public class AddTagAdapter extends RecyclerView.Adapter<AddTagAdapter.AddTagViewHolder> {

    Activity activity;
    List<String> list;

    public AddTagAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public AddTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the matching layout params.
        return new AddTagViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_add_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddTagViewHolder holder, int position) {
        holder.tagText.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AddTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tagText;

        public AddTagViewHolder(View itemView) {
            super(itemView);

            tagText = (TextView) itemView.findViewById(R.id.tagText);

            // Taps on the tag text are routed to this holder's onClick.
            tagText.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }
    }

}
