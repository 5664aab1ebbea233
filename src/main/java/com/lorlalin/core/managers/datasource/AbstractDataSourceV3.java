/*
 * Works like the data source with parallel cache and service loads, but chooses one source at a
 * time. reloadData reads the cache file only if it is younger than mCacheExpirationDelay;
 * otherwise it starts the service request. When a cache read comes back empty and no service
 * request is pending, the cache callback starts one, so a miss falls through to the network. A
 * successful service reply still counts as cache data and is written to the file. The state is
 * kept as a DataSourceState bit mask, and listeners are notified on transitions from a copied
 * list.
 */
package com.lorlalin.core.managers.datasource;

import android.support.annotation.NonNull;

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

public abstract class AbstractDataSourceV3<T> implements DataSourceV2<T> {

    /**
     * Held for subclasses; no method of this class reads it.
     */
    protected final ManagerContext mManagerContext;

    /**
     * Rebuilt with DataSourceState.get from an int mask after every change; clear resets it to
     * NONE.
     */
    private DataSourceState mDataSourceState = DataSourceState.NONE;

    /**
     * Non-null while a request is pending; reloadData and the cache callback check these to avoid
     * duplicate requests.
     */
    private AsyncResult<T> mAsyncServiceResult;
    private AsyncResult<T> mAsyncCacheResult;

    private Response<T> mServiceResponse;
    /**
     * Also set from a successful service reply, so later reloads skip the disk until clear.
     */
    private Response<T> mCacheResponse;

    /**
     * No duplicate check, so a listener added twice is notified twice.
     */
    List<DataSourceListenerV2<T>> mListeners = new ArrayList<DataSourceListenerV2<T>>();

    private File mCacheFile;

    private boolean mIsCacheEnabled = true;
    /**
     * In milliseconds. The default of 0 makes isCacheNotExpired false for any file not stamped in
     * the future, so reloads go straight to the network until a delay is set.
     */
    private long mCacheExpirationDelay = 0;

    public AbstractDataSourceV3(ManagerContext managerContext, File cacheFile) {
        this.mManagerContext = managerContext;
        this.mCacheFile = cacheFile;
    }

    /**
     * Subclasses start the network request and report through dataListener; the handle is kept for
     * cancelling.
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
        // A service result with no error wins; otherwise the cached value is returned, even after
        // a failed refresh.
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
        // Only the service error is reported; cache misses leave no error.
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

        // Cancelling and nulling both handles lets the branches below start a request again.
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

        // When this branch is taken no service request starts here; a cache miss starts it later
        // from mCacheDataListener.
        if (mCacheResponse == null
                 && useCachedData 
                 && mAsyncCacheResult == null 
                 && mIsCacheEnabled
                 && mCacheFile != null
                 && isCacheNotExpired()) {

                intState |= DataSourceState.CACHE_DATA_REQUESTED.intState()
                        | DataSourceState.CACHE_DATA_LOADING.intState();

                mAsyncCacheResult = DiskCacheUtils.loadDataFromCacheAsync(mCacheFile, mCacheDataListener);
        } else if (mAsyncServiceResult == null) {

            // Reached when the cache is skipped, for example when useCachedData is false, a cached
            // response is already held, or the file is stale; the old error bit is cleared first.
            intState &= ~DataSourceState.SERVICE_ERROR.intState();
            intState |= DataSourceState.SERVICE_DATA_REQUESTED.intState()
                    | DataSourceState.SERVICE_DATA_LOADING.intState();

            mAsyncServiceResult = executeDataRequest(mServiceDataListener);
        }

        mDataSourceState = DataSourceState.get(intState);

        // Loading-started only before any data has been retrieved; update-started only if nothing
        // was loading before this call.
        if (!dataLoaded && mDataSourceState.isDataRequested()) {
            notifyLoadingStarted();
        }

        if (!dataLoading && mDataSourceState.isDataLoading()) {
            notifyUpdateStarted();
        }
    }

    private boolean isCacheNotExpired() {
        // With a delay of 60000 and a file written 30 s ago, lastModified is later than now minus
        // 60 s, so the cache is used; if the file is missing, File.lastModified returns 0, which
        // is not later than now minus the delay.
        return mCacheFile.lastModified() > System.currentTimeMillis() - mCacheExpirationDelay;
    }

    /**
     * Applies from the next reloadData call.
     */
    public void setCacheExpirationDelay(long cacheExpirationDelay) {
        this.mCacheExpirationDelay = cacheExpirationDelay;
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
        // Resets everything in memory, so the next reload may read the cache file again.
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
     * Replaces the service response with a local value without changing the state bits or the
     * cache file.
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
        // Ignores expiration: a stale file still counts.
        return mIsCacheEnabled && mCacheFile != null && mCacheFile.exists();
    }

