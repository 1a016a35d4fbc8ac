/*
 * One adapter serves four pickers, and the TYPE string chooses which: "AGE_ADAPTER",
 * "CITY_ADAPTER", "STATE_ADAPTER" or "COUNTRY_ADAPTER". Each type reads and writes its own key in
 * the "Prefs" preferences. "AGE_POSITION" defaults to 19 and the others default to 1. A selection
 * arrives in one of two ways: a direct tap on a row, or the static dismiss callback that the bind
 * installs on changeProfileFragment. Either way it sends the label to that type's static text
 * listener and stores the index. itemPickerDialog.listener moves the highlight by rebinding. With
 * an unknown TYPE, nothing is read or saved and row 1 stays highlighted.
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
import app.meltatix.madras.hozebook.fragments.changeProfileFragment;
import app.meltatix.madras.hozebook.interfaces.changePositionListener;
import app.meltatix.madras.hozebook.interfaces.dismissListener;
import app.meltatix.madras.hozebook.interfaces.textChangeListener;

import java.util.List;

import views.itemPickerDialog;

public class itemPickerAdapter extends RecyclerView.Adapter<itemPickerAdapter.educationLevelViewHolder>{

    private Activity activity;
    private List<String> list;
    private String TYPE;
    SharedPreferences shared;
    public itemPickerAdapter(Activity activity, List<String> list, String TYPE) {
        this.activity = activity;
        this.list = list;
        this.TYPE = TYPE;
    }

    //set and remember in otherWise every advance getting number we should call shared preferences
    private int nowPosition = 1;
    /**
     * Ensures each instance reads its stored index only on the first bind, so a highlight moved by
     * the dialog is not reset by later binds.
     */
    private Boolean SET_NOW_POSITION = false;
    @NonNull
    @Override
    public educationLevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new educationLevelViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_data_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final educationLevelViewHolder holder, final int position) {
        holder.itemText.setText(list.get(position));
        // Only the branch that matches TYPE reads preferences, and the defaults differ: age starts
        // at 19 while city, state and country start at 1.
        if (TYPE.equals("AGE_ADAPTER")){
            if (!SET_NOW_POSITION){
                SET_NOW_POSITION = true;
                nowPosition = shared.getInt("AGE_POSITION", 19);
            }
        } else if (TYPE.equals("CITY_ADAPTER")){
            if (!SET_NOW_POSITION){
                SET_NOW_POSITION = true;
                nowPosition = shared.getInt("CITY_POSITION", 1);
            }
        } else if (TYPE.equals("STATE_ADAPTER")){
            if (!SET_NOW_POSITION){
                SET_NOW_POSITION = true;
                nowPosition = shared.getInt("STATE_POSITION", 1);
            }
        } else if (TYPE.equals("COUNTRY_ADAPTER")){
            if (!SET_NOW_POSITION){
                SET_NOW_POSITION = true;
                nowPosition = shared.getInt("COUNTRY_POSITION", 1);
            }
        }
        // Replaced on each bind, so the last bound instance of any type receives the dialog's
        // position; notifyDataSetChanged then repaints every row against the new index.
        itemPickerDialog.listener = new changePositionListener() {
            @Override
            public void positionListener(int position) {
                nowPosition = position;
                notifyDataSetChanged();
            }
        };
        // The color is set on every bind, because a recycled holder may still carry the highlight
        // from another row.
        if (nowPosition == position) {
            holder.itemText.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.itemText.setTextColor(activity.getResources().getColor(R.color.unselected_color));
        }

        // The dismiss callback captures the position of the row bound most recently, not the
        // highlighted one. It reports the item one before it and saves that offset index. For
        // example, if row 5 was bound last, dismissing sends list.get(4) and stores 4.
        if (TYPE.equals("AGE_ADAPTER")){
            changeProfileFragment.ageListener = new dismissListener() {
                @Override
                public void listener() {
                    // Unlike the tap path, this path does not check whether ageListener is set
                    // before calling it.
                    ageListener.textListener(list.get(position - 1));
                    shared.edit().putInt("AGE_POSITION", position - 1).apply();
                }
            };
        }else if (TYPE.equals("CITY_ADAPTER")) {
            changeProfileFragment.cityListener = new dismissListener() {
                @Override
                public void listener() {
                    cityListener.textListener(list.get(position - 1));
                    shared.edit().putInt("CITY_POSITION", position - 1).apply();
                }
            };
        }else if (TYPE.equals("STATE_ADAPTER")) {
            changeProfileFragment.stateListener = new dismissListener() {
                @Override
                public void listener() {
                    stateListener.textListener(list.get(position - 1));
                    shared.edit().putInt("STATE_POSITION", position - 1).apply();
                }
            };
        }else if (TYPE.equals("COUNTRY_ADAPTER")) {
            changeProfileFragment.countryListener = new dismissListener() {
                @Override
                public void listener() {
                    countryListener.textListener(list.get(position - 1));
                    shared.edit().putInt("COUNTRY_POSITION", position - 1).apply();
                }
            };
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class educationLevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView itemText;

        public educationLevelViewHolder(@NonNull View itemView) {
            super(itemView);
            // Uses the same "Prefs" file as the date adapters; each holder assigns the
            // adapter-wide field again to the same preferences.
            shared = activity.getSharedPreferences("Prefs", Activity.MODE_PRIVATE);

            itemText = itemView.findViewById(R.id.text);
            itemText.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A tap reports the holder's current adapter position with no offset and saves it. It
            // does not change nowPosition, so the highlight moves only through the dialog callback
            // or when a new adapter reads the saved key.
            if (v == itemText) {
                if (TYPE.equals("AGE_ADAPTER")) {
                    // When the listener for this type is unset, the tap is ignored completely and
                    // the index is not saved either.
                    if (ageListener != null) {
                        ageListener.textListener(list.get(getAdapterPosition()));
                        shared.edit().putInt("AGE_POSITION", getAdapterPosition()).apply();
                    }
                } else if (TYPE.equals("CITY_ADAPTER")) {
                    if (cityListener != null) {
                        cityListener.textListener(list.get(getAdapterPosition()));
                        shared.edit().putInt("CITY_POSITION", getAdapterPosition()).apply();
                    }
                } else if (TYPE.equals("STATE_ADAPTER")) {
                    if (stateListener != null) {
                        stateListener.textListener(list.get(getAdapterPosition()));
                        shared.edit().putInt("STATE_POSITION", getAdapterPosition()).apply();
                    }
                } else if (TYPE.equals("COUNTRY_ADAPTER")) {
                    if (countryListener != null) {
                        countryListener.textListener(list.get(getAdapterPosition()));
                        shared.edit().putInt("COUNTRY_POSITION", getAdapterPosition()).apply();
                    }
                }
            }
        }
    }

    /**
     * These text listeners are static, so every picker of the same type, across all instances,
     * sends its label to whichever receiver was assigned last.
     */
    public static textChangeListener ageListener;
    public static changePositionListener agePositionListener;

    public static textChangeListener cityListener;
    public static changePositionListener cityPositionListner;

    public static textChangeListener stateListener;
    public static changePositionListener statePositionListener;

    public static textChangeListener countryListener;
}
