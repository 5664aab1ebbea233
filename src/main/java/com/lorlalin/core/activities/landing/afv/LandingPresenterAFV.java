/*
 * Drives the landing screen for a signed-in customer. On start it loads cached brands, selected
 * campuses, customer cards and offers state, and attaches a restaurants data source to the view.
 * It then fetches brands from the network when no campus is selected, or restaurants otherwise.
 * Results return through the AllBrandsCallback methods, onRestaurantsDataUpdated and
 * onReceivedCardOffers, which update the view and chain further requests: brands lead to a
 * restaurant reload, and programs lead to an offers request. The mIsNeedReloadFromNetwork flag
 * carries a pending network reload from selection changes and refreshes into requestRestaurants.
 */
package com.lorlalin.core.activities.landing.afv;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provides easier way of changing UI behavior depends on value of campuses list taken from
 * all brands call.
 */
public class LandingPresenterAFV implements LandingContractAFV.Presenter, AllBrandsCallback {
    private final LandingContractAFV.View mView;
    private final DataManager mDataManager;
    private final RestaurantServiceManager mRestaurantManager;
    private final BrandsDataSource mBrandsDataSource;
    private final CustomerServiceManager mCustomerManager;
    private final String mAppName;
    private final CustomerCardsDataSource mCustomerDataSource;

    private int mOffset = 0;
    /**
     * Cached full brand list; null until initOpenBrands runs and again after onLogout, empty after
     * onUserAccessCodeChanged.
     */
    private List<CompanyBrand> mAllBrands;
    /**
     * Campuses the user has chosen; read from storage only while null, then replaced by the
     * nearest-campus choice or by onBrandsSelected.
     */
    private List<CompanyBrand> mSelectedCampuses;

    private RestaurantsDataSource mRestaurantsDataSource;

    /**
     * When set, the next requestRestaurants call clears the data source and reloads from the
     * network instead of consulting the view's cache check; that call resets it.
     */
    private boolean mIsNeedReloadFromNetwork = false;

    /**
     * Null means cards still need loading; initCustomerCards only acts while it is null.
     */
    private CustomerCard[] mCustomerCards;
    /**
     * Last offers result; while null, initPaymentProgram requests programs instead of re-showing
     * these offers.
     */
    private CardOffers mOffers;

    public LandingPresenterAFV(String appName, DataManager dataManager,
                               RestaurantServiceManager restaurantManager,
                               CustomerServiceManager customerManager,
                               BrandsDataSource brandsDataSource,
                               CustomerCardsDataSource customerDataSource,
                               LandingContractAFV.View landingView) {
        mBrandsDataSource = brandsDataSource;
        mAppName = appName;
        mView = landingView;
        mDataManager = dataManager;
        mCustomerManager = customerManager;
        mRestaurantManager = restaurantManager;
        mCustomerDataSource = customerDataSource;
    }

    /**
     * Shows sign in for guests; otherwise initializes brands, cards, offers and restaurants
     * and requests the data that is still missing.
     */
    @Override
    public void start() {
        // A missing customer or a guest goes to sign in and none of the init steps run.
        if (isUserNotSignIn()) {
            mView.showSignInActivity();
        } else {
            // Order matters: initSelectedCampuses must run before initRestaurantDataSource, which
            // builds and updates the data source from mSelectedCampuses, and the size check below
            // reads that same list.
            initOpenBrands();
            initSelectedCampuses();
            initCustomerCards();
            initPaymentProgram();
            initRestaurantDataSource();

            // With no saved selection, brands are fetched first; onAllBrandsReceived then sets the
            // reload flag and loads restaurants.
            if (mSelectedCampuses.size() == 0) {
                requestAllBrands();
            } else {
                requestRestaurants();
            }
        }
    }

    private void initCustomerCards() {
        if (mCustomerCards == null) {
            mCustomerCards = mCustomerDataSource.getAllCards();
            // An empty cached array counts as missing: the field is reset to null and cards are
            // requested from the network, which sets it on success.
            if (mCustomerCards == null || mCustomerCards.length == 0) {
                mCustomerCards = null;
                requestCustomerCards();
            } else {
                // Cached cards are attached to the current customer held by the customer manager.
                mCustomerManager.getCustomer().setCustomerCards(Arrays.asList(mCustomerCards));
            }
        }
    }

