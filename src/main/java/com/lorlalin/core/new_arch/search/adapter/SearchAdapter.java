/*
 * Feeds restaurant search results to a RecyclerView, binding each restaurant into a data-bound row
 * that is numbered from 1. New lists arrive through replace: a first load or a clear notifies the
 * view directly, while any other change is diffed on a background AsyncTask and applied on the
 * main thread. The replace method and the task's completion share a version counter, so a diff
 * made stale by a later call is thrown away. Row clicks go to the OnCardClickListener given at
 * construction.
 */
package com.lorlalin.core.new_arch.search.adapter;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.databinding.ListItemSearchRestaurantBinding;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * List currently shown; null means no data, so getItemCount reports 0. It is only reassigned
     * inside replace.
     */
    List<? extends Restaurant> mItems;

    /**
     * May be null, in which case row clicks do nothing.
     */
    private final OnCardClickListener mCallBack;
    /**
     * Incremented on every replace call; a pending diff is applied only if its captured value
     * still matches when it finishes.
     */
    private int dataVersion = 0;


    public SearchAdapter(OnCardClickListener callback) {
        super();
        mCallBack = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ListItemSearchRestaurantBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.list_item_search_restaurant, parent, false);

        // The restaurant is read from the binding at click time, so a recycled row reports
        // whatever it was last bound to, and a click before the first bind is ignored.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Restaurant restaurant = binding.getRestaurant();
                if (mCallBack != null && restaurant != null) {
                    mCallBack.onCardClick(restaurant);
                }
            }
        });

        return new ViewHolder(binding);
    }

    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void replace(final List<? extends Restaurant> update) {
        // Bumped before any branch, so even a clear or a null-to-null call invalidates a diff that
        // is still running.
        dataVersion++;
        if (mItems == null) {
            if (update == null) {
                return;
            }
            mItems = update;
            notifyDataSetChanged();
        } else if (update == null) {
            int oldSize = mItems.size();
            mItems = null;
            // Every old row is reported as removed; for example, 5 old items give
            // notifyItemRangeRemoved(0, 5).
            notifyItemRangeRemoved(0, oldSize);
        } else {
            // The version and old list are captured so the background diff compares against the
            // list as it was at call time, while mItems keeps the old list until the result is
            // dispatched.
            final int startVersion = dataVersion;
            final List<? extends Restaurant> oldItems = mItems;
            new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                @Override
                protected DiffUtil.DiffResult doInBackground(Void... voids) {
                    return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return oldItems.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return update.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            Restaurant old = oldItems.get(oldItemPosition);
                            Restaurant cur = update.get(newItemPosition);
                            return SearchAdapter.this.areItemsTheSame(old, cur);
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            // Always false, so each pair matched by id is reported as changed and
                            // rebound, which also refreshes its row number.
                            return false;
                        }
                    });
                }

                @Override
                protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                    // For example, if replace A starts at version 3 and replace B raises it to 4
                    // before A finishes, A's result is dropped.
                    if (startVersion != dataVersion) {
                        // ignore update
                        return;
                    }
                    // The list is swapped just before dispatch so the item count already matches
                    // the new list when RecyclerView handles the updates.
                    mItems = update;
                    diffResult.dispatchUpdatesTo(SearchAdapter.this);
                }
            }.execute();
        }
    }

    private boolean areItemsTheSame(Restaurant oldItem, Restaurant newItem) {
        // Two restaurants count as the same row when their getId values compare equal with ==;
        // DiffUtil uses this to find moves, inserts and removals.
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Restaurant restaurant = mItems.get(position);
        holder.binding.setRestaurant(restaurant);
        // The position is shown as one-based text; position 0 displays "1".
        holder.binding.setPosition(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public interface OnCardClickListener {
        void onCardClick(Restaurant restaurant);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ListItemSearchRestaurantBinding binding;

        public ViewHolder(ListItemSearchRestaurantBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
