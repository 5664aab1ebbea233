/*
 * Drives the landing screen: start loads cached brands, the selected campuses and customer cards,
 * attaches a restaurants data source to the view, then either fetches all brands from the network
 * (no campus selected) or decides whether restaurants need reloading. Results arrive in
 * onRestaurantsDataUpdated, are filtered to the selected campuses, and replace or extend the shown
 * list depending on whether a "view more" page was requested. The fields mIsNeedReloadFromNetwork,
 * mIsAddToListMoreRestaurant and mOffset carry state from user actions to those callbacks, and
 * start must run before anything that touches mRestaurantsDataSource.
 */
package com.lorlalin.core.activities.landing.bonapp;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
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
import java.util.List;

public class LandingPresenterBonApp implements LandingContractBonnApp.Presenter, AllBrandsCallback {

    /**
     * Page size for "view more": each click moves the offset forward by this much, so the offsets
     * go 0, 50, 100.
     */
    private static final int LANDING_RESTAURANTS_COUNT = 50;
    private final BrandsDataSource mBrandsDataSource;
    private final String mAppName;
    private final DataManager mDataManager;
    private final LandingContractBonnApp.View mView;
    private final RestaurantServiceManager mRestaurantManager;
    private final CustomerServiceManager mCustomerManager;
    private final CustomerCardsDataSource mCustomerDataSource;
    private List<CompanyBrand> mSelectedCampuses;
    private List<CompanyBrand> mAllBrands;
    /**
     * Set by brand changes, manual refresh and brand arrival; requestRestaurants consumes it to
     * clear the source and refetch instead of running the cache-based check.
     */
    private boolean mIsNeedReloadFromNetwork = false;
    private RestaurantsDataSource mRestaurantsDataSource;
    private CustomerCard[] mCustomerCards;
    /**
     * Paging offset pushed into the data source; it is reset to 0 whenever the selection changes
     * or the user refreshes by hand.
     */
    private int mOffset = 0;
    /**
     * Marks the next onRestaurantsDataUpdated result as an extra page to append rather than a full
     * list; it is cleared once used.
     */
    private boolean mIsAddToListMoreRestaurant;
    private List<PaymentCardProgram> mPrograms;

    public LandingPresenterBonApp(String appName,
                                  DataManager dataManager,
                                  RestaurantServiceManager restaurantServiceManager,
                                  CustomerServiceManager customerManager,
                                  BrandsDataSource brandsDataSource,
                                  CustomerCardsDataSource customerCardsDataSource,
                                  LandingContractBonnApp.View view) {
        mBrandsDataSource = brandsDataSource;
        mAppName = appName;
        mView = view;
        mDataManager = dataManager;
        mCustomerManager = customerManager;
        mRestaurantManager = restaurantServiceManager;
        mCustomerDataSource = customerCardsDataSource;
    }

    @Override
    public void start() {
        // Order matters: initRestaurantDataSource reads mSelectedCampuses, so the campuses must be
        // loaded first, and the size check below also needs them non-null.
        initOpenBrands();
        initSelectedCampuses();
        initCustomerCards();
        initRestaurantDataSource();

        // With no saved selection, the brands are fetched first, and onAllBrandsReceived then
        // starts the restaurant request itself.
        if (mSelectedCampuses.size() == 0) {
            requestAllBrands();
        } else {
            requestRestaurants();
        }
    }

    private void initCustomerCards() {
        // Cards load once per presenter. Cached cards are copied onto the current customer. An
        // empty or missing cache starts a network request whose result is only kept in this field.
        if (mCustomerCards == null) {
            mCustomerCards = mCustomerDataSource.getAllCards();
            if (mCustomerCards == null || mCustomerCards.length == 0) {
                mCustomerCards = null;
                requestCustomerCards();
            } else {
                mCustomerManager.getCustomer().setCustomerCards(Arrays.asList(mCustomerCards));
            }
        }
    }

