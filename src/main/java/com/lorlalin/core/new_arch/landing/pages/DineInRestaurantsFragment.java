/*
 * Dine-in page of the restaurant list. It takes all list behaviour from
 * BaseRestaurantsListFragment, makes the list visible once its view is created, and supplies its
 * own title, view id and log tag.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;

/**
 * Show all restaurants with dineIn option.
 */
public class DineInRestaurantsFragment extends BaseRestaurantsListFragment {
    private static final String TAG = DineInRestaurantsFragment.class.getSimpleName();

    public static DineInRestaurantsFragment newInstance() {
        return new DineInRestaurantsFragment();
    }

    @Override
    public void logChild(String msg) {
        // Prefixes each message with the class name so log lines from different pages can be told
        // apart.
        Log.d(TAG, "logChild: " + DineInRestaurantsFragment.class.getSimpleName() + ": " + msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View element = super.onCreateView(inflater, container, savedInstanceState);
        setListVisible(true);

        return element;
    }

    @StringRes
    @Override
    public int getPageTitle() {
        return R.string.lbl_dine_in;
    }

    @Override
    public int getViewId() {
        // Identifies this page as the dine-in list; the list presenter's methods receive view ids
        // as a parameter.
        return ViewTypes.DINE_IN_RESTAURANTS_VIEW;
    }

}
