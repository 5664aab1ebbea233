/*
 * The page that lists all restaurants on the landing screen. It reuses the base list fragment's
 * view setup, paging and refresh handling, and adds only its title, its view id and its own log
 * tag.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;

public class AllRestaurantsFragment extends BaseRestaurantsListFragment {

  private static final String TAG = AllRestaurantsFragment.class.getSimpleName();

  public static AllRestaurantsFragment newInstance() {
    return new AllRestaurantsFragment();
  }

  @Override
  public void logChild(String message) {
    // The tag is already this class's simple name, so each line names the class twice.
    Log.d(TAG, "logChild: " + AllRestaurantsFragment.class.getSimpleName() + ": " + message);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // Adds nothing; the base class inflates the list and wires paging and pull-to-refresh.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @StringRes
  @Override
  public int getPageTitle() {
    return R.string.lbl_all;
  }

  @Override
  public int getViewId() {
    // The base class passes this id to the adapter and to every presenter call, which tells this
    // page apart.
    return ViewTypes.ALL_RESTAURANTS_VIEW;
  }
}
