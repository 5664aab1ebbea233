/*
 * Converts menu items from the new data model into the older MenuItemDetails and MenuItemGroup API
 * types. The main toOldMenuItem first indexes all options and option groups by id in SparseArrays,
 * then walks the item's prices and option groups. An option group without a name is replaced by
 * the full group from the index. Each referenced option is resolved by id, and the mapper recurses
 * into that option's own groups and the groups of its first price. Old-model fields with no source
 * in the new model get fixed defaults. The other overloads copy SpecialEvent or MenuItem fields
 * directly, and toOldMenuItemGroup builds a group with empty lists.
 */
package com.lorlalin.core.new_arch.data.source.mappers;

import android.util.SparseArray;

import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;

import java.util.ArrayList;
import java.util.List;

public class MenuItemFullMapper {


    private static final String TAG = MenuItemFullMapper.class.getSimpleName();

    /**
     * allOptions and allOptionGroups are the lookup pool for ids referenced anywhere under
     * menuItem. Options missing from that pool are dropped, and groups missing from it keep their
     * unnamed reference. menuList and oldAllMenuItemGroups are passed through unchanged.
     */
    public MenuItemDetails toOldMenuItem(MenuItemNew menuItem,
                                         List<OptionGroupNew> allOptionGroups,
                                         List<OptionNew> allOptions,
                                         MenuItemGroup oldAllMenuItemGroups,
                                         List<Menu> menuList){
        // Both maps are built before prices and groups are converted, because every nested lookup
        // goes through them.
        SparseArray<OptionNew> optionNewAsMap = fillMap(allOptions);
        SparseArray<OptionGroupNew> optionGroupNewAsMap = fillGroupMap(allOptionGroups);
        List<Price> prices = buildPrice(menuItem.getPrices(), optionGroupNewAsMap, optionNewAsMap);
        List<MenuItemOption> oldOption = fillGroups(menuItem.getOptionGroups(), optionGroupNewAsMap, optionNewAsMap);
        // The new model has no source for these fields, so fixed defaults are passed: no menu
        // name, an empty category, not browse-only, no order types and no pairings.
        String menuName = null;
        String category = "";
        Boolean browseOnlyFlag = false;
        List<OrderType> orderTypes = new ArrayList<>();

        // A null prep time maps to 0, since unboxing null into the int would throw.
        int prepTime = menuItem.getPrepTimeInMinutes()==null?0:menuItem.getPrepTimeInMinutes();
        List<MenuItem> drinkPairings = null;
        List<MenuItem> foodPairings = null;
        List<MenuItem> sidePairings = null;
        //convert to old model
        return new MenuItemDetails(menuItem.getId(), menuItem.getName(),
                menuItem.getDescription(),
                menuItem.getDigitalAssets(),
                menuItem.getExpireDateTime(),
                menuItem.getYouTubeVideoId(),
                prices,
                menuItem.getCustomizable(),
                replaceNullWithEmptyList(menuItem.getBadges()),
                menuName, menuList, oldOption,
                replaceNullWithEmptyList(menuItem.getAllergyFacts()),
                replaceNullWithEmptyList(menuItem.getIngredients()),
                replaceNullWithEmptyList(menuItem.getNutritionFacts()),
                category, browseOnlyFlag, orderTypes, prepTime, drinkPairings, foodPairings,
                sidePairings, null, oldAllMenuItemGroups);
    }

    private SparseArray<OptionGroupNew> fillGroupMap(List<OptionGroupNew> allOptionGroups) {
        SparseArray<OptionGroupNew> groupNewAsMap = new SparseArray<>();
        // append is fast for ids in increasing order but still places out-of-order ids correctly;
        // a duplicate id replaces the earlier group.
        for(OptionGroupNew optionGroupNew : allOptionGroups)
            groupNewAsMap.append(optionGroupNew.getId(), optionGroupNew);
        return groupNewAsMap;
    }

