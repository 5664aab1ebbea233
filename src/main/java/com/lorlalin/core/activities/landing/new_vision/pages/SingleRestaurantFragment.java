/*
 * Inflates a single restaurant item and hands it to its parent fragment so the parent can bind it.
 * In onCreateView the parent is cast to OnSingleRestaurantFragmentListener, and its
 * ItemClickListener is shared by the secondary button and a new RepositoryViewHolder. The holder
 * is then passed back through onChildAttachViewHolder. The parent must implement the interface,
 * and view creation fails if it does not.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.ItemClickListener;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.RepositoryViewHolder;

public class SingleRestaurantFragment extends Fragment{

    public interface OnSingleRestaurantFragmentListener {
        void onChildAttachViewHolder(RepositoryViewHolder viewHolder);
        ItemClickListener getItemClickCallback();
    }

    private OnSingleRestaurantFragmentListener listener;

    public static SingleRestaurantFragment newInstance() {
        return new SingleRestaurantFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.list_item_restaurant_single_new, container, false);
        // The listener is looked up again each time the view is created, before it is used below.
        // With no parent fragment the cast of null succeeds, and the next line then throws a
        // NullPointerException.
        onAttachToParentFragment(getParentFragment());

        final ItemClickListener itemClickListener = listener.getItemClickCallback();
        inflatedView.findViewById(R.id.secondary_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment shows one item, so the button always reports position 0.
                itemClickListener.onItemClick(0);
            }
        });

        RepositoryViewHolder repositoryViewHolder = new RepositoryViewHolder(inflatedView, itemClickListener, true);

        listener.onChildAttachViewHolder(repositoryViewHolder);

        return inflatedView;
    }

    public void onAttachToParentFragment(Fragment fragment) {
        try {
            listener = (OnSingleRestaurantFragmentListener) fragment;

        } catch (ClassCastException e) {
            // Rethrown with a message that names the parent. A null parent never reaches this
            // point, because casting null does not throw.
            throw new ClassCastException(
                    fragment.toString()
                            + " must implement OnSingleRestaurantFragmentListener");
        }
    }
}
