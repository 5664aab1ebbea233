/*
 * Declares the pick-up restaurants view, with a loading indicator, a restaurant list, an empty
 * state and an active check, plus an empty presenter interface.
 */
package com.lorlalin.core.new_arch.landing.pages;

import com.lorlalin.core.activities.BaseView;
import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

public interface PickUpRestaurantsContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void showRestaurants(List<Restaurant> restaurants);

        void showNoRestaurants();

        boolean isActive();
    }

    interface Presenter {
    }
}