    private void requestCustomerCards() {
        // Only onUserCardsChanged and onError act; the other listener callbacks do nothing here.
        mCustomerManager.getCustomerCardsWithBalance(new OnUserCardsChangedListener() {
            @Override
            public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {}
            @Override
            public void onUserCardRemoved(CustomerCard removingCard, PaymentCardBalance balance, List<CustomerCard> newCards) {}
            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {}
            @Override
            public void onUserCardsChanged(Customer customer) {
                List<CustomerCard> customerCards = customer.getCustomerCards();
                // An empty card list is reported like an error, and mCustomerCards stays null.
                if(customerCards.size() ==0){
                    mView.showCannotReceivedCustomerCards();
                } else {
                    mCustomerCards = customerCards.toArray(new CustomerCard[customerCards.size()]);
                }
            }
            @Override
            public void onUserCardsAdded(Customer customer, CustomerCard newCard) {}
            @Override
            public void onError(ResponseError error) {
                mView.showCannotReceivedCustomerCards();
            }
        }, mCustomerManager.getCustomer());
    }

    private void initSelectedCampuses() {
        // Storage is read only when no selection is held, so an empty list set by
        // onUserAccessCodeChanged survives the next start.
        if (mSelectedCampuses == null)
            mSelectedCampuses = getSelectedCampuses();
    }

    @Override
    public void stop() {
        // Pairs with addViewHandler in initRestaurantDataSource, which each start by a signed-in
        // user calls.
        removeRestaurantDataHandler();
    }

    private void initOpenBrands() {
        // Loaded once; here the stored list is shown unfiltered, while onAllBrandsReceived shows
        // only enabled brands.
        if (mAllBrands == null) {
            mAllBrands = mBrandsDataSource.getAllBrands();
            mView.setCampuses(mAllBrands);
            mView.setIsMoreBrandFlagOld();
        }
    }

    private void initPaymentProgram() {
        // Without offers, the programs request starts a chain: onProgramsReceived reads the
        // program id from the view and then requests offers.
        if (mOffers == null)
            requestPaymentProgram();
        else
            showOffers();
    }

    private void requestAllBrands() {
        // The progress dialog is skipped while an offers swipe refresh is in progress.
        if (!mView.isSwipeOffersRefreshing())
            mView.showProgressDialog();
        // The result arrives in onAllBrandsReceived, since this presenter is the callback.
        mRestaurantManager.getAllBrands(mAppName, this);
    }

    private void requestPaymentProgram() {
        // The result arrives in onProgramsReceived on this presenter.
        mRestaurantManager.getAllPaymentPrograms(mAppName, this);
    }

    /**
     * Detach the restaurants datasource from the view.
     */
    private void removeRestaurantDataHandler() {
        mView.removerViewHandler(mRestaurantsDataSource);
    }

    private void initRestaurantDataSource() {
        if (mRestaurantsDataSource == null) {
            // Created once from the current selection with 0 as second argument; later starts only
            // update its brands.
            mRestaurantsDataSource = mDataManager.getRestaurantsDataSource(mSelectedCampuses, 0);
        }
        mRestaurantsDataSource.updateSelectedBrands(mSelectedCampuses);
        // Registered with the view on every start; stop removes it.
        mView.addViewHandler(mRestaurantsDataSource);
    }

    private boolean isUserNotSignIn() {
        return mCustomerManager.getCustomer() == null || mCustomerManager.getCustomer().isGuest();
    }

