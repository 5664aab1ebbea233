/*
 * Tracks cache entries by key in an insertion-ordered LinkedMap with a running size total and a
 * limit, and guards every access with the monitor of that map. addItem adds the item's size to the
 * total, then walks from the earliest key while the total exceeds the limit. Two entry kinds
 * exist: one wraps an in-memory item together with a pending boolean save result that can be
 * cancelled, and the other points at a saved file with a recorded size and can delete that file.
 */
package com.ellaza.asyncrequest.cache;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.result.SizableResult;
import com.ellaza.asyncrequest.util.ResponseWrapper;

import java.io.File;

import org.apache.commons.collections4.map.LinkedMap;

public class DiskCacheProvider<T> implements CacheProvider<T> {

    /**
     * Built once for the class: a wrapper around an error response with the message "Not found".
     */
    private static final AsyncResult<Object> sNotFoundEntry
            = new ResponseWrapper<>(Response.fromError(new ResponseError("Not found")));

    /**
     * The limit is in the units that getSize returns, and an item that is not a SizableResult
     * counts as 1.
     */
    private long mMaxCacheSize;

    private long mTotalSize;

    private File mBaseCacheDir;

    private final LinkedMap<String, DiskCacheProvider.ItemEntry<T>> mItems = new LinkedMap();

    public DiskCacheProvider(int cacheSize, File baseCacheDir) {
        // The int size is widened to long so that it compares directly with mTotalSize.
        this.mMaxCacheSize = (long) cacheSize;
        this.mBaseCacheDir = baseCacheDir;
    }

    public boolean hasItem(String key) {
        boolean containsKey;
        synchronized (this.mItems) {
            containsKey = this.mItems.containsKey(key);
        }

        return containsKey;
    }

    public AsyncResult<T> getItemAsync(String key, ResponseListener<T> listener) {
        return null;
    }

    public void addItem(String key, T item) {
        synchronized (this.mItems) {
            this.addItemInner(key, item);
        }
    }

    private void addItemInner(String key, T item) {
        // Locking mItems again is allowed because Java monitors are reentrant, and addItem already
        // holds this lock.
        synchronized (this.mItems) {
            // Example: with a limit of 10 and a total of 8, adding a SizableResult of size 5 makes
            // 13, which starts the loop below. A plain object would make 9 and leave the loop
            // idle.
            if (item instanceof SizableResult) {
                this.mTotalSize += ((SizableResult) item).getSize();
            } else {
                ++this.mTotalSize;
            }
            while (!this.mItems.isEmpty() && this.mTotalSize > this.mMaxCacheSize) {
                // LinkedMap keeps insertion order, so firstKey is the earliest inserted key still
                // present.
                String eldestKey = this.mItems.firstKey();
                this.removeItemInner(eldestKey);
            }
        }
    }

    public void removeItem(String key) {
        synchronized (this.mItems) {
            this.removeItemInner(key);
        }
    }

    private void removeItemInner(String key) {
    }

    /**
     * By default an entry counts as one unit toward the total, unless a subclass reports another
     * size.
     */
    private abstract static class ItemEntry<T> implements SizableResult {
        @Override
        public long getSize() {
            return 1L;
        }
    }

    private static final class SavingItemEntry<T> extends DiskCacheProvider.ItemEntry<T> {
        private AsyncResult<T> mItemResult;
        private AsyncResult<Boolean> mSaveAsyncResult;

        SavingItemEntry(T item, AsyncResult<Boolean> saveAsyncResult) {
            this.mItemResult = new ResponseWrapper<>(item);
            this.mSaveAsyncResult = saveAsyncResult;
        }

        AsyncResult<T> getAsyncResult() {
            return this.mItemResult;
        }

        /**
         * Cancels only the pending save and leaves mItemResult as it is.
         */
        void cancel() {
            this.mSaveAsyncResult.cancel();
        }

        @Override
        public long getSize() {
            return 1L;
        }
    }

    private static final class SavedItemEntry<T> extends DiskCacheProvider.ItemEntry<T> {
        private File mFile;
        private long mSize;

        SavedItemEntry(File file, long size) {
            this.mFile = file;
            // The size is fixed at construction and is not read from the file later.
            this.mSize = size;
        }

        File getFile() {
            return this.mFile;
        }

        void delete() {
            this.mFile.delete();
        }

        @Override
        public long getSize() {
            return this.mSize;
        }
    }
}
