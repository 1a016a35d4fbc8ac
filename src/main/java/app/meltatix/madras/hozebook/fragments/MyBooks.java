/*
 * Builds the purchased-books screen as a RecyclerView of MyBookRvModel rows: the newest courses
 * first, then a total-count row, then an optional row of books needing an update, then one row per
 * paye group of owned books. onCreateView reads the saved sathha category list, starts a fetch of
 * the twelve newest books when online and logged in, and calls fetchBookFromDatabase, which reads
 * owned books either from the local DatabaseManager or, through syncBookWithServer, from the
 * server. Both paths reach getBook, which collects the distinct paye values and names, and then
 * makeView, which builds the rows and installs a fresh adapter. A full-screen loading overlay
 * stays up until loadMyBooks is set, and static listener fields on other screens let them trigger
 * a rebuild here.
 */
package app.meltatix.madras.hozebook.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.meltatix.madras.R;
import app.meltatix.madras.buybook.DetailsBookActivity;
import app.meltatix.madras.hozebook.activitys.CodeTakhfifActivity;
import app.meltatix.madras.hozebook.activitys.LoginWithSMSActivity;
import app.meltatix.madras.hozebook.activitys.PayePay;
import app.meltatix.madras.hozebook.adapter.MyBooksAdapter;
import app.meltatix.madras.hozebook.adapter.NewBookAdapter;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMainMyBook;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMyBook;
import app.meltatix.madras.hozebook.interfaces.DownloadListener;
import app.meltatix.madras.hozebook.interfaces.LoadingListener;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.ChangeUpdateNeedModel;
import app.meltatix.madras.hozebook.models.ModelCats;
import app.meltatix.madras.hozebook.models.MyBookRvModel;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Font;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is also the click listener for its login button. Most fields are shared state
 * between the async server callbacks, the listeners installed in onCreateView, makeView and
 * onResume.
 */
public class MyBooks extends Fragment implements View.OnClickListener {
    private static final String TAG = "MyBooks";
    /**
     * Assigned from outside this class; hideLoadingParent calls endLoading on it at most once,
     * when the overlay is first hidden.
     */
    public static LoadingListener loadingListener;
    MyBooksAdapter myBooksAdapter;
    /**
     * Cover width and height in pixels, computed once from the screen width in onCreateView and
     * passed to every MyBooksAdapter.
     */
    int imagesizex, imagesizey;
    RecyclerViewAdapterMyBook adapter;
    RecyclerView mainRv;
    /**
     * Public and static, so it outlives this fragment instance. It is set to true once
     * NewSathFragment has reported as many completed downloads as there are sathha entries.
     */
    public static boolean syncAllBooks = false;
    SwipeRefreshLayout refreshParent;
    LinearLayout loadingParent;
    SharedPreferences shared;
    LottieAnimationView loadingAnim;
    RelativeLayout btnVorud;
    /**
     * Called at the end of every loading path below with no null check, so it must be assigned
     * before this fragment's view is created.
     */
    public static DownloadListener showChangeLog;
    LinearLayout loginmessage;
    TextView moreText;
    DatabaseManager db;
    boolean update;
    public RelativeLayout btnTakhfif;
    View view;
    String getOnline = "";
    /**
     * Set in onPause, so onResume can tell a return to the screen from the first resume before it
     * dismisses adapter dialogs.
     */
    Boolean SET_RESUME = false;
    /**
     * While true, onResume shows the loading overlay again. Each path that finishes loading clears
     * it.
     */
    boolean showLoadding = true;
    /**
     * payehaName and payeha are filled by getBook with distinct category names and distinct paye
     * values, in the order first seen. makeView reads both at the same index, so they line up only
     * while each paye has exactly one category name.
     */
    ArrayList<String> payehaName = new ArrayList<>();
    ArrayList<Integer> payeha = new ArrayList<Integer>();
    ArrayList<Book> bookInDatabase = new ArrayList<Book>();
    /**
     * paye holds the number of distinct paye values after getBook, and sath holds the category id
     * currently being scanned.
     */
    int paye = 0, sath = 0;
    /**
     * Holds up to twelve of the newest books from allbookList. makeView and newBookGetData both
     * place this same list object into row 0.
     */
    ArrayList<Book> newBookList = new ArrayList<>();
    /**
     * Scratch list of owned books taken from the server or the database. Callers only check its
     * size before calling getBook.
     */
    ArrayList<Book> bthemp = new ArrayList<>();
    ArrayList<ModelCats> myModelList = new ArrayList<>();
    /**
     * count is how many times NewSathFragment has reported a finished download. numberOfMyBooks is
     * the total of owned books, summed in makeView.
     */
    int count = 0, numberOfMyBooks = 0;
    Boolean showNewBook = false;
    private long mLastClickTime = 0;
    /**
     * Only loadMyBooks gates hideLoadingParent; getNewBook is set when the new-books request
     * finishes but is only logged.
     */
    private Boolean getNewBook = false, loadMyBooks = false;
    /**
     * The number of sathha entries read in onCreateView, used as the download target in the
     * NewSathFragment listener.
     */
    int sathSize = 0;
    /**
     * Makes hiding the overlay one-shot. After the first hide, later calls to hideLoadingParent
     * change nothing, even after a pull-to-refresh.
     */
    private boolean loadHided = false;

