package app.meltatix.madras.rederbook.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.meltatix.madras.rederbook.fragments.readBookFragment;

import java.util.List;

/**
 * Creates one reader fragment per string, passing the text under the "text" argument key and its
 * page number, counted from 1, under "page".
 */
public class ReadBookVPAdapter extends FragmentPagerAdapter {
List<String> list;

    public ReadBookVPAdapter(FragmentManager fm, List<String> listInput) {
        super(fm);
        list=listInput;
    }

    @Override
    public Fragment getItem(int i) {
        readBookFragment fragment = new readBookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", list.get(i));
        bundle.putInt("page", i + 1);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getCount() {
        return list.size();
    }
}
