/*
 * Narrows each batch of restaurants to those offering take-out or quick order, then lets the base
 * presenter show the result, so filtering is the only way this page differs from the base list.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;

import java.util.ArrayList;
import java.util.List;

public class PickUpRestaurantsPresenter extends BaseRestaurantsListPresenter {

    public PickUpRestaurantsPresenter(TacitApp app, BaseRestaurantsListContract.View baseRestaurantsListView) {
        super(app, baseRestaurantsListView);
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants,  boolean theLastPage) {
        // Offset, limit and last-page flag pass through unchanged, so a batch of 10 with 4 matches
        // is shown as 4 rows that still carry the original offset and limit.
        super.showRestaurants(filterByPickUp(restaurants), offset, limitRestaurants, theLastPage);
    }

    @NonNull
    private List<Restaurant> filterByPickUp(List<Restaurant> restaurants) {
        // Keeps the input order, returns an empty list for empty input, and needs every restaurant
        // to have non-null preferences.
        List<Restaurant> filteredRestaurants = new ArrayList<>();
        for (Restaurant restaurant : restaurants) {
            if(restaurant.getPreferences().getTakeOutFlag() ||
                    restaurant.getPreferences().getQuickOrderFlag()){
            filteredRestaurants.add(restaurant);
            }
        }
        return filteredRestaurants;
    }
}
