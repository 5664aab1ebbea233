/*
 * Reads and writes restaurant menus in the local Room store through MenuDao, as one shared
 * instance. A read runs on the disk IO executor: it loads the menu rows, then schedules, menu
 * assets, item groups and group assets keyed by those ids, lets MenusMapper assemble Menu objects,
 * and reports them through LoadDataCallback on the main thread. The LiveData form wraps that
 * callback path. saveMenus maps a Menu array back into row lists and stores them with one DAO
 * call, also on the disk executor.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.MenuDataSource;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.local.db.AvailabilityScheduleDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDigitalAssetsDb;
import com.lorlalin.core.new_arch.data.source.mappers.MenusMapper;
import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;
import com.lorlalin.core.utils.AppExecutors;

import java.util.Arrays;
import java.util.List;

/**
 * Concrete implementation of a data source using local persistence.
 */
public class MenuDataSourceLocal implements MenuDataSource {
    /**
     * volatile so that a write made on one thread is seen by reads on others.
     */
    private static volatile MenuDataSourceLocal INSTANCE;

    private final ManagerContext mManagerContext;
    private MenuDao mMenuDao;
    private final MenusMapper mMenuMapper;
    private AppExecutors mAppExecutors;

    // Prevent direct instantiation.
    private MenuDataSourceLocal(@NonNull ManagerContext context, @NonNull MenuDao menuDao, AppExecutors appExecutors) {
        mManagerContext = context;
        mMenuMapper = new MenusMapper();
        mMenuDao = menuDao;
        mAppExecutors = appExecutors;
    }

    /**
     * Only the first call's context, DAO and executors are used; later calls return that instance
     * whatever they pass.
     */
    public static MenuDataSourceLocal getInstance(@NonNull ManagerContext context, @NonNull MenuDao menuDao, AppExecutors appExecutors) {
        if (INSTANCE == null) {
            INSTANCE = new MenuDataSourceLocal(context, menuDao, appExecutors);
        }
        return INSTANCE;
    }

    @Override
    public void getMenus(int restaurantId, LoadDataCallback<Menu[]> callback) {
        // A null delivery-type array makes the worker use the unfiltered query for the restaurant.
        getMenus(restaurantId, null, callback);
    }

    @Override
    public LiveData<List<Menu>> getMenus(int restaurantId, int [] deliveryTypes) {
        // Returned empty at once; its value is posted later, as a fixed-size list view of the
        // menus or as null when none were found.
        final MutableLiveData<List<Menu>> data = new MutableLiveData<>();
        getMenus(restaurantId, deliveryTypes, new LoadDataCallback<Menu[]>() {
            @Override
            public void onDataLoaded(Menu[] menus) {
                data.postValue(Arrays.asList(menus));
            }

            @Override
            public void onDataNotAvailable(String error) {
                data.postValue(null);
            }
        });
        return data;
    }

    @Override
    public void getMenus(int restaurantId, int [] deliveryTypes, LoadDataCallback<Menu[]> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<MenuDb> menusDb;

                // Any non-null array, even an empty one, selects the query filtered by delivery
                // type.
                if(deliveryTypes != null){
                    menusDb = mMenuDao.getMenusByRestaurantId(restaurantId, deliveryTypes);
                } else {
                    menusDb = mMenuDao.getMenusByRestaurantId(restaurantId);
                }

                // Schedules are fetched for the whole restaurant, not only for the menus found
                // above, and all of them go to toMenus.
                List<AvailabilityScheduleDb> schedulesDb = mMenuDao.getMenusSchedulesByRestaurantId(restaurantId);
                // Assets and item groups are keyed by the loaded menu ids, and group assets by the
                // loaded group ids, so these reads must run in this order.
                List<MenuDigitalAssetDb> menuDigitalAssetDbs = mMenuDao.getMenusAsset(getMenusId(menusDb));

                List<MenuItemGroupDb> menuItemGroupDbs = mMenuDao.getMenuItemGroupById(getMenusId(menusDb));
                List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssetsDbs = mMenuDao.getMenuItemGroupDigitalAssets(getMenusGroupId(menuItemGroupDbs));

                List<MenuItemGroup> menuItemGroups = mMenuMapper.toMenuItemGroups(menuItemGroupDbs,menuItemGroupDigitalAssetsDbs);

                // Nested from the inside out: rows and schedules become Menu objects, their assets
                // are attached, then their item groups.
                Menu [] menus = mMenuMapper.addMenuItemsGroup(mMenuMapper.addMenuDigitalAssets(mMenuMapper.toMenus(menusDb, schedulesDb), menuDigitalAssetDbs), menuItemGroups);

                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // No menus is reported as not available, with an empty message, rather
                        // than as an empty array.
                        if(menus.length > 0){
                            callback.onDataLoaded(menus);
                        } else {
                            callback.onDataNotAvailable("");
                        }
                    }
                });
            }
        };

        // The method returns before anything is read; results arrive only through the callback.
        mAppExecutors.diskIO().execute(runnable);
    }

    /**
     * Ids keep list order; an empty list gives an empty array, e.g. when the loaded menus have no
     * groups.
     */
    private int [] getMenusGroupId(List<MenuItemGroupDb> menuItemGroups) {
        int [] ids = new int[menuItemGroups.size()];
        for(int i = 0; i< menuItemGroups.size(); i++){
            ids[i] = menuItemGroups.get(i).getId();
        }

        return ids;
    }

    private int [] getMenusId(List<MenuDb> menusDb) {
        int [] ids = new int[menusDb.size()];
        for(int i = 0; i<menusDb.size(); i++){
            ids[i] = menusDb.get(i).getId();
        }

        return ids;
    }

    @Override
    public void getMenuItems(int restaurantId, LoadDataCallback<MenuItemNew[]> callback) {

    }

    @Override
    public void getOptionGroups(int restaurantId, LoadDataCallback<OptionGroupNew[]> callback) {

    }

    @Override
    public void getOptions(int restaurantId, LoadDataCallback<OptionNew[]> callback) {

    }

    @Override
    public void deleteMenus(int restaurantId, Menu [] menus) {
        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };

        mAppExecutors.diskIO().execute(deleteRunnable);
    }

    @Override
    public void saveMenus(int restaurantId, Menu [] menus) {

        // Every row list is derived from the same menus array and passed to insertMenuData in one
        // call, with registration rows also built from restaurantId.
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                MenuDataSourceLocal.this.mMenuDao.insertMenuData(mMenuMapper.toMenusDb(menus), mMenuMapper.toMenuDigitalAssetsDb(menus), mMenuMapper.toAvailableSchedulesDb(menus,restaurantId),
                        mMenuMapper.toMenuItemGroupsDb(menus), mMenuMapper.toMenuItemGroupDigitalAssetsDb(menus), mMenuMapper.toRegistrationData(restaurantId,menus));
            }
        };

        mAppExecutors.diskIO().execute(saveRunnable);
    }


    //not going to be used
    @Override
    public LiveData<ApiResponse<List<Menu>>> getMenusRemote(int restaurantId, int [] deliveryTypes) {
        // Throws on every call.
        throw new RuntimeException("Should not invoke");
    }
}
