/*
 * Runs the landing screen: start() handles the first-launch sign-in, turns on location updates,
 * refreshes cached restaurants if the customer or data changed, then starts a chain that loads the
 * saved brand selection (or all brands) and then a page of restaurants for those brands. Loaded
 * restaurants are sorted favourites-first. If nothing is selected, the brand of the nearest
 * enabled restaurant is chosen and saved. Results go to the all, pick-up and delivery page
 * presenters, and recycler-view calls are routed to them by page index 0, 1, 2. Callbacks share
 * the location, brand lists, page offset and the updating and networkUnavailable flags. The
 * all-restaurants presenter must be set before start(), because refreshes and results use it
 * without a null check.
 */
package com.lorlalin.core.activities.landing.new_vision;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorlalin.core.activities.landing.new_vision.pages.BaseRestaurantsListContract;
import com.lorlalin.core.activities.landing.new_vision.pages.BaseRestaurantsListPresenter;
import com.lorlalin.core.activities.landing.new_vision.pages.DeliveryRestaurantsContract;
import com.lorlalin.core.activities.landing.new_vision.pages.DeliveryRestaurantsPresenter;
import com.lorlalin.core.activities.landing.new_vision.pages.PickUpRestaurantsContract;
import com.lorlalin.core.activities.landing.new_vision.pages.PickUpRestaurantsPresenter;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.ItemClickListener;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.RepositoryRowView;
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
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One object serves every page contract and also receives the location callbacks, so all pages
 * share one brand, location and paging state.
 */
