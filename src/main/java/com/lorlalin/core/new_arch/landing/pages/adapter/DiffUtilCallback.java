/*
 * Tells DiffUtil how two restaurant lists differ, so that only the inserts, removals, moves and
 * changes are applied to the adapter. Rows match by restaurant id, and a matched row counts as
 * changed when any shown field differs, so its view is rebound.
 */
package com.lorlalin.core.new_arch.landing.pages.adapter;

import android.support.v7.util.DiffUtil;

import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

/**
 * Callback to check and get results
 */
public class DiffUtilCallback extends DiffUtil.Callback {

    /**
     * Both lists are kept by reference and read by index during the diff, so neither may change
     * until the diff finishes.
     */
    List<Restaurant> oldRestaurants;
    List<Restaurant> newRestaurants;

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

    /**
     * Identity rests only on the id, so a restaurant whose name changes keeps its row and is then
     * checked for content.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        //if items are the same or has same id
        return oldRestaurants.get(oldItemPosition).getId() == newRestaurants.get(newItemPosition).getId();
    }

    /**
     * Called only for pairs already judged the same item; returning false makes DiffUtil report a
     * change, so the row is bound again. Loyalty is compared by whether a program with a nonzero
     * id exists, so a program with id 0 and no program count as equal. The logo matches when both
     * are null, or when the old logo is non-null and equal to the new one; a null old logo with a
     * non-null new one is a change.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Restaurant oldRestaurant = oldRestaurants.get(oldItemPosition);
        Restaurant newRestaurant = newRestaurants.get(newItemPosition);

        //check if information inside are the same
        return oldRestaurant.isFavoriteFlag() == newRestaurant.isFavoriteFlag()
                && oldRestaurant.getName().equals(newRestaurant.getName())
                && oldRestaurant.getAddress().getAddressLine1().equals(newRestaurant.getAddress().getAddressLine1())
                && oldRestaurant.getDistance() == newRestaurant.getDistance()
                && oldRestaurant.getPreferences().getQuickOrderFlag() == newRestaurant.getPreferences().getQuickOrderFlag()
                && oldRestaurant.getPreferences().getInRestaurantOrderFlag() == newRestaurant.getPreferences().getInRestaurantOrderFlag()
                && oldRestaurant.getPreferences().getDeliveryFlag() == newRestaurant.getPreferences().getDeliveryFlag()
                && oldRestaurant.getPreferences().getPayAtCounterFlag() == newRestaurant.getPreferences().getPayAtCounterFlag()
                && oldRestaurant.getPreferences().getTakeOutFlag() == newRestaurant.getPreferences().getTakeOutFlag()
                && ((oldRestaurant.getLoyaltyProgram() != null) && oldRestaurant.getLoyaltyProgram().getProgramId() != 0) ==
                ((newRestaurant.getLoyaltyProgram() != null) && newRestaurant.getLoyaltyProgram().getProgramId() != 0)
                && oldRestaurant.getPreferences().getBrowseOnlyFlag() == newRestaurant.getPreferences().getBrowseOnlyFlag()
                && oldRestaurant.getClosedFlag() == newRestaurant.getClosedFlag()
                && oldRestaurant.getPreferences().getDeliveryFlag() == newRestaurant.getPreferences().getDeliveryFlag()
                && oldRestaurant.getPreferences().getDeliveryFlag() == newRestaurant.getPreferences().getDeliveryFlag()
                && ((oldRestaurant.getLandingPageLogoDigitalAssets() == null && newRestaurant.getLandingPageLogoDigitalAssets() == null)
                        || (oldRestaurant.getLandingPageLogoDigitalAssets() != null
                        && oldRestaurant.getLandingPageLogoDigitalAssets().equals(newRestaurant.getLandingPageLogoDigitalAssets())));
    }
}
