/*
 * Feeds intro pages to a pager, making a new fragment for each page. Each fragment gets its model
 * as a Serializable under the key "object".
 */
package app.meltatix.madras.hozebook.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.meltatix.madras.hozebook.fragments.introFragment;
import app.meltatix.madras.hozebook.models.introModel;

import java.util.List;

public class introAdapter extends FragmentPagerAdapter {

    List<introModel> list;
    public introAdapter(FragmentManager fm, List<introModel> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {

        introFragment fragment = new introFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", list.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is fixed at 4 whatever the list size, so the list must hold at least four
        // models or getItem fails on the missing index.
        return 4;
    }
}
