/*
 * Shows font names as RecyclerView rows, marks the selected one in green and reports taps. Each
 * bind reads the "font" entry from the "Prefs" shared preferences and maps seven known names to
 * indices 0 to 6 in order, so the list must hold those names in that same order. A tap sends the
 * tapped name to the static listener, moves nowPosition to the tapped row and rebinds all rows.
 * Because the next bind reads the preference again, the green mark lands wherever the stored value
 * points at that moment, not necessarily on the tapped row.
 */
package app.meltatix.madras.rederbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.fontListener;

import java.util.List;

public class fontAdapter extends RecyclerView.Adapter<fontAdapter.fontViewHolder> {
    private Activity activity;
    private List<String> list;
    /**
     * Index drawn in green, starting at the first row. A bind leaves it unchanged when no font is
     * stored or the stored name matches none of the cases.
     */
    private int nowPosition = 0;
    /**
     * Holds the previous selection only during a click, so it can be compared with the tapped row.
     */
    private int beforePosition = -1;

    private long mLastClickTime = 0L;

    private SharedPreferences shared;

    Typeface regularTypeface;
    Typeface boldTypeface;

    /**
     * Static and shared by every instance. While it is null, a tap only moves the highlight.
     */
    public static fontListener listener;

    public fontAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public fontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new fontViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.row_font, parent, false));
    }

    @Override
    public void onBindViewHolder(fontViewHolder holder, int position) {
        // The preference is read again on every bind, so a value saved elsewhere shows up on the
        // next rebind.
        shared = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        holder.fontText.setText(list.get(position));
        switch (shared.getString("font", "")) {
            case "وزیر":
                nowPosition = 0;
                break;
            case "نازنین":
                nowPosition = 1;
                break;
            case "پرستو":
                nowPosition = 2;
                break;
            case "دوبی":
                nowPosition = 3;
                break;
            case "امیری":
                nowPosition = 4;
                break;
            case "چهرآزاد":
                nowPosition = 5;
                break;
            case "مرکزی":
                    nowPosition = 6;
                    break;
        }
        // The first row gets a 16dp right margin and the last row a 16dp left margin. Middle rows
        // are set to zero margins, which removes an edge margin a recycled holder may still carry.
        // In a one-item list only the first branch runs.
        if (position == 0) {
            // applyDimension multiplies by the display density, so 16dp at density 2.0 gives 32
            // pixels. The int cast drops any fraction, so 16dp at 1.33 gives 21.
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
            if (holder.fontText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) holder.fontText.getLayoutParams()).setMargins(0, 0, sizeInPixels, 0);
                    holder.fontText.requestLayout();
            }
        } else if (position == list.size() - 1) {
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
            if (holder.fontText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.fontText.getLayoutParams()).setMargins(sizeInPixels, 0, 0, 0);
                holder.fontText.requestLayout();
            }
        } else {
            int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics());
            if (holder.fontText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.fontText.getLayoutParams()).setMargins(sizeInPixels, sizeInPixels, sizeInPixels, sizeInPixels);
                holder.fontText.requestLayout();
            }
        }
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "vazir.ttf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "vazir_bold.ttf");
        // Both branches set a colour, so a recycled holder never keeps the green of a row it
        // showed before.
        if (position == nowPosition) {
            holder.fontText.setTextColor(activity.getResources().getColor(R.color.green));
        } else {
            holder.fontText.setTextColor(activity.getResources().getColor(R.color.icon_searched_color));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class fontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fontText;

        public fontViewHolder(View itemView) {
            super(itemView);
            fontText = itemView.findViewById(R.id.fontText);
            fontText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == fontText) {
                // While the holder is detached or the data is being updated, getAdapterPosition
                // returns NO_POSITION (-1). Indexing the list with that value would fail.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if(listener!=null){
                    listener.changeFont(list.get(getAdapterPosition()));
                }
                // The listener runs on every tap. Rebinding is skipped only when the tapped row is
                // already the selected one.
                beforePosition = nowPosition;
                if(beforePosition!=getAdapterPosition()){
                    nowPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            }
        }
    }
}
