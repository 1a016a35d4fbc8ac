/*
 * Lists one row per Leitner item as a numbered result, coloured by whether the item was known.
 * Each bind numbers the row from its position and sets the tint of both icons and the label, so a
 * recycled row never keeps the previous item's colours.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.models.Leitner;

import java.util.List;

public class LeitnerResultAdapter extends RecyclerView.Adapter<LeitnerResultAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference and read on each bind.
     */
    Context context;
    List<Leitner> list;

    public LeitnerResultAdapter(Context c, List<Leitner> list) {
        this.context = c;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_leitner_result, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Positions start at 0, so the row at position 0 is labelled with number 1.
        viewHolder.answerNumberText.setText(String.format("سوال %d", (i + 1)));
        // A known item tints the second icon and the label green and greys the first icon; an
        // unknown item tints the first icon and the label red and greys the second.
        if (list.get(i).isiKnow()) {
            viewHolder.answerIcon1.setColorFilter(context.getResources().getColor(R.color.backgroundFieldColor));
            viewHolder.answerIcon2.setColorFilter(context.getResources().getColor(R.color.green));
            viewHolder.answerNumberText.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            viewHolder.answerIcon2.setColorFilter(context.getResources().getColor(R.color.backgroundFieldColor));
            viewHolder.answerIcon1.setColorFilter(context.getResources().getColor(R.color.red));
            viewHolder.answerNumberText.setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView answerNumberText;
        AppCompatImageView answerIcon1, answerIcon2;

        public ViewHolder(View v) {
            super(v);
            answerNumberText = v.findViewById(R.id.answerNumberText);
            answerIcon1 = v.findViewById(R.id.answerIcon1);
            answerIcon2 = v.findViewById(R.id.answerIcon2);
        }
    }

}
