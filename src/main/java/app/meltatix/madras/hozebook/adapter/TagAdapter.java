/*
 * Shows TagModel tags as rows. Tapping a row opens SingleTagActivity with that row's tag text, and
 * in editable mode each row shows a close icon that removes its tag from the list passed in.
 * Binding also sets margins by position: 4dp on every side, except a 12dp right margin on the
 * first row and a 12dp left margin on the last row.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.SingleTagActivity;
import app.meltatix.madras.hozebook.models.TagModel;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    Activity activity;
    List<TagModel> list;
    /**
     * Set from the constructor; it decides on every bind whether the close icon is shown.
     */
    Boolean editable = false;

    public TagAdapter(Activity activity, List<TagModel> list, Boolean editable) {
        this.activity = activity;
        this.list = list;
        this.editable = editable;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_tag, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.tagText.setText(list.get(position).getTag());

        if (editable){
            holder.closeIcon.setVisibility(View.VISIBLE);
        }else {
            holder.closeIcon.setVisibility(View.GONE);
        }

        // The first-row check comes first, so a one-item list, where position 0 is also the last
        // index, gets the first-row margins.
        if (position==0){
            int dpValue = 12;
            int dpValue2 = 4;
            // Converts dp to pixels using the screen density, and the cast drops any fraction. At
            // density 2.0, 12dp becomes 24px and 4dp becomes 8px.
            int marginIntBig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, activity.getResources().getDisplayMetrics());
            int marginIntSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue2, activity.getResources().getDisplayMetrics());
            // Margins are changed only when the row's layout params support them; otherwise they
            // stay as they are.
            if (holder.mainRow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.mainRow.getLayoutParams();

                p.setMargins(marginIntSmall, marginIntSmall, marginIntBig, marginIntSmall); // left, top, right, bottom
                // The params are changed in place, so requestLayout is needed for the new margins
                // to take effect.
                holder.mainRow.requestLayout();
            }

        }else if (position==list.size()-1){
            int dpValue = 12;
            int dpValue2 = 4;
            int marginIntBig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, activity.getResources().getDisplayMetrics());
            int marginIntSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue2, activity.getResources().getDisplayMetrics());
            if (holder.mainRow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.mainRow.getLayoutParams();

                p.setMargins(marginIntBig, marginIntSmall, marginIntSmall, marginIntSmall); // left, top, right, bottom
                holder.mainRow.requestLayout();
            }
        }else {
            // Holders are recycled, so middle rows must reset all four margins to 4dp; otherwise a
            // holder that last showed an edge row would keep its 12dp margin.
            int dpValue2 = 4;
            int marginIntSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue2, activity.getResources().getDisplayMetrics());
            if (holder.mainRow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.mainRow.getLayoutParams();

                p.setMargins(marginIntSmall, marginIntSmall, marginIntSmall, marginIntSmall); // left, top, right, bottom
                holder.mainRow.requestLayout();
            }
        }

        // A new listener replaces the old one on each bind. It reads the tag from the TextView
        // when clicked, so it uses whichever tag is bound at that moment.
        holder.mainRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SingleTagActivity.class);
                intent.putExtra("tag", holder.tagText.getText().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tagText;
        AppCompatImageView closeIcon;
        RelativeLayout mainRow;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);

            tagText=itemView.findViewById(R.id.tagText);
            closeIcon=itemView.findViewById(R.id.closeIcon);
            mainRow=itemView.findViewById(R.id.mainRow);

            closeIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v==closeIcon){
                // Removes the tag at the holder's current position from the shared list. The full
                // refresh then rebinds every row, so margins for the new first and last rows are
                // recalculated.
                list.remove(getAdapterPosition());
                notifyDataSetChanged();
            }
        }
    }
}
