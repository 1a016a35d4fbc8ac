/*
 * Lists highlights in a RecyclerView, each with its text, note, book name, color swatch and a
 * horizontal tag list, and supports filtering by note text and a multi-select mode. The full set
 * is kept in the static list, while oldFilteredList holds the rows actually shown. getFilter
 * builds a subset of list, and updateList diffs that subset against oldFilteredList before
 * swapping it in. A long press toggles an item's selected flag and turns multi-select on, after
 * which plain taps toggle selection too; otherwise taps are passed to a click listener.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.HighlightsActivity;
import app.meltatix.madras.hozebook.interfaces.EnableMultiSelectListener;
import app.meltatix.madras.hozebook.interfaces.HighlightOptionOnClickListener;
import app.meltatix.madras.hozebook.models.HighlightModel;
import app.meltatix.madras.hozebook.models.TagModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.highlightViewHolder> implements Filterable {

    /**
     * Static, so every instance shares it, and constructing or calling setList on any adapter
     * replaces it for all; it is the unfiltered source the filter searches.
     */
    public static List<HighlightModel> list;
    /**
     * The rows on screen; getItemCount, binding and clicks all index into this copy, not into
     * list.
     */
    public static List<HighlightModel> oldFilteredList;
    /**
     * When both listener and listener2 are set, listener2 wins; the same order applies to
     * enableListener2 over enableListener.
     */
    public static HighlightOptionOnClickListener listener;
    public static HighlightOptionOnClickListener listener2;
    public static EnableMultiSelectListener enableListener;
    public static EnableMultiSelectListener enableListener2;
    List<HighlightModel> newFilteredList;
    Activity activity;
    /**
     * Turned on by checkMultiSelect and set either way through
     * HighlightsActivity.changeEnableListener; it decides whether a tap selects a row or is
     * reported as a click.
     */
    boolean enableMultiSelect = false;
    private DatabaseManager db;

    public HighlightAdapter(Activity activity, List<HighlightModel> list) {
        this.activity = activity;
        this.list = list;
        this.oldFilteredList = new ArrayList<>();
        oldFilteredList.addAll(list);
        db = new DatabaseManager(activity);
    }

    /**
     * Replaces the source list and resets the displayed rows to a copy of it; no change
     * notification is sent here, so the view is not told about the new rows.
     */
    public void setList(List<HighlightModel> list) {
        this.list = list;
        oldFilteredList = new ArrayList<>();
        oldFilteredList.addAll(list);
    }

    /**
     * Resets only the displayed rows, leaving the filter source untouched, and also sends no
     * change notification.
     */
    public void setOldList(List<HighlightModel> list) {
        oldFilteredList = new ArrayList<>();
        oldFilteredList.addAll(list);
    }

    /**
     * The diff compares the rows currently shown with the new ones and dispatches inserts,
     * removals and changes to this adapter; only after that is oldFilteredList replaced by a copy,
     * so the diff still sees the old state. For example, showing 5 rows and filtering down to the
     * 2 whose notes match dispatches 3 removals.
     */
    public void updateList(List<HighlightModel> newHotModelList) {
        List<HighlightModel> oldPictures = oldFilteredList;
        HighlightsDiffUtilCallback hotPicturesDiffUtilCallback = new HighlightsDiffUtilCallback(oldPictures, newHotModelList);
        DiffUtil.DiffResult hotPicturesDiffResult = DiffUtil.calculateDiff(hotPicturesDiffUtilCallback);
        hotPicturesDiffResult.dispatchUpdatesTo(HighlightAdapter.this);

        oldFilteredList = new ArrayList<>();
        oldFilteredList.addAll(newHotModelList);
    }

    @NonNull
    @Override
    public highlightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new highlightViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_highlights, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final highlightViewHolder holder, final int position) {

        List<TagModel> tagModelList = new ArrayList<>();
        // Copies the tags so the nested TagAdapter gets its own list; a new TagAdapter and layout
        // manager are created on every bind, laid out horizontally in reverse order.
        tagModelList.addAll(oldFilteredList.get(position).getTagList());
        TagAdapter tagAdapter = new TagAdapter(activity, tagModelList, false);

        holder.tagRecyclerView.setAdapter(tagAdapter);

        holder.tagRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true));
        holder.tagRecyclerView.setNestedScrollingEnabled(false);

        holder.highlightText.setText(oldFilteredList.get(position).getHighlightText());

        // Looks the book up by id on every bind to show its name.
        holder.highlightBookName.setText(db.getBook(oldFilteredList.get(position).getBookId()).getName());

        holder.noteText.setText(oldFilteredList.get(position).getNoteText());
        // An empty note hides the note view; both branches set visibility because views are
        // recycled.
        if (oldFilteredList.get(position).getNoteText().equals("")) {
            holder.noteText.setVisibility(View.GONE);
        } else {
            holder.noteText.setVisibility(View.VISIBLE);
        }

        // Colors are stored as the strings "1" to "5", each mapped to a fixed tint on the swatch;
        // any other value sets no tint, so the view keeps whatever tint it last had.
        switch (oldFilteredList.get(position).getColor()) {
            case "5":
                holder.highlightTextBG.setColorFilter(Color.parseColor("#b9a779"));
                break;
            case "4":
                holder.highlightTextBG.setColorFilter(Color.parseColor("#3c479c"));
                break;
            case "3":
                holder.highlightTextBG.setColorFilter(Color.parseColor("#81E36F"));
                break;
            case "2":
                holder.highlightTextBG.setColorFilter(Color.parseColor("#FF7A7A"));
                break;
            case "1":
                holder.highlightTextBG.setColorFilter(Color.parseColor("#EBAA78"));
                break;
        }

        if (oldFilteredList.get(position).isSelected()) {
            holder.mainParent.setBackgroundResource(R.color.colorSelected);
        } else {
            holder.mainParent.setBackgroundResource(R.color.transparent);
        }

        // The divider is only adjusted when the activity is not filtered: it is hidden on the last
        // row of the full list and shown on the others. While filtering, a recycled view keeps its
        // earlier divider visibility.
        if (!HighlightsActivity.FILTERED) {
            if (position == list.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        // Each bind replaces the activity's static listener with one tied to this adapter, so the
        // activity can switch multi-select on or off here.
        HighlightsActivity.changeEnableListener = new EnableMultiSelectListener() {
            @Override
            public void enable(Boolean aBoolean) {
                enableMultiSelect = aBoolean;
            }
        };
    }

    @Override
    public int getItemCount() {
        return oldFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering off the main thread and publishResults on it, so the list
        // swap and diff dispatch happen on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                //get strings to filter
                Tools.log("performFiltering", constraint.toString());
                String filterPattern = constraint.toString();
                newFilteredList = new ArrayList<>();

                // An empty pattern restores every highlight; otherwise matching is a
                // case-insensitive substring test on the note text only, so "Ide" matches a note
                // reading "great idea".
                if (filterPattern.isEmpty()) {
                    newFilteredList.clear();
                    newFilteredList.addAll(list);
                } else {
                    for (HighlightModel hotModel : list) {
                        if (hotModel.getNoteText().toLowerCase().contains(filterPattern.toLowerCase())) {
                            newFilteredList.add(hotModel);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = newFilteredList;
                filterResults.count = newFilteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //this is called after performFiltering returns values
                List<HighlightModel> newModel = (List<HighlightModel>) results.values;
                updateList(newModel);
            }
        };
    }

    /**
     * Sets enableMultiSelect when at least one displayed row is selected and never clears it; the
     * enable listener is then told true whether or not any row was selected.
     */
    private void checkMultiSelect() {

        boolean isEnabled = false;

        for (int i = 0; i < oldFilteredList.size(); i++) {
            if (oldFilteredList.get(i).isSelected()) {
                isEnabled = true;
                break;
            }
        }

        if (isEnabled) {
            enableMultiSelect = true;
        }

        if (enableListener2 != null) {
            enableListener2.enable(true);
        } else if (enableListener != null) {
            enableListener.enable(true);
        }
    }

    public class highlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        RecyclerView tagRecyclerView;
        TextView highlightText, noteText, highlightBookName;
        AppCompatImageView highlightTextBG;
        View divider;

        RelativeLayout editParent, mainParent;

        public highlightViewHolder(@NonNull View itemView) {
            super(itemView);

            tagRecyclerView = itemView.findViewById(R.id.tagRecyclerView);
            highlightText = itemView.findViewById(R.id.highlightText);
            highlightTextBG = itemView.findViewById(R.id.highlightTextBG);
            noteText = itemView.findViewById(R.id.noteText);
            editParent = itemView.findViewById(R.id.editParent);
            mainParent = itemView.findViewById(R.id.mainParent);
            highlightBookName = itemView.findViewById(R.id.highlightBookName);
            divider = itemView.findViewById(R.id.divider);


            mainParent.setOnClickListener(this);
            mainParent.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view == mainParent) {
                // In multi-select mode a tap toggles the row's selection and rebinds all rows;
                // outside it the tap is reported by adapter position.
                if (enableMultiSelect) {
                    oldFilteredList.get(getAdapterPosition()).setSelected(!oldFilteredList.get(getAdapterPosition()).isSelected());
                    checkMultiSelect();
                    notifyDataSetChanged();
                } else {
                    if (listener2 != null) {
                        listener2.clicked(getAdapterPosition());
                    } else if (listener != null) {
                        listener.clicked(getAdapterPosition());
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (v == mainParent) {
                // A long press toggles selection even outside multi-select mode, which is how the
                // mode is entered, and rebinds only this row. Returning true consumes the press so
                // it is not also handled as a click.
                oldFilteredList.get(getAdapterPosition()).setSelected(!oldFilteredList.get(getAdapterPosition()).isSelected());
                checkMultiSelect();
                notifyItemChanged(getAdapterPosition());
                return true;
            }
            return true;
        }
    }
}
