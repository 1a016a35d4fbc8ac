/*
 * Provides the two pages of the search screen to a FragmentPagerAdapter: index 0 creates
 * SearchResultTitleFragment and index 1 creates SearchResultNameFragment.
 */
package app.meltatix.madras.hozebook.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.meltatix.madras.hozebook.fragments.SearchResultNameFragment;
import app.meltatix.madras.hozebook.fragments.SearchResultTitleFragment;

public class SearchViewPagerAdapter extends FragmentPagerAdapter {


    public SearchViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        // An empty Fragment is the fallback for any index besides 0 and 1, although getCount
        // limits the pager to those two.
        Fragment fragment = new Fragment();

        switch (i) {
            case 0:
                fragment = new SearchResultTitleFragment();
                break;
            case 1:
                fragment = new SearchResultNameFragment();
                break;
        }

        return fragment;
    }


    @Override
    public int getCount() {
        return 2;
    }

}
