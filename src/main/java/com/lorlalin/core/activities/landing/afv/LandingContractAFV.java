package com.lorlalin.core.activities.landing.afv;

import android.support.annotation.NonNull;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.List;

/**
 * Contract between the landing screen and its presenter for campuses, restaurants and offers.
 */
public interface LandingContractAFV {

    interface View {

        /**
         * show restaurants of the selected campuses
         */
        void showRestaurants(List<Restaurant> restaurants);

        /**
         * show offers section in the our Landing Activity
         * @param offers - object, include all data about offers from selected company brand
         */
        void showOffers(CardOffers offers);

        /**
         * set ordering screen in LandingActivity
         * @param companyBrands - restaurants belonging to the selected campuses
         */
        void setOrderScreenOld(List<Restaurant> companyBrands);

        /**
         * set the campus list shown to the user
         * @param allBrands campuses to show
         */
        void setCampuses(List<CompanyBrand> allBrands);

        void setOldViewJunk();

        /**
         * set the offers view
         */
        void setOffersScreen();

        /**
         * use handler for refresh when offers list swiped down
         * @param isRefreshing - state time to handler
         */
        void showRefreshProgressForOffers(boolean isRefreshing);

        /**
         * set custom datasource in different lists
         * @param dataSource DateSource instance which populate list items
         */
        void setDefaultListener(RestaurantsDataSource dataSource);

        /**
         * set campus view for a few selected brands
         * @param selectedBrands - list of brands which we want to selected
         */
        void setViewsByBrandsOld(List<CompanyBrand> selectedBrands);

        /**
         * set campus view for a few selected brands
         * @param selectedBrands - list of brands which we want to selected
         */
        void setSelectedBrands(List<CompanyBrand> selectedBrands);

        /**
         * set boolean method for more brands
         */
        void setIsMoreBrandFlagOld();

        void updateViewAndOfferFromOnResumeOld();

        /**
         * @return true if restaurants should be reloaded using the cache
         */
        boolean refreshRestaurantsUseCacheAndForceOld();

        /**
         * @return true if the restaurants list is being refreshed by swipe
         */
        boolean isSwipeRestaurantRefreshing();

        /**
         * @return true if the offers list is being refreshed by swipe
         */
        boolean isSwipeOffersRefreshing();

        /**
         * Shown instead of loading any data when there is no customer or the customer is a guest.
         */
        void showSignInActivity();

        /**
         * The presenter hands this handler to the offers-and-rewards request instead of taking the
         * result itself.
         */
        RequestStateHandler<CardOffers> getRequestOffersStateHandler();

        void requestRestaurantsForceReloadWithoutCacheOld();

        /**
         * hide the offers view in landingActivity
         */
        void hideOffersPage();

        /**
         * show the offers view in landingActivity
         */
        void showOffersPage();

        /**
         * show refresh ProgressBar for restaurants dataSource
         * @param state isVisible or no
         */
        void showRefreshProgressForRestaurant(boolean state);

        /**
         * add dataSource to the need list
         * @param dataSource DataSource implementation for ComplexRestaurantList
         */
        void addViewHandler(RestaurantsDataSource dataSource);

        /**
         * remove dataSource from the need list
         * @param dataSource DataSource implementation for ComplexRestaurantList
         */
        void removerViewHandler(RestaurantsDataSource dataSource);

        /**
         * set Payment plan
         * @param programs - list for our program plans
         */
        void setPaymentProgramOld(List<PaymentCardProgram> programs);
        void hideProgressDialog();
        /**
         * The presenter skips this while a swipe refresh is running, so the swipe indicator and
         * the dialog don't both show.
         */
        void showProgressDialog();
        /**
         * The presenter treats 0 as "no program" and then requests the payment programs again
         * instead of offers.
         */
        int getProgramIdOld();

        /**
         * show views and change layout from offers with content(campus, rewards
         * and foodie button) and offers without content
         * @param isVisible - false if there are offers to show, true otherwise
         */
        void setLandingBlurVisibility(boolean isVisible);
        /**
         * Called after an access code change, once cached offers have been cleared.
         */
        void setOffersVisible();
        /**
         * method for show message with error  about  error - cannot show customer cards
         * on landingActivity
         */
        void showCannotReceivedCustomerCards();
    }

    interface Presenter extends BasePresenter {
        /**
         * Never null; an empty list means no campus is selected yet, which makes start() fetch all
         * brands from the network.
         */
        @NonNull
        List<CompanyBrand> getSelectedCampuses();
        /**
         * Detaches the restaurants data source from the view; start() attaches it again.
         */
        void stop();
        /**
         * called when the restaurants data has been updated
         */
        void onRestaurantsDataUpdated(Restaurant[] allCampusesInfo);
        /**
         * on request Offers complete
         */
        void onReceivedCardOffers(CardOffers result);
        /**
         * remove all data in presenter and clear stored brands, restaurants and cards
         */
        void onLogout();
    }
}
