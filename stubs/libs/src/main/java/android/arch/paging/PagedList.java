/*
 * Replacement for android.arch.paging.PagedList (paging library, not served): a list that fills
 * itself from a DataSource page by page as the items near its ends are read (loadAround), and
 * tells a BoundaryCallback when the source is empty or its last item has been reached.
 * Only loaded items are held (no placeholders). Items change on the main thread only; loads run
 * on the background executor.
 */
package android.arch.paging;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class PagedList<T> extends AbstractList<T> {

    /**
     * Told when the source has nothing more to give, so more data can be fetched into it.
     */
    public abstract static class BoundaryCallback<T> {
        public void onZeroItemsLoaded() {
        }

        public void onItemAtEndLoaded(T itemAtEnd) {
        }
    }

    /**
     * Told on the main thread where items were added (used by PagedListAdapter).
     */
    abstract static class Callback {
        abstract void onInserted(int position, int count);
    }

    private final DataSource<?, T> mDataSource;
    private final Executor mMainThreadExecutor;
    private final Executor mBackgroundThreadExecutor;
    private final BoundaryCallback<T> mBoundaryCallback;
    private final int mPageSize;

    private final ArrayList<T> mItems = new ArrayList<T>();
    private final CopyOnWriteArrayList<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();

    private boolean mMoreBefore;
    private boolean mMoreAfter;
    private boolean mLoadingBefore;
    private boolean mLoadingAfter;
    private boolean mEndSignalled;
    private int mLastLoadAround = -1;
    // mItems.size(), readable from the thread that builds the next list.
    private volatile int mLoadedCount;

    private volatile Thread mConstructingThread;

    private final DataSource.PageReceiver<T> mReceiver = new DataSource.PageReceiver<T>() {
        @Override
        public void onInitial(final List<T> page, final boolean moreBefore, final boolean moreAfter) {
            if (Thread.currentThread() == mConstructingThread) {
                // Answered synchronously while the list is still being built: no one sees it yet.
                applyInitial(page, moreBefore, moreAfter);
                return;
            }
            mMainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    applyInitial(page, moreBefore, moreAfter);
                }
            });
        }

        @Override
        public void onAppend(final List<T> page, final boolean moreAfter) {
            mMainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    applyAppend(page, moreAfter);
                }
            });
        }

        @Override
        public void onPrepend(final List<T> page, final boolean moreBefore) {
            mMainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    applyPrepend(page, moreBefore);
                }
            });
        }
    };

    /**
     * Runs the source's initial load of initialLoadSize items; call it off the main thread.
     */
    PagedList(DataSource<?, T> dataSource, Executor mainThreadExecutor,
              Executor backgroundThreadExecutor, BoundaryCallback<T> boundaryCallback, int pageSize,
              int initialLoadSize) {
        mDataSource = dataSource;
        mMainThreadExecutor = mainThreadExecutor;
        mBackgroundThreadExecutor = backgroundThreadExecutor;
        mBoundaryCallback = boundaryCallback;
        mPageSize = pageSize;
        mConstructingThread = Thread.currentThread();
        try {
            dataSource.dispatchLoadInitial(initialLoadSize, pageSize, mReceiver);
        } finally {
            mConstructingThread = null;
        }
    }

    @Override
    public T get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    int loadedCount() {
        return mLoadedCount;
    }

    /**
     * True once the source was invalidated; the list then loads nothing more.
     */
    boolean isDetached() {
        return mDataSource.wasInvalidated();
    }

    void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Called (main thread) when the item at index is read: loads the next page when index is
     * within a page of an end, or signals the end to the boundary callback.
     */
    void loadAround(int index) {
        mLastLoadAround = index;
        tryLoad();
    }

    private void tryLoad() {
        int index = mLastLoadAround;
        if (index < 0 || isDetached()) {
            return;
        }
        if (index >= mItems.size() - mPageSize) {
            if (mMoreAfter) {
                if (!mLoadingAfter) {
                    mLoadingAfter = true;
                    mBackgroundThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mDataSource.dispatchLoadAfter(mPageSize, mReceiver);
                        }
                    });
                }
            } else {
                signalEnd();
            }
        }
        if (index < mPageSize && mMoreBefore && !mLoadingBefore) {
            mLoadingBefore = true;
            mBackgroundThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mDataSource.dispatchLoadBefore(mPageSize, mReceiver);
                }
            });
        }
    }

    private void signalEnd() {
        if (mEndSignalled || mBoundaryCallback == null || mItems.isEmpty()) {
            return;
        }
        mEndSignalled = true;
        final T itemAtEnd = mItems.get(mItems.size() - 1);
        mMainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mBoundaryCallback.onItemAtEndLoaded(itemAtEnd);
            }
        });
    }

    private void applyInitial(List<T> page, boolean moreBefore, boolean moreAfter) {
        mMoreBefore = moreBefore;
        mMoreAfter = moreAfter;
        mItems.addAll(page);
        if (!page.isEmpty()) {
            notifyInserted(0, page.size());
        } else if (mBoundaryCallback != null) {
            mMainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBoundaryCallback.onZeroItemsLoaded();
                }
            });
        }
        tryLoad();
    }

    private void applyAppend(List<T> page, boolean moreAfter) {
        mLoadingAfter = false;
        mMoreAfter = moreAfter;
        if (!page.isEmpty()) {
            int position = mItems.size();
            mItems.addAll(page);
            notifyInserted(position, page.size());
        } else if (moreAfter) {
            // An empty page that claims more would be asked for again at once: wait for a read.
            return;
        }
        tryLoad();
    }

    private void applyPrepend(List<T> page, boolean moreBefore) {
        mLoadingBefore = false;
        mMoreBefore = moreBefore;
        if (!page.isEmpty()) {
            mItems.addAll(0, page);
            if (mLastLoadAround >= 0) {
                mLastLoadAround += page.size();
            }
            notifyInserted(0, page.size());
        } else if (moreBefore) {
            return;
        }
        tryLoad();
    }

    private void notifyInserted(int position, int count) {
        mLoadedCount = mItems.size();
        for (Callback callback : mCallbacks) {
            callback.onInserted(position, count);
        }
    }
}
