/*
 * Shows one restaurant discount: its name, description and legal text, plus the restaurant name
 * appended to the label the layout already shows. newInstance stores the restaurant and the
 * discount in the arguments. onCreateView reads both back, so it relies on a fragment built by
 * newInstance. The inflated view is also kept in mView.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;

public class PromoFragment extends BaseFragment {
    public View mView;
    private Context mCtx;
    private ImageView checkMark;

    public static PromoFragment newInstance(Context context, Restaurant restaurant, RestaurantDiscount restaurantDiscount) {
        PromoFragment promoFragment = new PromoFragment();
        Bundle args = new Bundle();
        // The keys "restaurant" and "promos" must match the reads in onCreateView.
        args.putParcelable("restaurant", restaurant);
        args.putParcelable("promos", restaurantDiscount);
        promoFragment.setArguments(args);
        return promoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mCtx = getContext();
        Bundle args = getArguments();
        RestaurantDiscount restaurantDiscount = args.getParcelable("promos");
        Restaurant restaurant = args.getParcelable("restaurant");

        // The layout is inflated with a null parent, so the root's layout params are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.promos_fragment, null);
        TextView desc = (TextView) view.findViewById(R.id.promo_title);
        TextView name = (TextView) view.findViewById(R.id.discount_name);
        TextView description = (TextView) view.findViewById(R.id.discount_description);
        TextView restaurantName = (TextView) view.findViewById(R.id.discount_available);
        TextView legal = (TextView) view.findViewById(R.id.legal);

        description.setText(restaurantDiscount.getDescription());
        String strDay = "";

        desc.setText(restaurantDiscount.getName());
        // The restaurant name is appended, after a space, to the text the layout already gives
        // this view.
        restaurantName.setText(restaurantName.getText() + " " + restaurant.getName());
        legal.setText(restaurantDiscount.getLegal());

        mView = view;
        return view;
    }
}
