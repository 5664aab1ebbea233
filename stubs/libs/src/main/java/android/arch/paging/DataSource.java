/*
 * Replacement for android.arch.paging.DataSource (the alpha-era paging library, not served by any
 * registry). Base of the paged sources: invalidation, plus the Factory that Room's generated DAO
 * and OffersSourceFactory implement. The package-private dispatch methods are the contract between
 * a source and the PagedList that reads it.
 */
package android.arch.paging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DataSource<Key, Value> {

    /**
     * Makes a new source each time the previous one is invalidated.
     */
    public interface Factory<Key, Value> {
        DataSource<Key, Value> create();
    }

    interface InvalidatedCallback {
        void onInvalidated();
    }

    /**
     * Receives pages from a source, on whatever thread the source answers on.
     */
    interface PageReceiver<Value> {
        void onInitial(List<Value> page, boolean moreBefore, boolean moreAfter);

        void onAppend(List<Value> page, boolean moreAfter);

        void onPrepend(List<Value> page, boolean moreBefore);
    }

    private final AtomicBoolean mInvalid = new AtomicBoolean(false);

    private final CopyOnWriteArrayList<InvalidatedCallback> mInvalidatedCallbacks =
            new CopyOnWriteArrayList<InvalidatedCallback>();

    DataSource() {
    }

    void addInvalidatedCallback(InvalidatedCallback callback) {
        mInvalidatedCallbacks.add(callback);
    }

    void removeInvalidatedCallback(InvalidatedCallback callback) {
        mInvalidatedCallbacks.remove(callback);
    }

    /**
     * Marks this source as stale; the list built on it stops loading and a new source is made.
     */
    public void invalidate() {
        if (mInvalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : mInvalidatedCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    public boolean isInvalid() {
        return mInvalid.get();
    }

    /**
     * The flag alone, without the checks subclasses may add to isInvalid() (Room's source queries
     * the database there), so it is safe on the main thread.
     */
    final boolean wasInvalidated() {
        return mInvalid.get();
    }

    abstract void dispatchLoadInitial(int initialLoadSize, int pageSize, PageReceiver<Value> receiver);

    abstract void dispatchLoadAfter(int pageSize, PageReceiver<Value> receiver);

    abstract void dispatchLoadBefore(int pageSize, PageReceiver<Value> receiver);
}
