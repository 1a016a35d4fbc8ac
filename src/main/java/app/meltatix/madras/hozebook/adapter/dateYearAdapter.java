/*
 * Does the same job as the month picker but for years. It keeps its own "DATE_YEAR" key in the
 * "Prefs" preferences, with 71 as both the field's start value and the read default. The first
 * bind loads the stored index. After that, persianDatePickerDialog.yearListener moves the
 * highlight by rebinding every row, and positiveYearListener saves the confirmed index and sends
 * its label to the static listener. The holder constructor sets the preferences field, so binds
 * can read it.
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

public class dateYearAdapter extends RecyclerView.Adapter<dateYearAdapter.dateViewHolder>{

    private Activity activity;
    private List<String> dateList;
    SharedPreferences shared;
    public dateYearAdapter(Activity activity, List<String> dateList) {
        this.activity = activity;
        this.dateList = dateList;
    }

    //set and remember in otherWise every advance getting number we should call shared preferences
    private int nowPosition = 71;
    /**
     * Guards the one preference read; without it each bind would reset the highlight to the saved
     * value and undo a live change from the dialog.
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
            nowPosition = shared.getInt("DATE_YEAR", 71);
        }
        // Reassigned on every bind, which leaves the dialog pointing at the last bound instance;
        // notifyDataSetChanged repaints all rows so only the row equal to the new position stays
        // white.
        persianDatePickerDialog.yearListener = new changePositionListener() {
            @Override
            public void positionListener(int position) {
                nowPosition = position;
                notifyDataSetChanged();
            }
        };
        // The highlight is decided on every bind, because a recycled holder may still carry the
        // color from another row.
        if (nowPosition == position) {
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.dateText.setTextColor(activity.getResources().getColor(R.color.unselected_color));
        }

        // Confirming stores the index, so the next adapter reading "DATE_YEAR" starts there, and
        // then it sends dateList.get(position) to the listener if one is set.
        persianDatePickerDialog.positiveYearListener = new changePositionListener() {
            @Override
            public void positionListener(int position) {
                shared.edit().putInt("DATE_YEAR", position).apply();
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
            dateText = itemView.findViewById(R.id.dateText);
            shared = activity.getSharedPreferences("Prefs", Activity.MODE_PRIVATE);

        }
    }

    /**
     * Shared by all instances because it is static; whoever sets it last receives every confirmed
     * year label.
     */
    public static textChangeListener listener;
}
