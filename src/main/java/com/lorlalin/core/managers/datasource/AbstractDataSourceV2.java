/*
 * Loads a value of type T from a subclass-supplied service request and, at the same time, from a
 * disk cache file, and reports progress to listeners. Progress is kept as a bit mask behind
 * DataSourceState: reloadData ORs in REQUESTED and LOADING bits and starts whichever requests are
 * not yet pending. The two inner ResponseListeners clear their LOADING bit when a reply arrives. A
 * successful service reply also counts as cache data: it cancels the pending cache read and writes
 * the result to the file. Listeners are copied before each broadcast, so a callback may add or
 * remove listeners without disturbing the loop.
 */
package com.lorlalin.core.managers.datasource;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.app.ManagerContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataSourceV2<T> implements DataSourceV2<T> {

    /**
     * Held for subclasses; no method of this class reads it.
     */
    protected final ManagerContext mManagerContext;

    /**
     * Starts at NONE and is rebuilt with DataSourceState.get from an int mask after every change;
     * clear resets it to NONE.
     */
    private DataSourceState mDataSourceState = DataSourceState.NONE;

    /**
     * A non-null handle means that request is still pending, which is what reloadData checks so it
     * does not start a duplicate; each callback nulls its own handle.
     */
    private AsyncResult<T> mAsyncServiceResult;
    private AsyncResult<T> mAsyncCacheResult;

    /**
     * mCacheResponse is also set from a successful service reply, so after a network success
     * reloadData will not read the disk again until clear.
     */
    private Response<T> mServiceResponse;
    private Response<T> mCacheResponse;

    /**
     * No duplicate check is made, so a listener added twice is notified twice.
     */
    List<DataSourceListenerV2<T>> mListeners = new ArrayList<DataSourceListenerV2<T>>();

    private File mCacheFile;

    private boolean mIsCacheEnabled = true;
    private long mCacheExpirationDelay = 5000;

    public AbstractDataSourceV2(ManagerContext managerContext, File cacheFile) {
        this.mManagerContext = managerContext;
        this.mCacheFile = cacheFile;
    }

    /**
     * Subclasses start the network request here and deliver its reply through dataListener; the
     * returned handle is what cancel and a forced reload cancel.
     */
    protected abstract AsyncResult<T> executeDataRequest(ResponseListener<T> dataListener);

    public void setCacheEnabled(boolean value) {
        mIsCacheEnabled = value;
    }

    @Override
    public DataSourceState getState() {
        return mDataSourceState;
    }

    @Override
    public T getData() {
        // The service result wins only when it has no error, so after a failed refresh the earlier
        // cached value is still returned.
        if (mServiceResponse != null && !mServiceResponse.withError()) {
            return mServiceResponse.getResult();
        } else if (mCacheResponse != null && !mCacheResponse.withError()) {
            return mCacheResponse.getResult();
        } else {
            return null;
        }
    }

    @Override
    public T getEmptyData() {
        return null;
    }

    @Override
    public ResponseError getLastError() {
        // Reports only the service response; a failed cache read never shows up here.
        return (mServiceResponse == null) ? null : mServiceResponse.getError();
    }

    public void reloadData() {
        reloadData(true, false);
    }

    @Override
    public void reloadData(boolean useCachedData, boolean force) {

        int intState = mDataSourceState.intState();
        boolean dataLoaded = mDataSourceState.isDataRetrieved();
        boolean dataLoading = mDataSourceState.isDataLoading();

        // Nulling the handles lets the checks below start both requests again from scratch.
        if (force) {           
            if (mAsyncServiceResult != null) {
                mAsyncServiceResult.cancel();
                mAsyncServiceResult = null;
            }

            if (mAsyncCacheResult != null) {
                mAsyncCacheResult.cancel();
                mAsyncCacheResult = null;
            }
        }

        // Disk is read only while no cached response is held and no read is pending.
        if (mCacheResponse == null
                 && useCachedData 
                 && mAsyncCacheResult == null 
                 && mIsCacheEnabled
                 && mCacheFile != null) {                
                
                intState |= DataSourceState.CACHE_DATA_REQUESTED.intState() 
                            | DataSourceState.CACHE_DATA_LOADING.intState();
    
                mAsyncCacheResult = DiskCacheUtils.loadDataFromCacheAsync(mCacheFile, mCacheDataListener);  
        } 
        
        if (mAsyncServiceResult == null) {               
                 
            // Drops an earlier failure so the new attempt does not start out marked as failed.
            intState &= ~DataSourceState.SERVICE_ERROR.intState();
            intState |= DataSourceState.SERVICE_DATA_REQUESTED.intState() 
                                | DataSourceState.SERVICE_DATA_LOADING.intState();
    
            mAsyncServiceResult = executeDataRequest(mServiceDataListener);
        }    

        mDataSourceState = DataSourceState.get(intState);

        // Loading-started fires only while no data has been retrieved yet; update-started fires
        // only if nothing was loading before, so a second call during a load sends no events.
        if (!dataLoaded && mDataSourceState.isDataRequested()) {
            notifyLoadingStarted();
        }

        if (!dataLoading && mDataSourceState.isDataLoading()) {
            notifyUpdateStarted();
        }
    }

    @Override
    public void cancel() {
        if (mAsyncServiceResult != null) {
            mAsyncServiceResult.cancel();
            mAsyncServiceResult = null;
        }
        if (mAsyncCacheResult != null) {
            mAsyncCacheResult.cancel();
            mAsyncCacheResult = null;
        }
    }

    @Override
    public void clear() {
        cancel();
        mServiceResponse = null;
        mCacheResponse = null;
        mDataSourceState = DataSourceState.NONE;
    }

    @Override
    public void addListener(DataSourceListenerV2<T> listener) {
        mListeners.add(listener);

        if (mListeners.size() == 1) {
            onFirstListenerAdded();
        }

        if (mDataSourceState.isDataRetrieving()) {
            listener.onLoadingStarted(this);
        }
        else if (mDataSourceState.isDataRetrieved()) {
            boolean fromCache = !mDataSourceState.includes(DataSourceState.SERVICE_DATA_LOADED);
            listener.onUpdateFinished(this, fromCache);
        }
    }

    @Override
    public void removeListener(DataSourceListenerV2<T> listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            onAllListenerRemoved();
        }

        if (mDataSourceState.isDataRetrieving()) {
            listener.onLoadingFinished(this);
        }
    }

    /**
     * Replaces the service response with a local value without touching the state bits or the
     * cache file; update-started is sent only if no load is running.
     */
    public void updateData(T data) {
        if (!mDataSourceState.isDataLoading()) {
            notifyUpdateStarted();
        }
        mServiceResponse = Response.fromResult(data);
        notifyUpdateFinished(false);
    }

    // Data caching

    public boolean hasCachedData() {
        // Checks only that the file exists, not what it holds.
        return mIsCacheEnabled && mCacheFile != null && mCacheFile.exists();
    }

    public void cacheData(T data) {
        // Null data is not written; the write runs asynchronously.
        if (mIsCacheEnabled && (mCacheFile != null) && (data != null)) {
            DiskCacheUtils.storeDataInCacheAsync(mCacheFile, data);
        }
    }

    // Methods for lazy initializing
    protected void onAllListenerRemoved() {
    }

    /**
     * Called from addListener and removeListener; both hooks are empty by default.
     */
    protected void onFirstListenerAdded() {
    }

    // Notification methods

    private void notifyLoadingStarted() {
        // Iterating a copy keeps the loop valid if a listener changes mListeners during its
        // callback.
        for (DataSourceListenerV2<T> listener : new ArrayList<DataSourceListenerV2<T>>(mListeners)) {
            listener.onLoadingStarted(this);
        }
    }

    private void notifyLoadingFinished() {
        for (DataSourceListenerV2<T> listener : new ArrayList<DataSourceListenerV2<T>>(mListeners)) {
            listener.onLoadingFinished(this);
        }
    }

    private void notifyUpdateStarted() {
        for (DataSourceListenerV2<T> listener : new ArrayList<DataSourceListenerV2<T>>(mListeners)) {
            listener.onUpdateStarted(this);
        }
    }

    private void notifyUpdateFinished(boolean fromCache) {
        for (DataSourceListenerV2<T> listener : new ArrayList<DataSourceListenerV2<T>>(mListeners)) {
            listener.onUpdateFinished(this, fromCache);
        }
    }

    // Inner listeners

    //
    // Callback listener for data from network.
    //

    private final ResponseListener<T> mServiceDataListener = new ResponseListener<T>() {
        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> httpResponse) {
            // Offset 0 means the successful result is written to the cache file.
            onServerResponseReceive(rCtx, httpResponse, 0);
        }
    };

	/**
	 * Same handling for any caller; a nonzero offset only skips writing the result to the cache
	 * file.
	 */
	protected void onServerResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> httpResponse, int offset) {

		// Read before the state changes, so onLoadingFinished fires only for the first retrieval.
		boolean isDataRetrieved = mDataSourceState.isDataRetrieved();

        int intState = mDataSourceState.intState();
        intState &= ~DataSourceState.SERVICE_DATA_LOADING.intState();

        if (httpResponse.hasResult()) {
            intState |= DataSourceState.SERVICE_DATA_LOADED.intState();
        } else {
            intState |= DataSourceState.SERVICE_ERROR.intState();
        }

        // A failed response is stored too, so getData falls back to the cached value and
        // getLastError returns its error.
        mServiceResponse = httpResponse;
        mAsyncServiceResult = null;

        // A network success stands in for the cache: the cache read is no longer needed and its
        // bits are set as loaded.
        if (httpResponse.hasResult()) {

            // Remove hints about loading from cache and update it
            intState &= ~DataSourceState.CACHE_DATA_LOADING.intState();
            intState |= DataSourceState.CACHE_DATA_LOADED.intState();

            mCacheResponse = httpResponse;

            // Cancel asynchronous request for loading data from cache
            if (mAsyncCacheResult != null) {
                mAsyncCacheResult.cancel();
                mAsyncCacheResult = null;
            }

            if (mIsCacheEnabled && mCacheFile != null && offset == 0) {
                DiskCacheUtils.storeDataInCacheAsync(mCacheFile, httpResponse.getResult());
            }
        }

        // Update overall state
        mDataSourceState = DataSourceState.get(intState);


        // Notification logic
        if (httpResponse.hasResult() || !mDataSourceState.includes(DataSourceState.CACHE_DATA_LOADING)) {
            // On failure nothing is sent while a cache read is pending; the cache callback then
            // sees SERVICE_ERROR and notifies instead, with fromCache true.
            notifyUpdateFinished(false);
            Log.d("BAG", "reloadData: load from network");
            if (!isDataRetrieved) {
                notifyLoadingFinished();
            }
        }
    }

    //
    // Callback listener for data from cache.
    //

    private final ResponseListener<T> mCacheDataListener = new ResponseListener<T>() {
        // A failed read only clears CACHE_DATA_LOADING; no error bit is set for the cache.
        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {

            // Read before the state changes, like the flag in onServerResponseReceive.
            boolean isDataRetrieved = mDataSourceState.isDataRetrieved();

            int intState = mDataSourceState.intState();
            intState &= ~DataSourceState.CACHE_DATA_LOADING.intState();

            if (response.hasResult()) {
                intState |= DataSourceState.CACHE_DATA_LOADED.intState();
            }
            mAsyncCacheResult = null;
            mDataSourceState = DataSourceState.get(intState);

            if (response.hasResult()) {
                mCacheResponse = response;
            }
            // && binds before ||, so this fires for a hit while the network is still loading,
            // letting listeners show cached data first, or for any reply once the service has
            // failed, even a miss.
            if (response.hasResult() && mDataSourceState.includes(DataSourceState.SERVICE_DATA_LOADING)
                || mDataSourceState.includes(DataSourceState.SERVICE_ERROR)) {

                notifyUpdateFinished(true);

                if (!isDataRetrieved) {
                    notifyLoadingFinished();
                    Log.d("BAG", "reloadData: loadfromcache");
                }
            }
        }
    };
}
