/*
 * Shows a vertical list of rows for the user's books, where each row's kind depends only on its
 * position. getItemViewType maps position 0 to NEW_BOOK, position 1 to BOOK_COUNT and later
 * positions to the default type. onCreateViewHolder inflates a matching layout, and
 * onBindViewHolder casts the holder back to fill it. Row 0 holds a horizontal NewBookAdapter list
 * that is filled only when the device is online, the user is logged in, its book list is non-empty
 * and MyBooks.syncAllBooks is set. Row 1 shows a count, and later rows each show a horizontal
 * RecyclerViewAdapterMainMyBook list. Every nested list shares one view pool.
 */
package app.meltatix.madras.hozebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.MoreBookActivity;
import app.meltatix.madras.hozebook.fragments.MyBooks;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.models.MyBookRvModel;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class MyBooksAdapter extends RecyclerView.Adapter<MyBooksAdapter.ViewHolder> {

    /**
     * View-type tags returned by getItemViewType. They only need to differ from each other and
     * from the adapter's default type 0, which is what later positions get.
     */
    private static final int BOOK_COUNT = 181;
    private static final int UPDATED_BOOK = 987;
    private static final int NEW_BOOK = 363;
    /**
     * Created once in the constructor and given to every nested horizontal RecyclerView, so book
     * item views scrolled off one row can be reused in another.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private static final String TAG = "MyBooksAdapter";
    /**
     * Time of the last accepted category click, in SystemClock.elapsedRealtime milliseconds. It is
     * shared by the click listeners of every bound row, so it debounces across rows.
     */
    private long mLastClickTime = 0;
    private Context context;
    /**
     * Passed unchanged to RecyclerViewAdapterMainMyBook for the default rows; the other row types
     * don't use them.
     */
    private int imagesizex;
    private int imagesizey;

    private List<MyBookRvModel> myBookRvModels;

    /**
     * Holder for row 0 and the default rows, which both inflate R.layout.row.
     */
    public class ViewHolderDefault extends ViewHolder {

        TextView txt_paye;
        LinearLayout parent;
        RelativeLayout moreParent, loadingParent, bookCategoryParent;
        RecyclerView recycler_view22;

        public ViewHolderDefault(View itemView) {
            super(itemView);

            txt_paye = itemView.findViewById(R.id.txt_paye);
            parent = itemView.findViewById(R.id.parent);
            moreParent = itemView.findViewById(R.id.moreParent);
            loadingParent = itemView.findViewById(R.id.loadingParent);
            recycler_view22 = itemView.findViewById(R.id.recycler_view22);
            bookCategoryParent = itemView.findViewById(R.id.bookCategoryParent);

            // Each new holder starts in the loading state, with the spinner shown and the nested
            // list hidden. The bind code must flip these, or the row stays on the loader.
            loadingParent.setVisibility(View.VISIBLE);
            recycler_view22.setVisibility(View.GONE);

        }
    }

    /**
     * Holder for the row at position 1, which shows only a number.
     */
    public class ViewHolderBookCount extends ViewHolder {
        TextView numberOfMyBooks;

        public ViewHolderBookCount(View itemView) {
            super(itemView);
            numberOfMyBooks = itemView.findViewById(R.id.numberOfMyBooks);
        }
    }

    public class ViewHolderNewBook extends ViewHolder {

        public ViewHolderNewBook(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base so onCreateViewHolder can return any of the subclasses. onBindViewHolder
     * downcasts using the same view type that picked the subclass.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public MyBooksAdapter(List<MyBookRvModel> myBookRvModels, Context context, int imagesizex, int imagesizey) {
        this.myBookRvModels = myBookRvModels;
        this.context = context;
        this.imagesizex = imagesizex;
        this.imagesizey = imagesizey;

        viewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * NEW_BOOK and the default type inflate the same layout and holder. Only BOOK_COUNT gets
     * row_book_count, so a default type of 0 falls to the last branch.
     */
    @Override
    public MyBooksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == NEW_BOOK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row, parent, false);
            return new MyBooksAdapter.ViewHolderDefault(view);
        } else if (viewType == BOOK_COUNT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_book_count, parent, false);
            return new MyBooksAdapter.ViewHolderBookCount(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row, parent, false);
            return new MyBooksAdapter.ViewHolderDefault(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull MyBooksAdapter.ViewHolder holder, int position) {

        // The type is recomputed from the position, so each cast below matches the holder that
        // onCreateViewHolder made for that type.
        int type = getItemViewType(position);

        switch (type) {

            case BOOK_COUNT:

                MyBooksAdapter.ViewHolderBookCount viewHolderBookCount = (MyBooksAdapter.ViewHolderBookCount) holder;

                // The count comes from the model at position 1, so that model must carry
                // getAllBooksCount.
                viewHolderBookCount.numberOfMyBooks.setText(String.valueOf(myBookRvModels.get(position).getAllBooksCount()));

                break;

            case NEW_BOOK:

                // Three nested checks guard the new-books row. Offline or logged out, both the
                // header and the loader are hidden, so the row collapses. With an empty or null
                // book list, only the header is hidden and the loader keeps its current
                // visibility.
                if (Tools.isOnline(context) && Tools.login(context)) {
                    if (myBookRvModels.get(position).getBooks() != null && !myBookRvModels.get(position).getBooks().isEmpty()) {
                        // Also requires the static MyBooks.syncAllBooks flag. Online and login are
                        // checked again here, and failing any of them hides the header.
                        if (MyBooks.syncAllBooks && Tools.login(context) && Tools.isOnline(context)) {
                            MyBooksAdapter.ViewHolderDefault viewHolderDefault = (MyBooksAdapter.ViewHolderDefault) holder;

                            viewHolderDefault.parent.setBackgroundResource(R.color.detailBGColor);
                            viewHolderDefault.bookCategoryParent.setVisibility(View.VISIBLE);

                            viewHolderDefault.txt_paye.setText(myBookRvModels.get(position).getPayeName());

                            // The 12 is stored as the adapter's size; NewBookAdapter itself caps
                            // its item count at 12.
                            NewBookAdapter adapter = new NewBookAdapter(context, (ArrayList<Book>) myBookRvModels.get(position).getBooks(), 12);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            // A reversed horizontal layout places the first book at the end edge
                            // of the row instead of the start.
                            layoutManager.setReverseLayout(true);
                            // Asks the nested list to prefetch 4 items when the outer list brings
                            // this row into view.
                            layoutManager.setInitialPrefetchItemCount(4);

                            viewHolderDefault.recycler_view22.setHasFixedSize(true);
                            viewHolderDefault.recycler_view22.setLayoutManager(layoutManager);
                            viewHolderDefault.recycler_view22.setAdapter(adapter);
                            viewHolderDefault.recycler_view22.setRecycledViewPool(viewPool);
                            viewHolderDefault.recycler_view22.setNestedScrollingEnabled(false);

                            // After 500 ms on this thread's looper, the row swaps between loader
                            // and list based on the book list's size at that moment. The branch
                            // above already required a non-empty list, so the list shows unless it
                            // was emptied in between.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (myBookRvModels.get(position).getBooks().size() == 0) {
                                        ((MyBooksAdapter.ViewHolderDefault) holder).recycler_view22.setVisibility(View.GONE);
                                        ((MyBooksAdapter.ViewHolderDefault) holder).loadingParent.setVisibility(View.VISIBLE);
                                    } else {
                                        ((MyBooksAdapter.ViewHolderDefault) holder).recycler_view22.setVisibility(View.VISIBLE);
                                        ((MyBooksAdapter.ViewHolderDefault) holder).loadingParent.setVisibility(View.GONE);
                                    }
                                }
                            }, 500);
                            viewHolderDefault.bookCategoryParent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (Tools.isOnline(context)) {
                                        // Clicks within 1000 ms of the last accepted one are
                                        // dropped. For example, with the last accepted click at
                                        // 5000 ms, a click at 5600 ms gives 600 < 1000 and is
                                        // ignored.
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                            return;
                                        }
                                        mLastClickTime = SystemClock.elapsedRealtime();
                                        Intent intent = new Intent(context, MoreBookActivity.class);
                                        // The "newBook" extra set to true is how MoreBookActivity
                                        // is opened for this category.
                                        intent.putExtra("newBook", true);
                                        context.startActivity(intent);
                                    } else {
                                        Snackbar snackbar
                                                = Snackbar.make(view, context.getResources().getString(R.string.snack_no_net), Snackbar.LENGTH_LONG);
                                        View viewSnack = snackbar.getView();
                                        // The snackbar's layout direction is forced to
                                        // right-to-left, whatever the device locale.
                                        ViewCompat.setLayoutDirection(viewSnack, ViewCompat.LAYOUT_DIRECTION_RTL);
                                        snackbar.show();
                                    }
                                }
                            });
                        } else {
                            ((ViewHolderDefault) holder).bookCategoryParent.setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewHolderDefault) holder).bookCategoryParent.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewHolderDefault) holder).bookCategoryParent.setVisibility(View.GONE);
                    ((ViewHolderDefault) holder).loadingParent.setVisibility(View.GONE);
                }
                break;

            // Positions 2 and beyond arrive here with type 0. The list is shown at once, with no
            // delayed loader swap, and the background is transparent.
            default:

                MyBooksAdapter.ViewHolderDefault viewHolderDefault = (MyBooksAdapter.ViewHolderDefault) holder;
                viewHolderDefault.recycler_view22.setVisibility(View.VISIBLE);
                viewHolderDefault.loadingParent.setVisibility(View.GONE);
                viewHolderDefault.parent.setBackgroundResource(R.color.transparent);
                viewHolderDefault.txt_paye.setText(myBookRvModels.get(position).getPayeName());

                // The model's own type is passed to the nested adapter along with the shared image
                // size.
                RecyclerViewAdapterMainMyBook adapter = new RecyclerViewAdapterMainMyBook(context, myBookRvModels.get(position).getBooks(), imagesizex, imagesizey, myBookRvModels.get(position).getType());
                LinearLayoutManager mm = new LinearLayoutManager(context);
                mm.setOrientation(LinearLayoutManager.HORIZONTAL);
                mm.setReverseLayout(true);
                mm.setInitialPrefetchItemCount(4);

                viewHolderDefault.recycler_view22.setHasFixedSize(true);
                viewHolderDefault.recycler_view22.setLayoutManager(mm);
                viewHolderDefault.recycler_view22.setAdapter(adapter);

                viewHolderDefault.recycler_view22.setRecycledViewPool(viewPool);
                viewHolderDefault.recycler_view22.setNestedScrollingEnabled(false);

                // The "more" link is hidden for every default row.
                viewHolderDefault.moreParent.setVisibility(View.GONE);

                break;
        }

        Tools.log(TAG, "onBindViewHolder: " + position);

    }

    @Override
    public int getItemCount() {
        return myBookRvModels.size();
    }

    /**
     * Rows are typed purely by index, so the model list must put the new-books model first and the
     * count model second.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return NEW_BOOK;
        else if (position == 1)
            return BOOK_COUNT;
        else
            return super.getItemViewType(position);
    }
}
