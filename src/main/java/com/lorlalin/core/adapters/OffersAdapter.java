package com.lorlalin.core.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the offers dialog: one fragment per reward or promotion, in list order. The context is
 * taken for symmetry with the other offer adapters and not needed by the pages.
 */
public class OffersAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
    private final List<T> mFragments;

    public OffersAdapter(FragmentManager fm, Context context, List<T> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
