/*
 * Declares the contract between a restaurant list page and its presenter. The view exposes list,
 * spinner, scroll-listener, detail and single-restaurant controls. The presenter handles refresh,
 * paging, postal code and incoming pages on top of the adapter's row binding.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import android.support.v7.util.DiffUtil;

import com.lorlalin.core.activities.BaseView;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.ListAblePresenter;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

public interface BaseRestaurantsListContract {


    interface View extends BaseView<Presenter> {

        boolean isActive();

        void setListVisible(boolean isShow);

        void setRefreshingLoading(boolean isShow);

        void setAdapterProgress(boolean isShow);

        void removeScrollListener();

        void addScrollListener();

        void refreshList();

        void showUpdatedAdapter(DiffUtil.DiffResult diffResult);

        void showDetails(Restaurant restaurant, int position, boolean isSingle);

        void resetScrollingListener();

        void refreshListItem(int position);

        void animateAppear(List<DigitalAsset> singleDigitalAsset);

        void showSingleView(boolean show);
    }

    interface Presenter extends ListAblePresenter {

        // Called by swipeRefreshLayout
        void onRefreshRestaurantList();

        // Called by RecycleView
        void onNeedMoreRestaurants(int page);

        void getPostalCodeByLocation();

        void cancelPostalLocation();

        void filterDeliveryByPostalCode(String postalCode);

        /**
         * offset is a page index, not a row index: the base presenter keeps offset *
         * limitRestaurants cached rows, and a page shorter than the limit ends paging.
         */
        void showRestaurants(List<Restaurant> restaurants, int offset, int limitRestaurants);

        List<Restaurant> getRestaurants();
    }
}