    /**
     * Positions, as (row index, index within row), of owned books that had need_update equal to
     * "1" when makeView ran. onResume rechecks each one against the database.
     */
    List<ChangeUpdateNeedModel> changeList = new ArrayList<>();
    List<MyBookRvModel> myBookRvModelList = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MyBooks() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, sizes the covers, installs the refresh and reload listeners and starts
     * both loads. Views are looked up before fetchBookFromDatabase because its branches touch
     * them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
// Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_books, container, false);
        shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        // Three and a bit covers fit across the screen, each 1.4 times as tall as it is wide. For
        // example, a 1080 px wide display gives 1080 / 3.85 = 280 px wide and 392 px tall.
        int width = (int) (size.x / 3.85);
        imagesizex = width;
        double height = (width * 1.4);
        imagesizey = (int) height;
        // This adapter is built over the still-empty row list and is not attached to mainRv;
        // makeView replaces it. It exists so that notifyItemChanged calls made before makeView
        // have a target.
        myBooksAdapter = new MyBooksAdapter(myBookRvModelList, getContext(), imagesizex, imagesizey);
        Gson gson = new Gson();
        Type type = new TypeToken<List<ModelCats>>() {
        }.getType();

        // Gson yields null when nothing is stored under sathha, so the check keeps sathSize at 0
        // in that case.
        myModelList = gson.fromJson(shared.getString("sathha", ""), type);
        if (myModelList != null) {
            sathSize = myModelList.size();
            Tools.log(TAG, "onCreate: " + sathSize);
        }
        loginmessage = (LinearLayout) view.findViewById(R.id.loginmessage);
        db = new DatabaseManager(getActivity());
        // When offline or logged out, no new-books request is sent. hideLoadingParent does not
        // touch loadingParent here, which is still unassigned, because loadMyBooks is still false,
        // so the call has no effect.
        if (Tools.isOnline(getActivity()) && Tools.login(getActivity())) {
            newBookGetData();
        } else {
            getNewBook = true;
            hideLoadingParent();
            Tools.log("newBook", "GONE1");
        }
        btnVorud = view.findViewById(R.id.btnVorud);
        btnVorud.setOnClickListener(this);
        mainRv = view.findViewById(R.id.main_Rv);
        refreshParent = view.findViewById(R.id.refreshParent);
        loadingParent = view.findViewById(R.id.loadingParent);
        // The overlay is visible from the start and stays until one of the owned-book load paths
        // sets loadMyBooks.
        loadingParent.setVisibility(View.VISIBLE);
        loadingAnim = view.findViewById(R.id.loadingAnim);

