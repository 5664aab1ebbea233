package com.lorlalin.core.new_arch.landing;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Restaurant;

import java.util.List;

/**
 * Contract between the landing screen (LandingBetterActivity) and its main presenter
 * (LandingBetterMainPresenter). The pages of the landing talk to the same presenter through their
 * own contracts.
 */
public interface LandingBetterContract {

    interface View {

        /**
         * Opens the sign-in screen.
         */
        void showSignIn();

        /**
         * Opens the profile, where the signed-in customer enters the mandatory fields still
         * missing.
         */
        void showFillProfile();

        void showNoNetwork();

        void showDataNotAvailable();

        void initZenDeskOld(Customer customer);

        void showEarnedPoints(double earnPoints);

        void showFabDefaultText();

        /**
         * Opens the brand picker; brands are the ones the current request uses (may be empty).
         */
        void showBrands(List<CompanyBrand> brands);

        void showCards(List<CustomerCard> customerCards);

        void showLoading();

        void hideLoading();

        /**
         * Shows or hides the pick-up and delivery tabs.
         */
        void showTabs(boolean showPickUpTab, boolean showDeliveryTab);

        /**
         * Drops the restaurants page (the third page).
         */
        void hideRestaurantsPage();

        /**
         * Shows the only restaurant's detail in place of the restaurants page.
         */
        void showSingleRestaurantInside(Restaurant restaurant);

        /**
         * Puts the restaurants list back as the restaurants page.
         */
        void showRestaurantList();
    }

    interface Presenter extends BasePresenter {

        void stop();

        void onFabClicked();

        /**
         * Called when the device's connectivity changes.
         */
        void onNetworkStatusChanged();
    }
}
