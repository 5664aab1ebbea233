/*
 * Adds postal-code, location and empty-list calls to the list View for the delivery page. Its
 * Presenter interface declares no methods and does not extend the base list presenter.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

public interface DeliveryRestaurantsContract {

    interface View extends BaseRestaurantsListContract.View {

        @Override
        boolean isActive();

        void showErrorCannotGetPostalCode();

        void showPostalCode(String postalCode);

        void showRetrievingLocation();

        void hideButtonRetrieveLocation();

        void showButtonRetrieveLocation();

        void clearEditText();

        void hideCancelButton();

        void showCancelButton();

        void showEmptyList();

        void hideEmptyList();
    }

    interface Presenter {

    }
}
