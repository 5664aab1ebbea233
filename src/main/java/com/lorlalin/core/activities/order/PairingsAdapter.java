package com.lorlalin.core.activities.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.ui.picasso.transormations.CropCircleTransformation;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

/**
 * Shows each MenuItemGroup as a title and a circular icon. A null dataset gives zero rows rather
 * than an error.
 */
public class PairingsAdapter extends RecyclerView.Adapter<PairingsAdapter.ViewHolder> {
    private MenuItemGroup[] mDataset;
    private Context mContext;
    private String mErrorImage;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PairingsAdapter(Context context, MenuItemGroup[] myDataset, String errorImage) {
        mContext = context;
        mDataset = myDataset;
        mErrorImage = errorImage;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mIcon;
        TextView mTitle;
        ViewGroup mLayout;
        private final OnItemClickListener mListener;

        public ViewHolder(View v, OnItemClickListener listener) {
            super(v);
            mTitle = (TextView)v.findViewById(R.id.pairings_tv);
            mIcon = (ImageView)v.findViewById(R.id.pairings_iv);
            mLayout = (ViewGroup)v.findViewById(R.id.group_ll);
            // Clicks are taken on the inner group_ll container, but the listener is handed the
            // whole itemView.
            mLayout.setOnClickListener(this);

            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            int position; // return the index of the clicked view in the adapter

            if(mListener != null) {
                position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the holder is being removed or
                // awaits layout, so such clicks are dropped.
                if(position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(itemView, position);
                }
            }
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public PairingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pairings, parent, false);

        // The listener is captured when the holder is created. Set it before the first layout,
        // because existing holders never see a later setOnItemClickListener.
        return new ViewHolder(v, mListener);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(mDataset != null && mDataset.length > 0) {
            MenuItemGroup menuItemGroup = mDataset[position];

            holder.mTitle.setText(menuItemGroup.getName());

            List<DigitalAsset> digitalAssets = menuItemGroup.getDigitalAssets();

            // Only the first digital asset is used. An empty list or an unresolved path falls back
            // to the error image.
            if(digitalAssets.size() > 0 && ImageUtils.getImageFullPath(mContext, digitalAssets.get(0)) != null) {
                Picasso.with(mContext).load(ImageUtils.getImageFullPath(mContext, digitalAssets.get(0))).transform(new CropCircleTransformation()).into(holder.mIcon, new Callback() {
                    @Override
                    public void onSuccess() {}
                    // A failed network load also falls back to the error image, replacing whatever
                    // the recycled holder showed.
                    @Override
                    public void onError() {  showErrorImage(holder); }
                });
            } else {
                showErrorImage(holder);
            }
        } else {
            showErrorImage(holder);
        }
    }

    /**
     * A null mErrorImage loads nothing, so the icon keeps its previous content. An empty string
     * loads the bundled drawable instead of a URL.
     */
    protected void showErrorImage(final ViewHolder holder) {
        if(mErrorImage != null) {
            if(!mErrorImage.isEmpty()) {
                Picasso.with(mContext).load(mErrorImage).transform(new CropCircleTransformation()).into(holder.mIcon);
            } else {
                Picasso.with(mContext).load(R.drawable.ic_right_menu_dinein_available).transform(new CropCircleTransformation()).into(holder.mIcon);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset != null ? mDataset.length : 0;
    }

    /**
     * Has no bounds or null check, so position must be below getItemCount().
     */
    public MenuItemGroup getMenuGroupByPosition(int position) {
        return mDataset[position];
    }
}
