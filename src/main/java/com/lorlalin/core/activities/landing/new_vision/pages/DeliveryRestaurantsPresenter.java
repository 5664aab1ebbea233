/*
 * Narrows each loaded page of restaurants to those with the delivery flag set and, while a postal
 * filter is active, to those RestaurantUtils says match it, then hands the result to the base
 * presenter. The last unfiltered page and its offset and limit are kept, so changing or clearing
 * the filter redraws that page without loading it again. The filter is set by
 * filterDeliveryByPostalCode, which is called for typed input or for a code found by location, and
 * cancelPostalLocation clears it. getPostalCodeByLocation asks a LocationRepository to turn a
 * Location into a postal code and drives the view's hint, button and cancel label while the
 * request is pending.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.LocationRepository;
import com.lorlalin.core.utils.RestaurantUtils;

import java.util.ArrayList;
import java.util.List;

public class DeliveryRestaurantsPresenter extends BaseRestaurantsListPresenter {

    private final DeliveryRestaurantsContract.View restaurantsView;

    /**
     * Holds the last page exactly as it was received, before any filtering, and stays null until
     * the first showRestaurants call. Refilters start again from this list.
     */
    private List<Restaurant> restaurants;
    /**
     * Null means no postal filter, so only the delivery flag decides which restaurants are shown.
     */
    private String postalFilter;
    private int offset, limitRestaurants;

    public DeliveryRestaurantsPresenter(TacitApp app, DeliveryRestaurantsContract.View view) {
        super(app, view);
        this.restaurantsView = view;
    }

    @Override
    public void showRestaurants(List<Restaurant> results, int offset, int limitRestaurants) {
        // The raw page is stored before filtering. When a refilter passes this.restaurants back
        // in, the same unfiltered list is stored again, so the stored page never shrinks to a
        // filtered subset.
        mergeRestaurants(results, offset, limitRestaurants);
        // The base decides on the last page by the unfiltered size.
        unfilteredPageSize = results.size();
        results = diffAndUpdateList(results);
        // The empty message depends on the filtered list. For example, 10 restaurants of which
        // none delivers gives an empty list and shows the message.
        if(results.size() == 0){
            restaurantsView.showEmptyList();
        }else{
            restaurantsView.hideEmptyList();
        }
        // The base gets the filtered list, but with the offset and limit of the unfiltered page.
        super.showRestaurants(results, offset, limitRestaurants);
    }

    private void mergeRestaurants(List<Restaurant> results, int offset, int limitRestaurants) {
        // Keeps a reference to the caller's list, not a copy.
        this.restaurants = results;
        this.offset = offset;
        this.limitRestaurants = limitRestaurants;
    }

    @NonNull
    private List<Restaurant> diffAndUpdateList(List<Restaurant> results) {
        List<Restaurant> deliveryRestaurants = new ArrayList<>();
        for(Restaurant r : results){
            // A restaurant without the delivery flag is always dropped. With the filter "H2X" set,
            // a delivering restaurant is kept only if RestaurantUtils.matchesPostalCode returns
            // true for it.
            if(r.getPreferences().getDeliveryFlag()){
                if(postalFilter == null){
                    deliveryRestaurants.add(r);
                }else{
                    if(RestaurantUtils.matchesPostalCode(r, postalFilter)){
                        deliveryRestaurants.add(r);
                    }
                }
            }
        }
        return deliveryRestaurants;
    }

    public void getPostalCodeByLocation(Location location, LocationRepository locationDataSource) {
        if (restaurantsView != null) {
            // The hint and the hidden button show a pending lookup, and a hidden button can't be
            // tapped again while one is running.
            restaurantsView.showRetrievingLocation();
            restaurantsView.hideButtonRetrieveLocation();
            // With no Location available, the code goes straight to the error hint and brings the
            // button back so the user can try again.
            if(location!=null) {
                locationDataSource.getPostalCodeByLocation(location, new LoadDataCallback<String>() {
                    @Override
                    public void onDataLoaded(String postalCode) {
                        onPostalCodeLoaded(postalCode);
                    }

                    // Fills the field, applies the code as the filter and offers cancel. The
                    // cancel label is shown even if the filter call ignores the code because it is
                    // empty or no page has been loaded yet.
                    public void onPostalCodeLoaded(String postalCode) {
                        restaurantsView.showPostalCode(postalCode);
                        filterDeliveryByPostalCode(postalCode);
                        restaurantsView.showCancelButton();
                    }

                    @Override
                    public void onDataNotAvailable(String message) {
                        // On failure the error hint is shown and the button is restored, and the
                        // cancel label is left as it was.
                        restaurantsView.showErrorCannotGetPostalCode();
                        restaurantsView.showButtonRetrieveLocation();
                    }
                });
            } else {
                restaurantsView.showErrorCannotGetPostalCode();
                restaurantsView.showButtonRetrieveLocation();
            }
        }
    }

    @Override
    public void filterDeliveryByPostalCode(String query) {

        // A null query throws here. Surrounding spaces are removed, so "  " becomes "".
        query = query.trim();
        // An empty query, or a query that arrives before any page has loaded, changes nothing and
        // any earlier filter stays active.
        if(!query.isEmpty() && restaurants!=null) {
            postalFilter = query;
            showRestaurants(this.restaurants, this.offset, this.limitRestaurants);
        }
    }

    @Override
    public void cancelPostalLocation() {
        // Clears the filter, resets the postal controls and redraws the stored page unfiltered, if
        // one is loaded.
        postalFilter = null;
        // Puts the field back to its default hint and state before the list is redrawn.
        restaurantsView.clearEditText();
        restaurantsView.hideCancelButton();
        restaurantsView.showButtonRetrieveLocation();
        if(restaurants!=null) {
            showRestaurants(this.restaurants, this.offset, this.limitRestaurants);
        }
    }

    /**
     * Null while no postal filter is active.
     */
    public String getPostalFilter(){
        return postalFilter;
    }
}