    private void requestCustomerCards() {
        mCustomerManager.getCustomerCardsWithBalance(new OnUserCardsChangedListener() {
            @Override
            public void onUserCardsChanged(Customer customer) {
                // Only a non-empty result is stored; an empty one leaves mCustomerCards null, so
                // the next start checks the cache again and requests again if it is still empty.
                final List<CustomerCard> cards = customer.getCustomerCards();

                if (cards.size() == 0) {
                    mView.showCannotReceivedCustomerCards();
                } else {
                    mCustomerCards = cards.toArray(new CustomerCard[cards.size()]);
                }
            }

            // Only the full-list change and error events are handled; the add, update, balance and
            // removal events do nothing.
            @Override
            public void onUserCardsAdded(Customer customerDto, CustomerCard customerCardDto) {

            }

            @Override
            public void onUserCardUpdated(CustomerCard customerCardDto, PaymentCardBalance card) {

            }

            @Override
            public void onUserBalanceChanged(PaymentCardBalance balance) {

            }

            @Override
            public void onUserCardRemoved(CustomerCard deletedCard, PaymentCardBalance card, List<CustomerCard> customerCardList) {

            }

            @Override
            public void onError(ResponseError error) {
                mView.showCannotReceivedCustomerCards();
            }
        }, mCustomerManager.getCustomer());
    }

    private void initSelectedCampuses() {
        // Loaded once; after onLogout nulls it, the next start reads the saved selection again.
        if (mSelectedCampuses == null) {
            mSelectedCampuses = getSelectedCampuses();
        }
    }

    @Override
    public void stop() {
        removeRestaurantDataHandler();
    }

    private void initOpenBrands() {
        // Pushes the cached brands to the view unfiltered; onAllBrandsReceived later replaces them
        // with only the enabled brands.
        if (mAllBrands == null) {
            mAllBrands = mBrandsDataSource.getAllBrands();
            mView.setCampuses(mAllBrands);
        }
    }

    private void saveSelectedBrands(List<CompanyBrand> selectedBrands) {
        mBrandsDataSource.saveSelectedBrands(selectedBrands);
    }

    private void requestAllBrands() {
        mRestaurantManager.getAllBrands(mAppName, this);
    }

    private void removeRestaurantDataHandler() {
        mView.removeViewHandler(mRestaurantsDataSource);
    }

    /**
     * When we select some of a brands
     *
     * @param selectedBrands .
     */
    public void onBrandsSelected(ArrayList<CompanyBrand> selectedBrands) {
        // Only a real change resets paging and saves the selection. The reload is deferred: the
        // flag makes the next requestRestaurants clear and refetch. List equality is ordered, so
        // the same brands in a new order count as a change.
        if (mSelectedCampuses != null && !mSelectedCampuses.equals(selectedBrands)) {
            mOffset = 0;
            mRestaurantsDataSource.setOffset(mOffset);
            mSelectedCampuses = selectedBrands;
            saveSelectedBrands(selectedBrands);
            mView.setSelectedBrands(selectedBrands);
            mIsNeedReloadFromNetwork = true;
        }
    }

    /**
     * Returns the in-memory selection, which can hold the enabled-brands fallback that
     * onRestaurantsDataUpdated assigns without saving.
     */
    public List<CompanyBrand> getTempSelectedCampuses() {
        return mSelectedCampuses;
    }

    private void initRestaurantDataSource() {
        // Created once with offset 0, while the selected brands are updated and the view handler
        // re-added on every start; stop detaches that handler.
        if (mRestaurantsDataSource == null) {
            mRestaurantsDataSource = mDataManager.getRestaurantsDataSource(mSelectedCampuses, 0);
        }
        mRestaurantsDataSource.updateSelectedBrands(mSelectedCampuses);
        mView.addViewHandler(mRestaurantsDataSource);
    }

    private void requestRestaurants() {
        // Network path: the flag is cleared first so a second call does not reload again, then the
        // source is emptied and reloaded with (false, true), unlike the cache path's (true, true).
        if (mIsNeedReloadFromNetwork) {
            mIsNeedReloadFromNetwork = false;
            // A swipe refresh already shows its own indicator, so the dialog appears only when no
            // swipe is in progress.
            if (!mView.isSwipeRestaurantRefreshing()) {
                mView.showProgressDialog();
            }
            mRestaurantsDataSource.clear();
            mRestaurantsDataSource.reloadData(false, true);
        } else {
            // Without a pending network reload, restaurants reload only if the view asks or the
            // manager reports changed data; otherwise any open dialog is closed.
            if (mView.refreshRestaurantsUseCacheAndForceOld() || mRestaurantManager.isDataChanged()) {
                if (!mView.isSwipeRestaurantRefreshing()) {
                    mView.showProgressDialog();
                }
                mRestaurantsDataSource.reloadData(true, true);
            } else {
                mView.hideProgressDialog();
            }
        }
    }

    @NonNull
    @Override
    public List<CompanyBrand> getSelectedCampuses() {
        return mBrandsDataSource.getSelectedBrands();
    }

    private void saveAllBrands(List<CompanyBrand> list) {
        mBrandsDataSource.saveAllBrands(list);
    }

