/*
 * Lists the user's books as cards, each with a cover, a shortened name, a title, three flag badges
 * and an update badge, and starts a book's download when its card is tapped. Binding a row caches
 * the cover for offline use, shows the update badge from the database, and replaces the static
 * dlBookListener. When a download finishes, that listener looks up downloadingBook, the book last
 * started from this adapter, and updates its row. In an "UPDATED_BOOK" list the row is removed at
 * once. In other lists, 350 ms later the book's need_update is set to "0", the row is redrawn, and
 * the static dialog is closed.
 */
package app.meltatix.madras.hozebook.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.activitys.TestChooseTypeActivity;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.interfaces.onCreateListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterMainMyBook extends RecyclerView.Adapter<RecyclerViewHolderMain> {

    private static final String TAG = "RecyclerViewAdapterMain";

    private Context context;
    /**
     * Kept by reference, so removing a finished book in an "UPDATED_BOOK" list also removes it
     * from the caller's list.
     */
    private List<Book> arrayList = new ArrayList<>();
    int downloadId=0;
    ThinDownloadManager downloadManager = new ThinDownloadManager();

    Drawable befor;
    int sizeX,sizeY;

    public static ProgressDialog dialog1;
    DatabaseManager db;

    private long mLastClickTime = 0;

    /**
     * Set just before each download starts, so the completion listener can find the row by
     * indexOf; it stays null until a download is started from this adapter.
     */
    private Book downloadingBook;

    /**
     * Compared with "UPDATED_BOOK" to choose between hiding the update badge logic at bind and
     * removing or redrawing a row when a download completes.
     */
    String type;

    /**
     * Static, so only the listener from the most recent bind of any instance receives completion
     * calls.
     */
    public static DownloadListener dlBookListener;

    public RecyclerViewAdapterMainMyBook(Context context, List<Book> arrayList, int sizeX, int sizeY, String type) { //Constructor
        this.context = context;
        this.arrayList = arrayList;
        // The sizeX and sizeY arguments are ignored; both fields take the screen width, so the
        // context must be an Activity for the cast.
        this.sizeX = Tools.getWidth((Activity)context);
        this.sizeY = Tools.getWidth((Activity)context);
        this.type=type;
    }

    /**
     * Returns the total number of items
     * in the data set held by the adapter.
     */
    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return arrayList != null ? arrayList.size() : 0;
    }

    /**
     * Called by RecyclerView to display the data
     * at the specified position. This method updates
     * the contents of the
     * {@link RecyclerViewHolderMain#itemView} to reflect the
     * item at the given position.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolderMain holder, final int position) {

        Book book = arrayList.get(position);

        dialog1=new ProgressDialog(context);
        // A new database manager is made on each bind and queried below for the update badge.
        db = new DatabaseManager(context);

        if (dialog1.isShowing() && dialog1!=null ){

            dialog1.dismiss();
        }

        // Each bind replaces the static listener on ReadBookActivity with one that does nothing.
        ReadBookActivity.listener3 = new onCreateListener() {
            @Override
            public void createListener() {

            }
        };

        final ManageStorage manageStorage=new ManageStorage(context);

        if(Tools.isOnline(context)) {
            // stores the loaded cover so it can be shown offline
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    manageStorage.createPictureFile(bitmap,arrayList.get(position).getName());
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // Both sizes derive from the screen width: for 720 the cover is 240 by (int)(240*1.42)
            // = 340 pixels.
            Picasso.get().load(arrayList.get(position).getCover()).resize(sizeX/3, (int)((sizeY/3)*1.42)).centerCrop().into(holder.bookImage);
            // The target is stored on the holder so it stays referenced while the image loader
            // works; binding the holder again replaces it.
            holder.coverTarget = target;
            Picasso.get().load(arrayList.get(position).getCover()).resize(sizeX/3, (int)((sizeY/3)*1.42)).centerCrop().into(target);
            Tools.log("aminBookImage",arrayList.get(position).getCover());

        }else{
            // Offline, the cover cached online is read back by the book's name plus ".jpg".
            Picasso.get().load(manageStorage.getPictureFile(arrayList.get(position).getName()+".jpg")).resize(sizeX/3, (int)((sizeY/3)*1.42)).centerCrop().into(holder.bookImage);
        }


        String bname=arrayList.get(position).getName();


        // Names over 17 characters become their first 15 plus "...", so a 20-character name shows
        // as 18 characters.
        if(bname.length()>17) {
            holder.name.setText(bname.substring(0,15) + "...");
        }
        else{
            holder.name.setText(bname);
        }
        holder.title.setText(arrayList.get(position).getTitle());

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        holder.name.setTypeface(tf);
        holder.title.setTypeface(tf);

        // Zero hides a badge and any other value shows it; both branches reset recycled holders.
        if(arrayList.get(position).getMusic()==0){
            holder.musicTag.setVisibility(View.GONE);
        }else{
            holder.musicTag.setVisibility(View.VISIBLE);
        }
        if(arrayList.get(position).getDes()==0 ){
            holder.desTag.setVisibility(View.GONE);
        }else{
            holder.desTag.setVisibility(View.VISIBLE);
        }

        if(arrayList.get(position).getFree()==0){
            holder.freeTag.setVisibility(View.GONE);
        }else{
            holder.freeTag.setVisibility(View.VISIBLE);
        }

        // The update badge is set only outside the "UPDATED_BOOK" list, from the database flag for
        // the book's id; in that list the badge keeps whatever visibility the view already has.
        if (!type.equals("UPDATED_BOOK")){

            if (db.getUpdateNeed(arrayList.get(position).getBookId())){

                holder.updateNeedImage.setVisibility(View.VISIBLE);
            }else{
                holder.updateNeedImage.setVisibility(View.GONE);
            }
        }

        holder.threeDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());

                // Defaults a null finaltest to "0" on the book so the equals check below cannot
                // throw.
                if(arrayList.get(position).finaltest==null){
                    arrayList.get(position).setFinaltest("0");
                }
                // The test-builder item is shown only for books with a test or a tashrihi of
                // "true" whose finaltest is not "1".
                if ((arrayList.get(position).getHas_test().equals("true")||arrayList.get(position).getHas_tashrihi().equals("true")) && !arrayList.get(position).finaltest.equals("1")){

                }else{
                    popup.getMenu().findItem(R.id.createTest).setVisible(false);

                }

                if (arrayList.get(position).getDes()==1 || arrayList.get(position).getMusic()==1 || arrayList.get(position).getIsvideo().equals("1")){

                    popup.getMenu().findItem(R.id.one).setTitle(context.getResources().getString(R.string.show_course));

                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId()==R.id.one) {

                            // Recorded before the download starts so the completion listener can
                            // locate this row.
                            downloadingBook = arrayList.get(position);
                            DownloadManager.downloadBook(context, arrayList.get(position));

                        }else if(item.getTitle().equals("جزئیات")){

                            Intent i = new Intent(context, DetailsBookActivity.class);
                            i.putExtra("id", arrayList.get(position).getBookId());
                            context.startActivity(i);

                        }else if(item.getTitle().equals("آزمون ساز")){
                            Intent i = new Intent(context, TestChooseTypeActivity.class);
                            i.putExtra("id", arrayList.get(position).getBookId());
                            context.startActivity(i);
                        }
                        return true;
                    }
                });

                popup.show();

            }
        });

        // Taps within 1000 ms of the last accepted tap on any card are ignored; a tap at 3000 ms
        // blocks one at 3900 ms but not one at 4001 ms.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //prevent double click in 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();

                downloadingBook = arrayList.get(position);
                DownloadManager.downloadBook(context, arrayList.get(position));
            }
        });

        // The static listener is replaced on every bind; a completed download acts on the row of
        // the book whose download was last started from this adapter.
        dlBookListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {

                Log.d(TAG, "downloadCompleteListener: ");

                // The result is -1 when downloadingBook is null or no longer in the list; every
                // use below checks index >= 0.
                final int index = arrayList.indexOf(downloadingBook);

                // In the "UPDATED_BOOK" list the finished book is removed at once and its removal
                // animated.
                if (type.equals("UPDATED_BOOK")){
                    Log.d(TAG, "UPDATED_BOOK");
                    if (index >= 0) {
                        arrayList.remove(index);
                        notifyItemRemoved(index);
                    }
                }

                // A Handler made without a Looper argument binds to the calling thread's Looper,
                // so this listener must be called on a thread that has one; the runnable runs
                // after 350 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Reached only outside the "UPDATED_BOOK" list, where nothing was
                            // removed, so index still points at the finished book.
                            if (!type.equals("UPDATED_BOOK") && index >= 0){

                                Log.d(TAG, "!UPDATED_BOOK");
                                arrayList.get(index).setNeed_update("0");
                                notifyItemChanged(index);
                            }

                            // Closes the shared static dialog if it exists and is showing.
                            if (dialog1!=null && dialog1.isShowing()) {
                                dialog1.hide();
                                dialog1.dismiss();
                            }
                        }catch (Exception e){
                            // Any exception from the delayed step is only logged, so the list and
                            // dialog stay as they were at that point.
                            Tools.log("Error",e.getMessage());
                        }
                    }
                },350);
            }
        };

        // A long press clicks the three-dot view inside the card to open the same popup, and
        // returning true consumes the event.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((AppCompatImageView) view.findViewById(R.id.three_dots)).callOnClick();
                return true;
            }
        });
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerViewHolderMain} of the given type to represent
     * an item.
     * <p>
     * The view is inflated from the item_main_row layout.
     */
    @Override
    public RecyclerViewHolderMain onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_row, parent, false);
        RecyclerViewHolderMain holder = new RecyclerViewHolderMain(view);
        return holder;
    }

    private String readFromFileForEmptyBook(String path) {
        Environment.getExternalStorageDirectory().toString();
        // Returns the file's lines, each followed by a newline; if opening or reading throws an
        // IOException, it returns only the text read before the error.
        File file = new File(path);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            //You'll need to add proper error handling here
        }
        return text.toString();
    }
    private Drawable resize(Drawable image,int sizeX,int sizeY) {
        // Requires a BitmapDrawable; the bitmap is stretched to exactly sizeX by sizeY with
        // filtering off.
        Bitmap d = ((BitmapDrawable)image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, sizeX, sizeY, false);
        return new BitmapDrawable(context.getResources(), bitmapOrig);
    }



}
