/*
 * Loads one value of type T for listeners from two sources: a remote request supplied by the
 * subclass and, when a cache file is given, a disk cache read through DiskCacheUtils. The latest
 * Response is kept in mResponse, and the handles of the in-flight remote request and cache read
 * decide whether the source counts as loading. reloadData starts the reads, the remote result
 * arrives in onResponseReceive and the cache result arrives in an inner listener. A successful
 * remote answer cancels the cache read, is written back to the cache and replaces any earlier
 * response, while an error never replaces a successful response.
 */
package com.lorlalin.core.managers.datasource;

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

public abstract class AbstractDataSource<T> implements DataSource<T>, ResponseListener<T> {
    protected final ManagerContext mManagerContext;
    private AsyncResult<T> mAsyncResult;
    private AsyncResult<T> mAsyncCacheResult;

    private List<DataSourceListener<T>> mListeners;

    private Response<T> mResponse;
    private File mCacheFile;
    private boolean mUseCache;
    private boolean mCachedData;
    /**
     * Age limit in milliseconds under which reloadData trusts the cache file and skips the remote
     * request.
     */
    private long mCacheExpirationDelay = 5000L;

    /**
     * A null cache disables both cache reads and writes, since every cache step checks mCacheFile.
     */
    public AbstractDataSource(ManagerContext managerContext, File cache) {
        mListeners = new ArrayList<>();
        mUseCache = true;
        mManagerContext = managerContext;
        if (mUseCache) mCacheFile = cache;
        else mCacheFile = null;
    }

    public File getCacheFile() {
        return mCacheFile;
    }

    /**
     * Replays the current state to a late listener: onLoadingStarted while the first load is
     * pending, otherwise onDataSourceUpdated once a response with non-null data is held.
     * onFirstListenerAdded fires when the list grows from zero to one.
     */
    public void addListener(DataSourceListener<T> listener) {
        mListeners.add(listener);
        if (mListeners.size() == 1) onFirstListenerAdded();
        if (isLoading()) listener.onLoadingStarted(this);
        else if (isLoaded() && getData() != null) listener.onDataSourceUpdated(this);
    }

