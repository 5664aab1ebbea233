/*
 * Preloads full details for a list of menu items, nine at a time from the start of the list.
 * Details are fetched through the restaurant manager, tagged with the menu when one was given, and
 * written asynchronously to the per-item cache file. That file is the one whose age decides
 * whether an item needs loading again.
 */
package com.lorlalin.core.managers.preload;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;

import java.io.File;
import java.util.List;

public class MenuItemsDataPreloader extends AbstractDataPreloader<MenuItem> {

    private Restaurant mRestaurant;
    private Menu mMenu;

    public MenuItemsDataPreloader(ManagerContext managerContext, Restaurant restaurant, Menu menu, List<MenuItem> menuItems) {
        super(managerContext, menuItems, 9, 0);
        mRestaurant = restaurant;
        mMenu = menu;
    }

    public void preloadItems(List<MenuItem> menuItems) {
        preloadItems(menuItems, 9, 0);
    }

    @Override
    protected void preloadItem(final MenuItem item) {
        mManagerContext.getRestaurantManager().loadMenuItemDetails(mRestaurant, item.getId(), new ResponseListener<MenuItemDetails>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItemDetails> response) {
                if (response.hasResult()) {
                    MenuItemDetails menuItem = response.getResult();
                    if (mMenu != null) {
                        menuItem.setMenuEntry(mMenu);
                    }
                    storeMenuItemInCacheAsync(menuItem);
                }
                // Runs even when there is no result, so a failed fetch still advances the chain;
                // the item stays marked and is not retried.
                onItemPreloaded(item);
            }
        });
    }

    @Override
    protected File getCacheFile(MenuItem item) {
        return mManagerContext.getCacheManager().getCacheFile(MenuItem.class, item.getId());
    }

    @Override
    protected String getItemUniqueId(MenuItem item) {
        return Integer.toString(item.getId());
    }

    private AsyncResult<Boolean> storeMenuItemInCacheAsync(MenuItemDetails menuItem) {
        // The details are passed as a MenuItem, so they are stored under the same id-keyed file
        // the freshness check reads.
        File cacheFile = getCacheFile(menuItem);
        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, menuItem);
    }
}
