/*
 * Asks for the next page when the last visible item gets within a threshold of the end of the
 * list. On each scroll it reads the total item count and the last visible position from the layout
 * manager it was built with. A shrunk count is treated as a reset, and growth in the count marks
 * the pending load as done. It then calls onLoadMore with the next page number and sets loading.
 * setLoading, setCurrentPage and resetState let the owner correct this state from outside.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    /**
     * The manager passed to a constructor. onScrolled picks the position lookup by its type, and
     * any other type leaves the last visible position at 0.
     */
    RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;

    }

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // In a grid the threshold counts items across every span, so 3 spans give 5 × 3 = 15.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public void setLoading(boolean flag) {
        this.loading = flag;
    }

    public void setCurrentPage(int pageIndex) {
        this.currentPage = pageIndex;
    }

    /**
     * Returns the largest position reported by any span, for example 9 for [7, 9, 8]. An empty
     * array gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

            // Passing null lets the manager create the array, which has one entry per span.
            int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);

            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        // A count lower than last time means the list was replaced or cleared, so page numbering
        // starts over. An empty list also sets loading, so the next growth in the count is taken
        // as a finished load.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // A load counts as finished only once the item count grows past the last recorded total.
        // For example, with a previous total of 20 and a new total of 41, loading becomes false
        // and 41 is recorded.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With a threshold of 5 and a total of 41, a last visible position of 37 gives 42 > 41 and
        // loads the next page, while 35 gives 40 and does not.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;

            onLoadMore(currentPage, totalItemCount, view);

            // Stays true until the count grows, so the scroll events that follow don't ask for the
            // same page again.
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /**
     * Returns to the start page with no recorded items and waits for a load. Use it when the list
     * is emptied for a new query.
     */
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }
}
