/*
 * Lists the active filter values as removable chips for HighlightsActivity. Tapping a chip's close
 * icon reports its FilterModel and this adapter's type string to
 * HighlightsActivity.removeFilterListener. The item is then removed from the list and the list
 * refreshed. When no listener is registered, the tap does nothing and the chip stays.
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
import app.meltatix.madras.hozebook.activitys.HighlightsActivity;
import app.meltatix.madras.hozebook.models.FilterModel;

import java.util.List;

public class FilterPreviewAdapter extends RecyclerView.Adapter<FilterPreviewAdapter.FilterPreviewViewHolder> {

    Activity activity;
    List<FilterModel> list;
    /**
     * Fixed per adapter and passed back unchanged with each removal.
     */
    private String type;

    public FilterPreviewAdapter(Activity activity, List<FilterModel> list,String type) {
        this.activity = activity;
        this.list = list;
        this.type = type;
    }

    @Override
    public FilterPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterPreviewViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_filter_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterPreviewViewHolder holder, int position) {

        holder.previewText.setText(list.get(position).getText());

        // This listener is set on every bind with that bind's position. After a removal,
        // notifyDataSetChanged rebinds all rows, so later taps use the shifted positions.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HighlightsActivity.removeFilterListener != null){
                    // The listener is called before the item is removed, so it receives the item
                    // while it is still in the list.
                    HighlightsActivity.removeFilterListener.onRemoveFilter(list.get(position),type);
                    list.remove(position);
                    notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class FilterPreviewViewHolder extends RecyclerView.ViewHolder{
        TextView previewText;
        AppCompatImageView remove;
        RelativeLayout mainRow;
        public FilterPreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            previewText = itemView.findViewById(R.id.previewText);
            remove = itemView.findViewById(R.id.closeIcon);
            mainRow = itemView.findViewById(R.id.mainRow);

        }
    }
}
