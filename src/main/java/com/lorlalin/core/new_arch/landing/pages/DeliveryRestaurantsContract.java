/*
 * Declares the delivery page's view, which adds to the shared list view a postal code field, a
 * location button, a cancel button and an empty-list message. The presenter interface declares
 * nothing.
 */
package com.lorlalin.core.new_arch.landing.pages;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface DeliveryRestaurantsContract {

    interface View extends BaseRestaurantsListContract.View{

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
