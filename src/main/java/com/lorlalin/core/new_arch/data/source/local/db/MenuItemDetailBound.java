/*
 * Loads one menu item by id and publishes it, with all its detail data attached, through a
 * MediatorLiveData. The item query stays attached for as long as the result is observed, so every
 * change to the item rows bumps the generation counter and starts a fresh detail chain.
 * getAdditionalData then runs eight queries in strict sequence: assets, badges, prices, allergy
 * facts, nutrition facts, ingredients, item memberships and price memberships. Each query is
 * removed after its first value. Only a chain whose captured generation still matches publishes
 * through buildMenuItem and setValue, so a superseded chain that finishes late cannot overwrite a
 * newer result.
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

import java.util.List;

/**
 * Loads a menu item from the database and combines it with all of its details
 * (assets, badges, prices, facts, ingredients and memberships).
 */
public class MenuItemDetailBound {

    private final AppExecutors appExecutors;
    private final MenuDao menuDao;
    private final MenuItemMapper mapper;
    /**
     * Counts item emissions. Each chain captures the value when it starts and compares it at the
     * end to tell whether a newer emission has superseded it; it is read and written only inside
     * LiveData observer callbacks, which run on the main thread.
     */
    private int generation;

    private final MediatorLiveData<MenuItemNew> result = new MediatorLiveData<>();

    /**
     * Must run on the main thread, because MediatorLiveData.addSource requires it.
     */
    @MainThread
    public MenuItemDetailBound(AppExecutors appExecutors,
                               MenuDao menuDao,
                               MenuItemMapper mapper,
                               @NonNull
                                Integer menuItemID) {
        this.appExecutors = appExecutors;
        this.menuDao = menuDao;
        this.mapper = mapper;
        // menuItemID is unboxed here, so a null id throws NullPointerException; the value is
        // widened to long for the query.
        final LiveData<List<MenuItemDb>> items = menuDao.getMenuItems((long)menuItemID.intValue());
        // Unlike the detail queries, this source is never removed, so the result follows later
        // changes to the item rows.
        result.addSource(items,new Observer<List<MenuItemDb>>() {
                    @Override
                    public void onChanged(@Nullable List<MenuItemDb> menuItemDbs) {

                        // Incremented before the branch, so a chain still running from an earlier
                        // emission is discarded even when this emission is empty.
                        generation++;
                        // A null list or a list with no rows publishes null at once instead of
                        // starting the chain.
                        if (menuItemDbs == null || menuItemDbs.size() == 0) {
                            setValue(null);
                        } else {
                            int[] ids = getMenuItemIds(menuItemDbs);
                            getAdditionalData(menuItemDbs,ids);
                        }
                    }
        });
    }

