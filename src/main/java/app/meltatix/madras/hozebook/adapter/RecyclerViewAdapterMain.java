/*
 * Shows up to twelve books as cards, each with a cover image, a shortened name, a title and three
 * flag badges, and wires each card's tap, long press and three-dot menu. When the device is
 * online, onBindViewHolder loads the cover from the book's image URL into the card and, through a
 * second request, into a Target that writes the bitmap to storage; when offline it reads that
 * stored file instead. The menu hides or retitles items from the book's test and media fields,
 * then starts a download, the details screen or the test builder. The shared fields context and
 * mLastClickTime serve every row.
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
import android.os.SystemClock;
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
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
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

public class RecyclerViewAdapterMain extends RecyclerView.Adapter<RecyclerViewHolderMain> {

    private static final String TAG = "RecyclerViewAdapterMain";

    /**
     * Must be an Activity: onBindViewHolder casts it to Activity to measure the screen width for
     * cover sizes.
     */
    private Context context;
    private ArrayList<Book> arrayList = new ArrayList<>();
    int downloadId=0;
    ThinDownloadManager downloadManager = new ThinDownloadManager();

    Drawable befor;
    /**
     * Stored from the constructor, but onBindViewHolder sizes covers from Tools.getWidth instead.
     */
    int sizeX,sizeY;

    public static ProgressDialog dialog1;
    DatabaseManager db;

    /**
     * One timestamp for the whole adapter, so a tap on any card blocks taps on every card for the
     * next second.
     */
    private long mLastClickTime = 0;

    // Holds cover targets strongly until their load ends, since the image loader keeps them weakly.
    private final ArrayList<Target> coverTargets = new ArrayList<>();

    public RecyclerViewAdapterMain(Context context, ArrayList<Book> arrayList,int sizeX,int sizeY) { //Constructor
        this.context = context;
        // The caller's list is kept by reference, not copied, so rows read whatever the caller's
        // list holds at bind and click time.
        this.arrayList = arrayList;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    /**
     * Returns the number of items shown,
     * at most 12.
     */
    @Override
    public int getItemCount() {
        // Caps the row count; with 20 books only positions 0 to 11 are bound, with 5 books all 5
        // are.
        return Math.min(arrayList.size(),12);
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

        // The static dialog is replaced on every bind, so after a scroll it refers to the dialog
        // made for the last bound row.
        dialog1=new ProgressDialog(context);

        final ManageStorage manageStorage=new ManageStorage(context);

        if(Tools.isOnline(context)) {
            // stores the loaded cover so it can be shown offline
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    coverTargets.remove(this);
                    manageStorage.createPictureFile(bitmap,arrayList.get(position).getName());
                }


                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    coverTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The cover is sized to a third of the screen width with a 1.42 height ratio; for a
            // width of 1080 that is 360 by (int)(360*1.42) = 511 pixels.
            Picasso.get().load(arrayList.get(position).getImagepath()).resize(Tools.getWidth((Activity)context)/3, (int)((Tools.getWidth((Activity)context)/3)*1.42)).centerCrop().into(holder.bookImage);
            // Added before the request so the target is still referenced when a callback removes
            // it.
            coverTargets.add(target);
            // Same URL and size again, this time into the target, whose loaded bitmap is written
            // to storage under the book's name for the offline branch.
            Picasso.get().load(arrayList.get(position).getImagepath()).resize(Tools.getWidth((Activity)context)/3, (int)((Tools.getWidth((Activity)context)/3)*1.42)).centerCrop().into(target);
        }else{
            // Offline, the cover is looked up as the book's name plus ".jpg" and cropped to the
            // same size as online.
            Picasso.get().load(manageStorage.getPictureFile(arrayList.get(position).getName()+".jpg")).resize(Tools.getWidth((Activity)context)/3, (int)((Tools.getWidth((Activity)context)/3)*1.42)).centerCrop().into(holder.bookImage);
        }


        String bname=arrayList.get(position).getName();

        // Names longer than 17 characters are cut to 15 plus "...": a 20-character name shows as
        // 18 characters, while a 17-character name is shown whole.
        if(bname.length()>17) {
            holder.name.setText(bname.substring(0,15) + "...");
        }
        else{
            holder.name.setText(bname);
        }
        holder.title.setText(arrayList.get(position).getTitle());


        // The font is created from assets on each bind and applied to both text fields.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        holder.name.setTypeface(tf);
        holder.title.setTypeface(tf);

        // A flag of 0 hides the badge and any other value shows it; both branches are needed
        // because recycled holders keep the last row's visibility.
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

        holder.threeDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());

                // A null finaltest is set to "0" on the book itself, so the equals call below
                // cannot throw.
                if(arrayList.get(position).finaltest==null){
                    arrayList.get(position).setFinaltest("0");
                }
                // The test-builder item stays only when the book has a test or a tashrihi set to
                // "true" and finaltest is not "1"; every other case hides it.
                if ((arrayList.get(position).getHas_test().equals("true")||arrayList.get(position).getHas_tashrihi().equals("true")) && !arrayList.get(position).getFinaltest().equals("1")){

                }else{
                    popup.getMenu().findItem(R.id.createTest).setVisible(false);

                }

                // Item one is retitled for books with des or music equal to 1 or isvideo equal to
                // "1"; its click still goes to DownloadManager.downloadBook.
                if (arrayList.get(position).getDes()==1 || arrayList.get(position).getMusic()==1 || arrayList.get(position).getIsvideo().equals("1")){

                    popup.getMenu().findItem(R.id.one).setTitle(context.getResources().getString(R.string.show_course));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Item one is matched by id, the other two by their title text, so those
                        // branches fire only while the menu resource titles equal these exact
                        // strings.
                        if (item.getItemId()==R.id.one) {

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

        // Clicks within 1000 ms of the last accepted one are dropped: with a click at 5000 ms, one
        // at 5600 ms is ignored and one at 6100 ms opens the details screen.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //prevent double click in 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent i = new Intent(context, DetailsBookActivity.class);
                i.putExtra("id", arrayList.get(position).getBookId());
                context.startActivity(i);
            }
        });

        // A long press opens the same popup by clicking the three-dot view found inside the card,
        // which must be an AppCompatImageView for the cast to succeed.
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
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_row, parent, false);
        RecyclerViewHolderMain holder = new RecyclerViewHolderMain(view);
        return holder;
    }

    private String readFromFileForEmptyBook(String path) {
        Environment.getExternalStorageDirectory().toString();
        // Reads the file line by line and appends a newline after each line, so the text ends with
        // one; on an IOException it returns whatever was read before the error, which is empty
        // when the file cannot be opened.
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
        // The drawable must be a BitmapDrawable for this cast; the bitmap is scaled to exactly
        // sizeX by sizeY without filtering, ignoring its aspect ratio.
        Bitmap d = ((BitmapDrawable)image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, sizeX, sizeY, false);
        return new BitmapDrawable(context.getResources(), bitmapOrig);
    }



}
