package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.arch.paging.PagedList;

/**
 * What a paged repository hands to the UI: the paged list, the state of the boundary requests,
 * the state of a refresh, and the retry, refresh and clear actions.
 */
public class Listing<T> {

    // the LiveData of paged lists for the UI to observe
    private final LiveData<PagedList<T>> pagedList;

    // represents the network request status to show to the user
    private final LiveData<NetworkState> networkState;

    // retries any failed requests
    private final Runnable retry;

    // refreshes the whole data and fetches it from scratch
    private final Runnable refresh;

    // deletes the stored data
    private final Runnable clear;

    // represents the refresh status to show to the user, separate from networkState
    private final LiveData<NetworkState> refreshState;

    public Listing(LiveData<PagedList<T>> pagedList,
                   LiveData<NetworkState> networkState,
                   Runnable retry,
                   Runnable refresh,
                   Runnable clear,
                   LiveData<NetworkState> refreshState) {
        this.pagedList = pagedList;
        this.networkState = networkState;
        this.retry = retry;
        this.refresh = refresh;
        this.clear = clear;
        this.refreshState = refreshState;
    }

    public LiveData<PagedList<T>> getPagedList() {
        return pagedList;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public Runnable getRetry() {
        return retry;
    }

    public Runnable getRefresh() {
        return refresh;
    }

    public Runnable getClear() {
        return clear;
    }

    public LiveData<NetworkState> getRefreshState() {
        return refreshState;
    }
}
