/*
 * Binds a list of Note objects to rows showing a title, the note text and the user's own text,
 * with per-row delete, open-in-book and full-text dialog buttons. A long press starts a contextual
 * action mode where taps toggle rows into a selection that a menu item deletes in bulk. The
 * constructor's list is shared by reference and edited in place. The selected flags, selectedItems
 * and selectedCount change together, multiSelect is set by the action mode callback, and all of
 * them are reset when the mode is destroyed.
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
import app.meltatix.madras.rederbook.models.Note;

import java.util.ArrayList;

public class RecyclerView_Adapter_Note extends RecyclerView.Adapter<RecyclerViewHolderNot> {

    private Context context;
    /**
     * Replaced by the constructor argument; a null list gives a count of 0, but binding needs a
     * non-null list.
     */
    private ArrayList<Note> arrayList = new ArrayList<>();
    private ActionMode actionMode;
    private boolean multiSelect = false;
    private ArrayList<Note> selectedItems = new ArrayList<>();
    /**
     * When false, each bind resets every note's selected flag.
     */
    private boolean visibleCheckbox = false;
    /**
     * Kept equal to selectedItems' size through paired increments and decrements, and shown in the
     * action mode title.
     */
    private int selectedCount=0;
    public RecyclerView_Adapter_Note(Context context, ArrayList<Note> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }


    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolderNot mainHolder, final int position) {



        final Note note = arrayList.get(position);


        if (arrayList.get(position).selected) {


            mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.multiSelectColor));

        } else {

            mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        String textnot=arrayList.get(position).not_text;
        String textUser = arrayList.get(position).not_text_user;
        String title=arrayList.get(position).title;


        // Only not_text is shortened, to 250 characters plus " ..."; not_text_user and title are
        // shown whole.
        if (textnot.length()>250){
           textnot=textnot.substring(0,250)+" ...";
        }



        mainHolder.text.setText(textnot);
        mainHolder.textUser.setText(textUser);
        mainHolder.title.setText(title);


        // The deletion uses the position captured at bind time; the range notification below
        // rebinds later rows so their captured positions move down by one.
        mainHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatabaseManager db=new  DatabaseManager(context);

                // deletNot is used when seenk_server is 1 and deleteNotTag otherwise, both keyed
                // by not_id.
                if (arrayList.get(position).seenk_server==1){

                    db.deletNot(arrayList.get(position).not_id);

                }else {

                    db.deleteNotTag(arrayList.get(position).not_id);
                }

                arrayList.remove(position);
                RecyclerView_Adapter_Note.this.notifyItemRemoved(position);
                // Removing index 1 of 4 leaves 3 notes and rebinds from index 1.
                RecyclerView_Adapter_Note.this.notifyItemRangeChanged(position, arrayList.size());


            }
        });


        // Opening the book finishes the host Activity, so the context passed in must be an
        // Activity.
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

        // Recycled holders need both branches, or a hidden back button would carry over to the
        // next note.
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

                // Unlike the highlight dialog, the second argument carries the user's text.
                new DialogShow((Activity)context,arrayList.get(position).not_text,arrayList.get(position).not_text_user).show();

            }
        });


        // The vazir.ttf asset font is applied to the note text only, on each bind.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        mainHolder.text.setTypeface(myTypeface);


        if (!visibleCheckbox){

            mainHolder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));

            for (Note object : arrayList) {
                object.selected = false;
            }
        }


        // Returning true consumes the long press so the click listener does not also toggle the
        // row.
        mainHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (!multiSelect) {
                    // The first selection sets the title twice, first to the old count and then to
                    // the incremented one, so starting from zero shows 1.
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

        // Taps do nothing outside selection mode; inside it they flip the row and adjust the
        // count, for example from 3 to 2 when deselecting.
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



    /**
     * actionMode must already exist; the count is prefixed to a fixed label.
     */
    private void updateActionModeTitle(int count){
        actionMode.setTitle(count + " مورد انتخاب شده");
    }


    @Override
    public RecyclerViewHolderNot onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_not, parent, false);

        RecyclerViewHolderNot mainHolder = new RecyclerViewHolderNot(mainGroup);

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
            return false;
        }

        // Bulk delete applies the seenk_server rule to every selected note, removes each from the
        // shared list, refreshes, then ends the mode.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {

                for (Note iem : selectedItems){

                    DatabaseManager db=new  DatabaseManager(context);

                    if (iem.seenk_server==1){

                        db.deletNot(iem.not_id);

                    }else {

                        db.deleteNotTag(iem.not_id);
                    }

                    // remove(Object) drops the first element equal to iem.
                    arrayList.remove(iem);
                }

                notifyDataSetChanged();
                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting here covers every way the mode ends, including leaving it without
            // deleting.
            multiSelect = false;
            selectedItems.clear();
            visibleCheckbox = false;
            selectedCount=0;
            notifyDataSetChanged();
        }
    };
}
