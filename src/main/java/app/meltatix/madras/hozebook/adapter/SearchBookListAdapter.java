/*
 * Shows searched books as cards with a cover, name, title and tag icons, and offers reading,
 * details and test-building actions from a popup menu. Each bind loads the cover from the network,
 * if Tools.isOnline says the device is online, and also saves it to local storage through
 * ManageStorage; when offline it reads that stored picture back instead. A tap on a card opens
 * DetailsBookActivity. A long press triggers the three-dots view, so both routes reach the same
 * popup in ViewHolder.onClick.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.activitys.TestChooseTypeActivity;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.List;

public class SearchBookListAdapter extends RecyclerView.Adapter<SearchBookListAdapter.ViewHolder> {
    private List<Book> books;
    private Context context;
    private DatabaseManager db;
    int downloadId = 0;
    ThinDownloadManager downloadManager = new ThinDownloadManager();
    int sizeX, sizeY;
    ProgressDialog dialog;

    public SearchBookListAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;

        // The context must be an Activity, or this cast throws ClassCastException; Tools.getWidth
        // needs the Activity to measure the screen.
        Activity activity = (Activity) context;
        sizeX = Tools.getWidth(activity);
        // Both sizes come from Tools.getWidth, so covers are sized from the screen width alone:
        // for a width of 1080, each cover is resized to 360 x 511 (360 * 1.42 = 511.2, truncated
        // by the int cast).
        sizeY = Tools.getWidth(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the item Layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_my_book_row, parent, false);

        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Environment.getExternalStorageDirectory().toString();
        final ManageStorage manageStorage = new ManageStorage(context);

        if (Tools.isOnline(context)) {
            // Picasso may not keep a strong reference to the Target, so the holder keeps one until
            // the bitmap arrives.
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The position is the one captured when this row was bound, so the bitmap is
                    // stored under that book's name even if the row has since been rebound.
                    manageStorage.createPictureFile(bitmap, books.get(position).getName());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            holder.coverTarget = target;


            // The same cover URL is requested twice: once straight into the ImageView for display,
            // and once into the Target below so the bitmap can be written to storage.
            Picasso.get().load(books.get(position).getCover())
                    .resize(sizeX / 3, (int) ((sizeY / 3) * 1.42)).centerCrop()
                    .into(holder.bookImage);

            Picasso.get().load(books.get(position).getCover())
                    .resize(sizeX / 3, (int) ((sizeY / 3) * 1.42)).centerCrop()
                    .into(target);

            Tools.log("aminBookImage", books.get(position).getCover());
        } else {
            // Offline, the cover is read from the stored picture file named after the book plus
            // ".jpg", with the same resize and crop as the online path.
            Picasso.get()
                    .load(manageStorage.getPictureFile(books.get(position).getName() + ".jpg"))
                    .resize(sizeX / 3, (int) ((sizeY / 3) * 1.42)).centerCrop()
                    .into(holder.bookImage);
        }

        db = new DatabaseManager(context);


        holder.bookName.setText(books.get(position).getName());
        holder.bookTitle.setText(books.get(position).getTitle());

        // A value of 0 hides the tag and any other value shows it; the same rule applies to the
        // description and free tags below. Both branches are set explicitly because recycled
        // holders keep the visibility from their previous book.
        if (books.get(position).getMusic() == 0) {
            holder.musicTag.setVisibility(View.GONE);
        } else {
            holder.musicTag.setVisibility(View.VISIBLE);
        }

        if (books.get(position).getDes() == 0) {
            holder.desTag.setVisibility(View.GONE);
        } else {
            holder.desTag.setVisibility(View.VISIBLE);
        }

        if (books.get(position).getFree() == 0) {
            holder.freeTag.setVisibility(View.GONE);
        } else {
            holder.freeTag.setVisibility(View.VISIBLE);
        }


        holder.card_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Reuses the three-dots click handling, so a long press opens the same popup menu;
                // returning true consumes the long press.
                holder.threeDots.callOnClick();
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows instead of throwing.
        if (books != null) {
            return books.size();
        } else {
            return 0;
        }
    }


    /**
     * Caches the row's views and handles clicks on both the card and the three-dots icon through
     * one onClick, which tells them apart by comparing the clicked view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView bookImage;
        TextView bookName;
        CardView card_view;
        TextView bookTitle;
        AppCompatImageView threeDots;
        AppCompatImageView freeTag;
        AppCompatImageView musicTag;
        AppCompatImageView desTag;
        Target coverTarget;

        public ViewHolder(View itemView) {
            super(itemView);

            // Initialize the views
            bookImage = itemView.findViewById(R.id.image_book);
            bookName = itemView.findViewById(R.id.name);
            bookTitle = itemView.findViewById(R.id.title);
            card_view = itemView.findViewById(R.id.card_view);
            threeDots = itemView.findViewById(R.id.three_dots);
            freeTag = itemView.findViewById(R.id.free_tag);
            musicTag = itemView.findViewById(R.id.music_tag);
            desTag = itemView.findViewById(R.id.des_tag);

            card_view.setOnClickListener(this);
            threeDots.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(view == card_view){
                Intent i = new Intent(context, DetailsBookActivity.class);
                i.putExtra("id", books.get(getAdapterPosition()).getBookId());
                context.startActivity(i);
            }
            else if (view==threeDots){
                // click PopupMenu
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());

                // A missing finaltest is set to "0" on the book itself, so the comparison with "1"
                // below has a value to work with.
                if (books.get(getAdapterPosition()).finaltest == null)
                    books.get(getAdapterPosition()).setFinaltest("0");

                // The test-builder item stays visible only when the book has either kind of test
                // ("true" in has_test or has_tashrihi) and finaltest is not "1"; for example,
                // has_test "true" with finaltest "0" keeps it, while finaltest "1" hides it
                // whatever the flags say.
                if ((!books.get(getAdapterPosition()).getHas_test().equals("true") &&
                        !books.get(getAdapterPosition()).getHas_tashrihi().equals("true")) ||
                        books.get(getAdapterPosition()).getFinaltest().equals("1"))
                    popup.getMenu().findItem(R.id.createTest).setVisible(false);

                // Books with a description, music or video get a different title on the first menu
                // item, taken from R.string.show_course.
                if (books.get(getAdapterPosition()).getDes() == 1 || books.get(getAdapterPosition()).getMusic() == 1 ||
                        books.get(getAdapterPosition()).getIsvideo().equals("1"))
                    popup.getMenu().findItem(R.id.one).setTitle(context.getResources().getString(R.string.show_course));

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Actions are chosen by comparing the item's visible title with fixed
                        // literals rather than by menu id, so a title from the menu resource or
                        // string resources that differs from these literals runs no action, though
                        // the click is still consumed.
                        if (item.getTitle().equals("مطالعه کتاب") || item.getTitle().equals("مشاهدۀ دوره")) {
                            DownloadManager.downloadBook(context, books.get(getAdapterPosition()));
                        } else if (item.getTitle().equals("جزئیات")) {
                            Intent i = new Intent(context, DetailsBookActivity.class);
                            i.putExtra("id", books.get(getAdapterPosition()).getBookId());
                            context.startActivity(i);
                        } else if (item.getTitle().equals("آزمون ساز")) {
                            Intent i = new Intent(context, TestChooseTypeActivity.class);
                            i.putExtra("id", books.get(getAdapterPosition()).getBookId());
                            context.startActivity(i);

                        }

                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        }
    }
}
