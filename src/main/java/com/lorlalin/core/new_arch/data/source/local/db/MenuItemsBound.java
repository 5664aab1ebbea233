/*
 * Loads the menu items of one group as LiveData, then adds digital assets, badges and prices to
 * them before publishing. The constructor attaches the group query to a MediatorLiveData. Each
 * time that query emits, the item ids are collected and three more queries run one after another,
 * each removed after its first value. A generation counter shared by these callbacks drops the
 * results of an older emission once a newer one has arrived, and setValue publishes only changed
 * lists.
 */
package com.lorlalin.core.new_arch.data.source.local.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.Objects;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemMapper;
import com.lorlalin.core.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsBound {
    private final AppExecutors appExecutors;
    private final MediatorLiveData<List<MenuItemNew>> result = new MediatorLiveData<>();
    private final MenuDao menuDao;
    private final MenuItemMapper mapper;
    /**
     * Counts emissions of the group query; each lookup chain remembers the count it started with.
     */
    private int generation;

    @MainThread
    public MenuItemsBound(AppExecutors appExecutors,
                           final MenuDao menuDao,
                           MenuItemMapper mapper,
                           final @NonNull Integer groupId,
                           String[] allergyFilters) {
        this.appExecutors = appExecutors;
        this.menuDao = menuDao;
        this.mapper= mapper;

        final LiveData<List<MenuItemDb>> menuItems;

        //-- Use the allergy-filtered query only when filters are given
        if (allergyFilters == null) {
            menuItems = menuDao.getMenuItemsByGroup(groupId.intValue());
        } else {
            // The filtered query is used only when allergyFilters is non-null; an empty array
            // still takes this branch.
            menuItems = menuDao.getMenuItemsByGroupWithAlergyFilter(groupId.intValue(), allergyFilters);
        }

        result.addSource(menuItems, new Observer<List<MenuItemDb>>() {
            @Override
            public void onChanged(@Nullable List<MenuItemDb> menuItemDbs) {
                // Bumped before either branch, so a chain still waiting for prices from an earlier
                // emission will see a mismatch and stop.
                generation++;
                // No items means no follow-up queries, so an empty list is published directly.
                if(menuItemDbs == null || menuItemDbs.size() == 0){
                    setValue(new ArrayList<MenuItemNew>());
                }else{
                    final int[] ids = getMenuItemIds(menuItemDbs);
                    getAdditionalData(menuItemDbs, ids);
                }
            }
        });
    }

    /**
     *
     * After I get the menuItemDbs list
     * I want to read in additional information using
     * the ids of the objects in the menuItemDbs list
     *
     * @param menuItemDbs the menu items read from the database
     * @param menuItemIds the ids of those menu items
     */
    private void getAdditionalData(final List<MenuItemDb> menuItemDbs,
                                   final int[] menuItemIds) {
        final List<MenuItemNew> menuItems = mapper.toMenuItems(menuItemDbs);
        // Example: the first emission leaves generation at 1, so chain is 1. If a second emission
        // raises generation to 2 before this chain's prices arrive, the check below returns and
        // only the second chain publishes.
        final int chain = generation;

        final LiveData<List<MenuItemDigitalAssetDb>> digitalAssets = menuDao.getMenuItemDigitalAssetsById(menuItemIds);
        result.addSource(digitalAssets, new Observer<List<MenuItemDigitalAssetDb>>() {
            @Override
            public void onChanged(@Nullable final List<MenuItemDigitalAssetDb> menuItemDigitalAssets) {
                // The source is removed after its first value, so later database changes to assets
                // do not re-run the chain; only a new group emission does.
                result.removeSource(digitalAssets);
                final LiveData<List<BadgeDb>> badges = menuDao.getMenuItemsBadgesById(menuItemIds);
                result.addSource(badges, new Observer<List<BadgeDb>>() {
                    @Override
                    public void onChanged(@Nullable final List<BadgeDb> menuItemBadges) {
                        result.removeSource(badges);
                        final LiveData<List<MenuItemPriceDb>> prices = menuDao.getMenuItemPriceById(menuItemIds);
                        result.addSource(prices, new Observer<List<MenuItemPriceDb>>() {
                            @Override
                            public void onChanged(@Nullable List<MenuItemPriceDb> menuItemPrices) {
                                result.removeSource(prices);
                                // This chain started from an earlier emission, so its results are
                                // dropped.
                                if (chain != generation) {
                                    return;
                                }
                                // Assets are merged first, then badges, then prices, and each step
                                // takes the list returned by the one before it.
                                List<MenuItemNew> list = mapper.addDigitalAssets(menuItems,menuItemDigitalAssets);
                                list = mapper.addBadges(list,menuItemBadges);
                                list = mapper.addPrices(list,menuItemPrices);

                                setValue(list);
                            }
                        });
                    }
                });
            }
        });
    }

    @MainThread
    private void setValue(List<MenuItemNew> newValue) {
        // Objects.equals decides here; an unchanged list is not sent to observers again.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    /**
     *
     * Gets ALL ids for a given MenuItemDb list
     *
     * @param menuItemDbs the menu items to read the ids from
     * @return the ids in list order
     */
    private int[] getMenuItemIds(List<MenuItemDb> menuItemDbs){
        // Ids keep list order, so items with ids 7 then 3 give {7, 3}.
        final int[] ids = new int[menuItemDbs.size()];
        for(int i = 0; i < menuItemDbs.size(); i++){
            ids[i] = menuItemDbs.get(i).getId();
        }
        return ids;
    }

    public LiveData<List<MenuItemNew>> asLiveData() {
        return result;
    }
}
