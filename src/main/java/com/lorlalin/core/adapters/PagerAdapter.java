/*
 * Pages a replaceable list of fragments in a ViewPager, with an optional page width that is a
 * fraction of the pager. getItemPosition and getItemId are built on the fragments themselves, not
 * on their slots, so the pager can follow fragments that move or drop out of the list.
 */
package com.lorlalin.core.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;
    boolean width = false;
    float widthSize = 0.51f;

    public PagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getItemPosition(Object object){
        // A fragment no longer in the list gets POSITION_NONE, so the pager drops it after
        // notifyDataSetChanged; any other fragment reports its new index.
        int index = fragments.indexOf (object);
        if (index == -1)
            return PagerAdapter.POSITION_NONE;
        else
            return index;
    }
    public void setWidth(boolean width) {
        this.width = width;
    }

    public void setWidthSize(float widthSize) {
        this.widthSize = widthSize;
    }


    /**
     * Replaces the list reference; the pager only picks up the new list after notifyDataSetChanged
     * is called.
     */
    public void setFragments(List<? extends Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names each stored fragment after its item id, so using the hash
        // code ties that name to the fragment instance rather than to its position.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }


    @Override
    public float getPageWidth(int position) {
        // With width on, each page takes widthSize of the pager (51% unless set), so about two
        // pages show at once.
        if(width)
         return(widthSize);
        else
            return super.getPageWidth(position);
    }
}
