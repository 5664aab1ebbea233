/*
 * Turns one menu item and its related option groups, options, item group and menus into a single
 * MenuItemDetails and exposes it as LiveData. The constructor starts the work at once. The mapping
 * runs on the disk executor, and the result is then handed to the main thread and published
 * through setValue. The LiveData holds no value until that mapping finishes, and no loading or
 * error state is ever published.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;

import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.Objects;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemFullMapper;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.utils.AppExecutors;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MenuItemOldBound {
    private final AppExecutors appExecutors;
    /**
     * Only setValue fills this, so observers of asLiveData see nothing until the background
     * mapping completes.
     */
    private final MediatorLiveData<Resource<MenuItemDetails>> result = new MediatorLiveData<>();
    private final MenuItemFullMapper mapper;

    @MainThread
    public MenuItemOldBound(AppExecutors appExecutors,
                               final MenuItemFullMapper mapper,
                               final MenuItemNew menuItem,
                               final MenuItemGroup menuItemGroup,
                               final List<OptionGroupNew> groups,
                               final List<OptionNew> options,
                               final List<Menu> allMenus) {
        this.appExecutors = appExecutors;
        this.mapper = mapper;

        // Map on the disk thread, then publish the result on the main thread
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final MenuItemDetails menuItemOld = mapper.toOldMenuItem(menuItem,groups,options,menuItemGroup,allMenus);
                final Runnable mainTask = new Runnable() {
                    @Override
                    public void run() {
                        setValue(Resource.success(menuItemOld));
                    }
                };
                // setValue calls LiveData.setValue, which must run on the main thread, so the
                // mapped result is posted there rather than set from the disk thread.
                appExecutors.mainThread().execute(mainTask);
            }
        };
        appExecutors.diskIO().execute(task);
    }

    @MainThread
    private void setValue(Resource<MenuItemDetails> newValue) {
        // Skips a value equal to the current one, so observers get no repeat notification.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    public LiveData<Resource<MenuItemDetails>> asLiveData() {
        return result;
    }
}
