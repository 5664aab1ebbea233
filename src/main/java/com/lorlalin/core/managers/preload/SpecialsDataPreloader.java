/*
 * Preloads menu item details for a list of special events, treating each event's id as a menu item
 * id. The Integer.MAX_VALUE frame always spans the whole list. Results are written to the same
 * id-keyed menu item cache file that the freshness check reads.
 */
package com.lorlalin.core.managers.preload;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.app.ManagerContext;

import java.io.File;
import java.util.List;

public class SpecialsDataPreloader extends AbstractDataPreloader<SpecialEvent> {

    private Restaurant mRestaurant;

    public SpecialsDataPreloader(ManagerContext managerContext, Restaurant restaurant, List<SpecialEvent> menuItems) {
        super(managerContext, menuItems, Integer.MAX_VALUE, 0);
        mRestaurant = restaurant;
    }

    public void preloadItems(List<SpecialEvent> menuItems) {
        preloadItems(menuItems, Integer.MAX_VALUE, 0);
    }

    @Override
    protected void preloadItem(final SpecialEvent item) {
        mManagerContext.getRestaurantManager().loadMenuItemDetails(mRestaurant, item.getId(), new ResponseListener<MenuItemDetails>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItemDetails> response) {
                if (response.hasResult()) {
                    // Stored under the returned item's id, which getCacheFile below maps to the
                    // same file as the event.
                    storeMenuItemInCacheAsync(response.getResult());
                }
                // Runs even without a result, so a failed fetch still advances the chain.
                onItemPreloaded(item);
            }
        });
    }

    @Override
    protected File getCacheFile(SpecialEvent item) {
        return getCacheFile(item.getId());
    }

    @Override
    protected String getItemUniqueId(SpecialEvent item) {
        return Long.toString(item.getId());
    }

    private AsyncResult<Boolean> storeMenuItemInCacheAsync(MenuItem menuItem) {
        File cacheFile = getCacheFile(menuItem.getId());
        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, menuItem);
    }

    private File getCacheFile(long specialEventId) {
        // The long id is narrowed to int to match the menu item cache key, so an event and the
        // menu item with that id share one file.
        return mManagerContext.getCacheManager().getCacheFile(MenuItem.class, (int)specialEventId);
    }

}
