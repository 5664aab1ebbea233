/*
 * Shows special events in a RecyclerView as cards with a name, a price range, an add button and
 * the first image of the event. onBindViewHolder fills each card from the event, and ViewHolder
 * handles taps, sending the add button apart from the rest of the card. The listener is handed to
 * each ViewHolder when it is created, so setOnItemClickListener has to be called before the
 * holders are built; holders made earlier keep the listener they were given, which may be null.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.ui.picasso.transormations.RoundedCornersTransformation;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventItemsListAdapter extends RecyclerView.Adapter<EventItemsListAdapter.ViewHolder> {
    /**
     * The empty list is replaced by the constructor's argument, which is held by reference, not
     * copied.
     */
    private List<SpecialEvent> mDataset = new ArrayList<SpecialEvent>();
    private OnItemClickListener mListener;
    private Context mContext;
    // Provide a suitable constructor (depends on the kind of dataset)

    public EventItemsListAdapter(Context context, List<SpecialEvent> events) {
        this.mContext = context;
        this.mDataset = events;
    }

    /**
     * No bounds check; callers pass positions they got from the click callbacks.
     */
    public SpecialEvent getEventWithPosition(int position) {
        return mDataset.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.part_features_with_image, parent, false);
        // The listener in place right now is the one this holder keeps for good.
        return new ViewHolder(v, mListener);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        SpecialEvent event = mDataset.get(position);
        holder.mEventName.setText(event.getName());
        // The description is set only when the event has prices; otherwise it is cleared.
        holder.mEventDescription.setText("");
        // The range is built from the highest and lowest of the event's prices through
        // Utils.getPriceFormatted.
        if(!event.getPrices().isEmpty()) {
            List<Price> prices = event.getPrices();
            Price maxPrice = Utils.getMaxPrice(prices);
            Price minPrice = Utils.getMinPrice(prices);
            if (prices != null && !prices.isEmpty()) {
                holder.mEventDescription.setText(Utils.getPriceFormatted(maxPrice, minPrice));
            }
        }
        // INVISIBLE keeps the button's space, so disabled and enabled cards lay out the same way.
        if(event.isDisabled()){
            holder.mAddButton.setVisibility(View.INVISIBLE);
        } else {
            holder.mAddButton.setVisibility(View.VISIBLE);
        }
        // Only the first digital asset is shown. Picasso loads it at full path, rounds its
        // corners, and shows the loyalty_holder drawable if the load fails.
        if(event.getDigitalAssets() != null && event.getDigitalAssets().size() > 0) {
            DigitalAsset da = event.getDigitalAssets().get(0);
            String imgUrl = ImageUtils.getImageL2XFullPath(mContext, da);
            Picasso.with(mContext)
                    .load(imgUrl)
                    .error(R.drawable.loyalty_holder)
                    .transform(new RoundedCornersTransformation(10, 10))
                    .into(holder.mFeatureIv);
            holder.mFeatureIv.setVisibility(View.VISIBLE);
        }else {
            // Hiding the image removes its space and also clears the image a recycled holder may
            // still show.
            holder.mFeatureIv.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
        void onAddItemClick(View view, int position);
    }

    /**
     * Holds one card's views and sends its taps to the listener it got at creation: the add button
     * goes to onAddItemClick, any other tap on the card to onItemClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mFeatureIv;
        public TextView mEventName;
        public TextView mEventDescription;
        public Button mAddButton;
        private final OnItemClickListener mListener;

        public ViewHolder(View v, OnItemClickListener listener) {
            super(v);
            mFeatureIv = (ImageView) v.findViewById(R.id.feature_iv) ;
            mEventName = (TextView) v.findViewById(R.id.event_name);
            mEventDescription = (TextView) v.findViewById(R.id.event_description);
            mAddButton = (Button) v.findViewById(R.id.add_button);
            this.mListener = listener;
            itemView.setOnClickListener(this);
            mAddButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int position = getAdapterPosition();
                // A holder whose item is being removed or not yet laid out has no adapter
                // position, and its taps are ignored.
                if (position !=RecyclerView.NO_POSITION){
                    if(v.getId() == R.id.add_button){
                        mListener.onAddItemClick(mAddButton, position);
                    }else {
                        mListener.onItemClick(this.itemView, position);
                    }
                }
            }
        }
    }
}