    /**
     * Maps the rows to MenuItemNew once, up front, and captures the current generation as chain.
     * Each nested observer removes its own source after the first value and then starts the next
     * query, so the eight queries run one at a time. Their results stay captured in the enclosing
     * closures until the last one arrives. A superseded chain still runs all eight queries; only
     * its final publish is skipped.
     */
    private void getAdditionalData(final List<MenuItemDb> menuItemDbs, final int[] menuItemIds) {

        final List<MenuItemNew> menuItems = mapper.toMenuItems(menuItemDbs);
        final int chain = generation;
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
                        result.addSource(prices,new Observer<List<MenuItemPriceDb>> (){
                            @Override
                            public void onChanged(@Nullable List<MenuItemPriceDb> menuItemPrices) {
                                result.removeSource(prices);

                                final LiveData<List<AllergyFactDb>> allergyFacts = menuDao.getMenuItemAllergyFactById(menuItemIds);
                                result.addSource(allergyFacts,new Observer<List<AllergyFactDb>> (){
                                    @Override
                                    public void onChanged(@Nullable List<AllergyFactDb> allergyFactDbs) {
                                        result.removeSource(allergyFacts);

                                        final LiveData<List<NutritionFactDb>> nutritionFacts = menuDao.getMenuItemNutritionFactById(menuItemIds);
                                        result.addSource(nutritionFacts,new Observer<List<NutritionFactDb>> (){
                                            @Override
                                            public void onChanged(@Nullable List<NutritionFactDb> nutritionFactDbs) {
                                                result.removeSource(nutritionFacts);

                                                final LiveData<List<IngredientDb>> ingredients = menuDao.getMenuItemIngredientById(menuItemIds);
                                                result.addSource(ingredients,new Observer<List<IngredientDb>> (){
                                                    @Override
                                                    public void onChanged(@Nullable List<IngredientDb> ingredientDbs) {
                                                        result.removeSource(ingredients);

                                                        final LiveData<List<MenuItemMembershipDb>> menuItemsMembership = menuDao.getMenuItemMenuItemMembershipById(menuItemIds);
                                                        result.addSource(menuItemsMembership,new Observer<List<MenuItemMembershipDb>> (){
                                                            @Override
                                                            public void onChanged(@Nullable List<MenuItemMembershipDb> menuItemMembershipDbs) {
                                                                result.removeSource(menuItemsMembership);

                                                                final LiveData<List<MenuItemPriceMembershipDb>> priceMembership = menuDao.getMenuItemPriceMembershipById(menuItemIds);
                                                                result.addSource(priceMembership,new Observer<List<MenuItemPriceMembershipDb>> (){
                                                                    @Override
                                                                    public void onChanged(@Nullable List<MenuItemPriceMembershipDb> menuItemPriceMembershipDbs) {
                                                                        result.removeSource(priceMembership);
                                                                        // A newer item emission has started its own chain
                                                                        // since this one began; dropping this result keeps
                                                                        // stale detail data from overwriting the newer
                                                                        // result.
                                                                        if (chain != generation) {
                                                                            return;
                                                                        }
                                                                        List<MenuItemNew> list = buildMenuItem(menuItemPriceMembershipDbs, menuItems, menuItemDigitalAssets, menuItemBadges, allergyFactDbs, nutritionFactDbs, ingredientDbs, menuItemMembershipDbs, menuItemPrices);
                                                                        // Only the first element of the mapped list is
                                                                        // published; any further elements are ignored.
                                                                        setValue(list.get(0));
                                                                    }
                                                                });



                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Applies the detail lists one layer at a time, feeding each mapper call the output of the
     * previous one. Prices are applied after memberships, and price memberships come last, which
     * differs from the order in which the queries ran.
     */
    private List<MenuItemNew> buildMenuItem(@Nullable List<MenuItemPriceMembershipDb> menuItemPriceMembershipDbs, List<MenuItemNew> menuItems, @Nullable List<MenuItemDigitalAssetDb> menuItemDigitalAssets, @Nullable List<BadgeDb> menuItemBadges, @Nullable List<AllergyFactDb> allergyFactDbs, @Nullable List<NutritionFactDb> nutritionFactDbs, @Nullable List<IngredientDb> ingredientDbs, @Nullable List<MenuItemMembershipDb> menuItemMembershipDbs, @Nullable List<MenuItemPriceDb> menuItemPrices) {

        List<MenuItemNew> list = mapper.addDigitalAssets(menuItems, menuItemDigitalAssets);
        list = mapper.addBadges(list, menuItemBadges);
        list = mapper.addAllergyFacts(list, allergyFactDbs);
        list = mapper.addNutritionFacts(list, nutritionFactDbs);
        list = mapper.addIngredients(list, ingredientDbs);
        list = mapper.addMenuItemMembership(list, menuItemMembershipDbs);
        list = mapper.addPrices(list, menuItemPrices);
        return mapper.addPriceMembership(list, menuItemPriceMembershipDbs);
    }

    @MainThread
    private void setValue(MenuItemNew newValue) {
        // A null value is always set, even when the current value is already null, so an item that
        // disappears always produces an emission; a non-null value is set only when Objects.equals
        // reports a change.
        if (newValue == null || !Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    /**
     * Copies the row ids in list order; rows with ids 12 and 15 give [12, 15].
     */
    private int[] getMenuItemIds(List<MenuItemDb> menuItemDbs) {
        int [] ids = new int[menuItemDbs.size()];
        for (int i = 0; i < menuItemDbs.size(); i++) {
            ids[i] = menuItemDbs.get(i).getId();
        }
        return ids;
    }

    public LiveData<MenuItemNew> asLiveData() {
        return result;
    }
}
