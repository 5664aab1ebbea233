/*
 * Replacement for android.arch.paging.PageKeyedDataSource (paging library, not served): a source
 * whose pages are linked by keys (OffersDataSource2). A null key means no page in that direction.
 */
package android.arch.paging;

import java.util.List;

public abstract class PageKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public static class LoadInitialParams<Key> {
        public final int requestedLoadSize;

        LoadInitialParams(int requestedLoadSize) {
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public static class LoadParams<Key> {
        public final Key key;
        public final int requestedLoadSize;

        LoadParams(Key key, int requestedLoadSize) {
            this.key = key;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public abstract static class LoadInitialCallback<Key, Value> {
        public abstract void onResult(List<Value> data, Key previousPageKey, Key nextPageKey);
    }

    public abstract static class LoadCallback<Key, Value> {
        public abstract void onResult(List<Value> data, Key adjacentPageKey);
    }

    private volatile Key mPreviousKey;
    private volatile Key mNextKey;

    public abstract void loadInitial(LoadInitialParams<Key> params,
                                     LoadInitialCallback<Key, Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    @Override
    final void dispatchLoadInitial(int initialLoadSize, int pageSize,
                                   final PageReceiver<Value> receiver) {
        loadInitial(new LoadInitialParams<Key>(initialLoadSize), new LoadInitialCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key previousPageKey, Key nextPageKey) {
                // A result that arrives after invalidation is dropped here without telling the
                // receiver, and a second onResult call is not refused; in the paging library the
                // receiver is handed an empty invalid result instead, and calling onResult again
                // throws IllegalStateException.
                if (isInvalid()) {
                    return;
                }
                mPreviousKey = previousPageKey;
                mNextKey = nextPageKey;
                receiver.onInitial(data, previousPageKey != null, nextPageKey != null);
            }
        });
    }

    @Override
    final void dispatchLoadAfter(int pageSize, final PageReceiver<Value> receiver) {
        loadAfter(new LoadParams<Key>(mNextKey, pageSize), new LoadCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key adjacentPageKey) {
                if (isInvalid()) {
                    return;
                }
                mNextKey = adjacentPageKey;
                receiver.onAppend(data, adjacentPageKey != null);
            }
        });
    }

    @Override
    final void dispatchLoadBefore(int pageSize, final PageReceiver<Value> receiver) {
        loadBefore(new LoadParams<Key>(mPreviousKey, pageSize), new LoadCallback<Key, Value>() {
            @Override
            public void onResult(List<Value> data, Key adjacentPageKey) {
                if (isInvalid()) {
                    return;
                }
                mPreviousKey = adjacentPageKey;
                receiver.onPrepend(data, adjacentPageKey != null);
            }
        });
    }
}