    public void removeListener(DataSourceListener<T> listener) {
        // onAllListenerRemoved fires only when a registered listener was actually removed and the
        // list became empty.
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            onAllListenerRemoved();
        }
        // A listener removed mid-load still gets onLoadingFinished, so it is not left in a loading
        // state; this happens even if it was never registered.
        if (isLoading()) listener.onLoadingFinished(this);
    }

    private void notifyLoadingStarted() {
        // Iterates a copy so a callback may add or remove listeners without disturbing the loop.
        for (DataSourceListener<T> l : new ArrayList<>(mListeners)) {
            l.onLoadingStarted(this);
        }
    }

    private void notifyDataSourceUpdateStarted() {
        for (DataSourceListener<T> l : new ArrayList<>(mListeners)) {
            l.onDataSourceUpdateStarted(this);
        }
    }

    private void notifyDataSourceUpdated() {
        for (DataSourceListener<T> l : new ArrayList<>(mListeners)) {
            l.onDataSourceUpdated(this);
        }
    }

    private void notifyLoadingFinished() {
        for (DataSourceListener<T> l : new ArrayList<>(mListeners)) {
            l.onLoadingFinished(this);
        }
    }

    /**
     * Hooks for subclasses, empty by default.
     */
    protected void onAllListenerRemoved() {
    }

    protected void onFirstListenerAdded() {
    }

    @Override
    public void onResponseReceive(RequestContext requestContext, Response<T> response) {
        // Receives remote results; clearing the handle first means isRequestExecuting is already
        // false when listeners are notified.
        mAsyncResult = null;

        // Accepts the response when nothing is held yet or when it succeeded. A first answer that
        // is an error is still stored, so loading can finish, but a later error never displaces
        // good data.
        if (mResponse == null || !response.withError()) {

            boolean isFirstResponse = mResponse == null;

            mCachedData = false;
            mResponse = response;

            // A successful remote answer wins over a pending cache read, which is canceled so it
            // cannot overwrite fresher data. An error leaves the cache read running.
            if (mAsyncCacheResult != null && !response.withError()) {
                mAsyncCacheResult.cancel();
                mAsyncCacheResult = null;
            }

            // The cache write is asynchronous and happens only for responses that carry a result.
            if (response.hasResult() && mCacheFile != null) {
                DiskCacheUtils.storeDataInCacheAsync(mCacheFile, response.getResult());
            }

            // onLoadingFinished is sent once per load, on the first response held; later responses
            // only send updates.
            if (isFirstResponse)
                notifyLoadingFinished();

            notifyDataSourceUpdated();
        } else {
            // A later error replaces the held response only if that response was also an error,
            // yet listeners are notified in both cases.
            if (mResponse != null && response.withError()) {
                if (mResponse.withError()) mResponse = response;
                notifyDataSourceUpdated();
            }
        }
    }

    @Override
    public boolean isLoading() {
        // Only the first load counts as loading: once any response is held, a refresh in flight no
        // longer counts.
        return mResponse == null && (mAsyncResult != null || mAsyncCacheResult != null);
    }

    @Override
    public boolean isLoaded() {
        return mResponse != null;
    }

    @Override
    public boolean isDataRequested() {
        return isLoading() || isLoaded();
    }

    @Override
    public boolean isRequestExecuting() {
        return mAsyncResult != null;
    }

    public void reloadData() {
        reloadData(true, false);
    }

    @Override
    public void reloadData(boolean loadFromCache, boolean forceLoadRemote) {
        // With the 5000 ms delay, a cache file written 3000 ms ago skips the remote request, while
        // one written 6000 ms ago does not. forceLoadRemote, or a false loadFromCache, always
        // sends the request.
        boolean dataRequested = false;

        // A recently written cache file is served without a remote request
        final boolean skipRemoteRequest =
                !forceLoadRemote &&
                        loadFromCache &&
                        mCacheFile != null &&
                        mCacheFile.exists() &&
                        mCacheFile.lastModified() >= (System.currentTimeMillis() - mCacheExpirationDelay);

        // The cache is read only before any response is held and while no cache read is pending,
        // so a reload after data has arrived goes straight to the remote request.
        if (loadFromCache && mCacheFile != null &&
                mResponse == null && mAsyncCacheResult == null) {

            mAsyncCacheResult = executeCacheRequest(new ResponseListener<T>() {
                @Override
                public void onResponseReceive(RequestContext requestContext, Response<T> response) {
                    // A null handle means the read was canceled or superseded, so its result is
                    // dropped. A held successful response also wins over cached data.
                    if (mAsyncCacheResult == null) return;
                    mAsyncCacheResult = null;
                    if (isLoaded() && !mResponse.withError()) return;

                    if (response.withError()) {
                        // On a failed cache read, the remote request starts here only if it was
                        // skipped below and none has started since; otherwise it is already running.
                        if (skipRemoteRequest && mAsyncResult == null)
                            mAsyncResult = executeDataRequest(AbstractDataSource.this);
                    } else {
                        boolean isFirstResponse = mResponse == null;
                        // mCachedData marks the held response as coming from disk; a later remote
                        // success resets it.
                        mCachedData = true;
                        mResponse = response;

                        if (isFirstResponse)
                            notifyLoadingFinished();

                        notifyDataSourceUpdated();
                    }
                }
            });

            dataRequested = true;
        }

        // A remote request already in flight is reused unless forceLoadRemote cancels and restarts
        // it.
        if (!skipRemoteRequest) {
            if (mAsyncResult == null) {
                mAsyncResult = executeDataRequest(this);
                dataRequested = true;
            } else if (forceLoadRemote) {
                mAsyncResult.cancel();
                mAsyncResult = executeDataRequest(this);
                dataRequested = true;
            }
        }

        // onLoadingStarted goes out only for a first load, while onDataSourceUpdateStarted goes
        // out for every reload that issued a read.
        if (dataRequested) {
            if (isLoading() && !isLoaded()) {
                notifyLoadingStarted();
            }
            notifyDataSourceUpdateStarted();
        }
    }

    private AsyncResult<T> executeCacheRequest(ResponseListener<T> listener) {
        return DiskCacheUtils.loadDataFromCacheAsync(mCacheFile, listener);
    }

    /**
     * Subclasses start the remote request and must deliver its Response to the given listener,
     * which reloadData passes as this instance.
     */
    protected abstract AsyncResult<T> executeDataRequest(ResponseListener<T> listener);

    /**
     * Cancels both reads and nulls their handles, so late cache callbacks are ignored;
     * onLoadingFinished is sent only when something was actually canceled.
     */
    private void cancel(boolean withNotify) {
        boolean canceled = false;
        if (mAsyncResult != null) {
            mAsyncResult.cancel();
            canceled = true;
            mAsyncResult = null;
        }

        if (mAsyncCacheResult != null) {
            mAsyncCacheResult.cancel();
            canceled = true;
            mAsyncCacheResult = null;
        }

        if (withNotify && canceled)
            notifyLoadingFinished();
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    /**
     * Returns to the unloaded state and deletes the cache file, so the next reloadData performs a
     * full first load; listeners are notified only if a response was held.
     */
    private void clear(boolean withNotify) {
        cancel(withNotify);

        boolean updated = mResponse != null;

        mCachedData = false;
        mResponse = null;

        if (mCacheFile != null)
            DiskCacheUtils.removeDataInCache(mCacheFile);

        if (updated && withNotify)
            notifyDataSourceUpdated();
    }

    @Override
    public void clear() {
        clear(true);
    }

    @Override
    public T getData() {
        // Before any response is held, subclasses can supply a placeholder by overriding
        // getEmptyData.
        if (mResponse == null)
            return getEmptyData();
        else return mResponse.getResult();
    }

    /**
     * Replaces the held data directly, leaving the cache file, mCachedData and any running request
     * untouched, so a pending remote success can still overwrite it.
     */
    public void updateData(T data) {
        mResponse = Response.fromResult(data);
        notifyDataSourceUpdated();
    }

    @Override
    public ResponseError getError() {
        if (mResponse == null) return null;
        else return mResponse.getError();
    }

    protected T getEmptyData() {
        return null;
    }
}
