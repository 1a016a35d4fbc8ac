/*
 * Shows one level of a book catalogue as a vertical list of category rows, each holding a
 * horizontal list of books read from the local database. On start it checks the cache: if the
 * level has stored books and its pictures are flagged as downloaded, it rechecks the server
 * (getClasses, then checkUpdateBooks) and rebuilds through getBook; otherwise getBook fetches
 * categories (getRowsCount), then books (send), downloads covers in the background (dlpics),
 * inserts them (makesql) and builds the rows (makeView). The category ids, names and count in
 * payeha, payehaName and paye, plus the bookInDatabase snapshot and several "Prefs" keys, carry
 * state between these steps. A discount button opens a payment screen whose result comes back
 * through onActivityResult.
 */
package app.meltatix.madras.hozebook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.MoreBookActivity;
import app.meltatix.madras.hozebook.activitys.PayePay;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMain;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.ModelCats;
import app.meltatix.madras.hozebook.tools.Font;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;
import app.meltatix.madras.util.ManageStorage;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewSathFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; makeView calls it first, so it must be assigned
     * before any rows are built.
     */
    public static DownloadListener myBooksListener;
    private static final String TAG = "sathFragment";
    LinearLayout mainLl, noBook,loadingParent,noConnectionLinearParent;
    /**
     * x and y are passed unchanged to each row's adapter; paye is the number of category rows, and
     * makeView loops over the first paye entries of payeha and payehaName.
     */
    int x, y, paye = 0;
    String title;
    /**
     * Parallel to payehaName: index i of both lists describes the same category row.
     */
    ArrayList<Integer> payeha = new ArrayList<>();
    ArrayList<String> payehaName = new ArrayList<>();
    Context context;
    RelativeLayout btn_takhfif;
    public RelativeLayout btnTakhfif;
    SwipeRefreshLayout refreshParent;
    /**
     * While showLoadding is true, onResume shows the loading panel again; each finished load
     * clears it. update makes send compare server books with the database instead of storing all
     * of them.
     */
    boolean showLoadding = true, update;
    ArrayList<ModelCats> myModelList = new ArrayList<>();
    TextView retry;
    /**
     * ON_RESUME is set by onPause, so the dialog check in onResume only runs when the fragment
     * comes back from a pause.
     */
    Boolean ON_RESUME = false, showGrid = false, isVisible = false;
    /**
     * Ids of the first and last category rows, set in makeView.
     */
    int minLevel, maxLevel;
    String sath;
    TextView message,discountText;
    Boolean runAtFirstStart = true;
    /**
     * Snapshot of this level's stored books, taken with -1 as the first query argument; send and
     * checkUpdateBooks compare server data against it.
     */
    ArrayList<Book> bookInDatabase;
    DatabaseManager db;
    SharedPreferences shared;
    /**
     * Shared by the discount button and every category header, so a tap on either blocks taps on
     * both for 1000 ms.
     */
    private long mLastClickTime = 0;
    NestedScrollView mainParent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sath2, container, false);
        // The fragment needs arguments, and "sath" must be a numeric string because it is parsed
        // with Integer.valueOf and Integer.parseInt throughout; x and y default to 0.
        x = getArguments().getInt("x", 0);
        y = getArguments().getInt("y", 0);
        sath = getArguments().getString("sath");
        title = getArguments().getString("title");
        showGrid = getArguments().getBoolean("showGrid");
        context = getActivity();
        noBook = rootView.findViewById(R.id.noBook);
        message = rootView.findViewById(R.id.message);
        loadingParent = rootView.findViewById(R.id.loadingParent);
        mainParent = rootView.findViewById(R.id.mainParent);
        btn_takhfif = rootView.findViewById(R.id.btn_takhfif);
        btnTakhfif = btn_takhfif;
        mainLl = rootView.findViewById(R.id.mainLl);
        noConnectionLinearParent = rootView.findViewById(R.id.noConnectionLinearParent);
        retry = rootView.findViewById(R.id.retry);
        // db and shared must exist before the posted runnable below uses them.
        db = new DatabaseManager(getActivity());
        shared = getActivity().getSharedPreferences("Prefs",0);
        discountText = rootView.findViewById(R.id.discountText);
        discountText.setText(String.format(getResources().getString(R.string.buy_with_discount),title));
        // Posting defers the first load until onCreateView has returned, so refreshParent
        // (assigned further down) and all listeners exist before getBook or getClasses touch them.
        // The "newversion" wipe below also runs before this runnable.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                bookInDatabase = db.getBooksFromPS(-1, Integer.valueOf(sath));
                // pic_download defaults to true, so a missing flag counts as downloaded; a failed
                // picture download sets it to false and forces the full reload path.
                if(bookInDatabase.size()>0 && shared.getBoolean("pic_download"+sath,true)){
                    runAtFirstStart = false;
                    Tools.log("bookindb", "bookindbonCreateView");
                    // Online: getClasses checks the cached books for changes. Offline: getBook
                    // builds rows from the category strings saved by getRowsCount.
                    if (Tools.isOnline(getActivity())) {
                        loadingParent.setVisibility(View.VISIBLE);
                        mainParent.setVisibility(View.VISIBLE);
                        Tools.log(TAG, "Tools.isOnline: ");
                        getClasses();
                    } else getBook();
                }else {
                    // No usable cache: content stays hidden while getBook fetches everything, or
                    // getBook shows the no-connection panel.
                    loadingParent.setVisibility(View.VISIBLE);
                    mainParent.setVisibility(View.GONE);
                    getBook();
                }
            }
        });
        btn_takhfif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: with taps at 5000 ms and 5600 ms, the second returns here because only
                // 600 ms have passed.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if( getActivity() != null ) {
                    if (Tools.isOnline(getActivity())) {
                        // A logged-in user opens PayePay for this level with the discount flag;
                        // request code 123 is matched in onActivityResult.
                        if(Tools.login(getActivity())) {
                            Intent intent = new Intent(getActivity(), PayePay.class);
                            intent.putExtra("level", Integer.valueOf(sath));
                            intent.putExtra("name", title);
                            intent.putExtra("hasDiscount", true);
                            startActivityForResult(intent, 123);

                        }else{
                            // Not logged in: a right-to-left snackbar offers a login action that
                            // opens the SMS login screen.
                            Snackbar snack = Snackbar.make(view, getResources().getString(R.string.snack_login_first), Snackbar.LENGTH_LONG);
                            View view2 = snack.getView();
                            ViewCompat.setLayoutDirection(snack.getView(),ViewCompat.LAYOUT_DIRECTION_RTL);
                            snack.setAction(getResources().getString(R.string.login), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(getActivity(), LoginWithSMSActivity.class));
                                }
                            });
                            snack.setActionTextColor(getResources().getColor(R.color.green));
                            snack.show();
                        }
                    } else {
                        Snackbar snack = Snackbar.make(btn_takhfif, getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                        ViewCompat.setLayoutDirection(snack.getView(),ViewCompat.LAYOUT_DIRECTION_RTL);
                        snack.show();
                    }
                }
            }
        });
        // When "newversion" is missing or empty, every stored book is deleted once and the key is
        // set to "1". This runs before the posted runnable, so that launch finds an empty database
        // and takes the full download path.
        if (shared.getString("newversion", "").equals("")) {
            db.deletAllBooks();
            SharedPreferences.Editor edit = shared.edit();
            edit.putString("newversion", "1");
            edit.apply();
        }
        refreshParent = rootView.findViewById(R.id.refreshParent);

        refreshParent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh follows the same cached or uncached decision as the first load,
                // without switching panels itself.
                bookInDatabase = db.getBooksFromPS(-1,Integer.valueOf(sath));
                if(bookInDatabase.size()>0 && shared.getBoolean("pic_download"+sath,true)){
                    noBook.setVisibility(View.GONE);
                    if (Tools.isOnline(getActivity())) getClasses();
                    else {
                        getBook();
                    }
                }else getBook();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does nothing while offline; when online it hides content and the
                // no-connection panel and shows loading before deciding which path to take.
                if(Tools.isOnline(getActivity())) {
                    mainParent.setVisibility(View.GONE);
                    loadingParent.setVisibility(View.VISIBLE);
                    noConnectionLinearParent.setVisibility(View.GONE);
                    bookInDatabase = db.getBooksFromPS(-1, Integer.valueOf(sath));
                    if (bookInDatabase.size() > 0 && shared.getBoolean("pic_download" + sath, true)) {
                        noBook.setVisibility(View.GONE);
                        if (Tools.isOnline(getActivity())) {
                            loadingParent.setVisibility(View.VISIBLE);
                            getClasses();
                        } else {
                            getBook();
                        }
                    } else getBook();
                }
            }
        });
        return rootView;
    }

    /**
     * Setting update before getRowsCount makes send add or remove only the differing books instead
     * of downloading all of them again.
     */
    void checkForUpdate() {
        update = true;
        getRowsCount();
    }

    /**
     * Fetches the sub-categories of this level and keeps only those whose post_count is not "0".
     * It first clears payeha/payehaName and paye, then appends them and increments paye.
     * Their ids and names are stored as dash-joined strings, for example ids 12 and 15 give
     * "12-15". getBook() reads these strings back when offline.
     */
    void getRowsCount() {
        Tools.log("ROW ID", "" + sath);
        // The callback result is null when the request fails, which takes the else branch below.
        Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/getCategoryArray/" + sath).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject obj) {
                if (obj != null) {
                    String id = "";
                    String name = "";
                    paye = 0;
                    payeha.clear();
                    payehaName.clear();
                    for (int i = 0; i < obj.getAsJsonArray("data").size(); i++) {
                        // post_count is compared as a string, so categories whose count is "0" are
                        // left out of the rows and the id string.
                        if (!obj.getAsJsonArray("data").get(i).getAsJsonObject().get("post_count").getAsString().equals("0")) {
                            paye++;
                            // The id is read via toString with quotes stripped, so both a JSON
                            // string "12" and a number 12 parse to 12.
                            int payeId = Integer.parseInt(obj.getAsJsonArray("data").get(i).getAsJsonObject().get("id").toString().replace("\"", ""));
                            String payeName = obj.getAsJsonArray("data").get(i).getAsJsonObject().get("name").toString().replace("\"", "");
                            payeha.add(payeId);
                            payehaName.add(payeName);
                            id = id + payeId + "-";
                            name = name + payeName + "-";
                        }
                    }
                    if (id.length() > 0) {
                        id = id.substring(0, id.length() - 1);
                    }
                    if (name.length() > 0) {
                        name = name.substring(0, name.length() - 1);
                    }
                    // Both keys are written on one editor; getBook later splits them on "-" to
                    // rebuild the rows offline.
                    SharedPreferences.Editor shrd = shared.edit();
                    shrd.putString("sath" + sath + "Paye", id);
                    shrd.apply();
                    shrd.putString("sath" + sath + "PayeName", name);
                    shrd.apply();
                    runAtFirstStart=false;
                    if (id == null) {
                        message.setText(getResources().getString(R.string.net_problem_msg));
                        noBook.setVisibility(View.GONE);
                        refreshParent.setRefreshing(false);
                    } else send(id);
                } else {
                    message.setText(getResources().getString(R.string.net_problem_msg));
                    noBook.setVisibility(View.GONE);
                    refreshParent.setRefreshing(false);
                }
            }
        });
    }

    void send(String paye) {
        Tools.log("CATEGORY", "" + paye);
        // paye here is the dash-joined id string, for example "12-15", so one request returns the
        // books of all listed categories.
        Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/getCategoryBooks/" + paye).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, final JsonObject obj) {
                // Each array element is mapped to a Book by Gson, marked valid and tagged with
                // this level before being collected.
                final ArrayList<Book> allBooks = new ArrayList<>();
                if (obj != null) {
                    for (int i = 0; i < obj.getAsJsonArray("data").size(); i++) {
                        Gson gd = new Gson();
                        final Book mb = new Book();
                        Book bb = gd.fromJson(obj.getAsJsonArray("data").get(i), mb.getClass());
                        bb.setElementValid();
                        bb.setSath(Integer.parseInt(sath));
                        allBooks.add(bb);
                    }
                    // Proceeds when either the server or the database has books; EMPTY_SATH
                    // records 1 for a non-empty level and -1 for an empty one.
                    if (allBooks.size() > 0 || bookInDatabase.size() > 0) {
                        shared.edit().putInt("EMPTY_SATH" + sath, 1).apply();
                        // Update path: two nested scans by book id. Example: database ids {1, 2,
                        // 3} and server ids {2, 3, 4} give booksForDelete = [1] and booksForAdd =
                        // [4].
                        if (update) {
                            ArrayList<Book> booksForAdd = new ArrayList<>();
                            ArrayList<Book> booksForDelete = new ArrayList<>();
                            for (int asd = 0; asd < bookInDatabase.size(); asd++) {
                                Book singleBookInDatabase = bookInDatabase.get(asd);
                                boolean hasBook=false;
                                for (int s=0;s<allBooks.size();s++){
                                    if(allBooks.get(s).getBookId()==singleBookInDatabase.getBookId()){
                                        hasBook =true;
                                        break;
                                    }
                                }
                                if(!hasBook){
                                    booksForDelete.add(singleBookInDatabase);
                                }
                            }

                            // Removed books are deleted from both the books table and the user's
                            // own books table.
                            for (int a = 0; a < booksForDelete.size(); a++) {
                                db.deleteBook(booksForDelete.get(a).getBookId());
                                db.deleteMyBook(booksForDelete.get(a).getBookId());
                            }
                            for (int asd = 0; asd < allBooks.size(); asd++) {
                                Book singleBookDownload = allBooks.get(asd);
                                boolean hasBook=false;
                                for (int s=0;s<bookInDatabase.size();s++){
                                    if(bookInDatabase.get(s).getBookId()==singleBookDownload.getBookId()){
                                        hasBook =true;
                                        break;
                                    }
                                }
                                if(!hasBook){
                                    booksForAdd.add(singleBookDownload);
                                }
                            }

                            // Any difference starts dlpics with only the added books; its makesql
                            // then rebuilds every row from the database, so deletions show up too.
                            if(booksForAdd.size()>0 || booksForDelete.size()>0){
                                Tools.log("dlPic", "dlPic");
                                new dlpics().execute(booksForAdd);
                            }else{
                                // No difference: the rows built by getBook before checkForUpdate
                                // are still valid, so they are simply shown again.
                                mainParent.setVisibility(View.VISIBLE);
                                loadingParent.setVisibility(View.GONE);
                            }
                        } else {
                            Tools.log("dlPic", "dlPic");
                            // First load: covers for all fetched books are downloaded, then the
                            // books are inserted and the rows built.
                            new dlpics().execute(allBooks);
                        }
                        // These run right away while dlpics is still working; the content panel
                        // stays hidden until makeView runs.
                        noBook.setVisibility(View.GONE);
                        refreshParent.setRefreshing(false);
                        showLoadding = false;
                    } else {
                        shared.edit().putInt("EMPTY_SATH" + sath, -1).apply();
                        noBook.setVisibility(View.VISIBLE);
                        loadingParent.setVisibility(View.GONE);
                        mainParent.setVisibility(View.GONE);
                        refreshParent.setRefreshing(false);
                        showLoadding = false;
                    }
                } else {
                    // Request failed: loading is hidden and whatever content exists is shown.
                    loadingParent.setVisibility(View.GONE);
                    mainParent.setVisibility(View.VISIBLE);
                }
                refreshParent.setRefreshing(false);
                showLoadding = false;
            }
        });
    }

    /**
     * This runs on a background thread from the AsyncTasks. On success it points the book's
     * imagepath at the local "<name>.jpg" file.
     */
    Bitmap download(Book book) {
        // Stays null when the request or the decoding fails; SaveImage treats null as a failed
        // download.
        Bitmap myBitmap = null;
        try {
            // The book's imagepath must still hold a remote address here; on success it is
            // replaced with a local file URI below.
            URL url = new URL(book.getImagepath());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
            // each cover.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            myBitmap = BitmapFactory.decodeStream(input, null, options);
            // Kept as a file: URI, since the card and details screens hand it to Picasso.load(String).
            book.setImagepath(new ManageStorage(getContext()).getPictureFile(book.getName() + ".jpg").toURI().toString());
            book.setImage(0);
        } catch (IOException e) {
            // On failure the imagepath is left unchanged, pic_download is cleared so the next load
            // takes the full download path, and first_load is set.
            Tools.log("DownloadError", "CATCH_PIC_ERROR : " + e.toString());
            e.printStackTrace();
            shared.edit().putBoolean("pic_download"+sath,false).apply();
            shared.edit().putBoolean("first_load",true).apply();

            Activity activity = getActivity();
            // This method runs on a background thread, so the panel change is posted to the UI
            // thread, and only while the fragment is attached.
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noConnectionLinearParent.setVisibility(View.VISIBLE);
                }
            });
        }
        return myBitmap;
    }

    /**
     * Builds from the cache when the level has books with downloaded pictures, and otherwise
     * fetches from the server or reports no connection.
     */
    private void getBook() {
        Tools.log(TAG, "getBook: " + runAtFirstStart);
        bookInDatabase = db.getBooksFromPS(-1, Integer.valueOf(sath));
        if (bookInDatabase.size() > 0 && shared.getBoolean("pic_download"+sath,true)) {
            // Rebuilds the rows from the strings saved by getRowsCount. Example: "12-15" and
            // "Math-Art" add ids 12 and 15 with those names and set paye to 2. Ids and names are
            // paired by index.
            String p = shared.getString("sath" + sath + "Paye", "");
            String pName = shared.getString("sath" + sath + "PayeName", "");

            String[] parts = p.split("-");
            String[] partsName = pName.split("-");
            for (int i = 0; i < parts.length; i++) {
                payeha.add(Integer.parseInt(parts[i]));
                payehaName.add(partsName[i]);
                paye = i+1;
            }
            // Cached rows are built first; when online, the loading panel then covers them while
            // checkForUpdate runs the update path through getRowsCount and send.
            makeView();
            if (Tools.isOnline(getActivity())) {
                loadingParent.setVisibility(View.VISIBLE);
                mainParent.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.check_for_update));

                checkForUpdate();
            }
        } else {
            if (Tools.isOnline(getActivity())) {
                // Clearing update makes send store every fetched book rather than a difference.
                update = false;
                loadingParent.setVisibility(View.VISIBLE);
                mainParent.setVisibility(View.GONE);
                message.setText(getResources().getString(R.string.in_get_data_progress_msg));

                getRowsCount();
            } else {
                // Offline with no cache: nothing can be shown, so the no-connection panel replaces
                // loading and the refresh spinner stops.
                loadingParent.setVisibility(View.GONE);
                refreshParent.setRefreshing(false);
                showLoadding = false;
                noConnectionLinearParent.setVisibility(View.VISIBLE);
                Tools.log("aminnonet", "nonetinja");
            }
        }
    }

    private void SaveImage(Bitmap finalBitmap, String bookName) {
        // A null bitmap clears this level's pic_download flag, so the next load downloads
        // everything again.
        if (finalBitmap == null) {
            shared.edit().putBoolean("pic_download"+sath,false).apply();
        }
        new ManageStorage(getContext()).createPictureFile(finalBitmap, bookName);

    }

    /**
     * Called from dlpics.onPostExecute on the UI thread with books whose imagepaths were rewritten
     * by download.
     */
    void makesql(ArrayList<Book> allBooks) {
        DatabaseManager db_man = new DatabaseManager(getActivity());
        // An insert failure is only logged, so the rows are still built from whatever the database
        // holds.
        try {
            Tools.log(TAG, "makesql: " + sath);
            db_man.addbooks(allBooks);
        } catch (Exception e) {
            Tools.log("TAG", "ERROR : " + e.toString());
        }
        makeView();

    }

    /**
     * Rebuilds every category row from the database, so it can run after a cached load and again
     * after an update.
     */
    void makeView() {
        NewSathFragment.myBooksListener.downloadCompleteListener();
        // Clears old rows first, so repeated calls do not stack duplicates.
        mainLl.removeAllViews();
        Tools.log("aminSath", sath);
        for (int i = 0; i < paye; i++) {
            ArrayList<Book> mapp11 = new ArrayList<>();
            // Books for category payeha[i] in this level, reversed; the row's layout manager below
            // is also set to reverse layout.
            mapp11 = db.getBooksFromPS(payeha.get(i), Integer.parseInt(sath));
            Collections.reverse(mapp11);
            Gson gson = new Gson();
            Type listtype = new TypeToken<List<ModelCats>>() {
            }.getType();
            myModelList = gson.fromJson(shared.getString("sathha", ""), listtype);
            View view = LayoutInflater.from(context).inflate(R.layout.row, null);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view22);
            TextView txt_paye1 = view.findViewById(R.id.txt_paye);
            TextView moreBook = view.findViewById(R.id.more_txt);
            RelativeLayout bookCatParent = view.findViewById(R.id.bookCategoryParent);
            txt_paye1.setTypeface(Typeface.createFromAsset(Font.getContext().getAssets(), "vazir_bold.ttf"));
            // An argument "setVisibility" of 0 hides the discount button.
            if(getArguments().getInt("setVisibility",-1)==0) btnTakhfif.setVisibility(View.GONE);
            txt_paye1.setText(payehaName.get(i));
            // The first row's id goes to minLevel and the last row's id (index paye - 1) to
            // maxLevel.
            if (i == 0) minLevel = payeha.get(i);
            if (i == paye - 1) maxLevel = payeha.get(i);

            view.setTag(payeha.get(i));
            // The loop index is copied to a final variable so each header's click handler opens
            // its own category.
            final int finalI = i;
            bookCatParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same 1000 ms debounce as the discount button, sharing mLastClickTime.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(getActivity(),MoreBookActivity.class);
                    intent.putExtra("paye",payeha.get(finalI));
                    intent.putExtra("sath",Integer.parseInt(sath));
                    intent.putExtra("payeName",payehaName.get(finalI));
                    startActivity(intent);
                }
            });
            // Each row gets its own adapter with the fragment's x and y and a horizontal layout
            // manager.
            RecyclerViewAdapterMain cls = new RecyclerViewAdapterMain(getActivity(), mapp11, x, y);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
            ((LinearLayoutManager) layoutManager).setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(cls);
            cls.notifyDataSetChanged();
            boolean isLogedin = Tools.login(Font.getContext());
            mainLl.addView(view);
        }
        // With all rows added, content replaces loading, the refresh spinner stops and
        // showLoadding is cleared.
        loadingParent.setVisibility(View.GONE);
        mainParent.setVisibility(View.VISIBLE);

        Tools.log("VIEW", "Complete");
        refreshParent.setRefreshing(false);
        showLoadding = false;
    }

    private void setBuyVisibility(int catID) {
        // Posts the device MAC and the stored token to the level's price endpoint.
        Ion.with(getActivity())
                .load(Tools.getMainAddress() + "api/v2/getPrice/level/" + catID)
                .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                .setBodyParameter("token", shared.getString("token", ""))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                String price = "0";
                // "done" is compared through toString, so only a JSON boolean true or the unquoted
                // text true passes, and data must not be JSON null.
                if (result != null && result.get("done").toString().equals("true") &&
                        !result.getAsJsonObject("data").isJsonNull()) {
                    price = result.getAsJsonObject("data").get("price").getAsString();
                    String discountPrice = result.getAsJsonObject("data").get("discount").getAsString();
                    String pay = result.getAsJsonObject("data").get("my_price").getAsString();
                    DecimalFormat dec = new DecimalFormat("0,000");
                    // A my_price of "0" makes the discount button INVISIBLE, which keeps its space
                    // in the layout; any other value shows it.
                    if (pay.equals("0")) {
                        btnTakhfif.setVisibility(View.INVISIBLE);
                    } else {
                        btnTakhfif.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    /**
     * Same category request as getRowsCount, but it only builds the dash-joined id string for
     * checkUpdateBooks and does not save ids or names.
     */
    private void getClasses() {
        Tools.log(TAG, "getClasses: ");

        Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/getCategoryArray/" + sath).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject obj) {
                Tools.log(TAG, "onCompleted: " + obj);
                if (obj != null) {
                    String id = "";
                    for (int i = 0; i < obj.getAsJsonArray("data").size(); i++) {
                        if (!obj.getAsJsonArray("data").get(i).getAsJsonObject().get("post_count").getAsString().equals("0")) {
                            paye++;
                            Tools.log(TAG, "onCompleted: getClasses Data " + i + " " + obj.getAsJsonArray("data").get(i).getAsJsonObject());
                            int payeId = Integer.parseInt(obj.getAsJsonArray("data").get(i).getAsJsonObject().get("id").toString().replace("\"", ""));
                            String payeName = obj.getAsJsonArray("data").get(i).getAsJsonObject().get("name").toString().replace("\"", "");
                            id = id + payeId + "-";
                        }
                    }
                    if (id.length() > 0) {
                        id = id.substring(0, id.length() - 1);
                    }
                    if (id == null) {
                        message.setText(getResources().getString(R.string.net_problem_msg));
                        noBook.setVisibility(View.GONE);
                        refreshParent.setRefreshing(false);
                    } else checkUpdateBooks(id);
                } else {
                    // Request failed: falls back to getBook, which builds rows from the cache.
                    getBook();
                }
            }
        });
    }

    private void checkUpdateBooks(final String paye) {
        // A fresh snapshot is taken so the comparison sees the current database.
        bookInDatabase = db.getBooksFromPS(-1, Integer.valueOf(sath));
        Tools.log(TAG, "onCompleted: checkU[pdate :" + paye);
        if(getActivity()!=null) {
            Ion.with(getActivity()).load(Tools.getMainAddress() + "api/v2/getCategoryBooks/" + paye).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, final JsonObject obj) {
                    final ArrayList<Book> allBooks = new ArrayList<>();
                    if (obj != null) {
                        for (int i = 0; i < obj.getAsJsonArray("data").size(); i++) {
                            Gson gd = new Gson();
                            final Book mb = new Book();
                            Book bb = gd.fromJson(obj.getAsJsonArray("data").get(i), mb.getClass());
                            bb.setElementValid();
                            bb.setSath(Integer.parseInt(sath));
                            allBooks.add(bb);
                            Tools.log(TAG, "onCompleted: hasTest" + bb.getName() + " " + bb.getHas_test() + " " + bb.getHas_sound());
                        }

                        // Matches server books to stored books by id. A change in has_test or
                        // has_tashrihi updates both tables; a change in date_modified also
                        // downloads that cover again. When the snapshot is empty, getBook is not
                        // called from here.
                        if (bookInDatabase.size() > 0) {
                            for (int asd = 0; asd < bookInDatabase.size(); asd++) {
                                Book bookinDb = bookInDatabase.get(asd);

                                for (int r = 0; r < allBooks.size(); r++) {
                                    Book singleBook = allBooks.get(r);
                                    if (singleBook.getBookId() == bookinDb.getBookId()) {
                                         if(!singleBook.getHas_test().equals(bookinDb.getHas_test()) || !singleBook.getHas_tashrihi().equals(bookinDb.getHas_tashrihi())){
                                            db.updateBooks(singleBook);
                                            db.updateMyBooks(singleBook);
                                        }
                                        if (!singleBook.getDate_modified().equals(bookinDb.getDate_modified())) {
                                            // dlOnePic downloads the single cover on a background
                                            // thread while the two updates run right away on the
                                            // UI thread.
                                            new dlOnePic().execute(singleBook);
                                            db.updateBooks(singleBook);
                                            db.updateMyBooks(singleBook);
                                        }
                                    }
                                }

                            }
                            // Rebuilds the rows from the updated database; when online, getBook
                            // also starts checkForUpdate for added or removed books.
                            getBook();

                        }

                    } else {
                        getBook();
                    }

                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code from the discount button; only a RESULT_OK result shows the
        // success snackbar with the level title.
        if (requestCode==123 && resultCode == Activity.RESULT_OK) {
            Snackbar snack = Snackbar.make(btn_takhfif, String.format(getResources().getString(R.string.snack_books_download_success), title), Snackbar.LENGTH_LONG);
            ViewCompat.setLayoutDirection(snack.getView(),ViewCompat.LAYOUT_DIRECTION_RTL);
            snack.show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Marks that the fragment was paused, so the next onResume closes the adapter's dialog.
        ON_RESUME = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // If a load was still running when the fragment paused, the loading panel is restored over
        // the content.
        if (showLoadding) {
            mainParent.setVisibility(View.GONE);
            loadingParent.setVisibility(View.VISIBLE);
        }
        if (ON_RESUME) {
            // Hides and dismisses the adapter's static dialog if it is still showing after the
            // fragment comes back.
            if (RecyclerViewAdapterMain.dialog1!= null && RecyclerViewAdapterMain.dialog1.isShowing()) {
                RecyclerViewAdapterMain.dialog1.hide();
                RecyclerViewAdapterMain.dialog1.dismiss();
            }
        }
        super.onResume();
    }

    /**
     * Downloads and saves covers one by one on a background thread, then inserts the books and
     * builds the rows on the UI thread.
     */
    public class dlpics extends AsyncTask<ArrayList<Book>, String,
            ArrayList<Book>> {

        @Override
        protected ArrayList<Book> doInBackground(ArrayList<Book>... arrayLists) {
            // The flag is set to true before the loop; any failed download or null bitmap clears
            // it again.
            shared.edit().putBoolean("pic_download"+sath,true).apply();
            if (arrayLists[0].size() > 0) {
                for (int i = 0; i < arrayLists[0].size(); i++) {
                    SaveImage(download(arrayLists[0].get(i)), arrayLists[0].get(i).getName());
                }
            }
            // Returns the same list, whose imagepaths download has rewritten to local files for
            // the insert.
            return arrayLists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<Book> books) {
            // Inserting and building run only while the fragment is attached to an activity.
            if (getActivity() != null) makesql(books);
            super.onPostExecute(books);
        }
    }

    /**
     * Downloads and saves a single changed cover; its result is always null and nothing runs
     * afterwards.
     */
    public class dlOnePic extends AsyncTask<Book, Book,
            Book> {

        @Override
        protected Book doInBackground(Book... books) {
            SaveImage(download(books[0]), books[0].getName());
            return null;
        }

        @Override
        protected void onPostExecute(Book books) {
            super.onPostExecute(books);
        }
    }


}