    /**
     * Builds a new list in input order, so the input stays unchanged; an empty input gives an
     * empty list.
     */
    private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands) {
        List<CompanyBrand> enabledBrands = new ArrayList<>();
        for (CompanyBrand b : brands) {
            if (b.isEnabled()) {
                enabledBrands.add(b);
            }
        }
        return enabledBrands;
    }

    @Override
    public void onRestaurantsDataUpdated(Restaurant[] restaurants) {
        // The "view more" spinner, the refresh indicator and the dialog are always hidden, even
        // when nothing is shown because no brands are loaded yet.
        mView.showProgressViewMoreVisibility(false);
        if (mAllBrands != null && mAllBrands.size() > 0) {
            // With no selection, the first non-empty result makes every enabled brand the
            // selection: brands A (enabled) and B (disabled) show only A's restaurants.
            if (mSelectedCampuses.size() == 0 && restaurants.length > 0) {
                mSelectedCampuses = getEnabledBrands(mAllBrands);
            }
            final List<Restaurant> list = filterBySelectedCampuses(mSelectedCampuses, Arrays.asList(restaurants));
            // After a "view more" click the page is appended and the flag is reset; otherwise the
            // whole list is replaced.
            if (!mIsAddToListMoreRestaurant) {
                mView.showRestaurants(list);
            } else {
                mIsAddToListMoreRestaurant = false;
                mView.addRestaurants(list);
            }
            mView.setOldViewJunk();
        }
        mView.showRefreshProgressForRestaurant(false);
        mView.hideProgressDialog();
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> brands) {
        mAllBrands = brands;
        saveAllBrands(brands);
        List<CompanyBrand> enableBrandList = getEnabledBrands(mAllBrands);
        mView.setCampuses(enableBrandList);

        // With no selection, the view and the data source get every received brand, disabled ones
        // included, while the campus list gets only the enabled brands; mSelectedCampuses itself
        // stays empty.
        if (mSelectedCampuses.size() == 0) {
            mView.setSelectedBrands(brands);
            mRestaurantsDataSource.updateSelectedBrands(brands);
        }

        // Forces the clear-and-refetch path, since the set of brands may have changed.
        mIsNeedReloadFromNetwork = true;
        requestRestaurants();
    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> list) {
    }

    /**
     * Matches by brand id in a nested loop costing restaurants × campuses, so a restaurant is
     * added once for each matching campus: twice if one brand id appears twice in the selection. A
     * null selection gives an empty list.
     */
    private List<Restaurant> filterBySelectedCampuses(List<CompanyBrand> selectedCampuses, List<Restaurant> restaurants) {
        List<Restaurant> filtered = new ArrayList<>();
        if (selectedCampuses == null) {
            return filtered;
        }
        for (Restaurant restaurant : restaurants) {
            for (CompanyBrand companyBrand : selectedCampuses) {
                if (restaurant.getCompanyBrand().getId() == companyBrand.getId()) {
                    filtered.add(restaurant);
                }
            }
        }
        return filtered;
    }

    public void onUserAccountChanged() {
        // Guards against a call before start has created the data source.
        if (mRestaurantsDataSource != null) {
            mRestaurantsDataSource.reloadData();
        }
    }

    /**
     * A manual refresh goes back to the first page and forces the network path in
     * requestRestaurants.
     */
    public void onRefreshRestaurantListManual() {
        mView.showRefreshProgressForRestaurant(true);
        mIsNeedReloadFromNetwork = true;
        mOffset = 0;
        mRestaurantsDataSource.setOffset(mOffset);
        requestRestaurants();
    }

    @Override
    public void onClickViewMoreRestaurants() {
        // Reloads through the source directly rather than through requestRestaurants, and the page
        // arrives in onRestaurantsDataUpdated. Two clicks set offsets 50, then 100.
        mIsAddToListMoreRestaurant = true;
        mOffset += LANDING_RESTAURANTS_COUNT;
        mView.showProgressViewMoreVisibility(true);
        mRestaurantsDataSource.setOffset(mOffset);
        mRestaurantsDataSource.reloadData();
    }

    @Override
    public void onLogout() {
        // Clears the saved brands, selection and cards and their in-memory copies so the next
        // start reloads them all; the data source object is kept and only emptied.
        mBrandsDataSource.removeAllBrandsList();
        mBrandsDataSource.removeSelectedBrandsList();
        mSelectedCampuses = null;
        mAllBrands = null;
        mCustomerCards = null;
        mRestaurantsDataSource.clear();
        mCustomerDataSource.removeCards();
    }
}
