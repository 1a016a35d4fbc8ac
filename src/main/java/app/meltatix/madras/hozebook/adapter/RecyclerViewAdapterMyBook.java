/*
 * Binds a user's book list into a RecyclerView of cover cards. Unless newBook is set, the first
 * slot becomes a discount button instead of a book. getItemViewType picks the slot kind,
 * onCreateViewHolder inflates the matching row, and onBindViewHolder fills covers, labels, tags
 * and click handlers. While online, each cover is fetched twice through Picasso: once for display
 * and once into a Target that writes the bitmap to local storage; offline, the saved file is shown
 * instead. Card taps, the discount button and popup menu items start other activities, and one
 * shared timestamp throttles taps across the whole adapter.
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
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.PayePay;
import app.meltatix.madras.hozebook.activitys.TestChooseTypeActivity;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.util.DownloadManager;
import app.meltatix.madras.util.ManageStorage;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RecyclerViewAdapterMyBook extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapterMyBo";
    /**
     * Static, so one dialog is shared by every adapter instance; each book-row bind replaces it
     * with a fresh, unshown ProgressDialog that the listener set on ReadBookActivity dismisses.
     */
    public static ProgressDialog dialog1;
    /**
     * View type for the discount button row; it only has to differ from 0, the type the base
     * adapter reports for every other row.
     */
    public static final int BTN_TAKHFIF = 281;
    Drawable befor;
    private Context context;
    private ArrayList<Book> arrayList = new ArrayList<Book>();
    int downloadId = 0;
    ThinDownloadManager downloadManager = new ThinDownloadManager();
    int sizeX;
    int sizeY;
    /**
     * Last accepted tap time, shared by the discount button and every card, so an accepted tap on
     * any of them blocks all the others for one second.
     */
    private long mLastClickTime = 0;
    /**
     * When false, position 0 is the discount slot and covers come from getImagepath; when true,
     * every position is a book and covers come from the main address plus the thumb path.
     */
    private boolean newBook = false;
    /**
     * Strong references to in-flight save Targets; each Target removes itself on load or failure,
     * so it is held only while its request runs.
     */
    private final Set<Target> pendingTargets = new HashSet<>();

    public RecyclerViewAdapterMyBook(Context context, ArrayList<Book> arrayList, int sizeX, int sizeY,
                                     boolean newBook) {
        this.context = context;
        this.arrayList = arrayList;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.newBook = newBook;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than failing.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first slot of a list that is not newBook becomes the discount button. The book
        // stored at index 0 is then never shown as a card, yet its paye level and category name
        // feed the button's intent.
        if (position == 0 && !newBook) return BTN_TAKHFIF;
        else return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == BTN_TAKHFIF) {
            if (newBook) {
                ((ViewHolderTakhfif) holder).btn_takhfif.setVisibility(View.GONE);
            } else {
                ((ViewHolderTakhfif) holder).btn_takhfif.setVisibility(View.VISIBLE);
                ((ViewHolderTakhfif) holder).btn_takhfif.setOnClickListener(v -> {
                    // Checks run in order: network, then login, then the one-second throttle. A
                    // tap that fails either of the first two checks shows a snackbar without
                    // updating mLastClickTime.
                    if (Tools.isOnline(context)) {
                        if (Tools.login(context)) {
                            // Example: after an accepted tap at 5000 ms, a tap at 5600 ms returns
                            // here, while one at 6100 ms goes through.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            // The context must be an Activity for the cast below, and the result
                            // comes back through request code 123; the extras carry this
                            // position's level and category name and flag the discount.
                            Intent intent = new Intent(context, PayePay.class);
                            intent.putExtra("level", arrayList.get(position).getPaye());
                            intent.putExtra("name", arrayList.get(position).getCategory_name());
                            intent.putExtra("hasDiscount", true);
                            ((Activity) context).startActivityForResult(intent, 123);
                        } else {
                            Snackbar snackbar =
                                    Snackbar.make(v, context.getResources().getString(R.string.snack_login_first)
                                            , Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            // Forces right-to-left layout on the snackbar view regardless of the
                            // device locale.
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            // The action takes the user straight to SMS login from the prompt.
                            snackbar.setAction(context.getResources().getString(R.string.login), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.startActivity(new Intent(context, LoginWithSMSActivity.class));
                                }
                            });
                            snackbar.setActionTextColor(context.getResources().getColor(R.color.green));
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar =
                                Snackbar.make(v, context.getResources().getString(R.string.snack_no_net)
                                        , Snackbar.LENGTH_LONG);
                        snackbar.getView();
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    }
                });
            }
        } else {
            Book book = arrayList.get(position);//get book in specific position
            // A new dialog is created on every book bind, overwriting the shared static one.
            dialog1 = new ProgressDialog(context);
            RecyclerViewHolderMain recyclerViewHolderMain = (RecyclerViewHolderMain) holder;
            ManageStorage manageStorage = new ManageStorage(context);

            if (Tools.isOnline(context)) {
                // This Target saves the downloaded cover under the book's name so the offline
                // branch below can show it later; it uses the same URL and size as the display
                // request.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        manageStorage.createPictureFile(bitmap, arrayList.get(position).getName());
                        Tools.log(TAG, "onBitmapLoaded: ");
                        pendingTargets.remove(this);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Tools.log(TAG, "onBitmapFailed: " + e.getMessage());
                        pendingTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // The cover is a third of the screen width wide and 1.42 times that tall; for a
                // 1080-pixel screen that is 360 by 511, since 511.2 is truncated by the int cast.
                Picasso.get()
                        .load(newBook ?
                                Tools.getMainAddress() + arrayList.get(position).getThumb() : arrayList.get(position).getImagepath())
                        .resize(Tools.getWidth(((Activity) context)) / 3,
                                (int) ((Tools.getWidth(((Activity) context)) / 3) * 1.42))
                        .centerCrop()
                        .into(recyclerViewHolderMain.bookImage, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Exception e) {
                                Tools.log(TAG, "onError: " + e.getMessage());
                            }
                        });
                // Added before the request starts, so the Target is already held if Picasso
                // delivers the bitmap at once and the callback removes it.
                pendingTargets.add(target);
                Picasso.get()
                        .load(newBook ?
                                Tools.getMainAddress() + arrayList.get(position).getThumb() : arrayList.get(position).getImagepath())
                        .resize(Tools.getWidth(((Activity) context)) / 3,
                                (int) ((Tools.getWidth(((Activity) context)) / 3) * 1.42))
                        .centerCrop()
                        .into(target);
                Tools.log(TAG, arrayList.get(position).getThumb() + " " + arrayList.get(position).getName());
            } else {
                // Offline, the cover is read from the file the Target saved, named after the book
                // with a .jpg suffix.
                Picasso.get()
                        .load(manageStorage.getPictureFile(arrayList.get(position).getName() + ".jpg"))
                        .resize(Tools.getWidth(((Activity) context)) / 3,
                                (int) ((Tools.getWidth(((Activity) context)) / 3) * 1.42))
                        .centerCrop()
                        .into(recyclerViewHolderMain.bookImage);
            }
            String s = arrayList.get(position).getName();
            String w;
            // Names over 17 characters are cut to 15 plus an ellipsis, so a 20-character name
            // shows as 18 characters, while names of 16 or 17 characters show whole.
            if (s.length() > 17) {
                w = arrayList.get(position).getName().substring(0, 15) + "...";
            } else {
                w = s;
            }

            recyclerViewHolderMain.name.setText(w);
            recyclerViewHolderMain.title.setText(arrayList.get(position).getTitle());

            // The font is loaded from assets again on every bind rather than cached.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "vazir.ttf");
            recyclerViewHolderMain.name.setTypeface(typeface);
            recyclerViewHolderMain.title.setTypeface(typeface);

            // The music tag shows when has_sound is the string true, or otherwise when getMusic
            // returns 1; a null has_sound falls through to the getMusic check.
            if (arrayList.get(position).has_sound == null ||
                    !arrayList.get(position).has_sound.equals("true")) {
                if (arrayList.get(position).getMusic() == 1) {
                    recyclerViewHolderMain.musicTag.setVisibility(View.VISIBLE);
                } else {
                    recyclerViewHolderMain.musicTag.setVisibility(View.GONE);
                }
            } else {
                recyclerViewHolderMain.musicTag.setVisibility(View.VISIBLE);
            }
            // Same rule for the description tag, using has_description and getDes.
            if (arrayList.get(position).has_description == null ||
                    !arrayList.get(position).has_description.equals("true")) {
                if (arrayList.get(position).getDes() == 1) {
                    recyclerViewHolderMain.desTag.setVisibility(View.VISIBLE);
                } else {
                    recyclerViewHolderMain.desTag.setVisibility(View.GONE);
                }
            } else {
                recyclerViewHolderMain.desTag.setVisibility(View.VISIBLE);
            }
            // Only a price of exactly the string 0 counts as free; a null price hides the tag.
            if (arrayList.get(position).price != null && arrayList.get(position).price.equals("0")) {
                recyclerViewHolderMain.freeTag.setVisibility(View.VISIBLE);
            } else {
                recyclerViewHolderMain.freeTag.setVisibility(View.GONE);
            }
            // This listener and those below read the list at the position captured during this
            // bind.
            recyclerViewHolderMain.threeDots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.popupmenu, popup.getMenu());
                    // A missing finaltest is set to 0 on the model itself, so the comparison below
                    // never meets a null there.
                    if (arrayList.get(position).finaltest == null) {
                        arrayList.get(position).setFinaltest("0");
                    }
                    // The test builder item is hidden unless has_test or has_tashrihi is true, and
                    // it is also hidden when finaltest is 1.
                    if (!(arrayList.get(position).getHas_test().equals("true") ||
                            arrayList.get(position).getHas_tashrihi().equals("true")) ||
                            arrayList.get(position).getFinaltest().equals("1")) {
                        popup.getMenu().findItem(R.id.createTest).setVisible(false);
                    }
                    // These three checks all set the same show-course title on the first item, so
                    // any one matching marker is enough and their order does not matter.
                    if (arrayList.get(position).has_description != null &&
                            arrayList.get(position).has_description.equals("true")) {
                        popup.getMenu().findItem(R.id.one).
                                setTitle(context.getResources().getString(R.string.show_course));
                    }
                    if (arrayList.get(position).has_sound != null &&
                            arrayList.get(position).has_sound.equals("true")) {
                        popup.getMenu().findItem(R.id.one).
                                setTitle(context.getResources().getString(R.string.show_course));
                    }
                    if (arrayList.get(position).getDes() == 1
                            || arrayList.get(position).getMusic() == 1
                            || arrayList.get(position).getIsvideo().equals("1")) {
                        popup.getMenu().findItem(R.id.one).
                                setTitle(context.getResources().getString(R.string.show_course));
                    }
                    popup.setOnMenuItemClickListener(item -> {
                        // The first item is matched by id and hands the book to
                        // DownloadManager.downloadBook. The other items are matched by their
                        // displayed title against fixed strings, so these literals must stay equal
                        // to the titles in the popup menu resource.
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
                        return true;
                    });
                    //displaying the popup
                    popup.show();
                }
            });
            recyclerViewHolderMain.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the throttle with the discount button.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(context, DetailsBookActivity.class);
                    intent.putExtra("id", arrayList.get(position).getBookId());
                    context.startActivity(intent);
                }
            });

            recyclerViewHolderMain.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Looks up the three-dots icon inside the card and triggers its click, so a
                    // long press opens the same popup; returning true consumes the press so no
                    // ordinary click follows.
                    AppCompatImageView pop = v.findViewById(R.id.three_dots);
                    pop.callOnClick();
                    return true;
                }
            });
            // Static hook overwritten on each bind; the last one set dismisses the shared dialog,
            // but only if it is showing.
            ReadBookActivity.listener4 = () -> {
                if (dialog1 != null && dialog1.isShowing()) {
                    dialog1.dismiss();
                }
            };
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class, matching the casts in
        // onBindViewHolder.
        if (viewType == BTN_TAKHFIF) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.row_btn_takhfif, parent, false);
            return new ViewHolderTakhfif(viewGroup);
        } else {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_main_my_book_row, parent, false);
            RecyclerViewHolderMain pvh = new RecyclerViewHolderMain(viewGroup);
            return pvh;
        }
    }

    /**
     * Reads the file line by line and ends every line with a newline; on an IOException it returns
     * whatever was read before the failure.
     */
    private String readFromFileForEmptyBook(String filePath) {
        Environment.getExternalStorageDirectory().toString();
        File inputFile = new File(filePath);
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new FileReader(inputFile));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
            in.close();
        } catch (IOException e) {

        }

        String Jsoncontent = sb.toString();
        return Jsoncontent;
    }

    /**
     * The drawable must be a BitmapDrawable or the cast throws; scaling is done without filtering,
     * so enlarged images can look blocky.
     */
    private Drawable resize(Drawable image, int width, int height) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    /**
     * Holder for the discount button row.
     */
    class ViewHolderTakhfif extends RecyclerView.ViewHolder {

        TextView discountText;
        RelativeLayout btn_takhfif;

        public ViewHolderTakhfif(View v) {
            super(v);
            discountText = v.findViewById(R.id.discountText);
            btn_takhfif = v.findViewById(R.id.btn_takhfif);
        }
    }
}
