/*
 * Serves restaurant lists, restaurant details and menus by checking in-memory maps first, then the
 * local store if its expiry check passes, and then the remote source. Network results are written
 * back to the maps and, for lists and details, to the local store, so later calls can be answered
 * without a fetch. The three maps and dirty flags are mutable state changed from callbacks of both
 * sources. refreshRestaurants marks lists dirty, and the next successful list load clears that
 * flag. The LiveData getRestaurants builds a NetworkBoundResource over the same two sources.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.datasource.RestaurantCacheKey;
import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.utils.AppExecutors;
import com.lorlalin.core.utils.EspressoIdlingResource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Concrete implementation to load restaurants and menus from the data sources into a cache.
 */
public class RestaurantsRepository implements RestaurantsDataSource {
    /**
     * This holds the single shared instance. Once it is set, getInstance returns it and ignores
     * the sources and executor passed on later calls.
     */
    private static RestaurantsRepository INSTANCE = null;
    private final RestaurantsDataSource mRestaurantsRemoteDataSource;
    private final RestaurantsDataSource mRestaurantsLocalDataSource;
    private final AppExecutors mAppExecutor;
    /**
     * List pages are keyed by the five query values. The map is allocated lazily, so null and
     * empty both mean no lists are cached.
     */
    private Map<RestaurantCacheKey, Restaurant[]> mCachedRestaurants;
    /**
     * Restaurant details are keyed by id and filled from both local and remote detail loads.
     */
    private Map<Integer, Restaurant> mCachedRestaurantsDetails;
    /**
     * Menus are keyed by restaurant id and filled only from remote menu loads.
     */
    private Map<Integer, Menu[]> mCachedMenus;

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    private boolean mCacheIsDirty = false;
    /**
     * This is set false whenever a detail is cached. getRestaurant and getMenus both skip their
     * in-memory hit while it is true.
     */
    private boolean mCacheDetailsIsDirty = false;
    private boolean mCacheMenusIsDirty = false;

