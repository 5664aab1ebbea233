/*
 * Replacement for android.arch.paging.LivePagedListBuilder (paging library, not served): builds a
 * LiveData of PagedLists. While observed, it makes a source from the factory and a list on it off
 * the main thread; when that source is invalidated (for Room: when its table changes) it makes a
 * new source and posts a new list. The new list first loads three pages, or as many items as the
 * list it replaces had loaded, so a refresh keeps the shown rows (and the scroll position).
 */
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

public class LivePagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> mDataSourceFactory;
    private final int mPageSize;
    private PagedList.BoundaryCallback<Value> mBoundaryCallback;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        if (pageSize < 1) {
            throw new IllegalArgumentException("Page size must be a positive number");
        }
        mDataSourceFactory = dataSourceFactory;
        mPageSize = pageSize;
    }

    public LivePagedListBuilder<Key, Value> setBoundaryCallback(
            PagedList.BoundaryCallback<Value> boundaryCallback) {
        mBoundaryCallback = boundaryCallback;
        return this;
    }

    public LiveData<PagedList<Value>> build() {
        final DataSource.Factory<Key, Value> factory = mDataSourceFactory;
        final PagedList.BoundaryCallback<Value> boundaryCallback = mBoundaryCallback;
        final int pageSize = mPageSize;
        final Executor mainThreadExecutor = ArchTaskExecutor.getMainThreadExecutor();
        final Executor ioExecutor = ArchTaskExecutor.getIOThreadExecutor();

        return new ComputableLiveData<PagedList<Value>>(ioExecutor) {
            private DataSource<Key, Value> mDataSource;
            private PagedList<Value> mList;

            private final DataSource.InvalidatedCallback mCallback =
                    new DataSource.InvalidatedCallback() {
                        @Override
                        public void onInvalidated() {
                            invalidate();
                        }
                    };

            @Override
            protected PagedList<Value> compute() {
                PagedList<Value> list;
                do {
                    int initialLoadSize = pageSize * 3;
                    if (mList != null) {
                        initialLoadSize = Math.max(initialLoadSize, mList.loadedCount());
                    }
                    if (mDataSource != null) {
                        mDataSource.removeInvalidatedCallback(mCallback);
                    }
                    mDataSource = factory.create();
                    mDataSource.addInvalidatedCallback(mCallback);
                    list = new PagedList<Value>(mDataSource, mainThreadExecutor, ioExecutor,
                            boundaryCallback, pageSize, initialLoadSize);
                } while (list.isDetached());
                mList = list;
                return list;
            }
        }.getLiveData();
    }
}
