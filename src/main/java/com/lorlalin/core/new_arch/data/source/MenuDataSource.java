/*
 * Contract for menu sources. It covers lookups of menus, menu items, option groups and options by
 * id through callbacks, plus saving and deleting menus. It also has two LiveData reads: one
 * returns the remote menus wrapped in an ApiResponse, the other returns the list of menus
 * directly.
 */
package com.lorlalin.core.new_arch.data.source;

import android.arch.lifecycle.LiveData;

import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.remote.ApiResponse;

import java.util.List;

public interface MenuDataSource {

    void getMenus(int locationId, LoadDataCallback<Menu[]> callback);

    void getMenus(int locationId, int[] sectionIds, LoadDataCallback<Menu[]> callback);

    void getMenuItems(int id, LoadDataCallback<MenuItemNew[]> callback);

    void getOptionGroups(int id, LoadDataCallback<OptionGroupNew[]> callback);

    void getOptions(int id, LoadDataCallback<OptionNew[]> callback);

    LiveData<ApiResponse<List<Menu>>> getMenusRemote(int id, int[] sectionIds);

    void saveMenus(int id, Menu[] menus);

    void deleteMenus(int id, Menu[] menus);

    LiveData<List<Menu>> getMenus(final int restaurantId, final int[] sectionIds);

}
