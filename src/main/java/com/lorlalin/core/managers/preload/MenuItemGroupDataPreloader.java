/*
 * Preloads the menu item groups of several menus, flattened in menu order, with a nine-group frame
 * starting at the first group. Each group is loaded by reloading a MenuItemsDataSource for it. A
 * map from group id to its owning menu supplies the menu part of both the cache file path and the
 * unique ID.
 */
package com.lorlalin.core.managers.preload;

import com.ellaza.asyncrequest.util.DebugUtils;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.DataSourceListenerV2;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.MenuItemsDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemGroupDataPreloader extends AbstractDataPreloader<MenuItemGroup> {

    private static List<MenuItemGroup> getMenuItemGroups(List<Menu> menus) {
        List<MenuItemGroup> list = new ArrayList<MenuItemGroup>();
        for (Menu menu: menus) {
            list.addAll(menu.getMenuItemGroups());
        }
        return list;
    }

    private Restaurant mRestaurant;
    private int mMenuType;
    /**
     * A later group with the same id overwrites the earlier menu.
     */
    private Map<Integer, Menu> mMenuGroupMap = new HashMap<Integer, Menu>();

    public MenuItemGroupDataPreloader(ManagerContext managerContext, Restaurant restaurant, int menuType, List<Menu> menus) {
        // The list is handled only after the posted message runs, by which time fillMenuGroupMap
        // below has filled the map.
        super(managerContext, getMenuItemGroups(menus), 9, 0);
        DebugUtils.assertNotNull(restaurant);
        mRestaurant = restaurant;
        mMenuType = menuType;
        fillMenuGroupMap(menus);
    }

    public void preloadItems(List<Menu> menus) {
        // The map must be filled first, because preloadItems immediately computes IDs and cache
        // files through it.
        fillMenuGroupMap(menus);
        preloadItems(getMenuItemGroups(menus), 9, 0);
    }

    private void fillMenuGroupMap(List<Menu> menus) {
        mMenuGroupMap.clear();
        for (Menu menu: menus) {
            for (MenuItemGroup menuGroup: menu.getMenuItemGroups()) {
                mMenuGroupMap.put(menuGroup.getId(), menu);
            }
        }
    }

    @Override
    protected void preloadItem(final MenuItemGroup item) {
        MenuItemsDataSource menuItemsDataSource = new MenuItemsDataSource(mManagerContext, mRestaurant, mMenuType, mMenuGroupMap.get(item.getId()), item.getId(), item);
        menuItemsDataSource.addListener(new DataSourceListenerV2<MenuItem[]>() {
            @Override
            public void onLoadingStarted(DataSourceV2<MenuItem[]> dataSource) {}

            @Override
            public void onLoadingFinished(DataSourceV2<MenuItem[]> dataSource) {}

            @Override
            public void onUpdateStarted(DataSourceV2<MenuItem[]> dataSource) {}

            @Override
            public void onUpdateFinished(DataSourceV2<MenuItem[]> dataSource, boolean cacheData) {
                // Detaching makes the callback fire once per load before the chain moves on.
                dataSource.removeListener(this);
                onItemPreloaded(item);
            }
        });
        menuItemsDataSource.reloadData(false, true);
    }

    @Override
    protected File getCacheFile(MenuItemGroup item) {
        return mManagerContext.getCacheManager().getCacheFile(MenuItem[].class, mRestaurant.getId(),
                mMenuGroupMap.get(item.getId()).getId(), item.getId());
    }

    @Override
    protected String getItemUniqueId(MenuItemGroup item) {
        // Combines restaurant, menu and group ids, e.g. "12_3_45", so equal group ids under
        // different menus stay distinct.
        return String.format("%d_%d_%d", mRestaurant.getId(), mMenuGroupMap.get(item.getId()).getId(), item.getId());
    }

}
