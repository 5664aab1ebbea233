/*
 * Narrows each restaurant page to restaurants with the delivery flag before handing it to the base
 * presenter. When a postal code filter is set, only restaurants that
 * RestaurantUtils.matchesPostalCode accepts are kept. The last unfiltered page and its paging
 * values are stored so a postal code found from the device location can replay showRestaurants
 * with the filter applied. The filter is set from typed or resolved text and cleared by
 * cancelPostalLocation, which also resets the field and buttons.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.LocationRepository;
import com.lorlalin.core.utils.RestaurantUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to user actions from the UI ({@link DeliveryRestaurantsFragment}), retrieves the data and updates the
 * UI as required.
 */
public class DeliveryRestaurantsPresenter extends BaseRestaurantsListPresenter  {

    private final DeliveryRestaurantsContract.View mDeliveryView;
    /**
     * null means no postal filter. It is never empty, because filterDeliveryByPostalCode stores
     * only non-empty trimmed text.
     */
    private String mPostalCodeFilter;
    /**
     * The last list passed to showRestaurants, before filtering, and its paging, so a postal code
     * found for the location filters the list shown.
     */
    private List<Restaurant> mUnfilteredRestaurants;
    /**
     * Paging values of the last showRestaurants call, replayed together with
     * mUnfilteredRestaurants.
     */
    private int mOffset, mLimitRestaurants;
    private boolean mTheLastPage;

    public DeliveryRestaurantsPresenter(@NonNull TacitApp tacitApp, @NonNull DeliveryRestaurantsContract.View deliveryView) {
        super(tacitApp, deliveryView);

        // Same object as deliveryView, read back from the base field with the delivery view type.
        mDeliveryView = (DeliveryRestaurantsContract.View) super.mView;
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants, boolean theLastPage) {
        mUnfilteredRestaurants = restaurants;
        mOffset = offset;
        mLimitRestaurants = limitRestaurants;
        mTheLastPage = theLastPage;
        List<Restaurant> filteredRestaurants = filterByDelivery(restaurants);

        // The empty message is toggled only when the view is ready. The base call still runs
        // regardless, so the filtered page is cached either way.
        if (isViewReady()) {
            if (filteredRestaurants.size() == 0 ) {
                mDeliveryView.showEmptyList();
            } else {
                mDeliveryView.hideEmptyList();
            }
        }

        super.showRestaurants(filteredRestaurants, offset, limitRestaurants, theLastPage);
    }

    @NonNull
    private List<Restaurant> filterByDelivery(List<Restaurant> restaurants) {
        List<Restaurant> filteredRestaurants = new ArrayList<>();

        for (Restaurant restaurant : restaurants) {
            if (restaurant.getPreferences().getDeliveryFlag()) {
                if (mPostalCodeFilter == null) {
                    filteredRestaurants.add(restaurant);
                } else if (RestaurantUtils.matchesPostalCode(restaurant, mPostalCodeFilter)) {
                    filteredRestaurants.add(restaurant);
                }
            }
        }
        return filteredRestaurants;
    }

    /**
     * Shows the retrieving hint and hides the button first. A null location restores the button
     * with an error without calling the data source. On success the postal code is shown, stored
     * as the filter, and the last page is replayed filtered. On failure the error is shown and the
     * button returns.
     */
    public void getPostalCodeByLocation(Location location, LocationRepository locationDataSource) {
        if (mDeliveryView == null || !mDeliveryView.isActive()) {
            return;
        }

        mDeliveryView.showRetrievingLocation();
        mDeliveryView.hideButtonRetrieveLocation();

        if (location == null) {
            mDeliveryView.showErrorCannotGetPostalCode();
            mDeliveryView.showButtonRetrieveLocation();
            return;
        }

        locationDataSource.getPostalCodeByLocation(location, new LoadDataCallback<String>() {
            @Override
            public void onDataLoaded(String postalCode) {
                if (mDeliveryView.isActive()) {
                    mDeliveryView.showPostalCode(postalCode);
                    // The filter must be set before the replay below so the replayed page uses it.
                    // A blank result goes to cancelPostalLocation instead and clears the field
                    // that was just filled.
                    filterDeliveryByPostalCode(postalCode);
                    if (mUnfilteredRestaurants != null) {
                        showRestaurants(mUnfilteredRestaurants, mOffset, mLimitRestaurants, mTheLastPage);
                    }
                    mDeliveryView.showCancelButton();
                }
            }

            @Override
            public void onDataNotAvailable(String errorMessage) {
                if (mDeliveryView.isActive()) {
                    mDeliveryView.showErrorCannotGetPostalCode();
                    mDeliveryView.showButtonRetrieveLocation();
                }
            }
        });
    }

    /**
     * Only stores the filter and updates the buttons. The list on screen changes on the next
     * showRestaurants call. Nothing happens while the view is inactive.
     */
    @Override
    public void filterDeliveryByPostalCode(String postalCode) {
        if (mView.isActive()) {
            String trimmed = postalCode.trim();
            if (!trimmed.isEmpty()) {
                mPostalCodeFilter = trimmed;
                mDeliveryView.showCancelButton();
                mDeliveryView.hideButtonRetrieveLocation();
            } else {
                cancelPostalLocation();
            }
        }
    }

    /**
     * Runs whether or not the view is active. It clears the filter and resets the field, the
     * cancel button and the location button.
     */
    @Override
    public void cancelPostalLocation() {
        mPostalCodeFilter = null;
        mDeliveryView.clearEditText();
        mDeliveryView.hideCancelButton();
        mDeliveryView.showButtonRetrieveLocation();
    }

    /**
     * Returns null when no postal filter is set.
     */
    public String getPostalFilter() {
        return mPostalCodeFilter;
    }
}
