/*
 * Loads the menu items of one menu group through the restaurant manager. The constructor only
 * stores its arguments. The request itself is built in executeDataRequest whenever the base class
 * asks for it, and a zero-length array serves as the empty value.
 */
package com.lorlalin.core.managers.datasource;

import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;

public class MenuItemsDataSource extends AbstractDataSourceV2<MenuItem[]> {
    private Restaurant mRestaurant;
    private int mMenuType;
    private Menu mMenu;
    private int mMenuGroupId;
    private MenuItemGroup mMenuGroup;

    public MenuItemsDataSource(ManagerContext managerContext, Restaurant restaurant, int menuType, Menu menu, int menuGroupId,
                               MenuItemGroup menuItemGroup) {
        // The cache file is keyed by restaurant id, menu id and group id only. Two sources that
        // differ only in menuType or in the group object therefore share one file.
        super(managerContext, managerContext.getCacheManager().getCacheFile(MenuItem[].class, restaurant.getId(), menu.getId(), menuGroupId));
        mRestaurant = restaurant;
        mMenuType = menuType;
        mMenu = menu;
        mMenuGroupId = menuGroupId;
        mMenuGroup = menuItemGroup;
        Log.e("menuitem group", ""+ menuItemGroup);
    }

    @Override
    protected AsyncResult<MenuItem[]> executeDataRequest(ResponseListener<MenuItem[]> listener) {
        return mManagerContext.getRestaurantManager().loadMenuItems(mRestaurant, mMenuType, mMenu, mMenuGroupId, mMenuGroup, listener);
    }

    @Override
    public MenuItem[] getEmptyData() {
        return new MenuItem[0];
    }
}
