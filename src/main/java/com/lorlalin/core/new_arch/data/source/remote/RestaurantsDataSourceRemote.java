/*
 * Fetches restaurant lists, restaurant details and menus, and sends favourite changes, all through
 * the restaurant manager of a shared ManagerContext. Results go to a LoadDataCallback or, for the
 * live variant, into a LiveData. Each fetch wraps a ResponseListener: a response with a result
 * goes to onDataLoaded or Resource.success, and any other response passes its error message on.
 * List requests go through two private dispatchers, which pick one of four searches depending on
 * whether a location and a non-empty brand list are given. The "all" variants send the request
 * again from inside the listener, collecting pages until a page shorter than limit arrives.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.arch.lifecycle.LiveData;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Favorite;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestaurantsDataSourceRemote implements RestaurantsDataSource {
    /**
     * Created lazily by getInstance and reused by every later call.
     */
    private static RestaurantsDataSourceRemote INSTANCE;
    /**
     * Supplies the restaurant manager that performs every network request in this class.
     */
    private final ManagerContext mManagerContext;

    // Prevent direct instantiation.
    private RestaurantsDataSourceRemote(@NonNull ManagerContext managerContext) {
        mManagerContext = managerContext;
    }

    /**
     * The ManagerContext passed on the first call is kept, and the arguments of later calls are
     * ignored.
     */
    public static RestaurantsDataSourceRemote getInstance(@NonNull ManagerContext managerContext) {
        if (INSTANCE == null) {
            INSTANCE = new RestaurantsDataSourceRemote(managerContext);
        }
        return INSTANCE;
    }

    @Override
    public LiveData<Resource<Restaurant[]>> getRestaurants(Location location, List<CompanyBrand> brands, int limit, int offset, int radius) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void getRestaurants(final Location currentLocation, final List<CompanyBrand> selectedBrands, final int limit, final int offset, final int radiusInKm, final LoadDataCallback<Restaurant[]> callback) {
        // Fetches a single page: the array is forwarded as it is, with no accumulation.
        ResponseListener<Restaurant[]> serviceDataListener = new ResponseListener<Restaurant[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant[]> response) {
                if (response.hasResult()) {
                    callback.onDataLoaded(response.getResult());
                } else {
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };

        fromRequestWithBrands(currentLocation, selectedBrands, limit, offset, radiusInKm, serviceDataListener);

    }

    @Override
    public void getAllRestaurants(final Location currentLocation, final List<CompanyBrand> selectedBrands, final int limit, final int offset, final int radiusInKm, final LoadDataCallback<Restaurant[]> callback) {

        // A one-element array lets the anonymous listener change the offset, since locals captured
        // by inner classes must be final.
        final int[] offsetCurrent = new int[]{offset};
        // Collects the restaurants of every page until the chain ends, then is delivered as one
        // array.
        final List<Restaurant> fullList = new ArrayList<>();
        ResponseListener<Restaurant[]> serviceDataListener = new ResponseListener<Restaurant[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant[]> response) {
                if (response.hasResult()) {
                    Restaurant[] result = response.getResult();
                    fullList.addAll(Arrays.asList(result));
                    // A full page may have more after it, so the same listener is passed to the
                    // next request, chaining the calls. Example: limit 20 and offset 0; a page of
                    // 20 leads to a request with offset 1; a following page of 7 ends the chain
                    // and delivers 27 restaurants.
                    if (result.length == limit) {
                        offsetCurrent[0]++;
                        fromRequestWithBrands(currentLocation, selectedBrands, limit, offsetCurrent[0], radiusInKm, this);
                    } else {
                        callback.onDataLoaded(fullList.toArray(new Restaurant[fullList.size()]));
                    }

                } else {
                    // An error on any page discards the pages collected so far and reports only
                    // the message.
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };

        fromRequestWithBrands(currentLocation, selectedBrands, limit, offset, radiusInKm, serviceDataListener);

    }

    @Override
    public LiveData<Resource<Restaurant[]>> getAllRestaurantsLive(final Location currentLocation, final List<CompanyBrand> selectedBrands, final int limit, final int offset, final int radiusInKm) {

        // Nothing is requested until the LiveData gets its first active observer.
        return new LiveData<Resource<Restaurant[]>>() {

            // Kept per LiveData object, so the request chain is not restarted when observers leave
            // and come back.
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                // compareAndSet lets only the first activation start loading; later activations
                // see true and do nothing.
                if (started.compareAndSet(false, true)) {
                    final int[] offsetCurrent = new int[]{offset};
                    final List<Restaurant> fullList = new ArrayList<>();
                    ResponseListener<Restaurant[]> serviceDataListener = new ResponseListener<Restaurant[]>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant[]> response) {
                            if (response.hasResult()) {
                                Restaurant[] result = response.getResult();
                                fullList.addAll(Arrays.asList(result));
                                if (result.length == limit) {
                                    offsetCurrent[0]++;
                                    fromRequestWithBrands(currentLocation, selectedBrands, limit, offsetCurrent[0], radiusInKm, this);
                                } else {
                                    // postValue is used because the listener may be called off the
                                    // main thread; observers receive one success value holding
                                    // every page.
                                    postValue(Resource.success(fullList.toArray(new Restaurant[fullList.size()])));
                                }
                            } else {
                                // No LOADING value is ever posted, so observers see nothing until
                                // the success or the error arrives.
                                postValue(Resource.error(response.getError().getMessage(), null));
                            }
                        }
                    };

                    // The first page goes through fromRequest and later pages through
                    // fromRequestWithBrands; for the same location and brands, both choose the
                    // same search.
                    fromRequest(currentLocation, selectedBrands, limit, offset, radiusInKm, serviceDataListener);
                }
            }

        };
    }

    /**
     * Chooses the search from two facts: whether the location is null, and whether the brand list
     * is null or empty. A null list and an empty list are treated the same.
     */
    private void fromRequestWithBrands(Location currentLocation, final List<CompanyBrand> selectedBrands, final int limit, final int offset, final int radiusInKm, ResponseListener<Restaurant[]> serviceDataListener) {
        if (currentLocation == null && (selectedBrands == null || selectedBrands.isEmpty())) {

            mManagerContext.getRestaurantManager().searchAllRestaurants(serviceDataListener, limit, offset);

        } else if (currentLocation == null) {

            // A brand search without a location passes a null location and an empty radius string.
            mManagerContext.getRestaurantManager().searchAllRestaurantsByBrandId(serviceDataListener, selectedBrands, null, "", limit, offset);

        } else if (selectedBrands != null && !selectedBrands.isEmpty()) {

            // The radius is sent in metres as text, so 5 km becomes "5000".
            mManagerContext.getRestaurantManager().searchAllRestaurantsByBrandId(serviceDataListener,
                    selectedBrands,
                    currentLocation,
                    Integer.toString(1000 * radiusInKm),
                    limit,
                    offset);

        } else {

            // Location but no brands: a radius search around the location.
            mManagerContext.getRestaurantManager().searchRestaurantsForLocation(currentLocation,
                    Integer.toString(1000 * radiusInKm),
                    limit,
                    offset,
                    serviceDataListener);

        }
    }

    /**
     * Makes the same four-way choice as fromRequestWithBrands, but tests the cases in the opposite
     * order.
     */
    private void fromRequest(Location currentLocation, final List<CompanyBrand> selectedBrands, final int limit, final int offset, final int radiusInKm, ResponseListener<Restaurant[]> serviceDataListener) {
        boolean brandsExist = !(selectedBrands == null || selectedBrands.isEmpty());
        boolean locationExist = currentLocation != null;
        if (locationExist && brandsExist) {

            mManagerContext.getRestaurantManager().searchAllRestaurantsByBrandId(serviceDataListener,
                    selectedBrands,
                    currentLocation,
                    Integer.toString(1000 * radiusInKm),
                    limit,
                    offset);
        } else if (brandsExist) {

            mManagerContext.getRestaurantManager().searchAllRestaurantsByBrandId(serviceDataListener, selectedBrands, null, "", limit, offset);

        } else if (locationExist) {

            mManagerContext.getRestaurantManager().searchRestaurantsForLocation(currentLocation,
                    Integer.toString(1000 * radiusInKm),
                    limit,
                    offset,
                    serviceDataListener);

        } else {
            mManagerContext.getRestaurantManager().searchAllRestaurants(serviceDataListener, limit, offset);
        }
    }

    @Override
    public boolean isRestaurantListCacheNotExpired(@Nullable Location currentLocation, @Nullable List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm) {
        throw new RuntimeException("The method should not be invoked");
    }


    @Override
    public void getRestaurant(int restaurantId, final LoadDataCallback<Restaurant> callback) {
        // The listener forwards the restaurant, or the error message when there is no result.
        ResponseListener<Restaurant> listener = new ResponseListener<Restaurant>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant> response) {
                if (response.hasResult()) {
                    callback.onDataLoaded(response.getResult());
                } else {
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };
        // One request loads the details of the given restaurant id.
        mManagerContext.getRestaurantManager().loadRestaurantDetails(restaurantId, listener);
    }

    @Override
    public boolean isRestaurantDetailCacheNotExpired(int restaurantId) {
        // Always false, so this source never reports a fresh detail cache.
        return false;
    }

    @Override
    public void getMenus(int restaurantId, final LoadDataCallback<Menu[]> callback) {
        ResponseListener <Menu[]> listenerReq = new ResponseListener<Menu[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Menu[]> response) {
                if (response.hasResult()) {
                    callback.onDataLoaded(response.getResult());
                } else {
                    callback.onDataNotAvailable(response.getError().getMessage());
                }
            }
        };
        // One request returns every menu of the restaurant as an array.
        mManagerContext.getRestaurantManager().loadAllRestaurantMenus(restaurantId, listenerReq);
    }

    @Override
    public void addToFavourites(Restaurant restaurant, final LoadDataCallback<Boolean> callback) {
        // A flag of true marks an addition; the local favourites list is updated before
        // sendFavorites pushes it to the server.
        Favorite favorite = new Favorite(restaurant.getId(), true);
        mManagerContext.getRestaurantManager().addToFavoritesList(favorite);
        mManagerContext.getRestaurantManager().sendFavorites(new ResponseListener<Boolean>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                // Only a result equal to Boolean.TRUE counts as success; false, null or an error
                // all give the fixed message.
                if (Boolean.TRUE.equals(response.getResult())) {
                    callback.onDataLoaded(true);
                } else {
                    callback.onDataNotAvailable("Cannot add to favourites");
                }
            }
        });
    }

    @Override
    public void removeFromFavourites(Restaurant restaurant, final LoadDataCallback<Boolean> callback) {
        // Same flow as addToFavourites, with the flag false and removal from the local list.
        Favorite favorite = new Favorite(restaurant.getId(), false);
        mManagerContext.getRestaurantManager().removeFromFavorites(favorite);
        mManagerContext.getRestaurantManager().sendFavorites(new ResponseListener<Boolean>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                if (Boolean.TRUE.equals(response.getResult())) {
                    callback.onDataLoaded(true);
                } else {
                    callback.onDataNotAvailable("Cannot remove from favourites");
                }
            }
        });
    }

    /**
     * The cache-related methods from here on have empty bodies, since this class holds no stored
     * restaurants.
     */
    @Override
    public void saveRestaurants(@Nullable Location currentLocation, @Nullable List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm, Restaurant[] restaurantsList) {

    }

    @Override
    public void saveRestaurantDetail(Restaurant restaurant) {

    }

    @Override
    public void setCacheRestaurantDetailExpirationTime(long cacheRestaurantDetailExpirationTime) {

    }

    @Override
    public void refreshRestaurants() {

    }

    @Override
    public void deleteAllRestaurants() {

    }
}
