/*
 * Restaurant search screen that removes list dividers and reports scroll direction to its adapter
 * while the list is moving. createAdapter keeps the adapter it builds so the scroll listener can
 * reach it; until the first results arrive it is null and scrolling does nothing.
 */
package com.lorlalin.core.activities;

import android.os.Bundle;
import android.widget.AbsListView;

import com.lorlalin.core.adapters.RestaurantExpandableListAdapter;
import com.lorlalin.core.adapters.RestaurantExpandableListAdapterV2;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.ui.widgets.ExpandableRestaurantListView;

import java.util.HashMap;
import java.util.List;

public class SearchRestaurantsActivityV2 extends SearchRestaurantsActivity {

    private RestaurantExpandableListAdapterV2 mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestaurantsListView.setDividerHeight(0);
        mRestaurantsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean mIdle;
            boolean mScrollUp;
            int mScrollOffset;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mIdle = scrollState == SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mAdapter != null && visibleItemCount > 0 && !mIdle) {
                    int verticalScrollOffset = ((ExpandableRestaurantListView) view).getVerticalScrollOffset();
                    // Example: offsets 300 then 250 report scrolling up; when the previous offset
                    // was zero the result is always down. Events while the list is idle are
                    // ignored.
                    mScrollUp = mScrollOffset != 0 && verticalScrollOffset < mScrollOffset;
                    mScrollOffset = verticalScrollOffset;
                    mAdapter.scroll(mScrollUp, view);
                }
            }
        });
    }

    @Override
    protected RestaurantExpandableListAdapter createAdapter(List<Restaurant> groupRestaurants, HashMap<Restaurant, List<Restaurant>> childRestaurants) {
        return mAdapter = new RestaurantExpandableListAdapterV2(this, groupRestaurants, childRestaurants);
    }
}
