/*
 * Coordinates the landing screen. start() checks sign-in and profile state, turns on location
 * updates, and then loads either brands and then restaurants, or restaurants directly, depending
 * on the constructor flag. Brand loading tries the saved selection first and falls back to the
 * full brand list; a non-empty result triggers loadRestaurants. Each restaurant response is sorted
 * favorites first, merged with earlier pages, filtered by selected brands and by mobile ordering,
 * and pushed to the page presenters. The page presenters are injected through setters after
 * construction, and the row-level contract methods are forwarded to them by view id. Shared fields
 * such as mOffset, mFilteredBySelectedBrandsRestaurants and mLastPage let pages redraw the current
 * result without a new request, while a pending FAB press resumes when asynchronously loaded
 * customer cards arrive.
 */
package com.lorlalin.core.new_arch.landing;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.DataManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.new_arch.data.source.CommonDataSource;
import com.lorlalin.core.new_arch.data.source.LocationRepository;
import com.lorlalin.core.new_arch.data.source.MessagingSource;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.new_arch.landing.pages.BaseRestaurantsListContract;
import com.lorlalin.core.new_arch.landing.pages.BaseRestaurantsListPresenter;
import com.lorlalin.core.new_arch.landing.pages.CardsContract;
import com.lorlalin.core.new_arch.landing.pages.CardsPresenter;
import com.lorlalin.core.new_arch.landing.pages.DeliveryRestaurantsContract;
import com.lorlalin.core.new_arch.landing.pages.DeliveryRestaurantsPresenter;
import com.lorlalin.core.new_arch.landing.pages.DineInRestaurantsPresenter;
import com.lorlalin.core.new_arch.landing.pages.OffersContract;
import com.lorlalin.core.new_arch.landing.pages.OffersPresenter;
import com.lorlalin.core.new_arch.landing.pages.PickUpRestaurantsContract;
import com.lorlalin.core.new_arch.landing.pages.PickUpRestaurantsPresenter;
import com.lorlalin.core.new_arch.landing.pages.ViewTypes;
import com.lorlalin.core.new_arch.landing.pages.adapter.ItemClickListener;
import com.lorlalin.core.new_arch.landing.pages.adapter.RepositoryRowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the landing view's presenter and also implements the page contracts itself, so adapters
 * can talk to one object that forwards to the right page. It also receives its own location
 * updates as a LoadDataCallback<Location>.
 */