public class LandingBetterMainPresenter implements LandingBetterContract.Presenter, BaseRestaurantsListContract.Presenter,
        DeliveryRestaurantsContract.Presenter, PickUpRestaurantsContract.Presenter,
        LoadDataCallback<Location> {
    private final static String TAG = LandingBetterMainPresenter.class.getSimpleName();
    private final LandingBetterContract.View view;

    private final CustomerServiceManager customerServiceManager;
    private final RestaurantServiceManager restaurantServiceManager;
    private final BrandsDataSource brandsDataSource;
    private final CommonDataSource commonDataSource;
    private final CustomerCardsDataSource customerCardsDataSource;

    /**
     * Gives the restaurants for a location, brand list, page size, skip count and radius.
     */
    private RestaurantsDataSource restaurantsDataSource;
    /**
     * Brands used as the filter for the next restaurant request; set from the saved selection, all
     * brands, the nearest brand or setBrands.
     */
    private List<CompanyBrand> brands;
    private final LocationRepository locationRepository;
    private Location location;
    /**
     * Last page of restaurants loaded, sorted favourites-first; replaced by the brand-filtered
     * list when a nearest brand is picked.
     */
    private List<Restaurant> restaurants;

    private final Settings settings;
    @SuppressWarnings("FieldCanBeLocal")
    private final int pageSize = 50;
    /**
     * Page index, not a row count: page 2 with pageSize 50 asks the data source to skip 100 rows.
     */
    private int restaurantOffset = 0;

    private Customer customer;
    /**
     * While true, loaded restaurants are stored but nothing is shown; start() sets it true only on
     * the first app launch and false on every other start.
     */
    private boolean updating = false;
    /**
     * Set when start() finds no connection. It keeps loadAllBrands from showing the data error and
     * lets onNetworkStatusChanged reload once the connection returns.
     */
    private boolean networkUnavailable = false;
    /**
     * Null or empty means no user choice, which makes the restaurant callback pick the nearest
     * brand.
     */
    private List<CompanyBrand> selectedBrands;
    /**
     * Set only when the all-brands load succeeds; findNearestBrand only accepts brands contained
     * in this list.
     */
    private List<CompanyBrand> allBrands;

    /**
     * Both tab flags start true, so the view is told only when a load first disables a tab.
     */
    private boolean pickUpEnabled = true;
    boolean deliveryEnabled = true;

    /**
     * Gets each dependency from the app's data manager. loadCustomer runs after
     * customerServiceManager is assigned, since it reads from it, and takes a first snapshot of
     * the customer.
     */
    public LandingBetterMainPresenter(String appName, TacitApp tacitApp,
                                      @NonNull LandingBetterContract.View landingView) {
        DataManager dataManager = tacitApp.getDataManager();
        this.brandsDataSource = dataManager.getBrandsDataSource(appName);
        this.commonDataSource = dataManager.getCommonDataSource();
        this.restaurantsDataSource = dataManager.getRestaurantsDataSource();
        this.locationRepository = dataManager.getLocationDataSource();
        this.customerServiceManager = tacitApp.getCustomerManager();
        this.restaurantServiceManager = tacitApp.getRestaurantManager();
        this.settings = tacitApp.getSettings();
        loadCustomer();
        this.customerCardsDataSource = dataManager.getCustomerCardDataSource();
        this.view = landingView;
    }

    /**
     * Same setup as the other constructor, but every dependency is passed in directly rather than
     * taken from the app.
     */
    public LandingBetterMainPresenter(
            @NonNull CustomerCardsDataSource customerCardsDataSource,
            @NonNull CustomerServiceManager customerServiceManager,
            @NonNull BrandsDataSource brandsDataSource,
            @NonNull CommonDataSource commonDataSource,
            @NonNull RestaurantsDataSource restaurantsDataSource,
            @NonNull LocationRepository locationRepository,
            @NonNull RestaurantServiceManager restaurantServiceManager,
            Settings settings,
            LandingBetterContract.View landingView) {
        this.customerServiceManager = customerServiceManager;
        this.brandsDataSource = brandsDataSource;
        this.commonDataSource = commonDataSource;
        this.restaurantsDataSource = restaurantsDataSource;
        this.locationRepository = locationRepository;
        this.restaurantServiceManager = restaurantServiceManager;
        this.settings = settings;
        loadCustomer();
        this.customerCardsDataSource = customerCardsDataSource;
        this.view = landingView;
    }

    @Override
    public void start() {
        // On the first launch, sign-in is shown once, the persisted flag is cleared so later
        // starts skip it, and restaurant display is held back by the updating flag.
        if (isFirstTimeApp()) {
            this.view.showSignIn();
            clearFirstTimeFlag();
            setUpdating(true);
        } else {
            setUpdating(false);
        }
        // Registers for location before the brand chain runs; restaurants use whatever location
        // has arrived by the time they are requested, possibly none.
        enableLocationUpdates();
        // Must run before loadCustomer: it compares the previous customer snapshot with the
        // current one, and loadCustomer overwrites that snapshot.
        refreshOnChange();
        loadCustomer();
        initZenDesk();
        // Offline is only flagged here; the brand chain still runs, and the flag keeps the
        // all-brands failure quiet until onNetworkStatusChanged retries.
        if (!commonDataSource.isNetworkInternetConnectedOrConnecting()) {
            view.showNoNetwork();
            networkUnavailable = true;
        }
        loadSelectedBrands();
        // Balances are fetched only for a signed-in, non-guest customer when the loyalty setting
        // is on.
        if (isLoyaltyProgramEnabled() && !isGuestOrNoCustomer())
            loadCustomerCardBalances();
    }

    private boolean isLoyaltyProgramEnabled() {
        return settings.getClientAppLoyaltyProgram();
    }


    private void setUpdating(boolean updating) {
        this.updating = updating;
    }

    private void initZenDesk() {
        if (customer != null)
            view.initZenDeskOld(customer);
    }


    private void refreshOnChange() {
        Customer newCustomer = customerServiceManager.getCustomer();
        // Refreshes when a known customer logged out or changed (snapshot id 5, current id 7) or
        // the restaurant manager flags changed data. With no earlier snapshot, only the data flag
        // triggers it.
        if ((this.customer != null && (newCustomer == null || this.customer.getId() != newCustomer.getId())) || restaurantServiceManager.isDataChanged()) {
            // The flag is cleared first so the next start does not refresh again for the same
            // change.
            restaurantServiceManager.setDataChanged(false);
            refreshRestaurantsData();
            resetRestaurantPages();
        }
    }

    private void loadCustomer() {
        customer = customerServiceManager.getCustomer();
    }

    private void refreshRestaurantsData() {
        restaurantsDataSource.refreshRestaurants();
    }

    private void loadCustomerCardBalances() {
        customerCardsDataSource.getCardsWithBalance(new LoadDataCallback<List<CustomerCard>>() {
            // A failed balance load is ignored; the earned-points display is left as it was.
            @Override
            public void onDataNotAvailable(String message) {
            }

            @Override
            public void onDataLoaded(List<CustomerCard> cards) {
                // Cards are attached to the current customer before the total is computed, because
                // the total reads the balances from that customer.
                customer.setCustomerCards(cards);
                double total = getLoyaltyPointsTotal();
                view.showEarnedPoints(total);
            }
        });
    }

    private boolean isGuestOrNoCustomer() {
        return customer == null || customer.isGuest();
    }

    /**
     * Adds the total amounts of balances whose card type string equals the Loyalty enum name,
     * skipping null entries and types: Loyalty 10 + Gift 5 + Loyalty 2.5 gives 12.5.
     */
    private double getLoyaltyPointsTotal() {
        double total = 0;
        List<PaymentCardBalance> balances = customer.getCustomerCardsBalance();
        assert balances != null;
        for (PaymentCardBalance balance : balances) {
            if (balance != null && balance.getCardType() != null
                    && balance.getCardType().equals(Card.CardType.Loyalty.name()))
                total += balance.getTotalAmount();
        }
        return total;
    }

    private void enableLocationUpdates() {
        Log.d(TAG, "enableRetrieveCurrentLocation: ");
        // This presenter is registered as the location callback before retrieval is enabled, so
        // the first fix reaches onDataLoaded(Location).
        locationRepository.getLocationData(this);
        locationRepository.enableRetrieveLocationData();
    }

    private void clearFirstTimeFlag() {
        commonDataSource.setIsFirstTimeAppStarted(false);
    }

    private boolean isFirstTimeApp() {
        return commonDataSource.isFirstTimeAppStarted();
    }

    private void loadSelectedBrands() {
        Log.d(TAG, "getSelectedBrands: ");
        // A saved non-empty selection becomes both the selection and the request filter; an empty
        // or failed result falls back to all brands.
        brandsDataSource.getSelectedBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataNotAvailable(String message) {
                loadAllBrands();
            }

            @Override
            public void onDataLoaded(List<CompanyBrand> brands) {
                if (brands.size() > 0) {
                    selectedBrands = brands;
                    LandingBetterMainPresenter.this.brands = brands;
                    loadRestaurants(false, true);
                } else
                    loadAllBrands();
            }
        });
    }

    /**
     * On failure the brand chain stops here, showing the data error unless the network is flagged
     * unavailable. An empty list loads nothing.
     */
    private void loadAllBrands() {
        Log.d(TAG, "getAllBrands: ");
        brandsDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataNotAvailable(String message) {
                if (!networkUnavailable)
                    view.showDataNotAvailable();
            }

            @Override
            public void onDataLoaded(List<CompanyBrand> brands) {
                // An empty brand list stops the chain without loading restaurants or showing an
                // error.
                if (brands.size() > 0) {
                    allBrands = brands;
                    LandingBetterMainPresenter.this.brands = brands;
                    loadRestaurants(false, true);
                }
            }
        });
    }

    /**
     * refresh makes the data source refresh before the request; the request itself asks for page
     * restaurantOffset of pageSize rows.
     */
    private void loadRestaurants(boolean refresh, final boolean showLoadingUI) {
        Log.d(TAG, "loadRestaurants: ");
        if (refresh) {
            restaurantsDataSource.refreshRestaurants();
        }
        // Copy taken at request time, so the callback decides on nearest-brand selection by
        // whether a location was known when the request was made, not by later location updates.
        final Location locationCopy = (location != null) ? new Location(location) : null;
        restaurantsDataSource.getRestaurants(location,
                brands,
                pageSize,
                pageSize * restaurantOffset,
                commonDataSource.getRadiusForSearchRestaurants(),
                new LoadDataCallback<Restaurant[]>() {
                    @Override
                    public void onDataNotAvailable(String message) {
                        Log.d(TAG, "onDataNotAvailable: restaurants:" + message);
                        // Any restaurant failure shows the data error, even when the network was
                        // flagged unavailable.
                        view.showDataNotAvailable();
                    }

                    @Override
                    public void onDataLoaded(Restaurant[] restaurants) {
                        Log.d(TAG, "onDataLoaded: restaurants:" + Arrays.toString(restaurants));
                        // Arrays.sort on objects is stable, so favourites move to the front while
                        // each group keeps the data source's order.
                        Arrays.sort(restaurants, restaurantComparator());
                        // Arrays.asList keeps a fixed-size list backed by the sorted array.
                        LandingBetterMainPresenter.this.restaurants = Arrays.asList(restaurants);
                        if (updating)
                            return;
                        // With no selection and a known location, the nearest enabled brand is
                        // saved and the restaurants are cut down to it. If no brand qualifies, an
                        // empty brand list is shown and the unfiltered restaurants still appear.
                        // Without a location, only the empty brand list is shown and the method
                        // returns.
                        if (selectedBrands == null || selectedBrands.size() == 0) {
                            if (locationCopy != null) {
                                CompanyBrand brand = findNearestBrand(restaurants);
                                if (brand != null) {
                                    List<CompanyBrand> brandList = Collections.singletonList(brand);
                                    saveSelectedBrands(brandList);
                                    LandingBetterMainPresenter.this.brands = brandList;
                                    LandingBetterMainPresenter.this.restaurants = filterRestaurantsByBrands();
                                } else {
                                    view.showBrands(new ArrayList<CompanyBrand>());
                                }
                            } else {
                                view.showBrands(new ArrayList<CompanyBrand>());
                                return;
                            }
                        }
                        // Tab visibility is worked out after the page presenters have received the
                        // new restaurants, because it reads their lists.
                        showRestaurants(LandingBetterMainPresenter.this.restaurants, restaurantOffset, pageSize);
                        updateTabVisibility();
                    }

                    @NonNull
                    Comparator<Restaurant> restaurantComparator() {
                        // Orders only by the favourite flag: favourite before non-favourite, and
                        // every other pair compares equal.
                        return new Comparator<Restaurant>() {
                            private int compareFavorites(@NonNull Restaurant firstRestaurant, @NonNull Restaurant secondRestaurant) {
                                if (firstRestaurant.isFavoriteFlag() && !secondRestaurant.isFavoriteFlag()) {
                                    return -1;
                                }
                                if (secondRestaurant.isFavoriteFlag() && !firstRestaurant.isFavoriteFlag()) {
                                    return 1;
                                }
                                return 0;
                            }

                            @Override
                            public int compare(@NonNull Restaurant firstRestaurant, @NonNull Restaurant secondRestaurant) {
                                return compareFavorites(firstRestaurant, secondRestaurant);
                            }
                        };
                    }
                }
        );
    }

    /**
     * A tab counts as enabled when its presenter is absent (single layout) or has restaurants.
     * Delivery also stays enabled while a postal filter is set, even with zero matches. The view
     * is told only when a flag changes.
     */
    private void updateTabVisibility() {
        Log.d(TAG, "changePageView: Previous pickUp =" + pickUpEnabled + " delivery =" + deliveryEnabled);
        boolean prevPick = pickUpEnabled;
        boolean prevDel = deliveryEnabled;
        pickUpEnabled = pickUpPresenter == null ||
                pickUpPresenter.getRestaurants().size() != 0;
        deliveryEnabled = deliveryPresenter == null ||
                deliveryPresenter.getRestaurants().size() != 0 ||
                deliveryPresenter.getPostalFilter() != null;
        if (pickUpEnabled != prevPick || deliveryEnabled != prevDel) {
            Log.d(TAG, "changePageView: Changed pickUp =" + pickUpEnabled + " delivery =" + deliveryEnabled);
            view.showTabs(pickUpEnabled, deliveryEnabled);
        }
        Log.d(TAG, "changePageView: After pickUp =" + pickUpEnabled + " delivery =" + deliveryEnabled);

    }

    /**
     * Keeps restaurants whose brand id matches a selected brand id. Selection [3] with restaurants
     * of brands 3, 4, 3 keeps two. Each restaurant must have a brand.
     */
    private List<Restaurant> filterRestaurantsByBrands() {
        List<Restaurant> filtered = new ArrayList<>();
        if (selectedBrands == null)
            return filtered;
        for (Restaurant restaurant : restaurants) {
            for (CompanyBrand brand : selectedBrands) {
                if (restaurant.getCompanyBrand().getId() == brand.getId()) {
                    filtered.add(restaurant);
                }
            }
        }
        return filtered;
    }

    /**
     * Persists the choice and keeps it in memory, so the next load skips nearest-brand selection.
     */
    private void saveSelectedBrands(List<CompanyBrand> brands) {
        brandsDataSource.saveSelectedBrands(brands);
        selectedBrands = brands;
    }

    /**
     * Scans for the smallest distance among restaurants whose brand is enabled and equal to an
     * entry of allBrands; the strict < keeps the first restaurant on ties. Brand A at 2.0 wins
     * over a disabled brand B at 1.5.
     */
    @Nullable
    private CompanyBrand findNearestBrand(Restaurant[] restaurants) {
        Restaurant nearest = null;
        for (Restaurant restaurant : restaurants) {
            CompanyBrand brand = restaurant.getCompanyBrand();
            if (brand.isEnabled() && allBrands.contains(brand))
                if (nearest == null || restaurant.getDistance() < nearest.getDistance()) {
                    nearest = restaurant;
                }
        }
        return nearest == null ? null : nearest.getCompanyBrand();
    }

    @Override
    public void stop() {
        // Only location retrieval is switched off; loaded data and the registered callback stay in
        // place.
        disableLocationUpdates();
    }

    @Override
    public void onFabClicked() {
        // Guests and unknown customers are sent to sign in. Others see cards for the first loaded
        // restaurant, a favourite if any, or null when nothing is loaded.
        if (isGuest()) {
            view.showSignIn();
        } else {
            view.showCards(restaurants != null && restaurants.size() > 0 ? restaurants.get(0) : null);
        }
    }

    private boolean isGuest() {
        return customer == null || customer.isGuest();
    }

    private void disableLocationUpdates() {
        Log.d(TAG, "disableRetrieveCurrentLocation: ");
        locationRepository.disableRetrieveLocationData();
    }

    @Override
    public void onDataLoaded(Location location) {
        // A null location is stored too, which clears the last known one for later requests.
        if (location != null)
            Log.d(TAG, "onDataLoaded: Location " +
                    "- Longitude:" + location.getLongitude() +
                    "Latitude:" + location.getLatitude());
        this.location = location;
    }

    /**
     * A location failure is ignored, so the last known location stays in use.
     */
    @Override
    public void onDataNotAvailable(String message) {

    }

    /**
     * Pick-up and delivery stay null in the single-fragment layout; the all-restaurants presenter
     * is needed by both layouts.
     */
    private BaseRestaurantsListPresenter allRestaurantsPresenter;
    private PickUpRestaurantsPresenter pickUpPresenter;
    private DeliveryRestaurantsPresenter deliveryPresenter;


    void setAllRestaurantsPresenter(BaseRestaurantsListPresenter allRestaurantsPresenter) {
        this.allRestaurantsPresenter = allRestaurantsPresenter;
    }

    void setPickUpPresenter(PickUpRestaurantsPresenter pickUpRestaurantsPresenter) {
        this.pickUpPresenter = pickUpRestaurantsPresenter;
    }

    void setDeliveryPresenter(DeliveryRestaurantsPresenter deliveryPresenter) {
        this.deliveryPresenter = deliveryPresenter;
    }

    //region Recycler Views
    @Override
    public void onBindRepositoryRowViewAtPosition(int position, RepositoryRowView rowView, int page) {

        // Page 0 is all restaurants, 1 pick-up, 2 delivery; any other page binds nothing.
        switch (page) {
            case 0:
                allRestaurantsPresenter.onBindRepositoryRowViewAtPosition(position, rowView, page);
                break;
            case 1:
                pickUpPresenter.onBindRepositoryRowViewAtPosition(position, rowView, page);
                break;
            case 2:
                deliveryPresenter.onBindRepositoryRowViewAtPosition(position, rowView, page);
                break;
        }
    }

    @Override
    public int getRepositoriesRowsCount(int page) {
        // Pages other than 0 and 1 go to the delivery presenter, which must be set.
        switch (page) {
            case 0:
                return allRestaurantsPresenter.getRepositoriesRowsCount(page);
            case 1:
                return pickUpPresenter.getRepositoriesRowsCount(page);
            case 2:
            default:
                return deliveryPresenter.getRepositoriesRowsCount(page);
        }
    }

    @Override
    public ItemClickListener onItemClick(int page) {
        // Pages other than 0 and 1 get the delivery presenter's listener.
        switch (page) {
            case 0:
                return allRestaurantsPresenter.onItemClick(page);
            case 1:
                return pickUpPresenter.onItemClick(page);
            case 2:
            default:
                return deliveryPresenter.onItemClick(page);
        }
    }

    @Override
    public List<Restaurant> getRestaurants() {
        return null;
    }
    //endregion

    @Override
    public void showRestaurants(List<Restaurant> restaurants, int restaurantOffset, int pageSize) {
        // The all-restaurants page always gets the list; the other two get it only when they
        // exist.
        allRestaurantsPresenter.showRestaurants(restaurants, restaurantOffset, pageSize);
        if (deliveryPresenter != null)
            deliveryPresenter.showRestaurants(restaurants, restaurantOffset, pageSize);
        if (pickUpPresenter != null)
            pickUpPresenter.showRestaurants(restaurants, restaurantOffset, pageSize);
    }

    @Override
    public void onRefreshRestaurantList() {
        // Clears every page and resets the offset to 0 before loading, so the refreshed first page
        // does not pile onto old rows.
        resetRestaurantPages();
        loadRestaurants(true, true);
    }

    /**
     * Only clears the pages and rewinds paging; it starts no load itself.
     */
    private void resetRestaurantPages() {
        allRestaurantsPresenter.onRefreshRestaurantList();
        if (pickUpPresenter != null)
            pickUpPresenter.onRefreshRestaurantList();
        if (deliveryPresenter != null)
            deliveryPresenter.onRefreshRestaurantList();
        this.restaurantOffset = 0;
    }

    @Override
    public void onNeedMoreRestaurants(int page) {
        Log.d(TAG, "onNeedMoreRestaurants: " + page);
        // The page index becomes the offset, so page 3 requests rows 150 to 199.
        this.restaurantOffset = page;
        loadRestaurants(false, true);
    }

    @Override
    public void getPostalCodeByLocation() {
        // Passes the last known location, which may be null; needs the delivery presenter of the
        // tabbed layout.
        deliveryPresenter.getPostalCodeByLocation(location, locationRepository);
    }

    @Override
    public void cancelPostalLocation() {
        // Needs the delivery presenter of the tabbed layout; forwards without a null check.
        deliveryPresenter.cancelPostalLocation();
    }

    @Override
    public void filterDeliveryByPostalCode(String postal) {
        // Needs the delivery presenter of the tabbed layout; forwards without a null check.
        deliveryPresenter.filterDeliveryByPostalCode(postal);
    }

    void showBrandsOnView() {
        // Shows the brand list currently used as the request filter, which may be null before any
        // brands load.
        view.showBrands(brands);
    }

    void setBrands(ArrayList<CompanyBrand> brands) {
        // Uses List.equals, so the same brands in the same order change nothing. Otherwise it
        // updates the filter and selection, saves them, and clears the pages without starting a
        // load.
        if (this.brands == null || !this.brands.equals(brands)) {
            this.brands = brands;
            this.selectedBrands = brands;
            brandsDataSource.saveSelectedBrands(brands);
            resetRestaurantPages();
        }
    }

    public void onLogout() {
        customerCardsDataSource.removeCards();
        view.showFabDefaultText();
        // Cards are removed from the store, and the customer snapshot is replaced with the default
        // customer.
        customer = Customer.createDefaultCustomer();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onNetworkStatusChanged() {
        // The non-short-circuit & runs the network check even when no outage was flagged. The
        // brand chain restarts only when start() saw no network and a connection is now available.
        if (networkUnavailable & commonDataSource.isNetworkInternetConnectedOrConnecting()) {
            networkUnavailable = false;
            loadSelectedBrands();
        }
    }
}
