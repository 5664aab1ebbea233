package com.lorlalin.core.activities.landing.new_vision.pages;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick-up tab presenter. It keeps restaurants that offer take-out or quick order.
 */
public class PickUpRestaurantsPresenter extends BaseRestaurantsListPresenter {

    public PickUpRestaurantsPresenter(TacitApp app, BaseRestaurantsListContract.View view) {
        super(app, view);
    }

    @Override
    public void showRestaurants(List<Restaurant> results, int offset, int limitRestaurants) {
        // The base presenter gets the filtered list, but offset and limit are passed on unchanged
        // from the unfiltered page, and so is its size for the base's last-page check.
        unfilteredPageSize = results.size();
        results = diffAndUpdateList(results);
        super.showRestaurants(results, offset, limitRestaurants);
    }

    @NonNull
    private List<Restaurant> diffAndUpdateList(List<Restaurant> results) {
        List<Restaurant> pickUpRestaurants = new ArrayList<>();
        for(Restaurant r : results){
            if(r.getPreferences().getTakeOutFlag() || r.getPreferences().getQuickOrderFlag()){
                pickUpRestaurants.add(r);
            }
        }
        return pickUpRestaurants;
    }
}