    // Prevent direct instantiation.
    private RestaurantsRepository(@NonNull RestaurantsDataSource restaurantsRemoteDataSource,
                                  @NonNull RestaurantsDataSource restaurantsLocalDataSource,
                                  AppExecutors appExecutor) {
        mRestaurantsRemoteDataSource = restaurantsRemoteDataSource;
        mRestaurantsLocalDataSource = restaurantsLocalDataSource;
        mAppExecutor = appExecutor;
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param restaurantsRemoteDataSource the backend data source
     * @param restaurantsLocalDataSource  the device storage data source
     * @return the {@link RestaurantsRepository} instance
     */
    public static RestaurantsRepository getInstance(RestaurantsDataSource restaurantsRemoteDataSource,
                                                    RestaurantsDataSource restaurantsLocalDataSource,
                                                    AppExecutors appExecutor) {
        if (INSTANCE == null) {
            INSTANCE = new RestaurantsRepository(restaurantsRemoteDataSource, restaurantsLocalDataSource,
                    appExecutor);
        }
        return INSTANCE;
    }

    @Override
    public void setCacheRestaurantDetailExpirationTime(long cacheRestaurantDetailExpirationTime) {
        // Only the local source tracks expiry, so the setting is forwarded there and not to the
        // remote one.
        mRestaurantsLocalDataSource.setCacheRestaurantDetailExpirationTime(cacheRestaurantDetailExpirationTime);
    }

    @Override
    public void getRestaurants(Location location,
                               List<CompanyBrand> selectedBrands,
                               int limit,
                               int offset,
                               int radiusInKm,
                               final LoadDataCallback<Restaurant[]> callback) {
        // The order of preference is the in-memory page, then the local store when it has not
        // expired, then the network. Setting mCacheIsDirty through refreshRestaurants skips the
        // first two.
        Restaurant[] cachedRestaurant = getRestaurantWithKey(location, selectedBrands, limit, offset, radiusInKm);
        if (cachedRestaurant != null && !mCacheIsDirty) {
            callback.onDataLoaded(cachedRestaurant);
        } else if (!mCacheIsDirty
                && isRestaurantListCacheNotExpired(location, selectedBrands, limit, offset, radiusInKm)) {
            // Query the local storage first, then refresh from the network.
            mRestaurantsLocalDataSource.getRestaurants(location, selectedBrands, limit, offset, radiusInKm, new LoadDataCallback<Restaurant[]>() {
                @Override
                public void onDataLoaded(Restaurant[] restaurants) {
                    // Stored data is put in the memory map and delivered at once, and then the
                    // network is queried anyway. The caller's onDataLoaded therefore runs a second
                    // time with fresh data, or onDataNotAvailable runs if that fetch fails.
                    refreshCache(restaurants, offset, limit, radiusInKm, location, selectedBrands);
                    callback.onDataLoaded(restaurants);
                    getRemoteDataSource(location, selectedBrands, limit, offset, radiusInKm, callback);
                }

                @Override
                public void onDataNotAvailable(String message) {
                    // An empty or failing local read falls through to the network, so in this case
                    // the caller hears from one source only.
                    getRemoteDataSource(location, selectedBrands, limit, offset, radiusInKm, callback);
                }
            });
        } else {
            getRemoteDataSource(location, selectedBrands, limit, offset, radiusInKm, callback);
        }
    }

    @Override
    public void getAllRestaurants(Location location,
                                  List<CompanyBrand> selectedBrands,
                                  int limit,
                                  int offset,
                                  int radiusInKm,
                                  final LoadDataCallback<Restaurant[]> callback) {
        throw new RuntimeException("getAllRestaurants() Not implemented");
    }

    @Override
    public LiveData<Resource<Restaurant[]>> getAllRestaurantsLive(Location location,
                                                                  List<CompanyBrand> selectedBrands,
                                                                  int limit,
                                                                  int offset,
                                                                  int radiusInKm) {
        // Live list queries with this signature bypass every cache and come straight from the
        // remote source.
        return mRestaurantsRemoteDataSource.getAllRestaurantsLive(location, selectedBrands, limit, offset, radiusInKm);
    }

    @Override
    public void getRestaurant(int restaurantId, final LoadDataCallback<Restaurant> callback) {
        // This follows the same three-step lookup as the list version, except that a local hit is
        // not followed by a network refresh.
        Restaurant cachedRestaurant = getResturantDetailWithId(restaurantId);
        if (cachedRestaurant != null && !mCacheDetailsIsDirty) {
            callback.onDataLoaded(cachedRestaurant);
            return;
        }

        if (!mCacheDetailsIsDirty && isRestaurantDetailCacheNotExpired(restaurantId)) {
            // Query the local storage if available. If not, query the network.
            EspressoIdlingResource.increment(); // App is busy until further notice
            mRestaurantsLocalDataSource.getRestaurant(restaurantId, new LoadDataCallback<Restaurant>() {
                @Override
                public void onDataLoaded(Restaurant restaurant) {
                    refreshCache(restaurant);
                    EspressoIdlingResource.decrement(); // Set app as idle.
                    callback.onDataLoaded(restaurant);
                }

                @Override
                public void onDataNotAvailable(String message) {
                    // Decrementing before getRemoteDetails keeps the idling counter balanced,
                    // because that method increments again for its own request.
                    EspressoIdlingResource.decrement(); // Set app as idle.
                    getRemoteDetails(restaurantId, callback);
                }
            });
        } else {
            getRemoteDetails(restaurantId, callback);
        }
    }

    @Override
    public boolean isRestaurantDetailCacheNotExpired(int restaurantId) {
        return mRestaurantsLocalDataSource.isRestaurantDetailCacheNotExpired(restaurantId);
    }

    @Override
    public boolean isRestaurantListCacheNotExpired(Location location,
                                                   List<CompanyBrand> selectedBrands,
                                                   int limit,
                                                   int offset,
                                                   int radiusInKm) {
        return mRestaurantsLocalDataSource.isRestaurantListCacheNotExpired(location,
                selectedBrands, limit, offset, radiusInKm);
    }

    @Override
    public void getMenus(final int restaurantId, final LoadDataCallback<Menu[]> callback) {
        Menu[] cacheMenus = getMenusWithRestaurantId(restaurantId);
        // In this class menus are neither read from nor written to the local store, so a memory
        // miss goes straight to the remote source.
        if (cacheMenus != null && !mCacheDetailsIsDirty) {
            callback.onDataLoaded(cacheMenus);
            return;
        }

        getRemoteMenus(restaurantId, callback);
    }

    private void getRemoteMenus(final int restaurantId, final LoadDataCallback<Menu[]> callback) {
        mRestaurantsRemoteDataSource.getMenus(restaurantId, new LoadDataCallback<Menu[]>() {
            @Override
            public void onDataLoaded(Menu[] menus) {
                // Only successful results are cached. A failure leaves the map unchanged and
                // passes the message through.
                refreshCache(restaurantId, menus);
                callback.onDataLoaded(menus);
            }

            @Override
            public void onDataNotAvailable(String message) {
                callback.onDataNotAvailable(message);
            }
        });
    }

    private void refreshCache(int restaurantId, Menu[] menus) {
        if (mCachedMenus == null) {
            mCachedMenus = new LinkedHashMap<>();
        }
        // A later load for the same id overwrites the earlier menus.
        mCachedMenus.put(restaurantId, menus);
        mCacheMenusIsDirty = false;
    }

    private void getRemoteDetails(final int restaurantId, final LoadDataCallback<Restaurant> callback) {
        EspressoIdlingResource.increment(); // App is busy until further notice

        mRestaurantsRemoteDataSource.getRestaurant(restaurantId, new LoadDataCallback<Restaurant>() {
            @Override
            public void onDataLoaded(Restaurant restaurant) {
                // Memory and the local store are updated before the caller is told, so a follow-up
                // getRestaurant call hits the memory map.
                refreshCache(restaurant);
                refreshLocalDataSource(restaurant);
                EspressoIdlingResource.decrement(); // Set app as idle.
                callback.onDataLoaded(restaurant);
            }

            @Override
            public void onDataNotAvailable(String message) {
                EspressoIdlingResource.decrement(); // Set app as idle.
                callback.onDataNotAvailable(message);
            }
        });
    }

    @Override
    public void addToFavourites(Restaurant restaurant, final LoadDataCallback<Boolean> callback) {
        mRestaurantsRemoteDataSource.addToFavourites(restaurant, new LoadDataCallback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean returnObject) {
                // The remote change makes stored lists stale, so the whole local store is wiped.
                // The in-memory maps are left as they are, so a cached page can still be returned
                // until refreshRestaurants or deleteAllRestaurants runs.
                mRestaurantsLocalDataSource.deleteAllRestaurants();
                // The value delivered is fixed and independent of returnObject: true here, and
                // false in removeFromFavourites.
                callback.onDataLoaded(true);
            }

            @Override
            public void onDataNotAvailable(String message) {
                callback.onDataNotAvailable(message);
            }
        });
    }

    @Override
    public void removeFromFavourites(Restaurant restaurant, final LoadDataCallback<Boolean> callback) {
        mRestaurantsRemoteDataSource.removeFromFavourites(restaurant, new LoadDataCallback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean returnObject) {
                mRestaurantsLocalDataSource.deleteAllRestaurants();
                callback.onDataLoaded(false);
            }

            @Override
            public void onDataNotAvailable(String message) {
                callback.onDataNotAvailable(message);
            }
        });
    }

    private void getRemoteDataSource(Location location,
                                     List<CompanyBrand> selectedBrands,
                                     int limit,
                                     int offset,
                                     int radiusInKm,
                                     final LoadDataCallback<Restaurant[]> callback) {
        mRestaurantsRemoteDataSource.getRestaurants(location, selectedBrands, limit, offset, radiusInKm, new LoadDataCallback<Restaurant[]>() {
            @Override
            public void onDataLoaded(Restaurant[] restaurants) {
                // A successful fetch updates memory and the local store before the caller is
                // called. A failure touches neither.
                refreshCache(restaurants, offset, limit, radiusInKm, location, selectedBrands);
                refreshLocalDataSource(restaurants, offset, limit, radiusInKm, location, selectedBrands);
                callback.onDataLoaded(restaurants);
            }

            @Override
            public void onDataNotAvailable(String message) {
                callback.onDataNotAvailable(message);
            }
        });
    }

    private void refreshLocalDataSource(Restaurant[] restaurants,
                                        int offset,
                                        int limit,
                                        int radiusInKm,
                                        Location location,
                                        List<CompanyBrand> selectedBrands) {
        // The arguments are put back into the interface order: location, brands, limit, offset,
        // radius.
        mRestaurantsLocalDataSource.saveRestaurants(location, selectedBrands,
                limit, offset, radiusInKm, restaurants);
    }

    private void refreshLocalDataSource(Restaurant restaurant) {
        mRestaurantsLocalDataSource.saveRestaurantDetail(restaurant);
    }

    /**
     * The parameters come as offset, limit, radius, location, brands, unlike the public order. For
     * example, getRestaurants(loc, brands, 20, 40, 5, cb) stores its page through
     * refreshCache(arr, 40, 20, 5, loc, brands) under RestaurantCacheKey(40, 20, 5, loc, brands).
     */
    private void refreshCache(Restaurant[] restaurants,
                              int offset,
                              int limit,
                              int radiusInKm,
                              Location location,
                              List<CompanyBrand> selectedBrands) {
        if (mCachedRestaurants == null) {
            mCachedRestaurants = new LinkedHashMap<>();
        }
        // The constructor argument order matches getRestaurantWithKey, which a lookup needs in
        // order to find this entry. An existing entry for an equal key is replaced.
        mCachedRestaurants.put(new RestaurantCacheKey(offset, limit, radiusInKm, location, selectedBrands), restaurants);
        // Any successful list store clears the flag set by refreshRestaurants.
        mCacheIsDirty = false;
    }

    private void refreshCache(Restaurant restaurant) {
        if (mCachedRestaurantsDetails == null) {
            mCachedRestaurantsDetails = new LinkedHashMap<>();
        }
        mCachedRestaurantsDetails.put(restaurant.getId(), restaurant);

        // Replace the restaurant in every cached list that contains it
        if (mCachedRestaurants != null) {
            // Cached pages hold the same array objects that were handed to callers, so replacing
            // slots in place also changes arrays that callers already received. For example, if
            // restaurant 7 sits at index 3 of two cached pages, both pages get the new object at
            // index 3. Every element must be non-null, because getId is called on each one.
            for (Map.Entry<RestaurantCacheKey, Restaurant[]> entry : mCachedRestaurants.entrySet()) {
                Restaurant[] array = entry.getValue();
                for (int i = 0; i < array.length; i++) {
                    if (array[i].getId() == restaurant.getId()) {
                        array[i] = restaurant;
                    }
                }
            }
        }
        mCacheDetailsIsDirty = false;
    }

    @Override
    public void saveRestaurants(Location location,
                                List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm,
                                Restaurant[] restaurants) {

    }

    @Override
    public void saveRestaurantDetail(Restaurant restaurant) {
    }

    @Override
    public void refreshRestaurants() {
        // Only the list cache is marked dirty, so details and menus are still served from memory.
        mCacheIsDirty = true;
    }

    @Override
    public void deleteAllRestaurants() {
        // This clears the remote source, the local source and all three memory maps, and leaves
        // the dirty flags unchanged.
        mRestaurantsRemoteDataSource.deleteAllRestaurants();
        mRestaurantsLocalDataSource.deleteAllRestaurants();

        // Allocating a map when it is null means every map is non-null and empty afterwards.
        if (mCachedRestaurants == null) {
            mCachedRestaurants = new LinkedHashMap<>();
        }
        mCachedRestaurants.clear();

        if (mCachedRestaurantsDetails == null) {
            mCachedRestaurantsDetails = new LinkedHashMap<>();
        }
        mCachedRestaurantsDetails.clear();

        if (mCachedMenus == null) {
            mCachedMenus = new LinkedHashMap<>();
        }
        mCachedMenus.clear();
    }

    @Override
    public LiveData<Resource<Restaurant[]>> getRestaurants(Location location, List<CompanyBrand> brands, int limit,
                                                           int offset, int radius) {

        // The four overrides below give NetworkBoundResource its local read, its fetch decision,
        // its network call and the write of fetched data.
        return new NetworkBoundResource<Restaurant[], Restaurant[]>(mAppExecutor) {

            @Override
            protected void saveCallResult(@NonNull final Restaurant[] data) {
                // Fetched data goes to the same memory map and local store as in the callback
                // path, under the same five-value key.
                refreshCache(data, offset, limit, radius, location, brands);
                refreshLocalDataSource(data, offset, limit, radius,
                        location, brands);
            }

            @Override
            protected boolean shouldFetch(@Nullable final Restaurant[] data) {
                // A network fetch happens only on a null local result, which the
                // onDataNotAvailable branch of loadFromDb posts. Any stored array, even an empty
                // one, is used as it is.
                return data == null;
            }

            @NonNull
            @Override
            protected LiveData<Restaurant[]> loadFromDb() {
                return new LiveData<Restaurant[]>() {
                    // onActive runs each time the LiveData gains an active observer, but this flag
                    // lets the local read start only on the first of those.
                    AtomicBoolean started = new AtomicBoolean(false);

                    @Override
                    protected void onActive() {
                        super.onActive();
                        if (started.compareAndSet(false, true)) {
                            mRestaurantsLocalDataSource.getRestaurants(location, brands, limit, offset, radius, new LoadDataCallback<Restaurant[]>() {
                                @Override
                                public void onDataLoaded(Restaurant[] restaurants) {
                                    // postValue hands the value to the main thread, so it can be
                                    // called from whatever thread the source uses for its
                                    // callback.
                                    postValue(restaurants);
                                }

                                @Override
                                public void onDataNotAvailable(String message) {
                                    postValue(null);
                                }
                            });
                        }
                    }
                };
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<Restaurant[]>> createCall() {
                return new LiveData<ApiResponse<Restaurant[]>>() {
                    // This is the same one-shot guard as in loadFromDb, so reattaching an observer
                    // does not send a second request.
                    AtomicBoolean started = new AtomicBoolean(false);

                    @Override
                    protected void onActive() {
                        super.onActive();
                        if (started.compareAndSet(false, true)) {
                            mRestaurantsRemoteDataSource.getRestaurants(location, brands, limit, offset, radius, new LoadDataCallback<Restaurant[]>() {
                                @Override
                                public void onDataLoaded(Restaurant[] restaurants) {
                                    postValue(new ApiResponse<>(Response.fromResult(restaurants)));
                                }

                                @Override
                                public void onDataNotAvailable(String message) {
                                    // A failure message is wrapped in a ResponseError, so the
                                    // result always arrives as an ApiResponse.
                                    Response<Restaurant[]> response = Response.fromError(new ResponseError(message));
                                    postValue(new ApiResponse<>(response));
                                }
                            });
                        }
                    }
                };
            }
        }.asLiveData();
    }

    @Nullable
    private Restaurant[] getRestaurantWithKey(Location location,
                                              List<CompanyBrand> selectedBrands,
                                              int limit,
                                              int offset,
                                              int radiusInKm) {
        // An empty or unallocated map returns null without building a key.
        if (mCachedRestaurants == null || mCachedRestaurants.isEmpty()) {
            return null;
        } else {
            // A hit needs a key equal to the one built in refreshCache from the same five values.
            RestaurantCacheKey cacheKey = new RestaurantCacheKey(offset, limit, radiusInKm, location, selectedBrands);
            return mCachedRestaurants.get(cacheKey);
        }
    }

    @Nullable
    private Restaurant getResturantDetailWithId(@NonNull Integer id) {
        if (mCachedRestaurantsDetails == null || mCachedRestaurantsDetails.isEmpty()) {
            return null;
        } else {
            // This returns null when no detail is cached for the id, and getRestaurant treats that
            // as a miss.
            return mCachedRestaurantsDetails.get(id);
        }
    }

    @Nullable
    private Menu[] getMenusWithRestaurantId(@NonNull Integer restaurantId) {
        if (mCachedMenus == null || mCachedMenus.isEmpty()) {
            return null;
        } else {
            // Null means no menus are cached, and getMenus then fetches from the remote source.
            return mCachedMenus.get(restaurantId);
        }
    }
}
