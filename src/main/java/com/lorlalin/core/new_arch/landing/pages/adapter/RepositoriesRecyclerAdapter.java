/*
 * Adapts a presenter's rows to a RecyclerView for one landing page, chosen by view id. Every row
 * count, bind and click-listener request goes to the presenter with that id. Whenever there is at
 * least one row, a progress footer follows the rows. Diff results from DiffUtil are applied
 * straight to this adapter.
 */
package com.lorlalin.core.new_arch.landing.pages.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorlalin.core.R;

/**
 * This adapter is used by the {@link RecyclerView}
 * in the repositories list.
 */
public class RepositoriesRecyclerAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_LOADING = 0;
    public static final int VIEW_TYPE_ACTIVITY = 1;

    private final ListAblePresenter presenter;
    private final ItemClickListener mOnItemClickListener;

    private int mViewId;
    private boolean mIsHideProgressBar = false;

    /**
     * Constructor that accepts a presenter and view ID
     * @param repositoriesPresenter
     * @param viewId
     */
    public RepositoriesRecyclerAdapter(ListAblePresenter repositoriesPresenter, int viewId) {
        presenter = repositoriesPresenter;
        mViewId = viewId;
        // Fetched once and shared by every row holder, so the presenter must have its listener
        // ready when the adapter is built.
        mOnItemClickListener = presenter.onItemClick(mViewId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Any view type other than the activity type gets the progress footer.
        switch (viewType){
            case VIEW_TYPE_ACTIVITY:
                return new RepositoryViewHolder( LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_restaurant_new, parent, false), mOnItemClickListener, false);

                default:
                return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_progress_bar, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row holders implement RepositoryRowView, so the presenter fills them by position; the
        // footer only shows or hides its spinner.
        if(holder.getItemViewType() != VIEW_TYPE_LOADING) {
            presenter.onBindRepositoryRowViewAtPosition(position,
                    (RepositoryRowView) holder, mViewId);
        } else {
            ((ProgressViewHolder)holder).mProgressBar.setIndeterminate(true);
            ((ProgressViewHolder)holder).mProgressBar.setVisibility(mIsHideProgressBar ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        int repositoriesCount = presenter.getRepositoriesRowsCount(mViewId);
        // No footer when there are no rows; for 5 rows this returns 6, and the last item is the
        // progress footer.
        return repositoriesCount == 0 ? repositoriesCount : repositoriesCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This holds only when there are no rows, since otherwise the item count includes the
        // footer.
        if(presenter.getRepositoriesRowsCount(mViewId) == getItemCount()){
            return VIEW_TYPE_ACTIVITY;
        }
        // With 5 rows, positions 0 to 4 are restaurants and position 5 is loading.
        return position >= presenter.getRepositoriesRowsCount(mViewId) ?
                VIEW_TYPE_LOADING : VIEW_TYPE_ACTIVITY;
    }

    /**
     * Dispatch any changes that have occurred since the last update.
     *
     * @param diffResult the {@link DiffUtil.DiffResult} returned by the
     *                   {@link DiffUtil} algorithm after comparing two lists.
     */
    public void dispatchUpdates(DiffUtil.DiffResult diffResult) {
        diffResult.dispatchUpdatesTo(this);
    }

    public void setHideProgressBar(boolean isHideProgressBar){
        mIsHideProgressBar = isHideProgressBar;
        // Only hiding forces a rebind; showing again takes effect the next time the footer is
        // bound.
        if(isHideProgressBar) notifyDataSetChanged();
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar mProgressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            mProgressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);

        }
    }


}
