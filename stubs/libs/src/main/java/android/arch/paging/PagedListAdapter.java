/*
 * Replacement for android.arch.paging.PagedListAdapter (paging library, not served): a
 * RecyclerView adapter over a PagedList. setList swaps lists and dispatches the difference found
 * with the DiffCallback (DiffUtil, on the main thread); pages the list adds later are notified as
 * inserts; getItem reads through the list so it loads the pages near the shown position.
 */
package android.arch.paging;

import android.support.v7.recyclerview.extensions.DiffCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final DiffCallback<T> mDiffCallback;
    private PagedList<T> mList;

    private final PagedList.Callback mListCallback = new PagedList.Callback() {
        @Override
        void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }
    };

    protected PagedListAdapter(DiffCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    /**
     * Shows pagedList (null clears). Call on the main thread.
     */
    public void setList(final PagedList<T> pagedList) {
        if (pagedList == mList) {
            return;
        }
        final PagedList<T> previous = mList;
        if (previous != null) {
            previous.removeCallback(mListCallback);
        }
        mList = pagedList;
        if (pagedList != null) {
            pagedList.addCallback(mListCallback);
        }
        if (previous == null) {
            if (pagedList.size() > 0) {
                notifyItemRangeInserted(0, pagedList.size());
            }
            return;
        }
        if (pagedList == null) {
            notifyItemRangeRemoved(0, previous.size());
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return previous.size();
            }

            @Override
            public int getNewListSize() {
                return pagedList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return mDiffCallback.areItemsTheSame(previous.get(oldItemPosition),
                        pagedList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return mDiffCallback.areContentsTheSame(previous.get(oldItemPosition),
                        pagedList.get(newItemPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    protected T getItem(int position) {
        mList.loadAround(position);
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
