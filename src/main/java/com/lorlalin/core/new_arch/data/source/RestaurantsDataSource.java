/*
 * Declares the restaurant data contract shared by a remote source, a local store and the
 * repository that combines them. Restaurant lists are addressed by location, brand filter, limit,
 * offset and radius. Details and menus are addressed by restaurant id. Results arrive through
 * LoadDataCallback or, in the two LiveData methods, as Resource-wrapped streams.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;
import android.location.Location;

import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

public interface RestaurantsDataSource {

    /**
     * The repository forwards this value only to its local source, which then answers
     * isRestaurantDetailCacheNotExpired.
     */
    void setCacheRestaurantDetailExpirationTime(long timeInMilliseconds);

    /**
     * This is the callback variant. In the repository the callback can fire twice, first with
     * stored data and then again with fresh network data.
     */
    void getRestaurants(Location location,
                        List<CompanyBrand> selectedBrands,
                        int limit,
                        int offset,
                        int radiusInKm,
                        LoadDataCallback<Restaurant[]> callback);

    void getAllRestaurants(Location location,
                           List<CompanyBrand> selectedBrands,
                           int limit,
                           int offset,
                           int radiusInKm,
                           LoadDataCallback<Restaurant[]> callback);

    LiveData<Resource<Restaurant[]>> getAllRestaurantsLive(Location location,
                                                      List<CompanyBrand> selectedBrands,
                                                      int limit,
                                                      int offset,
                                                      int radiusInKm);

    void getRestaurant(int restaurantId, LoadDataCallback<Restaurant> callback);

    /**
     * When this returns true, the repository reads the local store before going to the network.
     */
    boolean isRestaurantDetailCacheNotExpired(int restaurantId);

    /**
     * The repository uses this list counterpart of the detail check to decide whether a stored
     * page may be read before fetching.
     */
    boolean isRestaurantListCacheNotExpired(Location location,
                                            List<CompanyBrand> selectedBrands,
                                            int limit,
                                            int offset,
                                            int radiusInKm);

    void getMenus(int restaurantId, LoadDataCallback<Menu[]> callback);

    void addToFavourites(Restaurant restaurant, LoadDataCallback<Boolean> callback);

    void removeFromFavourites(Restaurant restaurant, LoadDataCallback<Boolean> callback);

    void saveRestaurantDetail(Restaurant restaurant);

    /**
     * The five query values form the key under which the array is later found, so the same values
     * must be passed when it is read back.
     */
    void saveRestaurants(Location location,
                         List<CompanyBrand> selectedBrands,
                         int limit,
                         int offset,
                         int radiusInKm,
                         Restaurant[] restaurants);

    void refreshRestaurants();
    
    void deleteAllRestaurants();

    /**
     * This is the LiveData counterpart of the callback getRestaurants above; it emits Resource
     * states instead of calling back.
     */
    LiveData<Resource<Restaurant[]>> getRestaurants(Location location,
                                                    List<CompanyBrand> brands,
                                                    int limit,
                                                    int offset,
                                                    int radius);
}