        // The empty click handler makes the overlay consume taps, so views underneath cannot be
        // used while it is shown.
        loadingParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });
        refreshParent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while the overlay is up. Otherwise the owned books are synced
                // again and, when online and logged in, the newest books are fetched again.
                if (loadingParent.getVisibility() == View.VISIBLE) {
                    refreshParent.setRefreshing(false);
                } else {
                    Tools.log("aminOnRefresh", "onRefresh");
                    numberOfMyBooks = 0;
                    syncBookWithServer();
                    if (Tools.isOnline(requireActivity()) && Tools.login(requireActivity())) {
                        newBookGetData();
                    }

                }
            }
        });

        // Owned books load only after every view used by the load paths has been looked up.
        fetchBookFromDatabase();

        // Each finished download from NewSathFragment increments count. For example, with sathSize
        // 3, the third call sets syncAllBooks and redraws row 0. With sathSize 0, the first call
        // does so.
        NewSathFragment.myBooksListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {
                count++;
                Tools.log(TAG, "downloadCompleteListener: " + count + sathSize);
                if (count >= sathSize) {
                    syncAllBooks = true;
                    myBooksAdapter.notifyItemChanged(0);
                    hideLoadingParent();
                }
            }
        };

        // After a purchase or download in DetailsBookActivity, the owned books are re-read half a
        // second later. If any exist, the empty-state message is hidden and the rows are rebuilt
        // through getBook.
        DetailsBookActivity.myBooksListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {

                // new Handler() binds to the calling thread's Looper, so this listener must be
                // invoked on a thread that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        bthemp.clear();
                        bthemp = db.getMyBooks();
                        if (bthemp.size() > 0) {
                            TextView textView = (TextView) view.findViewById(R.id.messagetext);
                            AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.messageimage);
                            textView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            getBook();
                        }
                    }
                }, 500);
            }
        };

        // Same reload as for DetailsBookActivity, triggered from PayePay.
        PayePay.myBooksListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        bthemp.clear();
                        bthemp = db.getMyBooks();
                        if (bthemp.size() > 0) {
                            TextView textView = (TextView) view.findViewById(R.id.messagetext);
                            AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.messageimage);
                            textView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            getBook();
                        }
                    }
                }, 500);
            }
        };

        // Same reload, triggered from CodeTakhfifActivity.
        CodeTakhfifActivity.myBooksListener = new DownloadListener() {
            @Override
            public void downloadCompleteListener() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        bthemp.clear();
                        bthemp = db.getMyBooks();
                        if (bthemp.size() > 0) {
                            TextView textView = (TextView) view.findViewById(R.id.messagetext);
                            AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.messageimage);
                            textView.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            getBook();
                        }
                    }
                }, 500);
            }
        };

        return view;
    }


    /**
     * Picks the first source of owned books. Once GET_MY_BOOKS_FIRST_LOAD has been stored by a
     * successful server sync, the local table is used; before that, the server is. Logged-out
     * users get the login message and button, and loading ends at once.
     */
    private void fetchBookFromDatabase() {
        if (Tools.login(Font.getContext())) {
            loginmessage.setVisibility(View.INVISIBLE);
            btnVorud.setVisibility(View.GONE);
            if (shared.getBoolean("GET_MY_BOOKS_FIRST_LOAD", false)) {
                // An empty local table after a first sync shows the "no bought book" state instead
                // of building rows.
                if (db.getMyBooks().size() > 0) {
                    getBook();
                } else {
                    loginmessage.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) view.findViewById(R.id.messagetext);
                    AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.messageimage);
                    textView.setText(getResources().getString(R.string.no_bought_book));
                    imageView.setImageResource(R.drawable.empty_image);
                    refreshParent.setRefreshing(false);
                    loadMyBooks = true;
                    hideLoadingParent();
                    Tools.log("newBook", "GONE2");
                    showLoadding = false;
                    // Every path that ends loading also notifies showChangeLog, whether or not any
                    // books were found.
                    showChangeLog.downloadCompleteListener();
                }
            } else {
                syncBookWithServer();
            }
        } else {

            loginmessage.setVisibility(View.VISIBLE);
            btnVorud.setVisibility(View.VISIBLE);
            refreshParent.setRefreshing(false);
            loadMyBooks = true;
            hideLoadingParent();
            Tools.log("newBook", "GONE3");
            showLoadding = false;
            showChangeLog.downloadCompleteListener();
        }
    }

    /**
     * When online, replaces the local owned-book table with the server's list; when offline, falls
     * back to the local table. Logged-out users get the login prompt.
     */
    private void syncBookWithServer() {
        if (Tools.login(Font.getContext())) {
            loginmessage.setVisibility(View.INVISIBLE);
            btnVorud.setVisibility(View.GONE);
            if (Tools.isOnline(Font.getContext())) {
                Tools.log("aminIsOnline", "syncBookWithServer");
                // The local table is cleared before the request is sent, so the rows written below
                // are the only ones present afterwards.
                db.deleteAllTableMyBook();
                // Ion posts mac and token as form fields to api/v2/bookList and hands the parsed
                // JSON object, or null with an exception, to the callback.
                Ion.with(Font.getContext())
                        .load(Tools.getMainAddress() + "api/v2/bookList")
                        .setBodyParameter("mac", Tools.getMacAddr(Font.getContext()))
                        .setBodyParameter("token", shared.getString("token", ""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (result != null) {
                                    // The done value is compared by its JSON text, so only a JSON
                                    // boolean true matches. A string "true" would serialize with
                                    // quotes and fail.
                                    if (result.get("done").toString().equals("true")) {
                                        JsonArray jsonArray = result.getAsJsonArray("books");
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            Gson gson = new Gson();
                                            Book book = new Book();
                                            // If parsing throws NumberFormatException, the blank
                                            // Book created above is stored instead. If only
                                            // setElementValid throws, the parsed book is kept.
                                            // Either way, one row is written for each array
                                            // element.
                                            try {
                                                book = gson.fromJson(jsonArray.get(i), Book.class);
                                                book.setElementValid();
                                            } catch (NumberFormatException ex) {

                                            }
                                            db.addMyBooks(book);
                                            bthemp.add(book);
                                        }
                                        if (bthemp.size() > 0) {
                                            Tools.log("AminSync", "start");
                                            getBook();
                                        } else {
                                            loginmessage.setVisibility(View.VISIBLE);
                                            TextView textView = (TextView) view.findViewById(R.id.messagetext);
                                            AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.messageimage);
                                            textView.setText(getResources().getString(R.string.no_bought_book));
                                            imageView.setImageResource(R.drawable.empty_image);
                                            refreshParent.setRefreshing(false);
                                            loadMyBooks = true;
                                            hideLoadingParent();
                                            Tools.log("newBook", "GONE4");
                                            showLoadding = false;
                                            showChangeLog.downloadCompleteListener();
                                        }
                                        // The first-load flag is stored after any response whose
                                        // done is true, even an empty list, so later launches read
                                        // the local table first.
                                        shared.edit().putBoolean("GET_MY_BOOKS_FIRST_LOAD", true).apply();
                                    } else {
                                        // These server-problem branches show a toast but do not
                                        // end loading.
                                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_server_problem), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            } else {
                Tools.log("aminIsOnline", "noInternet");
                // Offline, the books already stored locally are shown.
                bthemp = db.getMyBooks();
                if (bthemp.size() > 0) {
                    getBook();
                } else {
                    loginmessage.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) view.findViewById(R.id.messagetext);
                    AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.messageimage);
                    textView.setText(getResources().getString(R.string.no_bought_book));
                    imageView.setImageResource(R.drawable.empty_image);
                    refreshParent.setRefreshing(false);
                    loadMyBooks = true;
                    hideLoadingParent();
                    Tools.log("newBook", "GONE5");
                    showLoadding = false;
                    showChangeLog.downloadCompleteListener();
                }
                refreshParent.setRefreshing(false);
                loadMyBooks = true;
                hideLoadingParent();
                showLoadding = false;
                showChangeLog.downloadCompleteListener();
            }
        } else {

            // Logged out: shows the login message and button, then ends loading.
            loginmessage.setVisibility(View.VISIBLE);
            btnVorud.setVisibility(View.VISIBLE);
            refreshParent.setRefreshing(false);
            loadMyBooks = true;
            hideLoadingParent();
            Tools.log("newBook", "GONE6");
            showLoadding = false;
            showChangeLog.downloadCompleteListener();
        }
    }

    /**
     * Walks the sathha categories, reads each one's owned books and records every new paye value
     * and category name, then builds the view if the fragment is still attached and the user is
     * logged in.
     */
    private void getBook() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<ModelCats>>() {
        }.getType();

        // sathha is parsed again here, so categories saved since onCreateView are included.
        myModelList = gson.fromJson(shared.getString("sathha", ""), type);
        for (int i = 0; i < myModelList.size(); i++) {
            // The category id is parsed as an integer, so a non-numeric id throws
            // NumberFormatException.
            sath = Integer.valueOf(myModelList.get(i).getId());
            bookInDatabase = db.getMyBooksFromPS(-1, sath);
            // Sorting ascending by paye adds the values of each category to payeha in ascending
            // order. For example, books with paye 3, 1 and 3 sort to 1, 3, 3, so payeha gains 1
            // and then 3.
            Collections.sort(bookInDatabase, new Sortbyroll());
            for (Book book : bookInDatabase) {
                // Both lists are only appended to and never cleared, so they keep values from
                // earlier calls and gain only values not seen before.
                if (!payeha.contains(book.getPaye())) {
                    payeha.add(book.getPaye());
                }
                if (!payehaName.contains(book.getCategory_name())) {
                    payehaName.add(book.getCategory_name());
                }
            }
            // Reassigned after each category, so it ends as the total number of distinct paye
            // values.
            paye = payeha.size();
        }
        Tools.log("AminSync", "end");
        if (getActivity() != null && Tools.login(getActivity())) {
            Tools.log(TAG, "makeView:Start " + System.currentTimeMillis());
            makeView();
            Tools.log(TAG, "makeView:End " + System.currentTimeMillis());
        }
    }


    /**
     * Asks allbookList for the twelve highest-id books, with price and catid 0, and puts them into
     * row 0. Every outcome sets getNewBook and calls hideLoadingParent.
     */
    private void newBookGetData() {
        Tools.log(TAG, "newBookGetData:start " + System.currentTimeMillis());
        Ion.with(getActivity())
                .load(Tools.getMainAddress() + "api/v2/allbookList")
                .setBodyParameter("price", "0")
                .setBodyParameter("catid", "0")
                .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                .setBodyParameter("limit", "12")
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("order", "p.id DESC")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (result.getAsJsonArray("books") != null) {
                                // Reads at most twelve entries even if the server returns more.
                                for (int i = 0; i < Math.min(result.getAsJsonArray("books").size(), 12); i++) {
                                    Gson gson = new Gson();
                                    Book book = new Book();
                                    book = gson.fromJson(result.getAsJsonArray("books").get(i), Book.class);
                                    // newBookList is not cleared first, so each successful call
                                    // appends to it.
                                    newBookList.add(book);
                                }
                                if (newBookList.size() != 0) {
                                    MyBookRvModel modeltest = new MyBookRvModel();
                                    modeltest.setPayeName(getResources().getString(R.string.new_courses));
                                    modeltest.setBooks(newBookList);
                                    // Row 0 is replaced in place in whichever list the current
                                    // adapter was built over. When that list is still empty, this
                                    // becomes its only row.
                                    if (!myBookRvModelList.isEmpty()) {
                                        myBookRvModelList.remove(0);
                                    }
                                    myBookRvModelList.add(0, modeltest);
                                    myBooksAdapter.notifyItemChanged(0);
                                }

                                getNewBook = true;
                                hideLoadingParent();
                                Tools.log(TAG, "newBookGetData:end " + System.currentTimeMillis());
                            } else {
                                // A response without a books array gets a right-to-left snackbar
                                // reporting a server problem.
                                Snackbar snackBar = Snackbar.make(mainRv, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                                View view = snackBar.getView();
                                ViewCompat.setLayoutDirection(snackBar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                snackBar.show();
                                // After the snackbar has been laid out, its behavior is swapped
                                // for DisableSwipeBehavior when its parent is a CoordinatorLayout.
                                // The listener then removes itself, so this runs once.
                                snackBar.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        ViewGroup.LayoutParams params = snackBar.getView().getLayoutParams();
                                        if(params instanceof CoordinatorLayout.LayoutParams) {
                                            ((CoordinatorLayout.LayoutParams)params).setBehavior(new DisableSwipeBehavior());
                                            snackBar.getView().setLayoutParams(params);
                                        }
                                        snackBar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                                getNewBook = true;
                                hideLoadingParent();

                            }
                        } else {
                            // A null result, for example from a network failure, only sets the
                            // flags.
                            getNewBook = true;
                            hideLoadingParent();
                        }
                    }
                });
    }

    void hideLoadingParent() {
        Tools.log(TAG, "hideLoadingParent: " + loadMyBooks + " " + getNewBook + " " + syncAllBooks);
        // Hides the overlay only once loadMyBooks is set, and only the first time.
        if (loadMyBooks && !loadHided) {
            Tools.log(TAG, "run:hideLoadingParent ");
            loadingParent.setVisibility(View.GONE);
            if (loadingListener != null) {
                loadingListener.endLoading();
            }
            loadHided = true;

        }
    }

    void makeView() {//ست کردن recyclerview

        // Rows are built in this order: 0 is the newest courses, 1 is the total count, 2 is the
        // optional UPDATED_BOOK row, then one row per paye value. For example, with two updated
        // books and paye values [1, 3], the rows are new, count, updated, paye 1, paye 3.
        numberOfMyBooks = 0;

        // A new list object drops the rows held by the previous adapter. The adapter created
        // further down is built over this list.
        myBookRvModelList = new ArrayList<>();

        MyBookRvModel modeltest = new MyBookRvModel();

        modeltest.setBooks(newBookList);
        modeltest.setPayeName(getResources().getString(R.string.new_courses));
        myBookRvModelList.add(modeltest);

        MyBookRvModel modelAll = new MyBookRvModel();
        // The count is 0 at this point; it is overwritten on row 1 once the loop below has summed
        // every paye row.
        modelAll.setAllBooksCount(numberOfMyBooks);
        myBookRvModelList.add(1, modelAll);

        List<Book> updateNeededList = db.getMuBookUpdateNeeded();
        // The updated-books row shows the database result in reverse order.
        Collections.reverse(updateNeededList);

        if (updateNeededList.size() > 0) {
            MyBookRvModel updateModuleRvModel = new MyBookRvModel();
            updateModuleRvModel.setBooks(updateNeededList);
            updateModuleRvModel.setPayeName(getString(R.string.str_updated_books));
            updateModuleRvModel.setType("UPDATED_BOOK");
            myBookRvModelList.add(2, updateModuleRvModel);
        }
        Tools.log(TAG, "doInBackground:GetBooksTask:Start " + System.currentTimeMillis());
        for (int i = 0; i < paye; i++) {
            Tools.log(TAG, "doInBackground:GetBooksTask:Start " + i + " " + System.currentTimeMillis());
            List<Book> bookList = new ArrayList<Book>();
            // Books for one paye value across all categories. Each row records its index i in
            // payeha, not the paye value itself.
            bookList = db.getMyBooksFromPS(payeha.get(i), -1);
            numberOfMyBooks = numberOfMyBooks + bookList.size();
            MyBookRvModel model = new MyBookRvModel();
            model.setPayeName(payehaName.get(i));
            model.setPaye(i);
            model.setBooks(bookList);
            myBookRvModelList.add(model);
            // remember positions of books that need an update
            for (int j = 0; j < bookList.size(); j++) {
                Tools.log("bookUpdate", bookList.get(j).getNeed_update() + " :");
                if (bookList.get(j).getNeed_update().equals("1")) {
                    // Records the row just added, at index size - 1, and the book's index j within
                    // it. For example, with the updated row present, the first paye row is row 3,
                    // so its second book is stored as (3, 1).
                    ChangeUpdateNeedModel modelchange = new ChangeUpdateNeedModel(myBookRvModelList.size() - 1, j);
                    changeList.add(modelchange);
                    Tools.log("bookChangeList", (myBookRvModelList.size() - 1) + " :: " + j);
                }
            }

            Tools.log(TAG, "doInBackground:GetBooksTask:End " + i + " " + System.currentTimeMillis());
        }
        myBookRvModelList.get(1).setAllBooksCount(numberOfMyBooks);
        myBooksAdapter = new MyBooksAdapter(myBookRvModelList, getContext(), imagesizex, imagesizey);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mainRv.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // and the view cache keeps up to 20 off-screen rows bound.
        mainRv.setHasFixedSize(true);
        mainRv.setAdapter(myBooksAdapter);
        mainRv.setItemViewCacheSize(20);
        ((SimpleItemAnimator) Objects.requireNonNull(mainRv.getItemAnimator())).setSupportsChangeAnimations(false);

        // Ends loading the same way as the empty and logged-out paths.
        refreshParent.setRefreshing(false);
        loadMyBooks = true;
        hideLoadingParent();
        showLoadding = false;
        showChangeLog.downloadCompleteListener();
    }

    @Override
    public void onPause() {
        // Marks the fragment as paused so the next onResume dismisses any adapter dialog still
        // showing.
        SET_RESUME = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only after a pause: dismisses the static dialogs held by RecyclerViewAdapterMainMyBook
        // and NewBookAdapter if they are showing.
        if (SET_RESUME) {
            if (RecyclerViewAdapterMainMyBook.dialog1 != null)
                if (RecyclerViewAdapterMainMyBook.dialog1.isShowing()) {
                    RecyclerViewAdapterMainMyBook.dialog1.hide();
                    RecyclerViewAdapterMainMyBook.dialog1.dismiss();
                }
            if (NewBookAdapter.dialog1 != null)
                if (NewBookAdapter.dialog1.isShowing()) {
                    NewBookAdapter.dialog1.hide();
                    NewBookAdapter.dialog1.dismiss();
                }
        }
        if (showLoadding)
            loadingParent.setVisibility(View.VISIBLE);
        // Any exception in this refresh, such as get(2) on a list with fewer than three rows, is
        // only logged, and the resume goes on.
        try {
            // update list
            List<Book> updateNeededList = db.getMuBookUpdateNeeded();
            Collections.reverse(updateNeededList);

            // temp number
            int tempSize = changeList.size();
            boolean temp = false;
            Tools.log("updateNeededList", updateNeededList.size() + "");

            // If row 2 is the updated-books row, it is refreshed with the current list, or removed
            // once no book needs an update any more.
            if (myBookRvModelList.get(2).getType().equals("UPDATED_BOOK")) {
                if (updateNeededList.size() > 0) {
                    myBookRvModelList.get(2).setBooks(updateNeededList);
                    temp = true;
                    myBooksAdapter.notifyItemChanged(2);
                    Tools.log("first", "yes");
                } else {
                    // Removing row 2 shifts every later row up by one. temp false makes the loop
                    // below use position1 - 1. For example, a book recorded at (3, 1) is now found
                    // in row 2.
                    myBookRvModelList.remove(2);
                    temp = false;
                    myBooksAdapter.notifyItemRemoved(2);
                    Tools.log("second", "yes");
                }
            }

            Tools.log("tempSize", tempSize + " : ");


            for (int i = 0; i < tempSize; i++) {
                ChangeUpdateNeedModel changeUpdateNeedModel = changeList.get(i);
                Tools.log("numbersOfUpdate", changeUpdateNeedModel.getPosition1() + " :: " + changeUpdateNeedModel.getPosition2() + " :: " + myBookRvModelList.size() + " :: " + myBookRvModelList.get(changeUpdateNeedModel.getPosition1()).getBooks().get(changeUpdateNeedModel.getPosition2()).getNeed_update());
                if (temp) {
                    // A book the database no longer marks as needing an update has its flag set to
                    // "0", and its row is redrawn.
                    if (!db.getUpdateNeed(myBookRvModelList.get(changeUpdateNeedModel.getPosition1()).getBooks().get(changeUpdateNeedModel.getPosition2()).getBookId())) {
                        myBookRvModelList.get(changeUpdateNeedModel.getPosition1()).getBooks().get(changeUpdateNeedModel.getPosition2()).setNeed_update("0");
                        myBooksAdapter.notifyItemChanged(changeUpdateNeedModel.getPosition1());
                    }
                } else {
                    if (!db.getUpdateNeed(myBookRvModelList.get(changeUpdateNeedModel.getPosition1() - 1).getBooks().get(changeUpdateNeedModel.getPosition2()).getBookId())) {
                        myBookRvModelList.get(changeUpdateNeedModel.getPosition1() - 1).getBooks().get(changeUpdateNeedModel.getPosition2()).setNeed_update("0");
                        myBooksAdapter.notifyItemChanged(changeUpdateNeedModel.getPosition1() - 1);
                    }
                }
            }
        } catch (Exception e) {
            Tools.log("ErrorUpdateBook", e.getMessage());
        }

        super.onResume();
    }

    class Sortbyroll implements Comparator<Book> {
        // Sorts books in ascending order of paye
        public int compare(Book a, Book b) {

            // Subtraction gives the sign of the comparison directly. It keeps the correct order as
            // long as the difference between two paye values fits in an int.
            return a.getPaye() - b.getPaye();
        }
    }


    @Override
    public void onClick(View view) {
        // btnVorud is the only view routed here; it opens the SMS login screen.
        if (view == btnVorud) {
            startActivity(new Intent(getActivity(), LoginWithSMSActivity.class));
        }
    }
}
