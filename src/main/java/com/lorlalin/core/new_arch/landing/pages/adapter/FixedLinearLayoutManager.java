package com.lorlalin.core.new_arch.landing.pages.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Vertical LinearLayoutManager for the landing restaurant lists. The lists get their rows replaced
 * by diff updates while they scroll and page, and RecyclerView can then lay out with positions the
 * adapter no longer has ("Inconsistency detected"); that layout pass is skipped instead of crashing,
 * and the next one uses the adapter's current rows.
 */
public class FixedLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = FixedLinearLayoutManager.class.getSimpleName();

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
