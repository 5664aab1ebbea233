/*
 * Builds a one-time list of menu item groups, each with its items enriched by digital assets,
 * badges and prices, and publishes it through a MediatorLiveData. The constructor queries the
 * groups and their items for the given menu ids. On the first emission it collects every item row
 * id and hands off to getAdditionalData, which queries assets, then badges, then prices, starting
 * each only after the previous one emits. Every source is removed right after its first value, so
 * later database changes do not rebuild the list. MediatorLiveData observes its sources only while
 * the LiveData from asLiveData has an active observer, so the chain does not run before then.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorlalin.core.new_arch.data.MenuItemGroupWithItems;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.Objects;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the menu item groups of the given menus from the database and combines their items
 * with digital assets, badges and prices.
 */
public class MenuGroupWithItemsBound {

    private final MenuDao menuDao;
    private final MenuItemMapper mapper;

    /**
     * Single output shared by every step of the chain; each intermediate query is attached to it
     * as a source, so each query runs under this object's observers.
     */
    private final MediatorLiveData<List<MenuItemGroupWithItems>> result = new MediatorLiveData<>();

    /**
     * Must run on the main thread, because MediatorLiveData.addSource requires it.
     */
    @MainThread
    public MenuGroupWithItemsBound(MenuDao menuDao,
                                   MenuItemMapper mapper,
                                   @NonNull
                            final int[] menuIds) {
        this.menuDao = menuDao;
        this.mapper = mapper;
        final LiveData<List<MenuItemGroupAndAllItemsDb>> menuGroups = menuDao.getGroupsAndItems(menuIds);
        result.addSource(menuGroups, new Observer<List<MenuItemGroupAndAllItemsDb>>() {
                    @Override
                    public void onChanged(@Nullable List<MenuItemGroupAndAllItemsDb> groupResult) {

                        // Removing the groups source makes the group list a snapshot; without it,
                        // every later change to the groups would start another asset, badge and
                        // price chain alongside the one already running.
                        result.removeSource(menuGroups);
                        // These are menu item row ids from all groups.
                        int[] ids = getMenuItemIds(groupResult);
                        getAdditionalData(groupResult, ids);
                    }
            }
        );
    }

    /**
     * Runs the three lookups in sequence by nesting each addSource inside the previous observer.
     * Earlier results stay captured in the enclosing closures until all three are present, and the
     * same menuItemIds array feeds all three queries.
     */
    private void getAdditionalData(final List<MenuItemGroupAndAllItemsDb> groups, final int[] menuItemIds) {

        final LiveData<List<MenuItemDigitalAssetDb>> digitalAssets = menuDao.getMenuItemDigitalAssetsById(menuItemIds);
        result.addSource(digitalAssets,new Observer<List<MenuItemDigitalAssetDb>> (){
            @Override
            public void onChanged(@Nullable List<MenuItemDigitalAssetDb> menuItemDigitalAssets) {
                result.removeSource(digitalAssets);

                final LiveData<List<BadgeDb>> badges = menuDao.getMenuItemsBadgesById(menuItemIds);

                result.addSource(badges,new Observer<List<BadgeDb>> (){
                    @Override
                    public void onChanged(@Nullable List<BadgeDb> menuItemBadges) {
                        result.removeSource(badges);

                        final LiveData<List<MenuItemPriceDb>> prices = menuDao.getMenuItemPriceById(menuItemIds);

                        result.addSource(prices, new Observer<List<MenuItemPriceDb>>() {
                            @Override
                            public void onChanged(@Nullable List<MenuItemPriceDb> menuItemPrices) {
                                result.removeSource(prices);

                                // Builds one output group per input group, in input order; the
                                // full asset, badge and price lists, fetched for the item ids of
                                // all groups, are passed to the mapper for every group.
                                List<MenuItemGroupWithItems> list = new ArrayList<>();
                                for (MenuItemGroupAndAllItemsDb group : groups) {
                                    MenuItemGroupDb menuGroup = group.getMenuItemGroup();
                                    List<MenuItemNew> menuItems = mapper.toMenuItems(group.getItems());
                                    List<MenuItemNew> itemListForGroup = mapper.addDigitalAssets(menuItems, menuItemDigitalAssets);
                                    itemListForGroup = mapper.addBadges(itemListForGroup, menuItemBadges);
                                    itemListForGroup = mapper.addPrices(itemListForGroup, menuItemPrices);

                                    // Only the group's id, external id and name are carried over
                                    // from the group row.
                                    list.add(new MenuItemGroupWithItems(menuGroup.getId(),menuGroup.getExternalId(),menuGroup.getName(),itemListForGroup));
                                }
                                setValue(list);
                            }
                        });

                    }
                });



            }
        });

    }

    /**
     * Unboxes each Integer into the array; [3, 5, 9] gives an int array of length 3 with the same
     * values, and an empty list gives an empty array.
     */
    private int [] toIntArray(List<Integer> list)  {
        int[] ret = new int[list.size()];
        for(int i = 0;i < ret.length;i++)
            ret[i] = list.get(i);
        return ret;
    }

    @MainThread
    private void setValue(List<MenuItemGroupWithItems> newValue) {
        // Skips the emission when Objects.equals reports that the current value equals the new
        // list, so observers are not notified with unchanged data.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    /**
     * Flattens the item ids of all groups in order: group A with items 3 and 5 followed by group B
     * with item 9 gives [3, 5, 9]; a group with no items adds nothing.
     */
    private int[] getMenuItemIds(List<MenuItemGroupAndAllItemsDb> groups) {
        List<Integer> list = new ArrayList<>();

        for (MenuItemGroupAndAllItemsDb group : groups){
            List<MenuItemDb> items = group.getItems();

            for (int i = 0; i < items.size();i++) {
                list.add(items.get(i).getId());
            }
        }
        return toIntArray(list);
    }

    public LiveData<List<MenuItemGroupWithItems>> asLiveData() {
        return result;
    }
}