    private SparseArray<OptionNew> fillMap(List<OptionNew> allOptions) {
        SparseArray<OptionNew> allOptionAsMap = new SparseArray<>();
        // Same keying as the group map: a later option with a duplicate id wins.
        for(OptionNew optionNew : allOptions)
            allOptionAsMap.append(optionNew.getId(), optionNew);
        return allOptionAsMap;
    }

    /**
     * Used so the old model gets empty lists rather than null for badges, allergy facts,
     * ingredients and nutrition facts.
     */
    private <T> List<T> replaceNullWithEmptyList(List<T> list){
        if(list==null){
            return new ArrayList<>();
        }
        return list;
    }

    private List<Price> buildPrice(List<PriceNew> prices, SparseArray<OptionGroupNew> allOptionGroups, SparseArray<OptionNew> allOptions) {
        List<Price> priceList = new ArrayList<>();
        // A null price list yields an empty list. For example, two prices with one option group
        // each give two Price objects, each holding one MenuItemOption.
        if(prices !=null){
            for(PriceNew priceNew : prices) {
                List<MenuItemOption> optionsOld = fillGroups(priceNew.getOptionGroups(), allOptionGroups, allOptions);
                priceList.add(new Price(priceNew.getId(), priceNew.getAmount(), priceNew.getCalCount(), priceNew.getSize(), optionsOld));
            }
        }

        return priceList;
    }

    /**
     * Produces one MenuItemOption per group, in input order, and an empty list for null input.
     * This method, fillOptionGroup and fillOptions call one another, so option nesting is
     * converted to any depth.
     */
    private List<MenuItemOption> fillGroups(List<OptionGroupNew> optionGroups,  SparseArray<OptionGroupNew> allOptionGroups, SparseArray<OptionNew> allOptions) {
        List<MenuItemOption> optionList = new ArrayList<>();
        if(optionGroups!=null) {
            for (OptionGroupNew groupNew : optionGroups) {
                optionList.add(fillOptionGroup(groupNew, allOptionGroups, allOptions));
            }
        }
        return optionList;
    }

    private MenuItemOption fillOptionGroup(OptionGroupNew groupNew, SparseArray<OptionGroupNew> allGroups, SparseArray<OptionNew> allOptions) {
        // A group with a null or empty name is treated as an id-only reference and swapped for the
        // full group from the index. A named group is used as given, including its own option
        // list.
        if(groupNew.getName()==null || groupNew.getName().isEmpty()){
            //fill with details
            groupNew = fillGroup(groupNew, allGroups);
        }
        List<MenuItem> optionsOld = fillOptions(groupNew.getOptions(), allGroups, allOptions);
        //convert to old model.
        int id = groupNew.getId();
        String name = groupNew.getName();
        String description = groupNew.getDescription();
        // Null quantities become 0 so they fit the int parameters.
        int maxQuantity = groupNew.getMaxQuantity()==null?0:groupNew.getMaxQuantity();
        int minQuantity = groupNew.getMinQuantity()==null?0:groupNew.getMinQuantity();
        boolean singleSelectionFlag = groupNew.isSingleSelectionFlag();
        return new MenuItemOption(id, name, description, maxQuantity, minQuantity, optionsOld, singleSelectionFlag);
    }

    private List<MenuItem> fillOptions(List<OptionNew> optionNews,  SparseArray<OptionGroupNew> allGroups, SparseArray<OptionNew> allOptions) {
        List<MenuItem> optionList = new ArrayList<>();
        if(optionNews!=null) {
            for (OptionNew optionNew : optionNews) {
                // Every option is looked up by id, even if the given object already carries
                // details. Options not found are skipped, so the result can be shorter than the
                // input.
                OptionNew optionNewFilledWithDetails = allOptions.get(optionNew.getId());
                if (optionNewFilledWithDetails != null) {
                    List<MenuItemOption> optionsOld = fillGroups(optionNewFilledWithDetails.getOptionGroup(), allGroups, allOptions);
                    List<Price> prices = new ArrayList<>();
                    List<PriceNew> menuPrice = optionNewFilledWithDetails.getPrices();
                    // Only the first price of an option is converted and any later prices are
                    // ignored; an empty price list leaves the option with no prices.
                    if(menuPrice.size()>0) {
                        PriceNew priceNew = menuPrice.get(0);
                        List<MenuItemOption> pricedOptionsOld = fillGroups(priceNew.getOptionGroups(), allGroups, allOptions);
                        prices.add(new Price(priceNew.getId(), priceNew.getAmount(), priceNew.getCalCount(), priceNew.getSize(), pricedOptionsOld));
                    }
                    // A null sequence maps to 0.
                    int sequence = optionNewFilledWithDetails.getSequence()==null?0:optionNewFilledWithDetails.getSequence();

                    optionList.add(new MenuItem(optionNewFilledWithDetails.getId(), optionNewFilledWithDetails.getName(), sequence, optionsOld, prices));
                }
            }
        }
        return optionList;
    }

