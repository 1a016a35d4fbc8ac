/*
 * Binds a list of Highlight objects to rows and handles each row's buttons: delete one entry, open
 * the book at its text, or show its full text in a dialog. A long press starts a contextual action
 * mode in which taps toggle rows into a selection, and a menu item then deletes that selection in
 * bulk. The adapter keeps the constructor's list by reference and removes entries from it
 * directly, so the caller sees the same removals. Selection state is spread over each item's
 * selected flag, selectedItems and selectedCount, and these must change together; the action mode
 * callback turns multiSelect on and resets everything when the mode ends.
 */
package app.meltatix.madras.rederbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.rederbook.dialog.DialogShow;
import app.meltatix.madras.rederbook.models.Highlight;

import java.util.ArrayList;

public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context context;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount reports 0 for null,
     * but binding requires a non-null list.
     */
    private ArrayList<Highlight> arrayList = new ArrayList<>();
    /**
     * Assigned on the first long press; updateActionModeTitle requires it to be non-null.
     */
    private ActionMode actionMode;
    /**
     * True only between onCreateActionMode and onDestroyActionMode; decides whether taps toggle
     * selection and whether a long press opens a new mode.
     */
    private boolean multiSelect = false;
    private ArrayList<Highlight> selectedItems = new ArrayList<>();
    /**
     * While false, every bind clears all selected flags, so selection highlighting lasts only as
     * long as the action mode.
     */
    private boolean visibleCheckbox = false;
    private int selectedCount=0;
    public RecyclerView_Adapter(Context context, ArrayList<Highlight> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }


    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder mainHolder, final int position) {



        final Highlight song = arrayList.get(position);


        if (arrayList.get(position).selected) {


            mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.multiSelectColor));

        } else {

            mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }


        // Rows show at most 250 characters: a 300-character highlight shows characters 0 to 249
        // followed by " ...", while the eye dialog shows the full text.
        String text=arrayList.get(position).highlight_text;

        if (text.length()>250){
             text=text.substring(0,250)+" ...";
        }

        mainHolder.text.setText(text);


        // Chooses deleteHighlight when seenk_server is 1 and deleteHighlightTag otherwise, both
        // keyed by highlight_id, then drops the row from the shared list.
        mainHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatabaseManager db=new  DatabaseManager(context);

                // The current adapter position is read at click time, so a row that moved or is
                // already being removed is not mistaken for another item.
                int pos = mainHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                if (arrayList.get(pos).seenk_server==1){

                    db.deleteHighlight(arrayList.get(pos).highlight_id);

                }else {

                    db.deleteHighlightTag(arrayList.get(pos).highlight_id);
                }

                arrayList.remove(pos);
                RecyclerView_Adapter.this.notifyItemRemoved(pos);
                // Rebinds from the removed index onward so later rows' listeners pick up their
                // shifted positions; removing index 2 of 5 leaves 4 items and rebinds from index
                // 2.
                RecyclerView_Adapter.this.notifyItemRangeChanged(pos, arrayList.size());


            }
        });


        // Sends bookid as "id" and text_id as "par", using the position captured at bind time,
        // then finishes the host, so the context must be an Activity.
        mainHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(context, ReadBookActivity.class);
                intent.putExtra("id",arrayList.get(position).bookid);
                intent.putExtra("par",arrayList.get(position).text_id);

                context.startActivity(intent);
                ((Activity)context).finish();


            }
        });

        // Both branches set visibility and enabled state because recycled holders keep whatever
        // the previous item left.
        if (arrayList.get(position).sharh==1){

                                    mainHolder.back.setVisibility(View.INVISIBLE);
                                    mainHolder.back.setEnabled(false);

                                }else {

                                    mainHolder.back.setVisibility(View.VISIBLE);
                                    mainHolder.back.setEnabled(true);
                                }


        if (arrayList.get(position).seenk_server==1){
            mainHolder.seenk.setVisibility(View.VISIBLE);
        }else {
            mainHolder.seenk.setVisibility(View.INVISIBLE);
        }


        mainHolder.eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogShow((Activity)context,arrayList.get(position).highlight_text,"").show();

            }
        });


        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        mainHolder.text.setTypeface(myTypeface);



        // Only colors 1, 2 and 3 set an icon; any other value leaves the holder's previous or
        // default drawable.
        switch (arrayList.get(position).highlight_color){

            case 1:

                mainHolder.highlight_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.highlight_orange));

                break;

            case 2:

                mainHolder.highlight_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.highlight_red));

                break;

            case 3:

                mainHolder.highlight_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.highlight_green));

                break;
        }


        if (!visibleCheckbox){

            mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));

            for (Highlight object : arrayList) {
                object.selected = false;
            }
        }


        // Starts the action mode and selects the pressed row; the title is set to the old count,
        // then immediately updated, so from zero it ends at 1. Returning true consumes the press
        // so no click follows.
        mainHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (!multiSelect) {
                    actionMode = ((AppCompatActivity) view.getContext()).startSupportActionMode(callback);
                    actionMode.setTitle(selectedCount + " مورد انتخاب شده");
                    visibleCheckbox = true;
                    arrayList.get(mainHolder.getAdapterPosition()).selected = true;
                    selectedItems.add(arrayList.get(mainHolder.getAdapterPosition()));
                    updateActionModeTitle(++selectedCount);

                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        // Toggles the flag, the selectedItems entry and the count together; with 2 selected,
        // tapping a selected row drops the title to 1.
        mainHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (multiSelect) {
                    if (arrayList.get(mainHolder.getAdapterPosition()).selected) {

                        arrayList.get(mainHolder.getAdapterPosition()).selected = false;
                        selectedItems.remove(arrayList.get(mainHolder.getAdapterPosition()));
                        mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        updateActionModeTitle(--selectedCount);
                        notifyDataSetChanged();
                    } else {

                        arrayList.get(mainHolder.getAdapterPosition()).selected = true;
                        selectedItems.add(arrayList.get(mainHolder.getAdapterPosition()));
                        mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.multiSelectColor));
                        updateActionModeTitle(++selectedCount);
                        notifyDataSetChanged();
                    }
                }
            }
        });
       }



       private void updateActionModeTitle(int count){
            actionMode.setTitle(count + " مورد انتخاب شده");
       }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches row views itself.
        ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);

        RecyclerViewHolder mainHolder = new RecyclerViewHolder(mainGroup);

        return mainHolder;
    }


    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = new MenuInflater(context);
            menuInflater.inflate(R.menu.contextual_action_bar_menu, menu);
            multiSelect = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the mode that the menu did not change after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Deletes each selected item with the same seenk_server rule as the row button,
            // removes it from the shared list, then finishing the mode runs onDestroyActionMode.
            if (item.getItemId() == R.id.delete) {

                for (Highlight iem : selectedItems){

                    DatabaseManager db=new  DatabaseManager(context);

                    if (iem.seenk_server==1){

                        db.deleteHighlight(iem.highlight_id);

                    }else {

                        db.deleteHighlightTag(iem.highlight_id);
                    }

                    arrayList.remove(iem);
                }

                notifyDataSetChanged();
                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The refresh below rebinds with visibleCheckbox false, which clears every item's
            // selected flag.
            multiSelect = false;
            selectedItems.clear();
            visibleCheckbox = false;
            selectedCount=0;
            notifyDataSetChanged();
        }
    };
}
