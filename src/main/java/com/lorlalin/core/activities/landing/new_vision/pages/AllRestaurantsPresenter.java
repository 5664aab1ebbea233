package com.lorlalin.core.activities.landing.new_vision.pages;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;

import java.util.ArrayList;
import java.util.List;

public class AllRestaurantsPresenter extends BaseRestaurantsListPresenter {

    public AllRestaurantsPresenter(TacitApp tacitApp, BaseRestaurantsListContract.View view) {
        super(tacitApp, view);
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants) {
        // Filtering happens before the base merge, so offset and limit still count unfiltered
        // rows. The base compares the unfiltered size with limitRestaurants, so a full page that
        // loses rows to the filter is not treated as the last page.
        unfilteredPageSize = restaurants.size();
        super.showRestaurants(diffAndUpdateList(restaurants), offset, limitRestaurants);
    }

    @NonNull
    private List<Restaurant> diffAndUpdateList(List<Restaurant> restaurants) {
        List<Restaurant> diffRestaurants = new ArrayList<>();
        for (Restaurant one: restaurants) {
            if (one.getPreferences().getTakeOutFlag() || one.getPreferences().getQuickOrderFlag()) {
                diffRestaurants.add(one);
            }
        }
        return diffRestaurants;
    }
}
