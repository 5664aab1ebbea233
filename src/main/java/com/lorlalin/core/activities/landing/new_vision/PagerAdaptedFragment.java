/*
 * Base for pager fragments, each giving its tab title as a string resource.
 */
package com.lorlalin.core.activities.landing.new_vision;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public abstract class PagerAdaptedFragment extends Fragment {
    @StringRes
    public abstract int getPageTitle();
}
