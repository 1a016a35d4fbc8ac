/*
 * Fills the day column of a Persian date picker and shows the current day in white and the rest in
 * the unselected colour. The current index is read once from the "DATE_DAY" preference on the
 * first bind, defaulting to 1. After that, static listeners that each bind installs on
 * persianDatePickerDialog keep it up to date. dayListener moves the highlight, and
 * positiveDayListener stores the chosen index and passes the day text to the static listener.
 * shared is assigned when a holder is created, which RecyclerView always does before the first
 * bind reads it.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.content.Context;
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

public class dateDayAdapter extends RecyclerView.Adapter<dateDayAdapter.dateViewHolder> {

    private Activity activity;
    private List<String> dateList;
    /**
     * Stays 1 until the preference is read on the first bind.
     */
    private int nowPosition = 1;
    /**
     * Makes the preference read happen only once; later changes arrive through dayListener, not
     * from storage.
     */
    private Boolean SET_NOW_POSITION = false;

    public static textChangeListener listener;

    SharedPreferences shared;

    public dateDayAdapter(Activity activity, List<String> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }


    @NonNull
    @Override
    public dateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new dateViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_date_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final dateViewHolder holder, final int position) {
        holder.dateText.setText(dateList.get(position));
        if (!SET_NOW_POSITION)
            SET_NOW_POSITION = prepareNowPosition();

        // Replaced on every bind with an equivalent callback on this adapter, so the static field
        // ends up pointing at the last adapter that bound a row.
        persianDatePickerDialog.dayListener = new changePositionListener() {
            @Override
            public void positionListener(int newPosition) {
                nowPosition = newPosition;
                notifyDataSetChanged();
            }
        };

        // Only the row whose index matches nowPosition is white; notifyDataSetChanged in
        // dayListener recolours all rows after a move.
        if (nowPosition == position)
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.white));
        else
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.unselected_color));


        persianDatePickerDialog.positiveDayListener = new changePositionListener() {
            @Override
            public void positionListener(int newPosition) {
                // Saving the index lets a later adapter restore it in prepareNowPosition.
                // newPosition must be a valid index into dateList for the text lookup.
                shared.edit().putInt("DATE_DAY", newPosition).apply();
                if (listener != null)
                    listener.textListener(dateList.get(newPosition));
            }
        };

    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    public class dateViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;

        public dateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateText);
            // Each new holder fetches the same "Prefs" file, so shared is always the same
            // preferences whichever holder set it last.
            shared = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        }
    }

    private Boolean prepareNowPosition() {
        this.nowPosition = shared.getInt("DATE_DAY", 1);
        return true;
    }
}
