/*
 * Shows books as selectable cover tiles; each FilterModel id names a book that is looked up in the
 * local database. Online, Picasso fetches the cover twice: once into the tile and once into a
 * Target that saves it to local storage under the book's name. Offline, the cover is loaded from
 * that saved file instead. Tapping a tile flips its selected flag, redraws the list and notifies
 * the static listener, so another screen can react to the new selection.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.interfaces.readBookOnClickListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.FilterModel;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.ManageStorage;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class FilterBookAdapter extends RecyclerView.Adapter<FilterBookAdapter.FilterBookViewHolder> {

    private static final String TAG = "FilterBookAdapter";
    Activity activity;
    List<FilterModel> list;
    /**
     * Both sizes come from Tools.getWidth, read once in the constructor; each tile's cover is a
     * third of it wide.
     */
    int sizeX;
    int sizeY;
    /**
     * Opened once per adapter and queried on every bind.
     */
    DatabaseManager db;
    public static readBookOnClickListener listener;

    public FilterBookAdapter(Activity activity, List<FilterModel> list) {
        this.activity = activity;
        this.list = list;
        this.db = new DatabaseManager(activity);
        sizeX = Tools.getWidth(activity);
        sizeY = Tools.getWidth(activity);
    }

    @Override
    public FilterBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterBookViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_filter_book,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterBookViewHolder holder, int position) {

        // The FilterModel id is a string holding the book's numeric database id; Integer.parseInt
        // throws NumberFormatException if it is not a number.
        Book book = db.getBook(Integer.parseInt(list.get(position).getId()));
        ManageStorage manageStorage = new ManageStorage(activity);
        // Online binds save the cover again on every bind; offline binds rely on a file saved by
        // an earlier online bind.
        if (Tools.isOnline(activity)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Stores the downloaded cover, already resized and cropped, so that later
                    // offline binds can show it.
                    manageStorage.createPictureFile(bitmap, book.getName());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Size is a third of the width by 1.42 times that. For a width of 1080 this gives 1080
            // / 3 = 360 wide and (int)(360 * 1.42) = 511 high, centre-cropped.
            Picasso.get().load(book.getCover()).resize(sizeX / 3, (int) ((sizeY / 3) * 1.42)).centerCrop().into(holder.bookImage);
            // Picasso holds Targets only weakly, so the holder keeps this Target until the file is saved.
            holder.coverTarget = target;
            // A second request for the same image goes to the Target so the bitmap can be written
            // to storage apart from the view.
            Picasso.get().load(book.getCover()).resize(sizeX / 3, (int) ((sizeY / 3) * 1.42)).centerCrop().into(target);

            Tools.log("aminBookImage", book.getCover());
        }else{
            // Offline covers come from the picture file named after the book with a .jpg suffix,
            // at the same size as online covers.
            Picasso.get()
                    .load(manageStorage.getPictureFile(book.getName() + ".jpg"))
                    .resize(sizeX / 3, (int) ((sizeY / 3) * 1.42))
                    .centerCrop()
                    .into(holder.bookImage);
        }
        holder.bookName.setText(list.get(position).getText());

        // The selection overlay is set from the model flag on every bind, so a recycled tile shows
        // the state of the book it now holds.
        if (list.get(position).getSelected()){
            holder.selectedParent.setVisibility(View.VISIBLE);
        }else{
            holder.selectedParent.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Logs the count each time RecyclerView asks for it.
        Log.d(TAG, "getItemCount: " + list.size());
        return list.size();
    }

    public class FilterBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RelativeLayout parent, selectedParent;
        AppCompatImageView bookImage;
        TextView bookName;
        /**
         * Strong reference to the save Target from this row's latest bind.
         */
        Target coverTarget;

        public FilterBookViewHolder(@NonNull View itemView) {
            super(itemView);

            selectedParent = itemView.findViewById(R.id.selectedParent);
            bookImage = itemView.findViewById(R.id.bookImage);
            bookName = itemView.findViewById(R.id.bookName);
            parent = itemView.findViewById(R.id.parent);
            parent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (v == parent){
                // Ignores taps while the row has no adapter position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Flips the flag in the model, then redraws every row so each overlay follows. The
                // listener is told afterwards, and the call is skipped when none is set.
                list.get(getAdapterPosition()).setSelected(!list.get(getAdapterPosition()).getSelected());
                notifyDataSetChanged();
                if(listener != null)
                    listener.onClick();
            }
        }
    }
}
