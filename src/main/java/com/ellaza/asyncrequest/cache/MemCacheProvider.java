/*
 * Keeps items in memory in an insertion-ordered LinkedMap with a running size total. Whenever the
 * total exceeds the limit, it evicts from the earliest-inserted key. It can optionally sit in
 * front of a second CacheProvider. Writes and removals go to both layers. A read that misses
 * memory but hits the backup returns the backup's async result, and a successful result is copied
 * into memory without being written back. Items that are RecyclableResult are recycled when
 * evicted, removed, or replaced by a different instance. All of this, including the backup
 * callback, runs under the monitor of mItems.
 */
package com.ellaza.asyncrequest.cache;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.result.RecyclableResult;
import com.ellaza.asyncrequest.result.SizableResult;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.ellaza.asyncrequest.util.ResponseWrapper;

import org.apache.commons.collections4.map.LinkedMap;

public class MemCacheProvider<T> implements CacheProvider<T> {

    /**
     * One error entry is shared by every miss, across all keys and type parameters.
     */
    private static final AsyncResult<Object> sNotFoundEntry
            = new ResponseWrapper<>(Response.fromError(new ResponseError("Not found")));

    private long mMaxCacheSize;

    private long mTotalSize;

    private final LinkedMap<String, ItemEntry<T>> mItems = new LinkedMap();

    /**
     * May be null, in which case the provider works from memory alone.
     */
    private CacheProvider<T> mBackupCacheProvider;

    public MemCacheProvider(long cacheSize) {
        this.mMaxCacheSize = cacheSize;
    }

    public MemCacheProvider(long maxCacheSize, CacheProvider<T> backupCacheProvider) {
        this(maxCacheSize);
        this.mBackupCacheProvider = backupCacheProvider;
    }

    public boolean hasItem(String key) {
        synchronized (this.mItems) {
            // Returns true when either layer holds the key, so the caller may get a backup fetch
            // rather than an immediate answer.
            return this.mItems.containsKey(key)
                    || this.mBackupCacheProvider != null && this.mBackupCacheProvider.hasItem(key);
        }
    }

    public AsyncResult<T> getItemAsync(final String key, ResponseListener<T> listener) {
        synchronized (this.mItems) {
            // ItemEntry extends ResponseWrapper, so a hit is returned directly as the async
            // result.
            ResponseWrapper<T> itemEntry = this.mItems.get(key);
            if (itemEntry == null) {
                if (this.mBackupCacheProvider != null && this.mBackupCacheProvider.hasItem(key)) {
                    // On this path the listener is handed to ResponseHandler and the backup's own
                    // result is returned, and nothing is fired here.
                    return this.mBackupCacheProvider.getItemAsync(key,
                            new ResponseHandler<T>(listener) {
                                @Override
                                protected void onSuccess(RequestContext requestContext, T result) {
                                    synchronized (mItems) {
                                        // The key is checked again at callback time, so an item
                                        // removed from the backup in the meantime is not put back.
                                        // addItemInner is used so the backup is not written to
                                        // again.
                                        if (MemCacheProvider.this.mBackupCacheProvider.hasItem(key)) {
                                            addItemInner(key, result);
                                        }
                                    }
                                }
                            });
                }

                // The shared not-found wrapper is cast to this type; it holds only an error.
                itemEntry = (ResponseWrapper<T>) sNotFoundEntry;
            }
            // Both a hit and a plain miss notify the listener synchronously, before returning,
            // with a null request context.
            CommonUtils.fireResponseEvent(null, itemEntry.getResponse(), listener);
            return itemEntry;
        }

    }

    public void addItem(String key, T item) {
        synchronized (this.mItems) {
            // Memory is updated and evicted before the backup receives the item.
            this.addItemInner(key, item);
            if (this.mBackupCacheProvider != null) {
                this.mBackupCacheProvider.addItem(key, item);
            }

        }
    }

    private void addItemInner(String key, T item) {
        synchronized (this.mItems) {
            ItemEntry<T> itemEntry = new ItemEntry<>(item);
            // When the key already exists, put replaces its value. The old entry's size is then
            // taken off the total, so replacing size 5 with size 2 in a total of 9 leaves 6.
            ItemEntry<T> oldEntry = this.mItems.put(key, itemEntry);
            if (oldEntry != null) {
                this.mTotalSize -= oldEntry.getSize();
                T oldItem = oldEntry.getResponse().getResult();
                // The identity check stops an item that is re-added under its own key from being
                // recycled while it is still stored.
                if (oldItem != item && oldItem instanceof RecyclableResult)
                    ((RecyclableResult)oldItem).recycle();
            }
            this.mTotalSize += itemEntry.getSize();

            // Evict the oldest entries until the cache fits its size limit
            while (!this.mItems.isEmpty() && this.mTotalSize > this.mMaxCacheSize) {
                // Example: with a limit of 10, A(4) and B(5) give 9. Adding C(3) makes 12, so A is
                // removed and the total drops to 8. A single item larger than the limit is evicted
                // as well, because it is in the map too.
                String eldestKey = this.mItems.firstKey();
                this.removeItemInner(eldestKey);
            }
        }
    }

    public void removeItem(String key) {
        synchronized (this.mItems) {
            this.removeItemInner(key);
            if (this.mBackupCacheProvider != null) {
                this.mBackupCacheProvider.removeItem(key);
            }
        }
    }

    private void removeItemInner(String key) {
        synchronized (this.mItems) {
            ItemEntry<T> itemEntry = this.mItems.remove(key);
            // A missing key does nothing, so removeItem and eviction accept absent keys.
            if (itemEntry == null) {
                return;
            }
            T item = itemEntry.getResponse().getResult();
            mTotalSize -= itemEntry.getSize();
            if (item instanceof RecyclableResult)
                ((RecyclableResult)item).recycle();
        }
    }


    /**
     * Wraps the stored item as a ready response and reports its size toward the total.
     */
    private static final class ItemEntry<T> extends ResponseWrapper<T> implements SizableResult {

        ItemEntry(T item) {
            super(item);
        }

        @Override
        public long getSize() {
            Response<T> response = getResponse();
            // Example: a SizableResult of size 3 counts as 3, any other result counts as 1, and a
            // response without a result counts as 0.
            if (response.hasResult()) {
                T result = response.getResult();
                return result instanceof SizableResult ? ((SizableResult)result).getSize() : 1;
            } else {
                return 0;
            }
        }
    }
}
