/*
 * Shows the take-out page of the landing screen on top of the shared restaurant list fragment. It
 * keeps the base view, makes the list visible as soon as that view is built, and names itself with
 * the take-out title and the pick-up view id.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;

public class PickUpRestaurantsFragment extends BaseRestaurantsListFragment {

    private static final String TAG =  PickUpRestaurantsFragment.class.getSimpleName();

    public static PickUpRestaurantsFragment newInstance() {
        return new PickUpRestaurantsFragment();
    }

    @Override
    public void logChild(String message) {
        // Logs at debug level under the class tag, and prefixes each message with this class's
        // simple name.
        Log.d(TAG, "logChild: " + PickUpRestaurantsFragment.class.getSimpleName() + ": " + message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setListVisible(true);
        return view;
    }

    @Override
    public
    @StringRes
    int getPageTitle() {
        return R.string.lbl_take_out;
    }

    @Override
    public int getViewId() {
        return ViewTypes.PICK_UP_RESTAURANTS_VIEW;
    }
}
