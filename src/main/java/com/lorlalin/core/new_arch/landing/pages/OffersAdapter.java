/*
 * Feeds a RecyclerView with paged offers plus one extra trailing row that shows the network state
 * whenever that state is set and differs from loaded. Layout resource ids double as view types, so
 * onCreateViewHolder and getItemViewType must agree on them. The count, the type of the last
 * position and setNetworkState all rest on hasExtraRow, so the footer comes and goes through
 * insert and remove notifications. Clicks on an offer row go to the callback given at
 * construction.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.arch.paging.PagedListAdapter;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.DiffCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.databinding.ListItemNetworkStateBinding;
import com.lorlalin.core.databinding.ListItemOfferBinding;
import com.lorlalin.core.new_arch.data.source.NetworkState;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;

public class OffersAdapter extends PagedListAdapter<Offer, RecyclerView.ViewHolder> {
    /**
     * Two offers are the same item when their ids match, and have the same content when both id
     * and name match, so changes to other fields do not rebind a row.
     */
    public static DiffCallback<Offer> DIFF_CALLBACK
            = new DiffCallback<Offer>() {
        @Override
        public boolean areItemsTheSame(
                @NonNull Offer oldItem, @NonNull Offer newItem) {
            // User properties may have changed if reloaded from the DB, but ID is fixed
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(
                @NonNull Offer oldItem, @NonNull Offer newItem) {
            return oldItem.getId() == newItem.getId() && oldItem.getName().equals(newItem.getName());
        }
    };
    private NetworkState networkState;

    private OfferClickCallback mCallback;

    protected OffersAdapter(OfferClickCallback callBack) {
        super(DIFF_CALLBACK);
        this.mCallback = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.list_item_offer) {
            final ListItemOfferBinding binding = DataBindingUtil
                    .inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.list_item_offer, parent, false);
            // The listener reads the binding at click time, so a recycled holder reports the offer
            // it currently shows. Rows with no offer bound yet ignore clicks.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Offer offer = binding.getOffer();
                    if (offer != null && mCallback != null) {
                        mCallback.onClick(offer);
                    }
                }
            });
            return new OfferHolder(binding);
        } else if (viewType == R.layout.list_item_network_state) {
            ListItemNetworkStateBinding networkBinding = DataBindingUtil
                    .inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.list_item_network_state, parent, false);
            return new NetworkHolder(networkBinding);
        } else {
            throw new IllegalArgumentException("unknown view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.list_item_offer) {
            Offer offer = getItem(position);
            // Note that "offer" is a placeholder if it's null.
            if (offer != null) {
                ((OfferHolder) holder).binding.setOffer(offer);
            }
        } else {
            ((NetworkHolder) holder).binding.setNetworkState(networkState);
        }

    }

    public void setNetworkState(NetworkState newNetworkState) {
        // The old state and footer flag are captured before assignment because the notification
        // depends on both.
        NetworkState previousState = this.networkState;
        boolean previousExtraRow = hasExtraRow();
        this.networkState = newNetworkState;
        boolean newExtraRow = hasExtraRow();
        // The footer sits at index super.getItemCount(), just after the last offer. With 10
        // offers, going from loaded to loading inserts row 10 and going back removes it. A
        // different state while the row stays only rebinds row 10.
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while hasExtraRow holds.
        if (hasExtraRow() && position == getItemCount() - 1) {
            return R.layout.list_item_network_state;
        }
        return R.layout.list_item_offer;
    }

    private boolean hasExtraRow() {
        // A null state or one equal to loaded means no footer; every other state adds one.
        return networkState != null && !networkState.equals(NetworkState.loaded());
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    /**
     * Holder for an offer row, keeping the binding so onBindViewHolder can set the offer directly.
     */
    static class OfferHolder extends RecyclerView.ViewHolder {

        private final ListItemOfferBinding binding;

        public OfferHolder(ListItemOfferBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holder for the footer row, keeping its binding to set the network state.
     */
    static class NetworkHolder extends RecyclerView.ViewHolder {
        private final ListItemNetworkStateBinding binding;

        public NetworkHolder(ListItemNetworkStateBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OfferClickCallback {
        void onClick(Offer offer);
    }
}
