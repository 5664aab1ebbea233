/*
 * Replacement for android.arch.paging.PositionalDataSource (paging library, not served): a source
 * addressed by item position. OffersDataSource extends it, and so does Room 1.1.1's
 * LimitOffsetDataSource (its bytecode needs the no-arg constructor, isInvalid/invalidate, the two
 * static compute* helpers, LoadInitialCallback.onResult(List, int, int),
 * LoadRangeCallback.onResult(List) and the LoadRangeParams fields).
 */
package android.arch.paging;

import java.util.List;

public abstract class PositionalDataSource<T> extends DataSource<Integer, T> {

    public static class LoadInitialParams {
        public final int requestedStartPosition;
        public final int requestedLoadSize;

        LoadInitialParams(int requestedStartPosition, int requestedLoadSize) {
            this.requestedStartPosition = requestedStartPosition;
            this.requestedLoadSize = requestedLoadSize;
        }
    }

    public static class LoadRangeParams {
        public final int startPosition;
        public final int loadSize;

        LoadRangeParams(int startPosition, int loadSize) {
            this.startPosition = startPosition;
            this.loadSize = loadSize;
        }
    }

    public abstract static class LoadInitialCallback<T> {
        /**
         * data starts at position; totalCount is the number of items the source holds.
         */
        public abstract void onResult(List<T> data, int position, int totalCount);

        /**
         * Count unknown: the list keeps asking for ranges until one comes back empty.
         */
        public abstract void onResult(List<T> data, int position);
    }

    public abstract static class LoadRangeCallback<T> {
        public abstract void onResult(List<T> data);
    }

    // Loaded range [mStart, mEnd) and the total count (-1 when the source did not give one).
    private volatile int mStart;
    private volatile int mEnd;
    private volatile int mTotalCount = -1;

    public abstract void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback);

    public abstract void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback);

    /**
     * The asked start position, moved back so a full initial load fits before totalCount.
     */
    public static int computeInitialLoadPosition(LoadInitialParams params, int totalCount) {
        int position = Math.min(params.requestedStartPosition, totalCount - params.requestedLoadSize);
        return Math.max(0, position);
    }

    public static int computeInitialLoadSize(LoadInitialParams params, int initialLoadPosition,
                                             int totalCount) {
        return Math.min(totalCount - initialLoadPosition, params.requestedLoadSize);
    }

    @Override
    final void dispatchLoadInitial(int initialLoadSize, int pageSize,
                                   final PageReceiver<T> receiver) {
        loadInitial(new LoadInitialParams(0, initialLoadSize), new LoadInitialCallback<T>() {
            @Override
            public void onResult(List<T> data, int position, int totalCount) {
                if (isInvalid()) {
                    return;
                }
                mStart = position;
                mEnd = position + data.size();
                mTotalCount = totalCount;
                receiver.onInitial(data, position > 0, mEnd < totalCount);
            }

            @Override
            public void onResult(List<T> data, int position) {
                if (isInvalid()) {
                    return;
                }
                mStart = position;
                mEnd = position + data.size();
                mTotalCount = -1;
                receiver.onInitial(data, position > 0, !data.isEmpty());
            }
        });
    }

    @Override
    final void dispatchLoadAfter(int pageSize, final PageReceiver<T> receiver) {
        int loadSize = pageSize;
        if (mTotalCount >= 0) {
            loadSize = Math.min(pageSize, mTotalCount - mEnd);
        }
        loadRange(new LoadRangeParams(mEnd, loadSize), new LoadRangeCallback<T>() {
            @Override
            public void onResult(List<T> data) {
                if (isInvalid()) {
                    return;
                }
                mEnd += data.size();
                boolean more = mTotalCount >= 0 ? mEnd < mTotalCount : !data.isEmpty();
                receiver.onAppend(data, more);
            }
        });
    }

    @Override
    final void dispatchLoadBefore(int pageSize, final PageReceiver<T> receiver) {
        final int start = Math.max(0, mStart - pageSize);
        loadRange(new LoadRangeParams(start, mStart - start), new LoadRangeCallback<T>() {
            @Override
            public void onResult(List<T> data) {
                if (isInvalid()) {
                    return;
                }
                mStart = start;
                receiver.onPrepend(data, start > 0);
            }
        });
    }
}
