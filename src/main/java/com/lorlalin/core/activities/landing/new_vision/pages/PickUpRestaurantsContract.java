/*
 * Contract for the pick-up page: its Presenter interface declares nothing, and its View can toggle
 * loading, show a restaurant list or an empty state, and report whether it is active.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import com.lorlalin.core.activities.BaseView;
import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

public interface PickUpRestaurantsContract {

    interface Presenter {

    }

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void showRestaurants(List<Restaurant> restaurants);

        void showNoRestaurants();

        boolean isActive();
    }
}
