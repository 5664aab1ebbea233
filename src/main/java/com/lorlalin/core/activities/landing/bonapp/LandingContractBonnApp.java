/*
 * Defines the contract between the landing screen's presenter and its view. The presenter takes
 * lifecycle, logout, paging and restaurant-data events. The view shows or appends restaurant
 * lists, campus and brand selections, progress indicators and error notices, and attaches or
 * detaches handlers on a restaurants data source.
 */
package com.lorlalin.core.activities.landing.bonapp;

import android.support.annotation.NonNull;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;

import java.util.List;

public interface LandingContractBonnApp {

    interface Presenter extends BasePresenter {

        void stop();

        void onLogout();

        @NonNull
        List<CompanyBrand> getSelectedCampuses();

        void onRestaurantsDataUpdated(Restaurant[] restaurants);

        void onClickViewMoreRestaurants();

    }

    interface View {

        void showRefreshProgressForRestaurant(boolean visible);

        void showRestaurants(List<Restaurant> restaurants);

        void addViewHandler(RestaurantsDataSource restaurantsDataSource);

        void removeViewHandler(RestaurantsDataSource restaurantsDataSource);

        void setCampuses(List<CompanyBrand> list);

        void setSelectedBrands(List<CompanyBrand> selectedBrands);

        void showProgressDialog();

        void setOldViewJunk();

        void hideProgressDialog();

        void showCannotReceivedCustomerCards();

        boolean isSwipeRestaurantRefreshing();

        /**
         * The presenter asks this before a cache-based reload: true makes it reload restaurants
         * even when the manager reports no data change.
         */
        boolean refreshRestaurantsUseCacheAndForceOld();

        void showProgressViewMoreVisibility(boolean enable);

        void addRestaurants(List<Restaurant> list);

    }

}
