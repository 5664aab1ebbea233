/*
 * Drives a restaurant list screen. When there is no signed-in, non-guest customer, start logs in
 * with the given token and only attaches the restaurants data source once login succeeds.
 * Otherwise start attaches the source and picks a full network reload, a cache-backed reload or no
 * reload. Results come back through onRestaurantsDataUpdated, which filters them by the selected
 * brands and either replaces or appends to the shown list. Several methods use
 * mRestaurantsDataSource without a null check, so initRestaurantDataSource must have run before
 * them.
 */
package com.lorlalin.core.sdk.landing;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.sdk.app.SDKErrorCodes;
import com.lorlalin.core.sdk.managers.CustomerExternalServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LandingSDKPresenter implements LandingSDKContract.Presenter, AllBrandsCallback {

    /**
     * Page size added to mOffset on each view-more click, so offsets run 0, 50, 100 and so on.
     */
    private static final int LANDING_RESTAURANTS_COUNT = 50;
    private final String mAppName;
    private final LandingSDKContract.View mView;
    private final RestaurantServiceManager mRestaurantManager;
    private final CustomerExternalServiceManager mCustomerManager;
    private final DataManager mDataManager;
    private RestaurantsDataSource mRestaurantsDataSource;
    private CustomerCardsDataSource mCustomerDataSource;
    /**
     * Holds one placeholder brand with only an id when brandId is given, otherwise it is empty; an
     * empty list turns off filtering in onRestaurantsDataUpdated.
     */
    private List<CompanyBrand> mSelectedCampuses;
    private List<CompanyBrand> mAllBrands;
    private String mCustomerToken;

    /**
     * Set by a brand change, by the arrival of brands and by a manual refresh; requestRestaurants
     * clears it when it runs the full network reload.
     */
    private boolean mIsNeedReloadFromNetwork = false;
    private ArrayList<Integer> mBrandsId;

    private int mOffset = 0;
    /**
     * Set by onClickViewMoreRestaurants and cleared by the next onRestaurantsDataUpdated, so only
     * that one update is appended.
     */
    private boolean mIsAddToListMoreRestaurant;
    private final BrandsDataSource mBrandsDataSource;

    public LandingSDKPresenter(String appName, String token, Integer brandId, DataManager dataManager, RestaurantServiceManager restaurantManager, CustomerExternalServiceManager customerManager, BrandsDataSource brandsDataSource, CustomerCardsDataSource cardsDataSource, LandingSDKContract.View view) {
        mCustomerToken = token;
        mBrandsDataSource = brandsDataSource;
        mAppName = appName;
        this.mView = view;
        mDataManager = dataManager;
        mCustomerManager = customerManager;
        mRestaurantManager = restaurantManager;
        mCustomerDataSource = cardsDataSource;
        mSelectedCampuses = new ArrayList<>();
        if(brandId != null) {
            CompanyBrand forBrand = new CompanyBrand();
            forBrand.setId(brandId);
            mSelectedCampuses.add(forBrand);
        }

    }

    @Override
    public void start() {
        // Returns right after starting login; the login callback attaches the data source but
        // never calls requestRestaurants.
        if(isUserNotSignIn()) {
            login();
            return;
        }
        initRestaurantDataSource();
        requestRestaurants();
    }

    private void login() {
        mView.showProgressDialog();
        mCustomerManager.loginCustomer(mCustomerToken, new ResponseListener<Customer>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                mView.hideProgressDialog();
                // Any failed login closes the screen with code 2, whatever the error in the
                // response.
                if(!response.hasResult()){
                    Log.d("MGNSDK:","Logged fails");
                    if(response.getError() != null) {
                        Log.d("MGNSDK ERROR:", "" + response.getError().getMessage());
                    }
                    mView.setActivityResult(SDKErrorCodes.MGNErrorCodeServer.getCode());
                    mView.finishActivity();
                }else {
                    Log.d("MGNSDK:","Logged in success");
                    initRestaurantDataSource();
                }
            }
        });
    }

    private boolean isUserNotSignIn() {
        // A guest counts as not signed in, so a guest also goes through login with the token.
        return mCustomerManager.getCustomer() == null || mCustomerManager.getCustomer().isGuest();
    }

    @Override
    public void stop() {
        removeRestaurantDataHandler();
    }

    private void saveSelectedBrands(List<CompanyBrand> selectedBracnds){
        mBrandsDataSource.saveSelectedBrands(selectedBracnds);
    }

    private void removeRestaurantDataHandler() {
        mView.removeViewHandler(mRestaurantsDataSource);
    }

    public void onBrandsSelected(ArrayList<CompanyBrand> campusList) {
        // List.equals compares elements in order, so the same brands in a new order still count as
        // a change; the reload itself waits for the next requestRestaurants.
        if(!mSelectedCampuses.equals(campusList)){
            mOffset = 0;
            mRestaurantsDataSource.setOffset(mOffset);
            mSelectedCampuses = campusList;
            saveSelectedBrands(campusList);
            mView.setSelectedBrands(campusList);
            mIsNeedReloadFromNetwork = true;
        }
    }

    public List<CompanyBrand> getTempSelectedCampuses() {
        return mSelectedCampuses;
    }

    private void initRestaurantDataSource() {
        // Creates the source once at offset 0 and reuses it; each call still pushes the current
        // selection and attaches the source to the view again.
        if (mRestaurantsDataSource == null)
        {
            mRestaurantsDataSource = mDataManager.getRestaurantsDataSource(mSelectedCampuses, 0);
        }
        mRestaurantsDataSource.updateSelectedBrands(mSelectedCampuses);
        mView.addViewHandler(mRestaurantsDataSource);
    }

    private void requestRestaurants() {
        // A pending network reload clears the source and calls reloadData(false, true). Otherwise,
        // a view request or a data change reported by the restaurant manager calls
        // reloadData(true, true), and in every remaining case the dialog is only hidden.
        if(mIsNeedReloadFromNetwork) {
            mIsNeedReloadFromNetwork = false;
            // The dialog is skipped while a swipe refresh is already showing its own progress.
            if (!mView.isSwipeRestaurantRefreshing()) {
                mView.showProgressDialog();
            }
            mRestaurantsDataSource.clear();
            mRestaurantsDataSource.reloadData(false, true);

        }else if (mView.refreshRestaurantsUseCacheAndForceOld() || mRestaurantManager.isDataChanged()) {
            if (!mView.isSwipeRestaurantRefreshing()) {
                mView.showProgressDialog();
            }
            mRestaurantsDataSource.reloadData(true, true);
        } else {
            mView.hideProgressDialog();
        }

    }

    @NonNull
    @Override
    public List<CompanyBrand> getSelectedCampuses() {
        // Reads the brands data source, not mSelectedCampuses; this class never saves the
        // placeholder brand built from brandId, so the two can differ.
        return mBrandsDataSource.getSelectedBrands();
    }

    private void saveAllBrands(List<CompanyBrand> allBrands){
        mBrandsDataSource.saveAllBrands(allBrands);
    }

    private List<CompanyBrand> getEnabledBrands(List<CompanyBrand> brands)
    {
        List<CompanyBrand> enabledBrand = new ArrayList<>();
        for(CompanyBrand b : brands)
        {
            if(b.isEnabled())
                enabledBrand.add(b);
        }
        return enabledBrand;
    }

    @Override
    public void onRestaurantsDataUpdated(Restaurant[] restaurants)
    {
        mView.showProgressViewMoreVisibility(false);
        ArrayList<Restaurant> list;
        // For example, with brand 3 selected and restaurants of brands 3, 5 and 3, the two brand-3
        // restaurants are kept.
        if (mSelectedCampuses.size() > 0) {
            list = new ArrayList<>(filterBySelectedCampuses(mSelectedCampuses, Arrays.asList(restaurants)));
        } else {
            list = new ArrayList<>(Arrays.asList(restaurants));
        }

        // An empty result leaves the splash as it was.
        if (list.size() > 0) {
            mView.setSplashVisibility(false);
        }
        if(!mIsAddToListMoreRestaurant) {
            mView.showRestaurants(list);
        }else {
            mIsAddToListMoreRestaurant = false;
            mView.addRestaurants(list);
        }

        mView.setOldViewJunk();
        mView.showRefreshProgressForRestaurant(false);
        mView.hideProgressDialog();


    }

    private List<Restaurant> filterBySelectedCampuses(List<CompanyBrand> selectedCampuses, List<Restaurant> restaurants) {
        List<Restaurant> filtered = new ArrayList<>();
        if (selectedCampuses == null)
            return filtered;
        for (Restaurant restaurant : restaurants) {
            for (CompanyBrand companyBrand : selectedCampuses) {
                // A restaurant is added once for each selected brand with a matching id, so a
                // selection holding the same id twice adds it twice.
                if (restaurant.getCompanyBrand().getId() == companyBrand.getId()) {
                    filtered.add(restaurant);
                }
            }
        }
        return filtered;
    }

    @Override
    public void onAllBrandsReceived(List<CompanyBrand> allBrands) {
        mAllBrands = allBrands;
        saveAllBrands(allBrands);
        // The view is offered only enabled brands as choices, while the full list is saved.
        List<CompanyBrand> enabledBrands = getEnabledBrands(mAllBrands);
        mView.setCampuses(enabledBrands);
        // With nothing selected, all brands, disabled ones included, are marked selected in the
        // view and the data source. mSelectedCampuses stays empty, though, so results are not
        // filtered.
        if (mSelectedCampuses.size() == 0) {
            mView.setSelectedBrands(allBrands);
            mRestaurantsDataSource.updateSelectedBrands(allBrands);
        }
        mIsNeedReloadFromNetwork = true;
        requestRestaurants();
    }

    @Override
    public void onProgramsReceived(List<PaymentCardProgram> programs) {
    }

    public void onUserAccountChanged(){
        // Does nothing until the data source has been created.
        if(mRestaurantsDataSource != null){
            mRestaurantsDataSource.reloadData();
        }

    }

    public void onRefreshRestaurantListManual() {
        mView.showRefreshProgressForRestaurant(true);
        // Flags a full network reload and runs it at once.
        mIsNeedReloadFromNetwork = true;
        requestRestaurants();

    }

    @Override
    public void onClickViewMoreRestaurants() {
        mIsAddToListMoreRestaurant = true;
        // Two clicks move the offset from 0 to 100; only a change of brand selection sets it back
        // to 0.
        mOffset += LANDING_RESTAURANTS_COUNT;
        mView.showProgressViewMoreVisibility(true);
        mRestaurantsDataSource.setOffset(mOffset);
        mRestaurantsDataSource.reloadData();
    }

    public void onLogout(){
        // Clears the saved brand lists, the selection, the restaurant source and the customer
        // cards; mOffset and the view handler are left as they are.
        mBrandsDataSource.removeAllBrandsList();
        mBrandsDataSource.removeSelectedBrandsList();
        mSelectedCampuses = new ArrayList<>();
        mAllBrands = null;
        mRestaurantsDataSource.clear();
        mCustomerDataSource.removeCards();
    }
}
