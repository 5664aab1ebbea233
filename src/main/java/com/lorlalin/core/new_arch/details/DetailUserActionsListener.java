package com.lorlalin.core.new_arch.details;

import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Restaurant;

/**
 * Detail Controller User Actions Listener
 */

public interface DetailUserActionsListener {
    /**
     * This method is called when the expand button in special view is clicked.
     */
    void onExpandClicked();

    /**
     * This method is called when the user wants to call the restaurant.
     *
     * @param address the restaurant address object
     */
    void onCallRestaurant(Address address);

    /**
     * This method is called when the user wants to share the restaurant with friends.
     *
     * @param restaurant the restaurant to share
     */
    void onShareWithFriendsClicked(Restaurant restaurant);
    
    /**
     * This method is called when the user wants to see the restaurant on a map.
     *
     * @param restaurant the restaurant to show
     */
    void onShowMap(Restaurant restaurant);

    /**
     * Called when the dietry selection button is clicked.
     */
    void onDietrySelectionClicked();

    /**
     * This method is called when user clicked on the favourite button.
     */
    void onFavouriteClicked();

    /**
     * This method is called when the plus button on the special's view is clicked.
     */
    void onPlusButtonClicked();

    /**
     * This method is called when the complex view button is clicked.
     */
    void onComplexButtonClicked();
}
