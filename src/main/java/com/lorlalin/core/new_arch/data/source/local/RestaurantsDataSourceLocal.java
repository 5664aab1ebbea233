/*
 * Caches restaurant lists and single restaurant details as files on disk, through the cache
 * manager reached via the ManagerContext. A list is stored and read under a file whose name comes
 * from every query parameter, so saveRestaurants and getRestaurants called with equal arguments
 * use the same file; details are stored per restaurant id. Reads go through DiskCacheUtils
 * asynchronously, and each response becomes either a LoadDataCallback result or an error message.
 * Freshness checks wrap the same files in a FileValidationRule, with a settable detail expiry and
 * a fixed one-day list expiry.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.location.Location;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.datasource.RestaurantCacheKey;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.details.cache.FileValidationRule;

import java.io.File;
import java.util.List;

public class RestaurantsDataSourceLocal implements RestaurantsDataSource {
    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static RestaurantsDataSourceLocal INSTANCE;

    private final ManagerContext mManagerContext;

    /**
     * Affects only isRestaurantDetailCacheNotExpired; the list expiry stays at
     * CACHE_RESTAURANT_LIST_EXPIRATION_TIME.
     */
    @Override
    public void setCacheRestaurantDetailExpirationTime(long cacheRestaurantDetailExpirationTime) {
        this.cacheRestaurantDetailExpirationTime = cacheRestaurantDetailExpirationTime;
    }

    /**
     * Starts at one day until setCacheRestaurantDetailExpirationTime changes it.
     */
    private long cacheRestaurantDetailExpirationTime = DateUtils.DAY_IN_MILLIS;

    private static final long CACHE_RESTAURANT_LIST_EXPIRATION_TIME = DateUtils.DAY_IN_MILLIS;

    private RestaurantsDataSourceLocal(@NonNull ManagerContext managerContext) {
        mManagerContext = managerContext;
    }

    /**
     * Only the ManagerContext from the first call is kept; later arguments are ignored because the
     * existing instance is returned.
     */
    public static RestaurantsDataSourceLocal getInstance(@NonNull ManagerContext managerContext) {
        if (INSTANCE == null) {
            INSTANCE = new RestaurantsDataSourceLocal(managerContext);
        }
        return INSTANCE;
    }

    @Override
    public void getRestaurants(Location location, List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm, final LoadDataCallback<Restaurant[]> callback) {
        ResponseListener<Restaurant[]> listener = new ResponseListener<Restaurant[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant[]> response) {
                // A response carries either a result or an error, so when hasResult is false,
                // getError must be non-null for its message to be read.
                if (response.hasResult())
                    callback.onDataLoaded(response.getResult());
                else
                    callback.onDataNotAvailable(response.getError().getMessage());
            }
        };
        // The same parameters pass through getCacheKey and getFileCache as in saveRestaurants, so
        // this reads exactly the file that call wrote.
        DiskCacheUtils.loadDataFromCacheAsync(getFileCache(getCacheKey(location, selectedBrands, limit, offset, radiusInKm)), listener);
    }

    @Override
    public void getAllRestaurants(Location location, List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm, final LoadDataCallback<Restaurant[]> callback) {
        throw new RuntimeException("getAllRestaurants() Not implemented");
    }

    @Override
    public LiveData<Resource<Restaurant[]>> getAllRestaurantsLive(Location location, List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm) {
        throw new RuntimeException("getAllRestaurantsLive() Not implemented");
    }

    /**
     * RestaurantCacheKey takes offset before limit, which is the reverse of this method's
     * parameter order.
     */
    @NonNull
    protected RestaurantCacheKey getCacheKey(Location location, List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm) {
        return new RestaurantCacheKey(offset, limit, radiusInKm, location, selectedBrands);
    }

    @Override
    public void getRestaurant(int restaurantId, final LoadDataCallback<Restaurant> callback) {
        ResponseListener<Restaurant> listener = new ResponseListener<Restaurant>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant> response) {
                if (response.hasResult())
                    callback.onDataLoaded(response.getResult());
                else
                    callback.onDataNotAvailable(response.getError().getMessage());
            }
        };
        // Reads the per-id file written by saveRestaurantDetail.
        DiskCacheUtils.loadDataFromCacheAsync(getRestaurantFile(restaurantId), listener);
    }

    /**
     * This is the single place that maps an id to its detail file; the read, the write and the
     * expiry check all use it, so they always agree on the file.
     */
    protected File getRestaurantFile(int restaurantId) {
        return mManagerContext.getCacheManager().getCacheFile(Restaurant.class, restaurantId);
    }

    @Override
    public boolean isRestaurantDetailCacheNotExpired(int restaurantId) {
        // Validity is decided by FileValidationRule for the detail file and the current detail
        // expiry.
        return new FileValidationRule(getRestaurantFile(restaurantId)
                , cacheRestaurantDetailExpirationTime).isValid();
    }

    @Override
    public boolean isRestaurantListCacheNotExpired(Location location, List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm) {
        // Rebuilds the list file from the query parameters and checks it against the fixed one-day
        // list expiry.
        return new FileValidationRule(getFileCache(getCacheKey(location, selectedBrands,
                limit, offset, radiusInKm)), CACHE_RESTAURANT_LIST_EXPIRATION_TIME)
                .isValid();
    }

    @Override
    public void getMenus(int restaurantId, LoadDataCallback<Menu[]> callback) {

    }

    @Override
    public void addToFavourites(Restaurant restaurant, LoadDataCallback<Boolean> callback) {

    }

    @Override
    public void removeFromFavourites(Restaurant restaurant, LoadDataCallback<Boolean> callback) {

    }

    @Override
    public void saveRestaurantDetail(Restaurant restaurant) {
        // The restaurant must be non-null, since its id picks the file.
        DiskCacheUtils.storeDataInCacheAsync(getRestaurantFile(restaurant.getId()), restaurant);
    }

    @Override
    public void saveRestaurants(Location location, List<CompanyBrand> selectedBrands, int limit, int offset, int radiusInKm, Restaurant[] restaurants) {
        RestaurantCacheKey cacheKey = getCacheKey(location, selectedBrands, limit, offset, radiusInKm);
        // Written asynchronously to the same file that getRestaurants reads for these parameters.
        DiskCacheUtils.storeDataInCacheAsync(getFileCache(cacheKey), restaurants);
    }

    @Override
    public void refreshRestaurants() {

    }

    @Override
    public void deleteAllRestaurants() {
        // Collects the files the cache manager matches for the Restaurant class; a null array
        // means there is nothing to delete.
        File[] files = mManagerContext.getCacheManager().getCacheFilesByFilterName(Restaurant.class);
        if (files != null) {
            for (File file : files) {
                DiskCacheUtils.removeDataInCache(file);
            }
        }
    }

    @Override
    public LiveData<Resource<Restaurant[]>> getRestaurants(Location location, List<CompanyBrand> brands, int limit, int offset, int radius) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Builds a text key from the location's hashCode, the limit, offset and radius, and each brand
     * id in list order, then names the file after that text's hashCode. Example: location hash
     * 12345, limit 20, offset 0, radius 5 and brands 3 and 7 give "12345,20,0,5,3,7", and the file
     * is "Restaurant_list_" plus that string's hash. The same brands in the order 7, 3 give a
     * different file. The key's location and brand list must be non-null because both are
     * dereferenced.
     */
    private File getFileCache(RestaurantCacheKey cacheKey) {
        StringBuilder builder = new StringBuilder();
        builder.append(cacheKey.getLocation().hashCode()).append(",");
        builder.append(cacheKey.getLimit()).append(",").append(cacheKey.getOffset()).append(",").append(cacheKey.getRadius());

        List<CompanyBrand> brands = cacheKey.getCompanyBrands();
        for (CompanyBrand brand : brands) {
            builder.append(",").append(brand.getId());
        }

        String sufix = builder.toString();
        Log.d("Sufix", "getFileCache: sufix = " + sufix);
        // Two different key strings with the same hashCode share one file name.
        String fileName = Restaurant.class.getSimpleName() + "_list_" + sufix.hashCode();
        return mManagerContext.getCacheManager().getCacheFile(fileName);
    }
}