    private void requestRestaurants() {
        // Three cases: a pending network reload clears the data source and calls reloadData(false,
        // true); otherwise, if the view asks for it, reloadData(true, true) runs; if neither,
        // nothing loads and the dialog is just hidden.
        if (mIsNeedReloadFromNetwork) {
            // Reset first so a later call does not repeat the network reload.
            mIsNeedReloadFromNetwork = false;

            if (!mView.isSwipeRestaurantRefreshing())
                mView.showProgressDialog();

            mRestaurantsDataSource.clear();
            mRestaurantsDataSource.reloadData(false, true);
        } else if (mView.refreshRestaurantsUseCacheAndForceOld()) {
            if (!mView.isSwipeRestaurantRefreshing())
                mView.showProgressDialog();

            mRestaurantsDataSource.reloadData(true, true);
        } else
            mView.hideProgressDialog();
    }

    @Override
    @NonNull
    public List<CompanyBrand> getSelectedCampuses() {
        // Reads storage directly, unlike getTempSelectedCampuses, which returns the in-memory
        // list.
        return mBrandsDataSource.getSelectedBrands();
    }

    /**
     * Select only campuses with enabled flag equals true.
     *
     * @param campuses list of all campuses which need be filtered
     * @return filtered list only campuses with enabled flag equals true
     */
    private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> campuses) {
        List<CompanyBrand> enabledCampuses = new ArrayList<>();
        // Keeps input order; brands [A enabled, B disabled, C enabled] give [A, C].
        for (CompanyBrand campus : campuses) {
            if (campus.isEnabled()) {
                enabledCampuses.add(campus);
            }
        }
        return enabledCampuses;
    }

    @Override
    public void onRestaurantsDataUpdated(Restaurant[] allCampusesInfo) {
        // Without a loaded brand list the view is not updated, but both progress indicators are
        // still cleared below.
        if (mAllBrands != null && mAllBrands.size() > 0) {
            // With no selection yet, the nearest eligible campus is chosen and saved, or all
            // brands are used.
            if (mSelectedCampuses.size() == 0 && allCampusesInfo.length > 0)
                setNearestCampuseAsSelected(allCampusesInfo);

            List<Restaurant> restaurantsBySelectedCampuses =
                    filterBySelectedCampuses(mSelectedCampuses, Arrays.asList(allCampusesInfo));

            mView.setIsMoreBrandFlagOld(); //show select more

            // Two or more matches show the list, exactly one switches to the offers screen, zero
            // does neither; setOrderScreenOld still receives the list, even when empty.
            if (restaurantsBySelectedCampuses.size() > 1) {
                mView.showRestaurants(restaurantsBySelectedCampuses);
            } else if (restaurantsBySelectedCampuses.size() == 1) {
                mView.setOffersScreen();
            }

            mView.setOrderScreenOld(restaurantsBySelectedCampuses);
            mView.setOldViewJunk();

        }
        mView.showRefreshProgressForRestaurant(false);
        mView.hideProgressDialog();
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> allBrands) {
        mAllBrands = allBrands;
        // Persisted through the brands data source, which initOpenBrands reads from.
        saveAllBrands(mAllBrands);

        List<CompanyBrand> enabledBrands = getEnabledBrands(mAllBrands);
        mView.setCampuses(enabledBrands);
        mView.setViewsByBrandsOld(enabledBrands);

        // With no selection, every received brand, disabled ones included, is selected in the view
        // and data source, but mSelectedCampuses stays empty, so onRestaurantsDataUpdated later
        // picks the nearest campus.
        if (mSelectedCampuses.size() == 0) {
            mView.setSelectedBrands(allBrands);
            mRestaurantsDataSource.updateSelectedBrands(allBrands);
        }
        // Forces requestRestaurants to clear and reload from the network with the new brands.
        mIsNeedReloadFromNetwork = true;
        requestRestaurants();
    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
        mView.hideProgressDialog();
        mView.setPaymentProgramOld(programs);

        // Offers are fetched only for a signed-in user; a program id of 0 from the view repeats
        // the programs request instead.
        if (!isUserNotSignIn()) {
            int programId = mView.getProgramIdOld();
            if (programId == 0)
                requestPaymentProgram();
            else
                requestCardProgram(programId);
        }
    }

    @Override
    public void onReceivedCardOffers(CardOffers result) {
        mOffers = result;
        // Offers count as empty when the result is null or both rewards and promotions are null or
        // empty; since && binds tighter than ||, a null result short-circuits before any getter
        // runs.
        if (result == null || (mOffers.getRewardsArrayList() == null ||
                mOffers.getRewardsArrayList().isEmpty()) &&
                        (mOffers.getPromotionsArrayList() == null ||
                                mOffers.getPromotionsArrayList().isEmpty()))
            mView.hideOffersPage();
        else {
            showOffers();
            mView.showRefreshProgressForOffers(false);
            mView.hideProgressDialog();
            // Both branches clear the refresh indicator and dialog; the return only avoids doing
            // it twice.
            return;
        }
        mView.showRefreshProgressForOffers(false);
        mView.hideProgressDialog();
    }

    private void showOffers() {
        mView.showOffersPage();
        // Blur visibility is the inverse of having offers: any non-empty rewards or promotions
        // list gives false, anything else, including null offers, gives true.
        mView.showOffers(mOffers);

        // change layout when have offers or doesn't have offers
        if (mOffers != null && (mOffers.getRewardsArrayList() != null &&
                !mOffers.getRewardsArrayList().isEmpty() ||
                mOffers.getPromotionsArrayList() != null &&
                        !mOffers.getPromotionsArrayList().isEmpty()))
            mView.setLandingBlurVisibility(false);
        else mView.setLandingBlurVisibility(true);
    }

    private void requestCardProgram(int programId) {
        if (!mView.isSwipeOffersRefreshing())
            mView.showProgressDialog();
        // The offers response goes to the view's request state handler, not back to this
        // presenter.
        mCustomerManager.getOffersAndRewards(programId,
                mView.getRequestOffersStateHandler());
    }

    /**
     * When no campus is selected yet, we need to have one campus selected from the list.
     * To achieve this we find the nearest by distance restaurant and use its campus
     * as selected; if there is none, all brands are used.
     *
     * @param allCampusesInfo list of all campuses user is able to use.
     */
    private void setNearestCampuseAsSelected(Restaurant[] allCampusesInfo) {
        // Restaurants at distance 3 with a disabled brand, 5 with enabled brand X, and 2 with a
        // brand missing from mAllBrands give X.
        CompanyBrand nearestCampus = findTheNearestEnabledBrand(allCampusesInfo);
        if (nearestCampus != null) {
            saveSelectedBrands(Collections.singletonList(nearestCampus));
            mSelectedCampuses = Collections.singletonList(nearestCampus);
        } else {
            // No eligible restaurant: all brands become the selection in memory only and nothing
            // is saved.
            mSelectedCampuses = mAllBrands;
        }

        mView.setSelectedBrands(mSelectedCampuses);
        mView.setIsMoreBrandFlagOld();
    }

    /**
     * Filter restaurants by campuses.
     *
     * @param selectedCampuses   campuses to use as filters.
     * @param allCampusesAndInfo complex restaurant list mixed with campuses.
     * @return restaurants from campuse passed as argument.
     */
    private List<Restaurant> filterBySelectedCampuses(List<CompanyBrand> selectedCampuses, List<Restaurant> allCampusesAndInfo) {
        List<Restaurant> selectedRestaurants = new ArrayList<>();
        // A null selection, which onLogout leaves behind, yields an empty list.
        if (selectedCampuses == null)
            return selectedRestaurants;

        for (Restaurant restaurant : allCampusesAndInfo) {
            for (CompanyBrand companyBrand : selectedCampuses) {
                // Matched by brand id; a restaurant is added once per matching selected brand, so
                // a brand listed twice adds it twice.
                if (restaurant.getCompanyBrand().getId() == companyBrand.getId()) {
                    selectedRestaurants.add(restaurant);
                }
            }
        }
        return selectedRestaurants;
    }

    /**
     * Save list of selected campuses for the future use.
     *
     * @param selectedBrands campuses to save.
     */
    private void saveSelectedBrands(List<CompanyBrand> selectedBrands) {
        mBrandsDataSource.saveSelectedBrands(selectedBrands);
    }

    /**
     * Save all brands for the future use.
     *
     * @param allBrands data given to be stored.
     */
    private void saveAllBrands(List<CompanyBrand> allBrands) {
        mBrandsDataSource.saveAllBrands(allBrands);
    }

    /**
     * Find the minimum distance in restaurant list and return campus to choice from list.
     *
     * @param data - all campuses received from the server
     * @return campus.
     */
    @Nullable
    private CompanyBrand findTheNearestEnabledBrand(Restaurant[] data) {
        Restaurant restaurantWithMinDistance = null;
        for (Restaurant restaurant : data) {
            CompanyBrand companyBrand = restaurant.getCompanyBrand();
            // Only enabled brands contained in mAllBrands qualify; the strict comparison keeps the
            // first restaurant on equal distances.
            if (companyBrand.isEnabled() &&
                    mAllBrands.contains(companyBrand) &&
                    (restaurantWithMinDistance == null
                            || restaurant.getDistance() < restaurantWithMinDistance.getDistance())) {
                restaurantWithMinDistance = restaurant;
            }
        }
        return restaurantWithMinDistance == null ?
                null :
                restaurantWithMinDistance.getCompanyBrand();
    }

    /**
     * @param selectedBrands newly selected brands
     */
    public void onBrandsSelected(ArrayList<CompanyBrand> selectedBrands) {
        // Equal selections are ignored; otherwise the list is saved and pushed to the data source
        // and view, and the next requestRestaurants call reloads from the network; no reload
        // starts here.
        if (!mSelectedCampuses.equals(selectedBrands)) {
            mSelectedCampuses = selectedBrands;
            saveSelectedBrands(selectedBrands);

            mRestaurantsDataSource.updateSelectedBrands(selectedBrands);
            mView.setSelectedBrands(selectedBrands);
            mView.setViewsByBrandsOld(selectedBrands);

            mIsNeedReloadFromNetwork = true;
        }
    }

    /**
     * Clear all data from local storage and set flag needReload to try get all needed
     * data from another end point.
     */
    public void onUserAccessCodeChanged() {
        // Empty rather than null, so the next start skips reading storage and, seeing no
        // selection, requests all brands.
        mSelectedCampuses = new ArrayList<CompanyBrand>();
        mAllBrands = new ArrayList<CompanyBrand>();
        mBrandsDataSource.removeAllBrandsList();
        mBrandsDataSource.removeSelectedBrandsList();
        mCustomerDataSource.removeCards();
        // Null offers make the next start request payment programs again.
        mOffers = null;
        mIsNeedReloadFromNetwork = true;

        mView.setOffersVisible();
    }

    public void onUserAccountChanged() {
        if (mRestaurantsDataSource != null) {
            // Only an existing data source reloads; before the first start nothing happens.
            mRestaurantsDataSource.reloadData();
        }
    }

    public void onRefreshRestaurantListManual() {
        mView.showRefreshProgressForRestaurant(true);
        // A manual refresh always takes the network branch of requestRestaurants.
        mIsNeedReloadFromNetwork = true;
        requestRestaurants();
    }

    public void onRefreshOffersListManual(){
        mView.showRefreshProgressForOffers(true);
        // Offers are refetched through the programs request and onProgramsReceived.
        requestPaymentProgram();
    }

    public List<CompanyBrand> getBrands() {
        return mAllBrands;
    }

    public List<CompanyBrand> getTempSelectedCampuses() {
        return mSelectedCampuses;
    }

    /**
     * Clear data from local storage and set fields to default.
     */
    @Override
    public void onLogout() {
        mBrandsDataSource.removeAllBrandsList();
        mBrandsDataSource.removeSelectedBrandsList();
        // Nulled fields make the next start reread everything; the restaurants data source is
        // cleared but kept, so start must have created it before this runs.
        mSelectedCampuses = null;
        mAllBrands = null;
        mOffers = null;
        mCustomerCards = null;
        mRestaurantsDataSource.clear();
        mCustomerDataSource.removeCards();
    }
}
