package com.lorlalin.core.new_arch.landing;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

/**
 * Fragment shown as one page of the landing pager (restaurant lists, offers, cards, detail).
 */
public abstract class LandingFragment extends Fragment {
    /**
     * String resource id used as the page's tab title.
     */
    @StringRes
    public abstract int getPageTitle();
}
