/*
 * Supplies a two-page pager: page 0 is a new changePhoneNumberFragment and page 1 is a new
 * changeProfileFragment.
 */
package app.meltatix.madras.hozebook.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.meltatix.madras.hozebook.fragments.changePhoneNumberFragment;
import app.meltatix.madras.hozebook.fragments.changeProfileFragment;

public class profileViewPagerAdapter extends FragmentPagerAdapter {
    public profileViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A plain Fragment is the fallback for any position other than 0 or 1; with getCount at 2,
        // the pager asks only for those two.
        Fragment fragment = new Fragment();
        switch (position){
            case 0:
                fragment = new changePhoneNumberFragment();
                break;
            case 1:
                fragment = new changeProfileFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
