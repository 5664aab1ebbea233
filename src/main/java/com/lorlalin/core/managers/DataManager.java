/*
 * Builds per-environment cache file paths and hands out data sources for menus, menu items,
 * restaurants, search, table orders and several repository-backed sources. Most legacy getters
 * build a new source on each call and start its load before returning it. Menu sources are the
 * exception: they are kept in a map keyed by restaurant and menu type until their first update
 * finishes, and a listener then evicts them. The newer sources come from Injection or from
 * repository getInstance calls. The map is created in init, so getMenusDataSource needs init to
 * have run.
 */
package com.lorlalin.core.managers;

import android.content.Context;

import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.datasource.CustomerCardsDataSource;
import com.lorlalin.core.managers.datasource.DataSourceListenerV2;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.MenuItemsDataSource;
import com.lorlalin.core.managers.datasource.MenusDataSource;
import com.lorlalin.core.managers.datasource.RestaurantDetailDataSource;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.managers.datasource.SearchRestaurantsDataSource;
import com.lorlalin.core.managers.datasource.TableOrderDataSource;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.new_arch.data.source.CommonDataSource;
import com.lorlalin.core.new_arch.data.source.CommonRepository;
import com.lorlalin.core.new_arch.data.source.LocationRepository;
import com.lorlalin.core.new_arch.data.source.MessagingSource;
import com.lorlalin.core.new_arch.data.source.local.CommonDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.local.LocationDataSourceLocal;
import com.lorlalin.core.new_arch.data.source.remote.LocationDataSourceRemote;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager extends BaseManager
{
    /**
     * This holds only menu sources, under keys like "menus_12_3", and each entry is removed when
     * its source's update finishes.
     */
    private Map<String, DataSourceV2<?>> mDataSources;

    public DataManager(ManagerContext ctx)
    {
        super(ctx);
    }

    @Override
    protected boolean init()
    {
        mDataSources = new HashMap<String, DataSourceV2<?>>();
        return true;
    }

    public File getDataFile(String name)
    {
        Context ctx = getManagerContext().getAppContext();
        Settings settings = getManagerContext().getSettings();
        // The environment config path comes first in lower case, so path "Staging" with name
        // "cstate" gives "staging_cstate.cache".
        String fileName = settings.getEnvConfigPath().toString().toLowerCase() + "_" + name + ".cache";
        return new File(ctx.getFilesDir(), fileName);
    }

    public MenuItemsDataSource getMenuItemsDataSource(Restaurant restaurant, int menuID, Menu menu,
                                                      int itemGroupId, MenuItemGroup subGroup)
    {
        // A new source is built on every call with no caching, and its load is already started
        // when the caller receives it.
        MenuItemsDataSource menuItemsDataSource = new MenuItemsDataSource(getManagerContext(), restaurant, menuID,
                menu, itemGroupId, subGroup);
        menuItemsDataSource.reloadData();
        return menuItemsDataSource;
    }

    @Deprecated
    public MenusDataSource getMenusDataSource(Restaurant restaurant, int menuType, Date availabilityTime)
    {
        // Without an availability time, the menu type is forced to 0, so every such request for a
        // restaurant shares the key "menus_<id>_0".
        if (availabilityTime==null)
            menuType = 0;

        // For example, restaurant 12 with menu type 3 gives the key "menus_12_3".
        String name = String.format("menus_%d_%d", restaurant.getId(), menuType);
        // The cast holds because only MenusDataSource instances are stored under "menus_" keys.
        MenusDataSource menuSource = (MenusDataSource) mDataSources.get(name);
        if (menuSource==null)
        {
            menuSource = new MenusDataSource(getManagerContext(), restaurant, menuType, availabilityTime);
            mDataSources.put(name, menuSource);

            // The listener evicts this entry once the update finishes, so the cache only lets
            // callers share a source while its load is in flight; later calls build a new one.
            menuSource.addListener(createListener(name));

            // Reloading is skipped when the new source reports its data as already requested,
            // which avoids a second load.
            if (!menuSource.getState().isDataRequested())
            {
                menuSource.reloadData();
            }
        }
        else
        {
            // A cached source asked for a different availability time is updated in place and
            // reloaded, rather than replaced.
            if (!CommonUtils.equal(menuSource.getAvailabilityTime(), availabilityTime))
            {
                menuSource.updateAvailabilityTime(availabilityTime);
                menuSource.reloadData(false, true);
            }
        }

        return menuSource;
    }

    public RestaurantDetailDataSource getRestaurantDetailDataSource(int restaurantID)
    {
        RestaurantDetailDataSource res = new RestaurantDetailDataSource(getManagerContext(), restaurantID);
        res.reloadData();

        return res;
    }


    public RestaurantsDataSource getRestaurantsDataSource(List<CompanyBrand> brands, int offset)
    {
        // Restaurants are loaded in pages of 50 starting at the given offset, for the given
        // brands.
        RestaurantsDataSource ds = new RestaurantsDataSource(getManagerContext(),
                50, offset, brands);
        ds.reloadData();
        return ds;
    }

    public SearchRestaurantsDataSource getSearchRestaurantsDataSource(String term)
    {
        // Search always starts at offset 0 with a page size of 50, and searchRestaurants starts
        // the load.
        SearchRestaurantsDataSource ds = new SearchRestaurantsDataSource(getManagerContext(),
                50, 0);
        ds.searchRestaurants(term);

        return ds;
    }

    public TableOrderDataSource getTableOrderDataSource(Restaurant restaurant, int tableOrderID)
    {
        TableOrderDataSource tableOrderDataSource = new TableOrderDataSource(getManagerContext(),
                restaurant, tableOrderID);
        tableOrderDataSource.reloadData();
        return tableOrderDataSource;
    }

    public BrandsDataSource getBrandsDataSource()
    {
        return Injection.provideBrandsRepository(getManagerContext());
    }

    public CustomerCardsDataSource getCustomerCardDataSource()
    {
        return Injection.provideCustomerCardsRepository(getManagerContext());
    }

    public CommonDataSource getCommonDataSource()
    {
        return CommonRepository.getInstance(CommonDataSourceLocal.getInstance(getManagerContext()));
    }

    public com.lorlalin.core.new_arch.data.source.RestaurantsDataSource getRestaurantsDataSource()
    {
        return Injection.provideRestaurantsRepository(getManagerContext());
    }

    public MessagingSource getMessagingSource()
    {
        return Injection.provideMessaging();
    }

    public LocationRepository getLocationDataSource()
    {
        // The location repository combines a remote source, which uses the Google API manager,
        // with a local source.
        return LocationRepository.getInstance(
                LocationDataSourceRemote.getInstance(getManagerContext(), getManagerContext().getGoogleApiManager()),
                LocationDataSourceLocal.getInstance(getManagerContext()));
    }

    // Drops the cached data source once its update has finished
    private <T> DataSourceListenerV2<T> createListener(final String name)
    {
        // This is a local class, so it can implement the listener for the caller's type T and
        // reach the enclosing mDataSources map.
        class DataSourceListenerImpl implements DataSourceListenerV2<T>
        {
            private String mName;

            public DataSourceListenerImpl(String name)
            {
                mName = name;
            }

            /**
             * The loading and update-start callbacks do nothing, because only the end of an update
             * triggers eviction.
             */
            @Override
            public void onLoadingStarted(DataSourceV2<T> dataSource)
            {

            }

            @Override
            public void onLoadingFinished(DataSourceV2<T> dataSource)
            {

            }

            @Override
            public void onUpdateStarted(DataSourceV2<T> dataSource)
            {

            }

            @Override
            public void onUpdateFinished(DataSourceV2<T> dataSource, boolean fromCache)
            {
                // The listener unregisters itself before dropping the map entry, so an evicted
                // source no longer calls back into this manager.
                dataSource.removeListener(this);
                mDataSources.remove(mName);
            }
        }

        return new DataSourceListenerImpl(name);
    }

}
