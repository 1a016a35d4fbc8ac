/*
 * Shows books in a three-column grid in one of two modes chosen by the "newBook" extra. Without
 * it, the books for the given paye and sath values are read from the local DatabaseManager,
 * reversed, and placed after a header Book. With it, the list starts empty and newBookGetData
 * fetches up to 36 books from allbookList, appending them while a progress dialog is shown. The
 * adapter is given the same books list, so appending to it and calling notifyDataSetChanged
 * refreshes the grid. A result with request code 123 and RESULT_OK shows a download-success
 * snackbar that names payeName.
 */
package app.meltatix.madras.hozebook.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.RecyclerViewAdapterMyBook;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.DisableSwipeBehavior;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("ALL")
public class MoreBookActivity extends AppCompatActivity {
    private static final String TAG = "MoreBookActivity";
    private RecyclerViewAdapterMyBook adapterMyBook;
    RecyclerView bookRv;
    /**
     * Shared by reference with adapterMyBook; after the adapter is created, changes must be made
     * to this list rather than by assigning a new one.
     */
    private ArrayList<Book> books = new ArrayList<>();
    private int paye;
    private DatabaseManager db;
    private int sath;
    SharedPreferences shared;
    ProgressDialog dialog;
    AppCompatImageView back;
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_book);
        // setStatusBarColor exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // From API 26 the navigation bar is made transparent with dark icons, and
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR is available from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR );
        }
        init();
    }

    private void init() {
        shared = getSharedPreferences("Prefs", 0);
        dialog = new ProgressDialog(this);
        toolbarTitle = findViewById(R.id.toolbar_title);
        bookRv = findViewById(R.id.bookRv);
        back = findViewById(R.id.back);
        db = new DatabaseManager(this);
        // A missing extra gives 0 for both sath and paye.
        sath = getIntent().getIntExtra("sath", 0);
        paye = getIntent().getIntExtra("paye", 0);
        // The "" field initializer runs at construction, before init, so a missing extra leaves
        // payeName null here.
        payeName = getIntent().getStringExtra("payeName");
        Tools.log(TAG, "init: " + sath + " " + paye);
        if (!getIntent().getBooleanExtra("newBook", false)){
            books = db.getBooksFromPS(paye, sath);
            // The database list is reversed, so the book it returns last is shown first.
            Collections.reverse(books);
            // Placeholder Book carrying only paye and category name, inserted at index 0 ahead of
            // the real books.
            Book b = new Book();
            b.setPaye(paye);
            b.setCategory_name(payeName);
            books.add(0, b);
            toolbarTitle.setText(String.format(getResources().getString(R.string.more_books_title), payeName));
        }

        if (payeName != null)
            payeName.equals("\u062a\u0631\u0628\u06cc\u062a \u0645\u0628\u0644\u063a");
        adapterMyBook = new RecyclerViewAdapterMyBook(this, books, Tools.getWidth(this), Tools.getHeight(this), getIntent().getBooleanExtra("newBook", false));
        // With three spans per row, a type-281 item fills a row alone and any other item takes one
        // cell; for example, 281 at position 0 followed by six books gives one full row and then
        // two rows of three.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 281 spans the full row
                return (adapterMyBook.getItemViewType(position) == 281 ? 3 : 1);
            }
        });
        bookRv.setLayoutManager(manager);
        // Right-to-left, so each row fills from the right.
        bookRv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Keeps up to 100 off-screen item views alive instead of rebinding them on scroll.
        bookRv.setItemViewCacheSize(100);
        bookRv.setAdapter(adapterMyBook);

        // The progress dialog is shown before the fetch starts and is closed by the callback.
        if (getIntent().getBooleanExtra("newBook", false)){
            toolbarTitle.setText(getResources().getString(R.string.new_courses));
            dialog.setMessage(getResources().getString(R.string.progress_message));
            dialog.setCancelable(false);
            dialog.show();
            newBookGetData();
        }

        back.setOnClickListener(v -> {
            finish();
        });
    }


    /**
     * Posts with price 0, catid 0, limit 36 and order "p.id DESC"; a missing token is sent as "".
     * On success, each element of "books" is parsed with Gson and appended. On failure, a
     * non-swipeable server-problem snackbar is shown. In both cases the dialog closes 500 ms
     * later.
     */
    private void newBookGetData() {
        Ion.with(this)
                .load(Tools.getMainAddress() + "api/v2/allbookList")
                .setBodyParameter("price", "0")
                .setBodyParameter("catid", "0")
                .setBodyParameter("mac", Tools.getMacAddr(this))
                .setBodyParameter("limit", "36")
                .setBodyParameter("token", shared.getString("token", ""))
                .setBodyParameter("order", "p.id DESC")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            for (int i = 0; i < result.getAsJsonArray("books").size(); i++) {
                                Gson gson = new Gson();
                                Book b = new Book();
                                b = gson.fromJson(result.getAsJsonArray("books").get(i), Book.class);
                                books.add(b);
                            }
                            // One notify after every book is appended redraws the grid a single
                            // time.
                            adapterMyBook.notifyDataSetChanged();
                        } else {
                            final Snackbar snackbar = Snackbar.make(bookRv, getResources().getString(R.string.toast_server_problem), Snackbar.LENGTH_LONG);
                            snackbar.getView();
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();

                            // Same one-shot listener as elsewhere: it replaces the snackbar's
                            // CoordinatorLayout behavior so it cannot be swiped away, then
                            // unregisters itself.
                            snackbar.getView().getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                                            if (params instanceof CoordinatorLayout.LayoutParams) {
                                                ((CoordinatorLayout.LayoutParams) params).setBehavior(new DisableSwipeBehavior());
                                                // Update layout with new params.
                                                snackbar.getView().setLayoutParams(params);
                                            }
                                            // Make sure we don't run code twice.
                                            snackbar.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    });
                        }

                        // The dismissal is delayed 500 ms and guarded by the null and isShowing
                        // checks.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            dialog.hide();
                                        }
                                    }
                                },
                                500);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 with RESULT_OK shows the snackbar; every result still reaches
        // super.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                Snackbar snackbar = Snackbar.make(bookRv, String.format(getResources()
                        .getString(R.string.snack_books_download_success), payeName), Snackbar.LENGTH_LONG);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private long mLastClickTime = 0;
    /**
     * Initial value only; init overwrites it from the "payeName" extra.
     */
    private String payeName = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before super so that inflation of this activity's
        // layouts goes through it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
