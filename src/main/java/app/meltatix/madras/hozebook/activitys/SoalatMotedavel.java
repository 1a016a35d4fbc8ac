/*
 * Builds a two-page pager, questions first and support chat second, links the tab strip to it and
 * then names the tabs. The start page comes from the intent: reportError forces the support page,
 * otherwise the "page" extra is used, defaulting to 0.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.fragments.ContactFragment;
import app.meltatix.madras.hozebook.fragments.SoalFragment;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Help screen with two tabs: the frequently asked questions (0) and the support chat (1). Extra
 * "page" picks the tab to open on; "reportError" (a book's "report a fault" button) opens the chat.
 */
public class SoalatMotedavel extends AppCompatActivity {

    /**
     * Index shared by the adapter, the tab title and the reportError case, so all three follow
     * this one value.
     */
    static final int PAGE_SUPPORT = 1;

    AppCompatImageView back;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soalat_motedavel);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager makes one tab per page, so getTabAt(0) and getTabAt(1) exist only
        // because getCount returns 2.
        tabLayout.setupWithViewPager(viewPager);
        // Titles after setupWithViewPager, which rebuilds the tabs.
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.faq));
        tabLayout.getTabAt(PAGE_SUPPORT).setText(getResources().getString(R.string.support));

        // reportError wins over page; e.g. page=0 with reportError=true still opens the chat.
        int page = getIntent().getBooleanExtra("reportError", false) ? PAGE_SUPPORT : getIntent().getIntExtra("page", 0);
        // ViewPager clamps an out-of-range index to the first or last page, so page=5 opens the
        // chat.
        viewPager.setCurrentItem(page);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Static, so it holds no reference to the activity; FragmentPagerAdapter keeps created
     * fragments in the manager and calls getItem only for pages it does not already have.
     */
    static class HelpPagerAdapter extends FragmentPagerAdapter {
        HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than PAGE_SUPPORT gives the questions page, so position 0 is
            // SoalFragment.
            return position == PAGE_SUPPORT ? new ContactFragment() : new SoalFragment();
        }

        @Override
        public int getCount() {
            // Must stay 2: the tab titles above address pages 0 and 1 directly.
            return 2;
        }
    }
}
