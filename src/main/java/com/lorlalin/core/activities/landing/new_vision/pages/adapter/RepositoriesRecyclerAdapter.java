/*
 * Shows the presenter's restaurant rows for one view id, followed by a single progress row. The
 * row count, the binding and the click listener all come from the ListAblePresenter, and the
 * adapter keeps no data of its own. Changes arrive through dispatchUpdates with a DiffResult
 * computed by the caller, or as a full refresh when the progress bar is hidden.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorlalin.core.R;

public class RepositoriesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;
    private final ListAblePresenter presenter;
    private final ItemClickListener itemClickListener;
    private int viewId;
    private boolean hideProgressBar = false;

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public RepositoriesRecyclerAdapter(ListAblePresenter repositoriesPresenter, int viewId) {
        this.presenter = repositoriesPresenter;
        this.viewId = viewId;
        // Fetched once at construction and shared by every row holder this adapter creates.
        this.itemClickListener = presenter.onItemClick(this.viewId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ACTIVITY:
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_restaurant_new, parent, false);
                return new RepositoryViewHolder(view, itemClickListener, false);
            case VIEW_TYPE_LOADING:
            default:
                // Any view type other than VIEW_TYPE_ACTIVITY gets a progress row.
                return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress_bar, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == VIEW_TYPE_ACTIVITY) {
            // The holder is handed over as a RepositoryRowView, and the RepositoryViewHolder
            // created above must implement that interface for the cast to succeed.
            presenter.onBindRepositoryRowViewAtPosition(position, (RepositoryRowView) holder, viewId);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            ((ProgressViewHolder) holder).progressBar.setVisibility(hideProgressBar ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        int count = presenter.getRepositoriesRowsCount(viewId);

        // With 0 rows there is nothing at all, not even a progress row. With 12 rows the count is
        // 13, and position 12 is the progress row.
        return count == 0 ? count : count + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // This can only be true when there are 0 rows, because otherwise the item count is one
        // higher than the row count.
        if (presenter.getRepositoriesRowsCount(viewId) == getItemCount())
            return VIEW_TYPE_ACTIVITY;

        // With 12 rows, positions 0 to 11 are restaurants and position 12 is the progress row.
        return position >= presenter.getRepositoriesRowsCount(viewId) ? VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
    }

    public void dispatchUpdates(DiffUtil.DiffResult diffResult) {
        diffResult.dispatchUpdatesTo(this);
    }

    public void setHideProgressBar(boolean hideProgressBar) {
        this.hideProgressBar = hideProgressBar;
        if (hideProgressBar) {
            // The progress row stays in the count and is only set to GONE when it is next bound,
            // so a full rebind is forced here. Setting false doesn't refresh, and the change shows
            // on the next bind.
            this.notifyDataSetChanged();
        }
    }
}
