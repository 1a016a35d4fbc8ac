/*
 * Binds month labels into picker rows and shows one selected row in white and the rest in the
 * unselected color. On the first bind, the selected index is read from the "Prefs" preferences
 * under "DATE_MONTH", with 1 as the default. After that it changes only through a static callback
 * on persianDatePickerDialog, which makes every row rebind. A second static callback saves a
 * confirmed index under the same key and passes that month's label to the static listener. The
 * view holder fills the shared preferences field when it is created, which is before any bind
 * reads it.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.hozebook.interfaces.textChangeListener;

import java.util.List;

import views.persianDatePickerDialog;

public class dateMonthAdapter extends RecyclerView.Adapter<dateMonthAdapter.dateViewHolder>{

    private Activity activity;
    private List<String> dateList;
    SharedPreferences shared;
    public dateMonthAdapter(Activity activity, List<String> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }

    //set and remember in otherWise every advance getting number we should call shared preferences
    private int nowPosition = 1;
    /**
     * Makes the stored index load only once per adapter instance, so later binds keep the value
     * the dialog callback may have changed since.
     */
    private Boolean SET_NOW_POSITION = false;

    @NonNull
    @Override
    public dateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new dateViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_date_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull dateViewHolder holder, final int position) {
        holder.dateText.setText(dateList.get(position));
        if (!SET_NOW_POSITION){
            SET_NOW_POSITION = true;
            nowPosition = shared.getInt("DATE_MONTH", 1);
        }
        // Each bind replaces this static field, so the most recently bound adapter instance is the
        // one that hears position changes; the full rebind then moves the highlight, e.g. position
        // 3 turns row 3 white and the old row grey.
        persianDatePickerDialog.monthListener = new changePositionListener() {
            @Override
            public void positionListener(int position) {
                nowPosition = position;
                notifyDataSetChanged();
            }
        };
        if (nowPosition == position) {
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.unselected_color));
        }

        // Saving the index lets a new adapter start on this month, and the position must be a
        // valid index into dateList for the label lookup.
        persianDatePickerDialog.positiveMonthListener = new changePositionListener() {
            @Override
            public void positionListener(int position) {
                shared.edit().putInt("DATE_MONTH", position).apply();
                if (listener != null) listener.textListener(dateList.get(position));
            }
        };

    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    public class dateViewHolder extends RecyclerView.ViewHolder{

        TextView dateText;

        public dateViewHolder(@NonNull View itemView) {
            super(itemView);
            shared = activity.getSharedPreferences("Prefs", Activity.MODE_PRIVATE);

            dateText = itemView.findViewById(R.id.dateText);
        }
    }

    /**
     * Static, so one receiver serves every instance; when it is null a confirmation is only saved.
     */
    public static textChangeListener listener;
}