    //returns a full OptionGroupNew given the id for the OptionGroupNew
    private OptionGroupNew fillGroup(OptionGroupNew groupNew, SparseArray<OptionGroupNew> allGroups) {
        // Falls back to the passed-in group when the id is not indexed, so the caller still gets
        // an object, though one that still has no name.
        return allGroups.get(groupNew.getId(), groupNew);
    }

    /**
     * Copies a special event field for field. Its effective date takes the slot that the main
     * overload fills with the expiry date, and its availability schedule takes the slot the main
     * overload leaves null. The pairings and the group list are left null.
     */
    public MenuItemDetails toOldMenuItem(SpecialEvent specialEvent){
        return new MenuItemDetails(specialEvent.getId(), specialEvent.getName(), specialEvent.getDescription(), specialEvent.getDigitalAssets(),
                specialEvent.getEffectiveDatetime(),specialEvent.getYouTubeVideoId(),specialEvent.getPrices(),specialEvent.isCustomizable(),
                specialEvent.getBadges(),specialEvent.getMenu(),specialEvent.getMenus(),specialEvent.getOptions(),specialEvent.getAllergyFacts(),
                specialEvent.getIngredients(),specialEvent.getNutritionFacts(),specialEvent.getCategory(),specialEvent.getBrowseOnlyFlag(),
                specialEvent.getOrderTypes(),specialEvent.getPrepTimeInMinutes(),null,null, null, specialEvent.getAvailabilitySchedule(),null);
    }

    /**
     * Same shape for a plain menu item, which has no date, availability schedule, pairings or
     * group, so those slots are null. Unlike the main overload, null lists are passed through as
     * they are.
     */
    public MenuItemDetails toOldMenuItem(MenuItem menuItem){
        return new MenuItemDetails(menuItem.getId(), menuItem.getName(), menuItem.getDescription(), menuItem.getDigitalAssets(),
                null, menuItem.getYouTubeVideoId(), menuItem.getPrices(), menuItem.isCustomizable(),
                menuItem.getBadges(),menuItem.getMenu(),menuItem.getMenus(),menuItem.getOptions(), menuItem.getAllergyFacts(),menuItem.getIngredients(), menuItem.getNutritionFacts(), menuItem.getCategory(),
                menuItem.getBrowseOnlyFlag(), menuItem.getOrderTypes(),menuItem.getPrepTimeInMinutes(), null, null, null,null,null);
    }

    /**
     * The database row holds no values for the two lists or the flag, so the lists are passed
     * empty and the flag as false. Both the row's external id and its own id are passed.
     */
    public MenuItemGroup toOldMenuItemGroup(MenuItemGroupDb menuItemGroupDb) {
        return new MenuItemGroup(menuItemGroupDb.getExternalId(), menuItemGroupDb.getName(),
                new ArrayList(), menuItemGroupDb.getDrinkPairingsGroupId(), menuItemGroupDb.getFoodPairingsGroupId(),
                menuItemGroupDb.getSidePairingsGroupId(), menuItemGroupDb.getDescription(), menuItemGroupDb.isDontDisplayFlag(),
                new ArrayList(), false,
                menuItemGroupDb.getMenuId(), menuItemGroupDb.getId());
    }
}
