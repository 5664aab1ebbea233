/*
 * Preloads the menu items of a single pairings group, given only by its id, through a
 * MenuItemsDataSource. With one item, the nine-item frame always covers the whole list. The cache
 * file and unique ID both combine restaurant, menu and group ids.
 */
package com.lorlalin.core.managers.preload;

import com.ellaza.asyncrequest.util.DebugUtils;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.DataSourceListenerV2;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.MenuItemsDataSource;

import java.io.File;
import java.util.Collections;

public class PairingsDataPreloader extends AbstractDataPreloader<Integer> {

    private Restaurant mRestaurant;
    private int mMenuType;
    private Menu mMenu;

    public PairingsDataPreloader(ManagerContext managerContext, Restaurant restaurant, int menuType, Menu menu, Integer pairingsGroupId) {
        // A one-element list; preloadItems may still replace it through the base class.
        super(managerContext, Collections.singletonList(pairingsGroupId), 9, 0);
        DebugUtils.assertNotNull(restaurant);
        mRestaurant = restaurant;
        mMenuType = menuType;
        mMenu = menu;
    }

    @Override
    protected void preloadItem(final Integer item) {
        // Only the group id is known here, so no group object is passed.
        MenuItemsDataSource menuItemsDataSource = new MenuItemsDataSource(mManagerContext, mRestaurant, mMenuType, mMenu, item, null);
        menuItemsDataSource.addListener(new DataSourceListenerV2<MenuItem[]>() {
            @Override
            public void onLoadingStarted(DataSourceV2<MenuItem[]> dataSource) {}

            @Override
            public void onLoadingFinished(DataSourceV2<MenuItem[]> dataSource) {}

            @Override
            public void onUpdateStarted(DataSourceV2<MenuItem[]> dataSource) {}

            @Override
            public void onUpdateFinished(DataSourceV2<MenuItem[]> dataSource, boolean cacheData) {
                // Detaching makes the callback fire once before the chain moves on.
                dataSource.removeListener(this);
                onItemPreloaded(item);
            }
        });
        menuItemsDataSource.reloadData(false, true);
    }

    @Override
    protected File getCacheFile(Integer item) {
        // Uses the same restaurant, menu and group keys as getItemUniqueId, so freshness and
        // identity agree.
        return mManagerContext.getCacheManager().getCacheFile(MenuItem[].class, mRestaurant.getId(), mMenu.getId(), item.intValue());
    }

    @Override
    protected String getItemUniqueId(Integer item) {
        return String.format("%d_%d_%d", mRestaurant.getId(), mMenu.getId(), item);
    }

}
