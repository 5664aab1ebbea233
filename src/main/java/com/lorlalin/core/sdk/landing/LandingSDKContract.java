/*
 * Pairs a presenter with a view for a restaurant list screen. The view extends BaseExternalView,
 * so the presenter can also set a result code and close the screen.
 */
package com.lorlalin.core.sdk.landing;

import android.support.annotation.NonNull;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.sdk.base.BaseExternalView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface LandingSDKContract {
    interface Presenter extends BasePresenter
    {
        void stop();

        void onLogout();

        @NonNull
        List<CompanyBrand> getSelectedCampuses();

        void onRestaurantsDataUpdated(Restaurant[] restaurants);

        void onClickViewMoreRestaurants();
    }

    interface View extends BaseExternalView {

        void setSplashVisibility(boolean visibility);

        void showRefreshProgressForRestaurant(boolean isShowing);

        void showRestaurants(List<Restaurant> restaurants);

        /**
         * When this returns true, the presenter runs a cache-backed reload even if the restaurant
         * manager reports no data change.
         */
        boolean refreshRestaurantsUseCacheAndForceOld();

        void setOldViewJunk();

        void hideProgressDialog();

        void showProgressDialog();

        void showCannotReceivedCustomerCards();

        void setSelectedBrands(List<CompanyBrand> selectedBracnds);

        /**
         * The presenter passes its restaurants data source here each time it attaches it, and
         * passes the same source to removeViewHandler on stop.
         */
        void addViewHandler(RestaurantsDataSource restaurantsDataSource);

        void removeViewHandler(RestaurantsDataSource restaurantsDataSource);

        void setCampuses(List<CompanyBrand> campusList);

        boolean isSwipeRestaurantRefreshing();

        void showProgressViewMoreVisibility(boolean visibility);

        /**
         * The presenter calls this for a page loaded after a view-more click and calls
         * showRestaurants for every other update.
         */
        void addRestaurants(List<Restaurant> addRestaurantsList);
    }
}