    public void cacheData(T data) {
        // Null data is not written; the write is asynchronous.
        if (mIsCacheEnabled && (mCacheFile != null) && (data != null)) {
            DiskCacheUtils.storeDataInCacheAsync(mCacheFile, data);
        }
    }

    public void clearCachedData() {
        // Removes only the file; a response already in memory is still returned by getData until
        // clear.
        if(mCacheFile != null) {
            DiskCacheUtils.removeDataInCache(mCacheFile);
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
            // Offset 0 means a successful result is written to the cache file.
            onServerResponseReceive(rCtx, httpResponse, 0);
        }
    };

	/**
	 * Same handling for any caller; a nonzero offset only skips the cache-file write.
	 */
	protected void onServerResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> httpResponse, int offset) {

		boolean isDataRetrieved = mDataSourceState.isDataRetrieved();

        int intState = mDataSourceState.intState();
        intState &= ~DataSourceState.SERVICE_DATA_LOADING.intState();

        if (httpResponse.hasResult()) {
            intState |= DataSourceState.SERVICE_DATA_LOADED.intState();
        } else {
            intState |= DataSourceState.SERVICE_ERROR.intState();
        }

        // A failed response is stored too, so getData falls back to cached data and getLastError
        // reports the failure.
        mServiceResponse = httpResponse;
        mAsyncServiceResult = null;

        // A network success also serves as the cache result and cancels any pending disk read.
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

        // On failure with a cache read still pending nothing is sent here; the cache callback then
        // sees SERVICE_ERROR and notifies.
        if (httpResponse.hasResult() || !mDataSourceState.includes(DataSourceState.CACHE_DATA_LOADING)) {
            notifyUpdateFinished(false);
            if (!isDataRetrieved) {
                notifyLoadingFinished();
            }
        }
    }

    //
    // Callback listener for data from cache.
    //

    private final ResponseListener<T> mCacheDataListener = new ResponseListener<T>() {
        @Override
        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {

            boolean isDataRetrieved = mDataSourceState.isDataRetrieved();

            int intState = mDataSourceState.intState();
            intState &= ~DataSourceState.CACHE_DATA_LOADING.intState();

            // Example: the file is fresh but unreadable or empty and no network request is
            // pending, so requestService is true and the network is tried next.
            boolean requestService = !response.hasResult() && mAsyncServiceResult == null;
            if (response.hasResult()) {
                intState |= DataSourceState.CACHE_DATA_LOADED.intState();
            } else if (requestService) {
                intState &= ~DataSourceState.SERVICE_ERROR.intState();
                intState |= DataSourceState.SERVICE_DATA_REQUESTED.intState()
                        | DataSourceState.SERVICE_DATA_LOADING.intState();
            }
            mAsyncCacheResult = null;
            // The state with the service bits is stored before executeDataRequest runs, so a reply
            // delivered during that call works from the updated mask.
            mDataSourceState = DataSourceState.get(intState);

            if (response.hasResult()) {
                mCacheResponse = response;
            } else if (requestService) {
                mAsyncServiceResult = executeDataRequest(mServiceDataListener);
            }
            // Every hit sets CACHE_DATA_LOADED, so this fires for every hit or once the service
            // has failed; a miss that just started a request has SERVICE_ERROR cleared and stays
            // silent.
            if (response.hasResult() && mDataSourceState.includes(DataSourceState.CACHE_DATA_LOADED)
                || mDataSourceState.includes(DataSourceState.SERVICE_ERROR)) {

                notifyUpdateFinished(true);

                if (!isDataRetrieved) {
                    notifyLoadingFinished();
                }
            }
        }
    };
}
