/*
 * Binds up to 12 book cards in a horizontal list. When online, each bind loads the cover from the
 * server into the card and requests it again into a Target that saves the bitmap through
 * ManageStorage under the book's name. Offline, it loads the saved "<name>.jpg" instead. Binding
 * also sets a shortened name, title, font and badges, and wires a popup menu offering download,
 * details or the test builder. Tapping a card opens the details screen, and a long press opens the
 * same popup as the three-dots button.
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
import app.meltatix.madras.hozebook.interfaces.onCreateListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class NewBookAdapter extends RecyclerView.Adapter<RecyclerViewHolderMain> {

    private static final String TAG = "NewBookAdapter";
    private Context context;
    /**
     * Static, so it is shared by every instance; each bind replaces it with a new dialog.
     */
    public static ProgressDialog dialog1;
    private ArrayList<Book> arrayList = new ArrayList<>();
    int size = 0;
    int downloadId = 0;
    ThinDownloadManager downloadManager = new ThinDownloadManager();
    private long mLastClickTime = 0;
    Drawable befor;

    public NewBookAdapter(Context context, ArrayList<Book> arrayList, int size) {
        this.context = context;
        this.arrayList = arrayList;
        this.size = size;
    }

    @Override
    public RecyclerViewHolderMain onCreateViewHolder(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.item_main_row, container, false);
        return new RecyclerViewHolderMain(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0; otherwise the count is capped at 12. For example, 20 books show 12
        // and 5 books show 5.
        return arrayList == null ? 0 : Math.min(12, arrayList.size());
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderMain holder, final int position) {
        Book myBook = arrayList.get(position);
        dialog1 = new ProgressDialog(context);

        // Each bind replaces the static listener on ReadBookActivity with one that does nothing.
        ReadBookActivity.listener3 = new onCreateListener() {
            @Override
            public void createListener() {
            }
        };

        ManageStorage manageStorage = new ManageStorage(context);

        if (Tools.isOnline(context)) {


            // The Target receives the decoded cover and writes it to storage under the book name,
            // which is what the offline branch later reads back.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    manageStorage.createPictureFile(bitmap, arrayList.get(position).getName());
                    Tools.log(TAG, "onBitmapLoaded: ");
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Tools.log(TAG, "onBitmapFailed: " + e.getMessage());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // The cover is sized to a third of the screen width, with height scaled by 1.42. For
            // example, a 1080 px width gives 360 × (int)(360 × 1.42) = 360 × 511.
            Picasso.get().load(Tools.getMainAddress() + arrayList.get(position).getThumb()).
                    resize(Tools.getWidth((Activity) context) / 3, (int) ((double) (Tools.getWidth((Activity) context) / 3) * 1.42))
                    .centerCrop().into(holder.bookImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    Tools.log(TAG, "onError: " + e.getMessage());
                }
            });
            // Picasso holds Target objects only weakly, so storing it on the holder keeps it
            // reachable until the saving load finishes.
            holder.coverTarget = target;
            // This is a second request with the same URL and size, made only to deliver the bitmap
            // to the saving Target.
            Picasso.get().load(Tools.getMainAddress() + arrayList.get(position).getThumb()).
                    resize(Tools.getWidth((Activity) context) / 3, (int) ((double) (Tools.getWidth((Activity) context) / 3) * 1.42))
                    .centerCrop().into(target);

            Tools.log(TAG, arrayList.get(position).getThumb() + " " + arrayList.get(position).getName());
        } else {
            // Offline, the cover is read from storage by the book name plus ".jpg", at the same
            // size as online.
            Picasso.get().load(manageStorage.getPictureFile(arrayList.get(position).getName()+".jpg"))
                    .resize(Tools.getWidth((Activity) context) / 3 , (int) ((double) (Tools.getWidth((Activity) context) / 3) * 1.42))
                    .centerCrop().into(holder.bookImage);
        }




        String newName = myBook.getName();
        // Names longer than 17 characters are cut to their first 15 plus "...". A 20-character
        // name becomes 18 characters, while 16- or 17-character names are shown whole.
        if (myBook.getName().length() > 17) {
            newName = myBook.getName().substring(0, 15) + "...";
        }
        holder.name.setText(newName);
        holder.title.setText(arrayList.get(position).getTitle());
        // The font is loaded from assets on every bind and applied to both name and title.
        Typeface vazir =
                Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
        holder.name.setTypeface(vazir);
        holder.title.setTypeface(vazir);

        // The music badge shows only when has_sound is exactly "true". Null or any other value
        // hides it, and both outcomes set visibility explicitly because holders are recycled.
        if (arrayList.get(position).has_sound != null) {
            if (arrayList.get(position).has_sound.equals("true")) {
                holder.musicTag.setVisibility(View.VISIBLE);
            } else {
                holder.musicTag.setVisibility(View.GONE);
            }
        } else {
            holder.musicTag.setVisibility(View.GONE);
        }

        if (arrayList.get(position).has_description != null) {
            if (arrayList.get(position).has_description.equals("true")) {
                holder.desTag.setVisibility(View.VISIBLE);
            } else {
                holder.desTag.setVisibility(View.GONE);
            }
        } else {
            holder.desTag.setVisibility(View.GONE);
        }

        // A price of exactly "0" marks the book as free.
        if (arrayList.get(position).price.equals("0")) {
            holder.freeTag.setVisibility(View.VISIBLE);
        } else {
            holder.freeTag.setVisibility(View.GONE);
        }
        holder.threeDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());

                // A missing finaltest is written back into the book as "0" before it is compared
                // below.
                if (arrayList.get(position).finaltest == null) {
                    arrayList.get(position).setFinaltest("0");
                }

                // The test-builder item is hidden when the book has neither a test nor tashrihi,
                // or when finaltest is "1".
                if (arrayList.get(position).getHas_test().equals("true") || arrayList.get(position).getHas_tashrihi().equals("true")) {
                    if (arrayList.get(position).getFinaltest().equals("1")) {
                        popupMenu.getMenu().findItem(R.id.createTest).setVisible(false);
                    }
                } else {
                    popupMenu.getMenu().findItem(R.id.createTest).setVisible(false);
                }

                // The first item's title becomes the show_course string when the book has a
                // description, sound or video.
                if ((arrayList.get(position).has_description.equals("true")) || arrayList.get(position).has_sound.equals("true")
                        || arrayList.get(position).getIsvideo().equals("1"))
                    popupMenu.getMenu().findItem(R.id.one).setTitle(context.getResources().getString(R.string.show_course));


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The first item is matched by id and starts the download. The other two
                        // are matched by their displayed title, so they work only while the menu
                        // resource's text equals these literals.
                        if (item.getItemId() == R.id.one) {
                            DownloadManager.downloadBook(context, arrayList.get(position));
                        } else if (item.getTitle().equals("جزئیات")) {
                            Intent intent = new Intent(context, DetailsBookActivity.class);
                            intent.putExtra("id", arrayList.get(position).getBookId());
                            context.startActivity(intent);
                        } else if (item.getTitle().equals("آزمون ساز")) {
                            Intent intent = new Intent(context, TestChooseTypeActivity.class);
                            intent.putExtra("id", arrayList.get(position).getBookId());
                            context.startActivity(intent);
                        }

                        // Every item, matched or not, reports the click as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, DetailsBookActivity.class);
                intent.putExtra("id", arrayList.get(position).getBookId());
                context.startActivity(intent);
            }
        });

        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The long-pressed card finds its own three-dots view and triggers its click,
                // opening the same popup.
                AppCompatImageView threeDots = v.findViewById(R.id.three_dots);
                threeDots.callOnClick();
                return true;

            }
        });
    }

    /**
     * Requires a BitmapDrawable; scales its bitmap to the given size without filtering.
     */
    private Drawable resize(Drawable image, int width, int height) {
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, width, height, false);
        return new BitmapDrawable(context.getResources(), bitmapOrig);
    }


    /**
     * Reads the file at path line by line, appending '\n' after each line. On an IOException it
     * returns whatever was read so far, possibly an empty string.
     */
    private String readFromFileForEmptyBook(String path) {
        String ret = "";
        String path2 = Environment.getExternalStorageDirectory().toString();

        File yourFile = new File(path);

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            //You'll need to add proper error handling here
        }
        ret = text.toString();
        return ret;
    }
}
