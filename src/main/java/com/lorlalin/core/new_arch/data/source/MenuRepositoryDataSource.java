/*
 * Package-private contract for a menu repository whose reads all return LiveData of a Resource. It
 * covers menus for a location or one section, a single menu, and the restaurant for a location and
 * postal code. It also covers menu items and two reads of a menu item's details. loadFullMenu
 * reports its outcome as a Resource of Boolean instead of returning menu data.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;

import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.vo.Resource;

import java.util.List;

interface MenuRepositoryDataSource {

    LiveData<Resource<List<Menu>>> getMenus(int locationId);

    LiveData<Resource<Boolean>> loadFullMenu(int locationId);

    LiveData<Resource<List<Menu>>> getMenu(final int locationId, final int menuId);

    LiveData<Resource<List<Menu>>> getMenus(final int locationId, final int sectionId);

    LiveData<Resource<Restaurant>> getRestaurant(final int locationId, final String restaurantPostalCode);

    /**
     * itemId is a boxed Integer here and in the two detail reads, so unlike the other ids it can
     * be passed as null.
     */
    LiveData<Resource<List<MenuItemNew>>> getMenuItems(final int locationId, final int sectionId, final Integer itemId);

    LiveData<Resource<MenuItemDetails>> getMenuItemFullDetail(final int locationId, final int sectionId, final Integer itemId);

    LiveData<Resource<MenuItemDetails>> getMenuItemWithoutCache(final int locationId, final int sectionId, final Integer itemId);


}
