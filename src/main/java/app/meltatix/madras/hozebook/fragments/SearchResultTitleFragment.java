/*
 * Shows the books matched by title in a three-column grid, and shows a "no book" text when the
 * result is empty. The fragment registers as SearchBooks.titleDataListener, and every call
 * replaces the grid's contents with the list delivered.
 */
package app.meltatix.madras.hozebook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.activitys.SearchBooks;
import app.meltatix.madras.hozebook.adapter.SearchBookListAdapter;
import app.meltatix.madras.hozebook.interfaces.ListInterface;
import app.meltatix.madras.hozebook.models.Book;

import java.util.ArrayList;
import java.util.List;

public class SearchResultTitleFragment extends Fragment {
    View view;

    private List<Book> bookList = new ArrayList<>();
    private SearchBookListAdapter bookAdapter;

    RecyclerView searchRecyclerView;
    TextView noBook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_result, container, false);
        init();
        return view;
    }

    private void init() {
        searchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        bookAdapter = new SearchBookListAdapter(getActivity(), bookList);
        searchRecyclerView.setAdapter(bookAdapter);
        searchRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Right-to-left direction places the first result in the rightmost column, so a row of
        // three fills from right to left.
        searchRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        noBook = view.findViewById(R.id.noBook);
        // Each init call overwrites this static hook, so only the latest view of this fragment
        // receives title results.
        SearchBooks.titleDataListener = new ListInterface() {
            @Override
            public void dataListener(List<Book> list) {
                // The contents are swapped in place, so bookList remains the list the adapter was
                // built with. Zero results show noBook; one or more hide it.
                bookList.clear();
                bookList.addAll(list);
                bookAdapter.notifyDataSetChanged();
                if (list.size() > 0) {
                    noBook.setVisibility(View.GONE);
                } else {
                    noBook.setVisibility(View.VISIBLE);
                }
            }
        };
    }
}
