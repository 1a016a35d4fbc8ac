/*
 * Shows a title-less dialog with a search box above a vertical list of country codes from the
 * caller's adapter. Each keystroke or submit in the search box goes straight to the adapter's
 * filter, so the adapter alone decides which rows stay visible.
 */
package app.meltatix.madras.hozebook.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.CountryCodeAdapter;

public class ChooseCountryDialog extends Dialog {
    private Activity activity;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private CountryCodeAdapter adapter;

    public ChooseCountryDialog(@NonNull Context context) {
        super(context);
    }

    public ChooseCountryDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChooseCountryDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor stores the activity and adapter that onCreate needs for the layout
     * manager and the list; the other constructors leave both null.
     */
    public ChooseCountryDialog(Activity activity, CountryCodeAdapter adapter) {
        super(activity);
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android refuses window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_country);
        searchView = findViewById(R.id.country_search);
        recyclerView = findViewById(R.id.country_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and text change run the same filter, so pressing search after typing just
                // filters again with the same text. Returning false keeps the SearchView's own
                // default handling.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }
}
