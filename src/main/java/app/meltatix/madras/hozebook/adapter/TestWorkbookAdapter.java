/*
 * Supplies a pager with up to two workbook pages for one book, a descriptive-test page and a test
 * page, chosen by two flags. getCount and getItem both read the same flags, so the page count and
 * the page order agree.
 */
package app.meltatix.madras.hozebook.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.meltatix.madras.hozebook.fragments.WorkbookTestDescriptiveFragment;
import app.meltatix.madras.hozebook.fragments.WorkbookTestFragment;

public class TestWorkbookAdapter extends FragmentPagerAdapter {

    private int bookID;
    private boolean hasDescriptionTest;
    private boolean hasTest;

    public TestWorkbookAdapter(@NonNull FragmentManager fm, int bookID, boolean hasDescriptionTest, boolean hasTest) {
        super(fm);
        this.bookID = bookID;
        this.hasDescriptionTest = hasDescriptionTest;
        this.hasTest = hasTest;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // A plain Fragment is returned when no branch matches, for example a position above 1, or
        // when both flags are false.
        Fragment fragment = new Fragment();

        // With both pages present, position 0 is the descriptive test and position 1 is the test.
        if (hasDescriptionTest && hasTest) {
            switch (position) {
                case 0:
                    fragment = new WorkbookTestDescriptiveFragment();
                    Bundle bundle0 = new Bundle();
                    bundle0.putInt("bookID", bookID);
                    fragment.setArguments(bundle0);
                    break;
                case 1:
                    fragment = new WorkbookTestFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("bookID", bookID);
                    fragment.setArguments(bundle1);
                    break;
            }
        } else {
            // With a single page, that page is returned for any position.
            if (hasDescriptionTest) {
                fragment = new WorkbookTestDescriptiveFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putInt("bookID", bookID);
                fragment.setArguments(bundle0);
            } else {
                if (hasTest) {
                    fragment = new WorkbookTestFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("bookID", bookID);
                    fragment.setArguments(bundle1);
                }
            }
        }


        return fragment;
    }

    @Override
    public int getCount() {
        // Both flags give 2 pages, one flag gives 1, and none gives 0.
        int pageCount = 1;
        if (hasDescriptionTest && hasTest) pageCount = 2;
        else if (hasTest || hasDescriptionTest) pageCount = 1;
        else pageCount = 0;

        return pageCount;
    }
}
