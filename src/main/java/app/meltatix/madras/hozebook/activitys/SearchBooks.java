package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.SearchViewPagerAdapter;
import app.meltatix.madras.hozebook.interfaces.ListInterface;
import app.meltatix.madras.hozebook.models.Book;
import app.meltatix.madras.hozebook.tools.Tools;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

/**
 * Book search screen with one text box and two tabs that share the results. Each text change runs
 * a name query and a title query through DatabaseManager and shows each result count as a badge on
 * its tab. About 500 ms later, the current lists go to whatever listeners are in the two static
 * fields. init must create the database and the badges before the text watcher is attached,
 * because onTextChanged uses both.
 */
public class SearchBooks extends AppCompatActivity implements View.OnClickListener {

    AppCompatImageView back;
    /**
     * Static, so they are set from outside this class; the delayed callback reads them when it
     * runs and skips any that are null.
     */
    public static ListInterface nameDataListener;
    public static ListInterface titleDataListener;

    TabLayout searchTabLayout;
    ViewPager searchViewPager;
    SearchViewPagerAdapter searchViewPagerAdapter;

    private EditText searchBox;

    /**
     * Null until the first non-empty query, replaced on each later query, and cleared in place
     * when the text becomes empty.
     */
    private List<Book> booksByName;
    private List<Book> booksByTitle;
    private DatabaseManager db;

    BadgeDrawable badgeBooks, badgeTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_books);

        init();
    }

    private void init() {
        // Before Oreo the screen is locked to portrait. From Oreo on, the navigation bar is made
        // transparent with light-style icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            this.getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // Created before the watcher is added, since every non-empty text change queries it.
        db = new DatabaseManager(SearchBooks.this);
        back= findViewById(R.id.back);
        back.setOnClickListener(this);

        searchTabLayout = findViewById(R.id.searchTabLayout);

        searchViewPager = findViewById(R.id.searchViewPager);
        searchViewPagerAdapter = new SearchViewPagerAdapter(getSupportFragmentManager());
        searchViewPager.setAdapter(searchViewPagerAdapter);
        // With a limit of 1 and two pages, both pages stay created while either is shown.
        searchViewPager.setOffscreenPageLimit(1);
        // Opens on page 1, the tab labelled course_books.
        searchViewPager.setCurrentItem(1);
        // setupWithViewPager rebuilds the tabs from the adapter, so tab texts and badges must be
        // set after this call or they would be lost.
        searchTabLayout.setupWithViewPager(searchViewPager);
        //noinspection ConstantConditions
        searchTabLayout.getTabAt(0).setText(getResources().getString(R.string.course_title));
        //noinspection ConstantConditions
        searchTabLayout.getTabAt(1).setText(getResources().getString(R.string.course_books));

        // Tab 1 counts name matches and tab 0 counts title matches. Both badges stay hidden until
        // text is typed.
        badgeBooks = searchTabLayout.getTabAt(1).getOrCreateBadge();
        badgeBooks.setBadgeGravity(BadgeDrawable.TOP_START);
        badgeBooks.setBadgeTextColor(getResources().getColor(R.color.gold));
        badgeBooks.setBackgroundColor(getResources().getColor(R.color.transparent));
        badgeBooks.setVisible(false);

        badgeTitles = searchTabLayout.getTabAt(0).getOrCreateBadge();
        badgeTitles.setBadgeGravity(BadgeDrawable.TOP_START);
        badgeTitles.setBadgeTextColor(getResources().getColor(R.color.gold));
        badgeTitles.setBackgroundColor(getResources().getColor(R.color.transparent));
        badgeTitles.setVisible(false);

        Tools.changeTabsFont(searchTabLayout);

        searchBox = findViewById(R.id.book_search_edt);
        searchBox.requestFocus();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing in place means listeners receive the same list objects, now empty. If
                // the text is emptied before any search has run, the lists are still null and
                // listeners get null.
                if (s.length() == 0) {
                    if (booksByName != null)
                        booksByName.clear();
                    if (booksByTitle != null)
                        booksByTitle.clear();
                    badgeBooks.setVisible(false);
                    badgeTitles.setVisible(false);
                } else {
                    // Both queries run on the UI thread on every change. Typing "abc" runs three
                    // pairs of queries.
                    booksByName = db.searchBookByName(s.toString());
                    booksByTitle = db.searchBookByTitle(s.toString());
                    badgeBooks.setVisible(true);
                    badgeBooks.setNumber(booksByName.size());
                    badgeTitles.setVisible(true);
                    badgeTitles.setNumber(booksByTitle.size());
                }

                // Every change posts its own runnable and none are cancelled, so three quick
                // keystrokes deliver three times. Each run reads the fields at that moment, so all
                // three send the latest lists.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nameDataListener != null)
                            nameDataListener.dataListener(booksByName);
                        if (titleDataListener != null)
                            titleDataListener.dataListener(booksByTitle);
                    }
                }, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only the back view closes the screen; clicks from any other view are ignored.
        if(view==back)
            finish();
    }
}
