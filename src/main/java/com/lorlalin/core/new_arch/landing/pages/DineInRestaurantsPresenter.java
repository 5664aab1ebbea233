/*
 * Presents the dine-in restaurant list. Each page from the base presenter is cut down to
 * restaurants that take in-restaurant or quick orders, after the full page has decided whether
 * more pages remain.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;

import java.util.ArrayList;
import java.util.List;

public class DineInRestaurantsPresenter extends BaseRestaurantsListPresenter {
    public DineInRestaurantsPresenter(TacitApp tacitApp, BaseRestaurantsListContract.View restaurantsView) {
        super(tacitApp, restaurantsView);
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants, boolean noMoreRestaurants) {
        // A page shorter than the limit is the last one
        if (!noMoreRestaurants)
            if (restaurants.size() < limitRestaurants) {
                noMoreRestaurants = true;
            }
        super.showRestaurants(filterByDineIn(restaurants), offset, limitRestaurants, noMoreRestaurants);
    }

    @NonNull
    private List<Restaurant> filterByDineIn(List<Restaurant> restaurants) {
        List<Restaurant> filteredRestaurants = new ArrayList<>();
        for (Restaurant restaurant : restaurants) {
            if (restaurant.getPreferences().getInRestaurantOrderFlag() || restaurant.getPreferences().getQuickOrderFlag())
                filteredRestaurants.add(restaurant);
        }
        return filteredRestaurants;
    }
}
