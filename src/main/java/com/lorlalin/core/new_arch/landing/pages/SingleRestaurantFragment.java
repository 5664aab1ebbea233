/*
 * Shows one restaurant as a standalone card inside a parent fragment. On view creation it casts
 * the parent to the listener interface. When that works, it wires the card's button and row to the
 * parent's click callback and hands the parent a holder built over the card, so the parent fills
 * the card through the row view setters. Without a listening parent the card is inflated but does
 * nothing on tap.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.landing.pages.adapter.ItemClickListener;
import com.lorlalin.core.new_arch.landing.pages.adapter.RepositoryViewHolder;

public class SingleRestaurantFragment extends Fragment  {

    public interface OnSingleRestaurantFragmentListener {

        void onChildAttachViewHolder(RepositoryViewHolder viewHolder);

        ItemClickListener getItemClickCallback();
    }

    /**
     * Set from the parent on each view creation; a null parent makes it null, because casting null
     * always succeeds.
     */
    private OnSingleRestaurantFragmentListener mOnSingleRestaurantFragmentListener;

    public static SingleRestaurantFragment newInstance(){
        return new SingleRestaurantFragment();
    }

    public SingleRestaurantFragment() {
        super();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_item_restaurant_single_new, container, false);
        onAttachToParentFragment(getParentFragment());
        if(mOnSingleRestaurantFragmentListener != null){
            final ItemClickListener itemClickCallback = mOnSingleRestaurantFragmentListener.getItemClickCallback();

            view.findViewById(R.id.secondary_fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always reports position 0, because the card stands for a single restaurant.
                    itemClickCallback.onItemClick(0);
                }
            });

            RepositoryViewHolder viewHolder = new RepositoryViewHolder(view, itemClickCallback, true);

            mOnSingleRestaurantFragmentListener.onChildAttachViewHolder(viewHolder);
        }

        return view;
    }

    public void onAttachToParentFragment(Fragment fragment) {
        try {
            mOnSingleRestaurantFragmentListener = (OnSingleRestaurantFragmentListener) fragment;
        } catch (ClassCastException e) {
            // parent does not implement the listener; it stays unset
        }
    }
}