public class LandingBetterMainPresenter implements LandingBetterContract.Presenter,
        BaseRestaurantsListContract.Presenter, PickUpRestaurantsContract.Presenter,
        DeliveryRestaurantsContract.Presenter,
        OffersContract.Presenter,
        CardsContract.Presenter,
        LoadDataCallback<Location> {

    private static final String TAG = LandingBetterMainPresenter.class.getSimpleName();

    /**
     * Page size for every restaurant request. The request offset is this value times mOffset, so
     * mOffset 2 asks for rows starting at 100.
     */
    private final int LANDING_RESTAURANTS_COUNT = 50;

    private final BrandsDataSource mBrandsDataSource;
    @NonNull
    private final LandingBetterContract.View mView;
    private final CommonDataSource mCommonDataSource;
    private final LocationRepository mLocationDataSource;
    private final CustomerServiceManager mCustomerManager;
    private final RestaurantServiceManager mRestaurantManager;
    private final Settings mSettings;
    private final CustomerCardsDataSource mCustomerCardDataSource;
    private final MessagingSource mMessagingDataSource;
    /**
     * mShowDeliveryTab and mShowPickUpTab hold the tab visibility last sent to the view;
     * changeTabs compares new values against them and calls showTabs only when one of them flips.
     */
    boolean mShowDeliveryTab = true;
    private Customer mCustomer;
    /**
     * Page index, not a row index. resetStates sets it back to 0 and onNeedMoreRestaurants sets it
     * to the page the list asks for.
     */
    private int mOffset = 0;
    private RestaurantsDataSource mRestaurantsDataSource;
    /**
     * Last location delivered to onDataLoaded. It is null until the first fix or after a null
     * update, and requests are then sent without a location.
     */
    private Location mLocation;
    //Composition
    private BaseRestaurantsListPresenter mAllRestaurantsPresenter;
    private PickUpRestaurantsPresenter mPickUpPresenter;
    private DeliveryRestaurantsPresenter mDeliveryPresenter;
    private DineInRestaurantsPresenter mDineInPresenter;
    /**
     * When true, loadRestaurants stores the response in mAllRestaurants but skips filtering and
     * display. start sets it on the first app open without mandatory sign-in, and loadRestaurants
     * sets it when no brand could be chosen. Every other start clears it.
     */
    private boolean mLoadInCacheOnly = false;
    /**
     * Set by start when offline. onNetworkStatusChanged uses it to restart the brand chain once
     * the connection returns, and getAllBrands uses it to suppress its error message while
     * offline.
     */
    private boolean mIsNoInternetFlag = false;
    private boolean mShowPickUpTab = true;
    /**
     * Saved selection of the user. mAllBrands is only fetched when that selection is empty or
     * unavailable. mBrandsForCurrentRequest is the list sent with restaurant requests, taken from
     * whichever of the two was loaded last or from setNearestBrand.
     */
    private List<CompanyBrand> mSelectedBrands;
    private List<CompanyBrand> mAllBrands;
    private List<CompanyBrand> mBrandsForCurrentRequest;
    /**
     * All pages received so far, merged by formFullList. mFilteredBySelectedBrandsRestaurants is
     * the filtered subset that the pages actually display.
     */
    private List<Restaurant> mAllRestaurants = new ArrayList<>();
    private List<Restaurant> mFilteredBySelectedBrandsRestaurants = new ArrayList<>();
    private boolean mIsLandingUseCampusesOrBrands;
    private boolean mLastPage;
    private boolean mCustomerCardsLoading;
    /**
     * Null until the first successful cards response. onFabClicked uses null to decide whether to
     * fetch cards first.
     */
    private List<CustomerCard> mCustomerCards;
    //when we click FAB we call getCustomerCard(), this is asynch request, this flag helps to understand that
    //after response we need to go to the correct screen.
    private boolean mFabClicked;

    private OffersPresenter mOffersPresenter;
    private CardsPresenter mCardsPresenter;
    /**
     * Tri-state cache: null means not yet computed from mAllBrands. onUserAccessCodeChanged resets
     * it to null.
     */
    private Boolean mIsAllBrandsMobileOrderingOff;
    /**
     * Null means no token has been taken in this presenter yet. start registers only while it is
     * null, and onLogout clears it so the next signed-in start registers again.
     */
    private String mNotificationToken;

    /**
     * Reads its data sources and managers from the app's DataManager, and reads the current
     * customer right away, so mCustomer may already be set. The page presenters are not set here;
     * mAllRestaurantsPresenter is used without null checks, so the setters must run before
     * restaurants arrive, rows are bound or a reset happens.
     */
    public LandingBetterMainPresenter(TacitApp tacitApp, boolean isLandingUseCampusesOrBrands,
            @NonNull LandingBetterContract.View landingView) {

        mIsLandingUseCampusesOrBrands = isLandingUseCampusesOrBrands;

        DataManager dataMgr = tacitApp.getDataManager();
        mBrandsDataSource = dataMgr.getBrandsDataSource();
        mCommonDataSource = dataMgr.getCommonDataSource();
        mRestaurantsDataSource = dataMgr.getRestaurantsDataSource();
        mMessagingDataSource = dataMgr.getMessagingSource();
        mLocationDataSource = dataMgr.getLocationDataSource();

        mCustomerManager = tacitApp.getCustomerManager();
        mRestaurantManager = tacitApp.getRestaurantManager();
        mSettings = tacitApp.getSettings();
        // Must follow the mCustomerManager assignment, because setCustomer reads from it.
        setCustomer();

        mCustomerCardDataSource = dataMgr.getCustomerCardDataSource();

        mView = landingView;
    }

    @Override
    public void start() {
        // Re-reads the customer on every start, so a sign-in or logout recorded in the customer
        // manager since construction is picked up.
        setCustomer();
        // With mandatory sign-in, a missing or guest customer gets only the sign-in screen, and
        // nothing is loaded or started.
        if (isSignInMandatory() && (isUserNotSignIn())) {
            mView.showSignIn();
            return;
        }

        // On the first open without mandatory sign-in, sign-in is offered once and the first-open
        // flag is cleared. Loading still proceeds, but its results are only kept in
        // mAllRestaurants and are not displayed.
        if (isFirstTimeAppOpen() && !isSignInMandatory()) {
            mView.showSignIn();
            setFirstTimeAppOpened();
            setLoadInCacheOnly(true);
        } else {
            setLoadInCacheOnly(false);
        }

        // A signed-in customer with incomplete mandatory fields is sent to fill in the profile,
        // and loading stops. Otherwise push registration is attempted while no token is held.
        if (!isUserNotSignIn()) {
            if (isUserMandatoryFieldsNotEntered()) {
                mView.showFillProfile();
                return;
            } else if (isSendPushNotifications() && mNotificationToken == null) {
                registerNotification();
            }
        }

        // Location arrives asynchronously through onDataLoaded, so the first restaurant request
        // may still go out with mLocation null.
        enableRetrieveCurrentLocation();
        invalidateCaches();
        setZenDesk();

        // Offline state is only flagged here. Loading still proceeds, and onNetworkStatusChanged
        // restarts the brand chain when the connection returns.
        if (!mCommonDataSource.isNetworkInternetConnectedOrConnecting()) {
            mView.showNoNetwork();
            mIsNoInternetFlag = true;
        }

        // In brand mode restaurants load only after brands resolve. Loyalty cards load in
        // parallel, and only for signed-in customers.
        if (mIsLandingUseCampusesOrBrands) {
            getSelectedBrands();
            if (isAppLoyaltyProgramEnabled() && !isUserNotSignIn()) {
                getCustomerCards();
            }
        } else {
            loadRestaurants(false, true);
        }
    }

    /**
     * If the messaging source returns null, mNotificationToken stays null and the next start tries
     * again. A non-empty token is passed to the customer manager for mCustomer.
     */
    private void registerNotification() {
        mNotificationToken = mMessagingDataSource.getToken();
        if (mNotificationToken != null && !mNotificationToken.isEmpty()) {
            mCustomerManager.registerForTheNotification(mCustomer, mNotificationToken);
        }
    }

    /**
     * Uses the token kept from registration; onLogout clears the field after this call.
     */
    private void unRegisterNotification() {
        if (mNotificationToken != null && !mNotificationToken.isEmpty()) {
            mCustomerManager.unregisterForTheNotification(mCustomer, mNotificationToken);
        }
    }

    /**
     * Needs a non-null mCustomer; start calls it only after isUserNotSignIn has returned false.
     */
    private boolean isUserMandatoryFieldsNotEntered() {
        return !mCustomer.isAllMandatoryFieldsEntered();
    }

    private boolean isSignInMandatory() {
        return mSettings.isSignInMandatory();
    }

    private boolean isSendPushNotifications() {
        return mSettings.isSendPushNotifications();
    }

    private boolean isAppLoyaltyProgramEnabled() {
        return mSettings.getClientAppLoyaltyProgram();
    }

    private void setLoadInCacheOnly(boolean isLoadInCacheOnly) {
        this.mLoadInCacheOnly = isLoadInCacheOnly;
    }

    private void setZenDesk() {
        if (mCustomer != null) {
            mView.initZenDeskOld(mCustomer);
        }
    }

    /**
     * Refreshes restaurants and resets paging in two cases: the held customer differs by id from
     * the manager's current customer (or the manager has none), or the restaurant manager reports
     * changed data. The changed flag is cleared first, so one change leads to one refresh.
     */
    private void invalidateCaches() {
        Customer cacheCustomer = mCustomerManager.getCustomer();
        if ((mCustomer != null && (cacheCustomer == null || mCustomer.getId() != cacheCustomer.getId())) || mRestaurantManager.isDataChanged()) {
            mRestaurantManager.setDataChanged(false);
            refreshCaches();
            resetStates();
        }
    }

    private void setCustomer() {
        mCustomer = mCustomerManager.getCustomer();
    }

    private void refreshCaches() {
        mRestaurantsDataSource.refreshRestaurants();
    }

    /**
     * Loads cards with balances and stores them both here and on the manager's customer, then
     * shows the loyalty total computed from mCustomer's card balances.
     */
    private void getCustomerCards() {
        mCustomerCardDataSource.getCardsWithBalance(new LoadDataCallback<List<CustomerCard>>() {
            @Override
            public void onDataLoaded(List<CustomerCard> customerCards) {
                Log.d(TAG, "getCustomerCards: size:" + customerCards.size());
                mCustomerCards = customerCards;
                mCustomerManager.getCustomer().setCustomerCards(customerCards);
                double earnPoints = calculateEarnPoints();
                mView.showEarnedPoints(earnPoints);
                //Это ситуация когда мы ждали пока с сервера получим карты для этого пользователя и получив карты сразу нужно открыть экран карт
                //и показать элементы карты.
                if (mFabClicked) {
                    mFabClicked = false;
                    onFabClicked();
                }
            }

            @Override
            public void onDataNotAvailable(String error) {
                if (mFabClicked) {
                    mFabClicked = false;
                    mView.hideLoading();
                }
            }
        });
    }

    private boolean isUserNotSignIn() {
        return mCustomer == null || mCustomer.isGuest();
    }

    /**
     * Sums getTotalAmount of the balances whose card type string equals the Loyalty enum name;
     * null entries and other types are skipped. Example: Loyalty 120, Loyalty 30.5 and another
     * type 40 give 150.5. The balance list must be non-null.
     */
    private double calculateEarnPoints() {
        double earnPoints = 0;
        List<PaymentCardBalance> customerCardBalances = mCustomer.getCustomerCardsBalance();
        assert customerCardBalances != null;
        for (PaymentCardBalance customerCardBalance : customerCardBalances) {
            if (customerCardBalance != null && customerCardBalance.getCardType() != null
                    && customerCardBalance.getCardType().equals(Card.CardType.Loyalty.name())) {
                earnPoints += customerCardBalance.getTotalAmount();
            }
        }
        return earnPoints;
    }

    /**
     * Registers this presenter as the location callback before enabling retrieval; stop disables
     * retrieval again.
     */
    private void enableRetrieveCurrentLocation() {
        mLocationDataSource.getLocationData(this);
        mLocationDataSource.enableRetrieveLocationData();
    }

    private void setFirstTimeAppOpened() {
        mCommonDataSource.setIsFirstTimeAppStarted(false);
    }

    private boolean isFirstTimeAppOpen() {
        return mCommonDataSource.isFirstTimeAppStarted();
    }

    /**
     * First step of the brand chain. A non-empty saved selection is used as-is; an empty list or a
     * failure falls back to the full brand list.
     */
    private void getSelectedBrands() {
        Log.d(TAG, "getSelectedBrands: ");
        mBrandsDataSource.getSelectedBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataLoaded(List<CompanyBrand> brands) {
                if (brands.size() > 0) {
                    mSelectedBrands = brands;
                    mBrandsForCurrentRequest = brands;
                    loadRestaurants(false, true);
                } else {
                    getAllBrands();

                }
            }

            @Override
            public void onDataNotAvailable(String error) {
                getAllBrands();
            }
        });
    }

    /**
     * An empty brand list loads nothing and shows nothing. mSelectedBrands stays unset on this
     * path, so loadRestaurants later tries setNearestBrand.
     */
    private void getAllBrands() {
        Log.d(TAG, "getAllBrands: ");
        mBrandsDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataLoaded(List<CompanyBrand> brands) {
                if (brands.size() > 0) {
                    mAllBrands = brands;
                    mBrandsForCurrentRequest = brands;
                    loadRestaurants(false, true);
                }
            }

            @Override
            public void onDataNotAvailable(String error) {
                // The brand chain stops here. onNetworkStatusChanged restarts it once the
                // connection returns.
                if (!mIsNoInternetFlag) {
                    mView.showDataNotAvailable();
                }
            }
        });
    }

    /**
     * forceUpdate refreshes the restaurants data source before the request is made. The response
     * callback does all filtering and display.
     */
    public void loadRestaurants(boolean forceUpdate, final boolean showLoadingUI) {
        Log.d(TAG, "loadRestaurants: ");
        if (forceUpdate) {
            mRestaurantsDataSource.refreshRestaurants();
        }
        // A copy of the location as it was when the request went out. setNearestBrand later checks
        // only whether it is null.
        final Location locationForRequest;
        if (mLocation != null) {
            locationForRequest = new Location(mLocation);
        } else {
            locationForRequest = null;
        }

        // Requests one page: limit 50, offset 50 times mOffset, within the radius kept by the
        // common data source, for the brands in mBrandsForCurrentRequest.
        mRestaurantsDataSource.getRestaurants(mLocation, mBrandsForCurrentRequest, LANDING_RESTAURANTS_COUNT, LANDING_RESTAURANTS_COUNT * mOffset,
                mCommonDataSource.getRadiusForSearchRestaurants(), new LoadDataCallback<Restaurant[]>() {
                    @Override
                    public void onDataLoaded(Restaurant[] restaurants) {
                        // The comparator puts favorites first and treats every other pair as
                        // equal. Arrays.sort on objects is stable, so server order is kept within
                        // each group. Sorting happens per page, so favorites on a later page stay
                        // behind the earlier pages' rows.
                        Arrays.sort(restaurants, getComparator());
                        //puts all restaurant in the List for further working with favorite ones.
                        mAllRestaurants = formFullList(Arrays.asList(restaurants), mOffset, LANDING_RESTAURANTS_COUNT);
                        //when only caching is requested, stop after storing the list.
                        if (mLoadInCacheOnly) {
                            return;
                        }
                        // In brand mode without a selection, a nearest brand is chosen. If none
                        // can be chosen, the brand picker opens with an empty list and later
                        // responses are only cached until start clears the flag.
                        if (mIsLandingUseCampusesOrBrands) {
                            mView.hideLoading();
                            if ((mSelectedBrands == null || mSelectedBrands.size() == 0) && !setNearestBrand(locationForRequest)) {
                                mView.showBrands(new ArrayList<>());
                                setLoadInCacheOnly(true);
                                return;
                            }
                            mFilteredBySelectedBrandsRestaurants = filterBySelectedCampuses();
                        } else {
                            mFilteredBySelectedBrandsRestaurants = mAllRestaurants;
                        }

                        // Rows of brands with mobile ordering off are dropped in both modes.
                        // isTheLastPage then reads the filtered list just stored.
                        mFilteredBySelectedBrandsRestaurants = filterByMobileOrdering(mFilteredBySelectedBrandsRestaurants);

                        mLastPage = isTheLastPage(restaurants);
                        showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
                        // Runs after the page presenters have received the rows, because it reads
                        // their caches.
                        changeTabs();
                    }

                    @NonNull
                    Comparator<Restaurant> getComparator() {
                        return new Comparator<Restaurant>() {
                            @Override
                            public int compare(Restaurant r1, Restaurant r2) {
                                if (r1.isFavoriteFlag() && !r2.isFavoriteFlag()) {
                                    return -1;
                                } else if (r2.isFavoriteFlag() && !r1.isFavoriteFlag()) {
                                    return 1;
                                }
                                return 0;
                            }
                        };
                    }

                    @Override
                    public void onDataNotAvailable(String error) {
                        Log.d(TAG, "onDataNotAvailable: restaurants:" + error);
                        mView.showDataNotAvailable();
                    }
                });
    }

    /**
     * Keeps input order. Each restaurant must carry a non-null brand.
     */
    private List<Restaurant> filterByMobileOrdering(List<Restaurant> restaurants) {
        List<Restaurant> retList = new ArrayList<>();
        for (Restaurant restaurant : restaurants) {
            if (restaurant.getCompanyBrand().isMobileOrderingFlag()) {
                retList.add(restaurant);
            }
        }
        return retList;
    }

    protected boolean isTheLastPage(Restaurant[] restaurants) {
        // True when the response is non-empty but shorter than LANDING_RESTAURANTS_COUNT,
        // or when it is empty while rows are already shown. For example, with
        // mOffset 0 a response of 30 rows gives true and one of 50 gives false.
        // mFilteredBySelectedBrandsRestaurants must already be set before this is called.
        return (restaurants.length < LANDING_RESTAURANTS_COUNT && restaurants.length != 0) ||
                (restaurants.length == 0 && mFilteredBySelectedBrandsRestaurants.size() > 0);
    }

    /**
     * Find nearest brand and set it add as selected
     *
     * @param locationForRequest location to find nearest brand
     * @return true if nearest brand set, false otherwise
     */
    private boolean setNearestBrand(Location locationForRequest) {
        // Works only when a location existed at request time or there is a single enabled brand.
        // The chosen brand is saved as the selection and becomes the request brand list for later
        // pages.
        if (locationForRequest != null || isOnlyOneBrand()) {
            CompanyBrand brand = findTheNearestEnabledBrand(mAllRestaurants);
            if (brand != null) {
                List<CompanyBrand> brands = Collections.singletonList(brand);
                setSelectedBrand(brands);
                mBrandsForCurrentRequest = brands;
                return true;
            }
        }
        return false;
    }

    /**
     * The pickup tab shows unless its presenter exists and has no cached rows. The delivery tab
     * also shows while a postal filter is set, even with no rows. Example: pickup was shown and
     * its cache is now empty, so showTabs(false, true) is sent.
     */
    private void changeTabs() {
        Log.d(TAG, "changeTabs: Previous pickUp =" + mShowPickUpTab + " delivery =" + mShowDeliveryTab);
        boolean isPreviousTabPickUp = mShowPickUpTab;
        boolean isPreviousTabDelivery = mShowDeliveryTab;
        mShowPickUpTab = mPickUpPresenter == null || mPickUpPresenter.getCachedRestaurants().size() != 0;
        mShowDeliveryTab = mDeliveryPresenter == null ||
                (mDeliveryPresenter.getCachedRestaurants().size() != 0
                        || mDeliveryPresenter.getPostalFilter() != null);
        if (mShowPickUpTab != isPreviousTabPickUp || mShowDeliveryTab != isPreviousTabDelivery) {
            Log.d(TAG, "changeTabs: Changed pickUp =" + mShowPickUpTab + " delivery =" + mShowDeliveryTab);
            mView.showTabs(mShowPickUpTab, mShowDeliveryTab);
        }
        Log.d(TAG, "changeTabs: After pickUp =" + mShowPickUpTab + " delivery =" + mShowDeliveryTab);
    }

    /**
     * Matches on brand id rather than object equality, and keeps mAllRestaurants order. A null
     * selection gives an empty list.
     */
    private List<Restaurant> filterBySelectedCampuses() {
        List<Restaurant> restaurantsFilteredBySelectedCampuses = new ArrayList<>();
        if (mSelectedBrands == null) return restaurantsFilteredBySelectedCampuses;
        for (Restaurant restaurant : mAllRestaurants) {
            for (CompanyBrand campus : mSelectedBrands) {
                if (restaurant.getCompanyBrand().getId() == campus.getId()) {
                    restaurantsFilteredBySelectedCampuses.add(restaurant);
                }
            }
        }

        return restaurantsFilteredBySelectedCampuses;
    }

    /**
     * Save Selected By Customer list of Brands
     *
     * @param brands brands to save as selected
     */
    private void setSelectedBrand(List<CompanyBrand> brands) {
        mBrandsDataSource.saveSelectedBrands(brands);
        mSelectedBrands = brands;
    }

    /**
     * Find nearest to user restaurant in array
     *
     * @param restaurants - user's list of restaurants
     * @return nearest enabled brand
     */
    @Nullable
    private CompanyBrand findTheNearestEnabledBrand(List<Restaurant> restaurants) {
        // A single enabled brand is returned without scanning. Otherwise, among restaurants whose
        // brand is enabled and contained in mAllBrands, the smallest getDistance wins, and ties
        // keep the earlier row. Example: A at 2.5 and B at 1.0 give B's brand.
        Restaurant bestResult = null;
        if (isOnlyOneBrand()) {
            return mAllBrands.get(0);
        }
        for (Restaurant restaurant : restaurants) {
            CompanyBrand brand = restaurant.getCompanyBrand();
            if (brand.isEnabled() && mAllBrands.contains(brand)) {
                if (bestResult == null) {
                    bestResult = restaurant;
                } else if (restaurant.getDistance() < bestResult.getDistance()) {
                    bestResult = restaurant;
                }
            }
        }
        return bestResult == null ? null : bestResult.getCompanyBrand();
    }

    private boolean isOnlyOneBrand() {
        return mAllBrands != null && mAllBrands.size() == 1 && mAllBrands.get(0).isEnabled();
    }

    @Override
    public void stop() {
        disableRetrieveCurrentLocation();
    }

    @Override
    public void onFabClicked() {
        if (isCustomerGuest()) {
            mView.showSignIn();
        } else {
            if (mCustomerCards != null) {
                mView.showCards(mCustomerCards);
            } else {
                mFabClicked = true;
                getCustomerCards();
            }
            mView.showLoading();
        }
    }

    private boolean isCustomerGuest() {
        return mCustomer == null || mCustomer.isGuest();
    }

    private void disableRetrieveCurrentLocation() {
        Log.d(TAG, "disableRetrieveCurrentLocation: ");
        mLocationDataSource.disableRetrieveLocationData();
    }

    @Override
    public void onDataLoaded(Location location) {
        if (location != null) {
            Log.d(TAG, "onDataLoaded: Location - Longitude:" + location.getLongitude() + "Latitude:" + location.getLatitude());
        }
        this.mLocation = location;
    }


    @Override
    public void onDataNotAvailable(String error) {

    }

    /**
     * These setters wire the page presenters after construction. showRestaurants and resetStates
     * null-check the pickup, delivery and dine-in presenters, but not this one.
     */
    void setAllRestaurantPresenter(BaseRestaurantsListPresenter allRestaurantsPresenter) {
        this.mAllRestaurantsPresenter = allRestaurantsPresenter;
    }

    void setPickUpPresenter(PickUpRestaurantsPresenter pickUpPresenter) {
        this.mPickUpPresenter = pickUpPresenter;
    }

    void setDeliveryPresenter(DeliveryRestaurantsPresenter deliveryPresenter) {
        this.mDeliveryPresenter = deliveryPresenter;
    }

    void setOffersPresenter(OffersPresenter offersPresenter) {
        this.mOffersPresenter = offersPresenter;
    }

    void setCardsPresenter(CardsPresenter cardsPresenter) {
        this.mCardsPresenter = cardsPresenter;
    }

    /**
     * Keeps the already loaded restaurants of the previous pages and appends the new page.
     *
     * @param restaurants - latest list of restaurants received from the server
     */
    private List<Restaurant> formFullList(List<Restaurant> restaurants, int offset, int limitRestaurants) {
        Log.d(TAG, "formFullList: before mRestaurants.size() =" + mAllRestaurants.size() + " incoming param restaurants.size()" + restaurants.size() + " offset = " + offset);
        List<Restaurant> newRestaurants = new ArrayList<>(mAllRestaurants);
        // A single held row with the same id as a single incoming row returns the incoming list
        // directly.
        if (mAllRestaurants.size() == 1 && restaurants.size() == 1 &&
                mAllRestaurants.get(0).getId() == restaurants.get(0).getId()) {
            return restaurants;
        }
        // The cut is clamped to the current size, so an offset beyond the loaded rows just appends
        // the page.
        int toIndex = offset * limitRestaurants;
        newRestaurants = newRestaurants.subList(0, (toIndex <= newRestaurants.size()) ? toIndex : newRestaurants.size());
        newRestaurants.addAll(restaurants);
        Log.d(TAG, "formFullList: after newRestaurants.size() =" + newRestaurants.size());

        return newRestaurants;
    }

    /**
     * Depending on viewId user to different Presenters
     *
     * @param position index of displaying view
     * @param holder   contract view
     * @param viewId   view identification
     */
    @Override
    public void onBindRepositoryRowViewAtPosition(int position, RepositoryRowView holder, int viewId) {
        // An unknown view id binds nothing.
        switch (viewId) {
            case ViewTypes.ALL_RESTAURANTS_VIEW:
                mAllRestaurantsPresenter.onBindRepositoryRowViewAtPosition(position, holder, viewId);
                break;
            case ViewTypes.PICK_UP_RESTAURANTS_VIEW:
                mPickUpPresenter.onBindRepositoryRowViewAtPosition(position, holder, viewId);
                break;
            case ViewTypes.DELIVERY_RESTAURANTS_VIEW:
                mDeliveryPresenter.onBindRepositoryRowViewAtPosition(position, holder, viewId);
                break;
            case ViewTypes.DINE_IN_RESTAURANTS_VIEW:
                mDineInPresenter.onBindRepositoryRowViewAtPosition(position, holder, viewId);
                break;
            default:
                break;
        }
    }

    @Override
    public int getRepositoriesRowsCount(int viewId) {
        // Unknown view ids fall through to the delivery presenter, here and in the other
        // forwarding methods below.
        switch (viewId) {
            case ViewTypes.ALL_RESTAURANTS_VIEW:
                return mAllRestaurantsPresenter.getRepositoriesRowsCount(viewId);
            case ViewTypes.PICK_UP_RESTAURANTS_VIEW:
                return mPickUpPresenter.getRepositoriesRowsCount(viewId);
            case ViewTypes.DINE_IN_RESTAURANTS_VIEW:
                return mDineInPresenter.getRepositoriesRowsCount(viewId);
            default:
                return mDeliveryPresenter.getRepositoriesRowsCount(viewId);
        }
    }

    @Override
    public ItemClickListener onItemClick(int viewId) {
        switch (viewId) {
            case ViewTypes.ALL_RESTAURANTS_VIEW:
                return mAllRestaurantsPresenter.onItemClick(viewId);
            case ViewTypes.PICK_UP_RESTAURANTS_VIEW:
                return mPickUpPresenter.onItemClick(viewId);
            case ViewTypes.DINE_IN_RESTAURANTS_VIEW:
                return mDineInPresenter.onItemClick(viewId);
            default:
                return mDeliveryPresenter.onItemClick(viewId);
        }
    }

    @Override
    public void loadRestaurants(int viewId) {
        switch (viewId) {
            case ViewTypes.ALL_RESTAURANTS_VIEW:
                mAllRestaurantsPresenter.showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
                break;
            case ViewTypes.PICK_UP_RESTAURANTS_VIEW:
                mPickUpPresenter.showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
                break;
            case ViewTypes.DINE_IN_RESTAURANTS_VIEW:
                mDineInPresenter.showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
                break;
            default:
                mDeliveryPresenter.showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
                break;
        }
    }

    @Override
    public void setViewReadyFlag(boolean isReadyView, int viewId) {
        switch (viewId) {
            case ViewTypes.ALL_RESTAURANTS_VIEW:
                mAllRestaurantsPresenter.setViewReadyFlag(isReadyView, viewId);
                break;
            case ViewTypes.PICK_UP_RESTAURANTS_VIEW:
                mPickUpPresenter.setViewReadyFlag(isReadyView, viewId);
                break;
            case ViewTypes.DINE_IN_RESTAURANTS_VIEW:
                mDineInPresenter.setViewReadyFlag(isReadyView, viewId);
                break;
            default:
                mDeliveryPresenter.setViewReadyFlag(isReadyView, viewId);
                break;
        }
    }

    /**
     * This presenter keeps no page cache of its own and always reports itself as ready; changeTabs
     * reads the page presenters' caches instead.
     */
    @Nullable
    @Override
    public List<Restaurant> getCachedRestaurants() {
        return null;
    }

    @Override
    public boolean isViewReady() {
        return true;
    }

    /**
     * Passes the restaurants to the page presenters, or shows the single restaurant or hides the page.
     */
    @Override
    public void showRestaurants(List<Restaurant> restaurants, int offset, int restaurantsCount,
            boolean lastPage) {
        //if mSingleRestaurantShowInside and (mobile ordering is off for all brands
        // or there are no restaurants) => hide the restaurants page.
        if (mSettings.isSingleRestaurantShowInside() &&
                ((mAllBrands != null && isAllBrandsMobileOrderingOff()) || restaurants.size() == 0)) {
            mView.hideRestaurantsPage();
        } else {
            if (restaurants.size() == 1 && mSettings.isSingleRestaurantShowInside()) {
                mView.showSingleRestaurantInside(restaurants.get(0));
            } else {
                if (mSettings.isSingleRestaurantShowInside()) {
                    mView.showRestaurantList();
                }
                mAllRestaurantsPresenter.showRestaurants(restaurants, offset,
                        restaurantsCount, lastPage);
            }
        }

        if (mDeliveryPresenter != null) {
            mDeliveryPresenter.showRestaurants(restaurants, offset,
                    restaurantsCount, lastPage);
        }
        if (mPickUpPresenter != null) {
            mPickUpPresenter.showRestaurants(restaurants, offset,
                    restaurantsCount, lastPage);
        }
        if (mDineInPresenter != null) {
            mDineInPresenter.showRestaurants(restaurants, offset,
                    restaurantsCount, lastPage);
        }
    }

    /**
     * Computed once from mAllBrands; an empty list gives true. It is only called when mAllBrands
     * is non-null.
     */
    private boolean isAllBrandsMobileOrderingOff() {
        if (mIsAllBrandsMobileOrderingOff == null) {
            boolean isAllOff = true;
            for (CompanyBrand brand : mAllBrands) {
                if (brand.isMobileOrderingFlag()) {
                    isAllOff = false;
                    break;
                }
            }
            mIsAllBrandsMobileOrderingOff = isAllOff;
        }
        return mIsAllBrandsMobileOrderingOff;
    }

    @Override
    public void onRefreshRestaurantList() {
        resetStates();
        loadRestaurants(true, true);
    }

    /**
     * With mOffset 0, the next formFullList call replaces mAllRestaurants instead of appending to
     * it.
     */
    private void resetStates() {
        mAllRestaurantsPresenter.onRefreshRestaurantList();
        if (mPickUpPresenter != null) {
            mPickUpPresenter.onRefreshRestaurantList();
        }
        if (mDeliveryPresenter != null) {
            mDeliveryPresenter.onRefreshRestaurantList();
        }
        if (mDineInPresenter != null) {
            mDineInPresenter.onRefreshRestaurantList();
        }
        mOffset = 0;
    }

    @Override
    public void onNeedMoreRestaurants(int offset) {
        Log.d(TAG, "onNeedMoreRestaurants: " + offset);
        mOffset = offset;
        loadRestaurants(false, true);
    }

    @Override
    public void getPostalCodeByLocation() {
        // Passes the current location, which may be null.
        mDeliveryPresenter.getPostalCodeByLocation(mLocation, mLocationDataSource);
    }

    @Override
    public void cancelPostalLocation() {
        // After the postal filter changes, the delivery page is redrawn from the stored filtered
        // list without a new request.
        mDeliveryPresenter.cancelPostalLocation();
        mDeliveryPresenter.showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
    }

    @Override
    public void filterDeliveryByPostalCode(String postalCode) {
        mDeliveryPresenter.filterDeliveryByPostalCode(postalCode);
        mDeliveryPresenter.showRestaurants(mFilteredBySelectedBrandsRestaurants, mOffset, LANDING_RESTAURANTS_COUNT, mLastPage);
    }

    void onBrandsClick() {
        mView.showBrands(mBrandsForCurrentRequest);
    }

    void onBrandsSelected(ArrayList<CompanyBrand> brands) {
        // An equal list (same elements in the same order) changes nothing. Otherwise the selection
        // is saved and paging reset, but no request is started here.
        if (mSelectedBrands == null || !mSelectedBrands.equals(brands)) {
            mBrandsForCurrentRequest = brands;
            mSelectedBrands = brands;
            mBrandsDataSource.saveSelectedBrands(brands);

            resetStates();
        }
    }

    public void onLogout() {
        // mCustomer must be non-null here; the token is unregistered only for a non-guest, and
        // then replaced by a default customer. Brand lists and offers are cleared, in memory and
        // in the data source, only when sign-in is mandatory.
        mCustomerCardDataSource.removeCards();
        mView.showFabDefaultText();
        if (!mCustomer.isGuest()) {
            unRegisterNotification();
        }
        mNotificationToken = null;
        mCustomer = Customer.createDefaultCustomer();
        if (isSignInMandatory()) {
            mSelectedBrands = new ArrayList<>();
            mBrandsDataSource.refreshSelectedBrands();

            mAllBrands = new ArrayList<>();
            mBrandsDataSource.removeAllBrandsList();
            mBrandsDataSource.removeSelectedBrandsList();

            if (mOffersPresenter != null) {
                mOffersPresenter.clearOffers();
            }

            mView.showSignIn();
        }
    }

    @Override
    public void onNetworkStatusChanged() {
        // The non-short-circuit & evaluates the network check every time. The brand chain restarts
        // only after a recorded offline start, in either landing mode.
        if (mIsNoInternetFlag & mCommonDataSource.isNetworkInternetConnectedOrConnecting()) {
            mIsNoInternetFlag = false;
            getSelectedBrands();
        }

    }

    public void onUserAccessCodeChanged() {
        // Clears the cached mobile-ordering result, both brand lists, the offers and the stored
        // restaurants. mOffersPresenter must be set, and no reload starts here.
        mIsAllBrandsMobileOrderingOff = null;

        mSelectedBrands = new ArrayList<>();
        mBrandsDataSource.refreshSelectedBrands();

        mAllBrands = new ArrayList<>();
        mBrandsDataSource.removeAllBrandsList();
        mBrandsDataSource.removeSelectedBrandsList();
        mOffersPresenter.notifyAccountChanged();
        mRestaurantsDataSource.deleteAllRestaurants();
    }

    @Override
    public void notifyAccountChanged() {

    }

    @Override
    public void clearOffers() {

    }

    /**
     * The dine-in presenter may be absent for showRestaurants and resetStates, which null-check
     * it, but the row-forwarding methods use it for the dine-in view id.
     */
    public void setDineInPresenter(DineInRestaurantsPresenter dineInPresenter) {
        this.mDineInPresenter = dineInPresenter;
    }
}
