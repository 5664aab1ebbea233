package com.lorlalin.core.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Like PagerAdapter, but pages that scroll out are destroyed with their state saved, so long page
 * sets (discounts, offers) keep little in memory. The page list can be swapped with setFragments
 * followed by notifyDataSetChanged.
 */
public class PagerStateAdapter extends FragmentStatePagerAdapter {
    private List<? extends Fragment> fragments;
    private boolean width = false;

    public PagerStateAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setFragments(List<? extends Fragment> fragments) {
        this.fragments = fragments;
    }

    /**
     * With width on, each page takes 51% of the pager, so about two pages show at once.
     */
    public void setWidth(boolean width) {
        this.width = width;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Fragments no longer in the list report POSITION_NONE, so the pager drops their pages on
     * notifyDataSetChanged; the rest move to their new index.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = fragments == null ? -1 : fragments.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public float getPageWidth(int position) {
        return width ? 0.51f : super.getPageWidth(position);
    }
}
