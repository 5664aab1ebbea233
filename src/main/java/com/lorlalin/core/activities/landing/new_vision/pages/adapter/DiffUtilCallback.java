/*
 * Tells DiffUtil how two restaurant lists differ. Rows are matched by id, and a matched row needs
 * rebinding unless every value the row shows is unchanged. The adapter applies the resulting
 * DiffResult through dispatchUpdates.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

import android.support.v7.util.DiffUtil;

import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

/**
 * DiffUtil Callback for Restaurants
 */

public class DiffUtilCallback extends DiffUtil.Callback {

    /**
     * Both lists are read by position while the diff runs and are kept as they were passed in.
     */
    List<Restaurant> oldRestaurants, newRestaurants;

    public DiffUtilCallback(List<Restaurant> oldRestaurants, List<Restaurant> newRestaurants) {
        this.oldRestaurants = oldRestaurants;
        this.newRestaurants = newRestaurants;
    }

    @Override
    public int getOldListSize() {
        return oldRestaurants.size();
    }

    @Override
    public int getNewListSize() {
        return newRestaurants.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Rows count as the same restaurant when their ids compare equal. Only then does DiffUtil
        // call areContentsTheSame to decide whether the row must be rebound.
        return oldRestaurants.get(oldItemPosition).getId() == newRestaurants.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        Restaurant oldRestaurant = this.oldRestaurants.get(oldItemPosition);
        Restaurant newRestaurant = this.newRestaurants.get(newItemPosition);

        // Content is equal only if the favourite flag, name, first address line, distance, order
        // and closed flags, loyalty state and logo all match. Loyalty is reduced to "has a program
        // with a non-zero id": an old null program and a new program with id 0 both give false, so
        // they count as equal. The name and address are compared by calling equals on the old
        // values, so a null there on the old restaurant throws. The logo comparison allows null on
        // either side.
        return oldRestaurant.isFavoriteFlag() == newRestaurant.isFavoriteFlag() //favorite
                && oldRestaurant.getName().equals(newRestaurant.getName()) //name
                && oldRestaurant.getAddress().getAddressLine1().equals(newRestaurant.getAddress().getAddressLine1())
                && oldRestaurant.getDistance() == newRestaurant.getDistance()
                && oldRestaurant.getPreferences().getQuickOrderFlag() == newRestaurant.getPreferences().getQuickOrderFlag()
                && oldRestaurant.getPreferences().getInRestaurantOrderFlag() == newRestaurant.getPreferences().getInRestaurantOrderFlag()
                && oldRestaurant.getPreferences().getDeliveryFlag() == newRestaurant.getPreferences().getDeliveryFlag()
                && oldRestaurant.getPreferences().getPayAtCounterFlag() == newRestaurant.getPreferences().getPayAtCounterFlag()
                && oldRestaurant.getPreferences().getTakeOutFlag() == newRestaurant.getPreferences().getTakeOutFlag()
                && (oldRestaurant.getLoyaltyProgram() != null && oldRestaurant.getLoyaltyProgram().getProgramId() != 0)
                == (newRestaurant.getLoyaltyProgram() != null && newRestaurant.getLoyaltyProgram().getProgramId() != 0)
                && oldRestaurant.getPreferences().getBrowseOnlyFlag() == newRestaurant.getPreferences().getBrowseOnlyFlag()
                && oldRestaurant.getClosedFlag() == newRestaurant.getClosedFlag()
                && oldRestaurant.getPreferences().getDeliveryFlag() == newRestaurant.getPreferences().getDeliveryFlag()
                && oldRestaurant.getPreferences().getDeliveryFlag() == newRestaurant.getPreferences().getDeliveryFlag()
                && (oldRestaurant.getLandingPageLogoDigitalAssets() == null
                ? newRestaurant.getLandingPageLogoDigitalAssets() == null
                : oldRestaurant.getLandingPageLogoDigitalAssets().equals(newRestaurant.getLandingPageLogoDigitalAssets()));

    }
}
