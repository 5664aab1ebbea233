/*
 * Pairs the presenter and the view for the SDK entry screen. The presenter receives stop, data
 * update and child result notifications. The view offers navigation to each target screen,
 * progress display, registration of a data source listener, error reporting and permission checks
 * and requests.
 */
package com.lorlalin.core.sdk.prepare;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.sdk.app.SDKError;
import com.lorlalin.core.sdk.base.BaseExternalView;

import java.util.List;

public interface PrepareSDKContract {

    interface Presenter extends BasePresenter {
        void stop();

        void onDataUpdate(DataSourceV2<Restaurant> dataSource);

        /**
         * Called by the view when a child screen returns a result while the presenter already
         * exists.
         */
        void onResultInvoked();
    }

    interface View extends BaseExternalView {

        void showRestaurantList(Integer brandId);

        void hideProgressDialog();

        void showProgressDialog();

        void showCards(List<CustomerCard> cards);

        void showDetailActivity(Restaurant restaurant);

        /**
         * Registers a handler that forwards the source's updates and errors to the presenter; it
         * should be balanced by removeViewHandler on the same source.
         */
        void addViewHandler(RestaurantDetailDataSource restaurantsDataSource);

        void removeViewHandler(RestaurantDetailDataSource restaurantsDataSource);

        /**
         * In PrepareSDKActivity this ends the screen with RESULT_CANCELED and the error attached.
         */
        void returnError(SDKError code);

        // Check if all needed permission were granted
        boolean checkPermissions();

        // Request permission to access
        void requestPermissions();


        // SDK defined action:

        void showHistory(Integer brandId);

        void showCreditCard(Integer brandId);

        void showBarcode(Integer brandId);

        /**
         * In PrepareSDKActivity this opens the card scanner, and a successful scan comes back
         * through the presenter's card added callback.
         */
        void showCreditCardAdd(Integer brandId);
    }
}
