/*
 * Lists CountryModel entries as rows with a title, an optional summary and a divider, and reports
 * a tapped row's title to a shared listener. The current type string decides which listener method
 * receives the title: "country", "state" or "city". changeType switches it, so one adapter can
 * serve successive selection steps. The listener is a static field, so the caller must assign it
 * before taps matter.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.SelectCountryListener;
import app.meltatix.madras.hozebook.models.CountryModel;
import app.meltatix.madras.hozebook.tools.Tools;

import java.util.List;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.SelectCountryViewHolder> {
    Activity activity;
    List<CountryModel> list;
    /**
     * Static, so every instance shares one listener and the last assignment wins; while it is
     * null, taps are logged but nothing is reported.
     */
    public static SelectCountryListener listener;
    String type;

    public SelectCountryAdapter(Activity activity, List<CountryModel> list, String type) {
        this.activity = activity;
        this.list = list;
        this.type = type;
    }


    /**
     * Only the field changes; type is read when a click's delayed task runs, so rows already on
     * screen use the new type on their next tap.
     */
    public void changeType(String type) {
        this.type = type;
    }

    @Override
    public SelectCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_country, parent, false);
        return new SelectCountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectCountryViewHolder holder, final int position) {

        holder.titleText.setText(list.get(position).getTitle());
        holder.summaryText.setText(list.get(position).getSummary());

        // A summary that is empty or only whitespace hides its view, and the else branch restores
        // it on recycled rows.
        if (list.get(position).getSummary().trim().equals("") ){
            holder.summaryText.setVisibility(View.GONE);
        }else {
            holder.summaryText.setVisibility(View.VISIBLE);
        }
        // The last row hides its divider with INVISIBLE, which keeps the row's height unchanged;
        // with five items, only position 4 loses its divider.
        if (position==list.size() -1)
            holder.divider.setVisibility(View.INVISIBLE);
        else
            holder.divider.setVisibility(View.VISIBLE);



    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class SelectCountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView summaryText, titleText;
        RelativeLayout parent;
        View divider;

        public SelectCountryViewHolder(View itemView) {
            super(itemView);

            summaryText = itemView.findViewById(R.id.summaryText);
            titleText = itemView.findViewById(R.id.titleText);
            divider = itemView.findViewById(R.id.divider);


            parent = itemView.findViewById(R.id.parent);

            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == parent) {
                Tools.log("TYPE SELECTED", type);

                // The Handler is bound to the looper of the thread handling the click, so the
                // callback runs on the UI thread 250 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A type other than the three cases reports nothing.
                        switch (type) {
                            case "country":
                                if (listener != null) {
                                    // Any exception from the lookup or the listener is swallowed,
                                    // so a row removed during the delay (getAdapterPosition
                                    // returning -1) gives no callback instead of a crash.
                                    try {
                                        listener.setCountry(list.get(getAdapterPosition()).getTitle());
                                    } catch (Exception e) {
                                    }
                                }

                                break;
                            case "state":
                                if (listener != null) {
                                    try {
                                        listener.setState(list.get(getAdapterPosition()).getTitle());
                                    } catch (Exception e) {
                                    }
                                }

                                break;
                            case "city":
                                if (listener != null) {
                                    try {
                                        listener.setCity(list.get(getAdapterPosition()).getTitle());
                                    } catch (Exception e) {
                                    }
                                }

                                break;
                        }
                    }
                }, 250);

            }
        }
    }
}
