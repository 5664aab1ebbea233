/*
 * Declares the asynchronous restaurant requests: searches, restaurant details and specials, menus,
 * menu item details, favorites, and paged menu items, options and option groups. Each delivers its
 * outcome to a ResponseListener, and most also return an AsyncResult for the request.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import android.location.Location;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;

import java.util.List;

public interface RestaurantApiService {
    /**
     * The two searchAll methods take the listener first; the other methods with more than one
     * argument take it last, so argument order differs between them.
     */
    AsyncResult<Restaurant[]> searchAllRestaurants(ResponseListener<Restaurant[]> listener, int limit, int offset);

    AsyncResult<Restaurant[]> searchAllRestaurantsByBrandId(ResponseListener<Restaurant[]> listener, List<CompanyBrand> companyBrands, Location location, String category, int limit, int offset);

    AsyncResult<Restaurant[]> searchRestaurantsForLocation(Location location, String category, int limit, int offset, ResponseListener<Restaurant[]> listener);

    AsyncResult<Restaurant> loadRestaurantDetails(int restaurantId, ResponseListener<Restaurant> listener);

    AsyncResult<Restaurant> loadRestaurantDetail(int restaurantId, ResponseListener<Restaurant> listener);

    AsyncResult<Restaurant> loadSpecials(int restaurantId, ResponseListener<Restaurant> listener);

    /**
     * Returns nothing, so the outcome reaches the caller only through the listener; sendFavorites
     * below is the same.
     */
    void loadMenuItemDetails(int restaurantId, int menuItemId, ResponseListener<MenuItemDetails> listener);

    void sendFavorites(ResponseListener<Boolean> listener);

    AsyncResult<Menu[]> loadMenus(int restaurantId, ResponseListener<Menu[]> listener);

    /**
     * The paged lookups take limit and offset as plain ints; the option and option group lookups
     * take no menu filter.
     */
    AsyncResult<OptionNew[]> getOptionsByRestaurant(int restaurantId, int limit, int offset, ResponseListener<OptionNew[]> listener);

    /**
     * filteredMenuIds may be null; the menu item paging passes null.
     */
    AsyncResult<MenuItemNew[]> getMenuItemsByRestaurant(int restaurantId, int[] filteredMenuIds, int limit, int offset, ResponseListener<MenuItemNew[]> listener);

    AsyncResult<OptionGroupNew[]> getOptionGroupsByRestaurant(int restaurantId, int limit, int offset, ResponseListener<OptionGroupNew[]> listener);
}
