/*
 * Converts option and option-group models to database rows and back. Going out, each option
 * becomes one row that inlines its first price and first group id. The full links (group to
 * option, option to group, price to group) and every price go into separate membership and price
 * lists. Coming in, toOptionGroups and toOptions build bare objects. addMemberShip and
 * addMemberShipOption then attach children from membership rows by grouping consecutive rows that
 * share a parent id; the attached child objects hold only a sequence and an id.
 */
package com.lorlalin.core.new_arch.data.source.mappers;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupOptionMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionOptionGroupMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceMembershipDb;

import java.util.ArrayList;
import java.util.List;

public class OptionsMapper {
    private static final String TAG =OptionsMapper.class.getSimpleName();

    public List<MenuItemOptionDb>toMenusItemOptionDb(@NonNull OptionNew[] options) {
        List<MenuItemOptionDb> result = new ArrayList<>();

        for (OptionNew option :options){
            // getOptionGroup() and getPrices() must not be null here, since size() is called on
            // them directly. optionGroupId stays null when the option has no group.
            Integer optionGroupId = null;
            if (option.getOptionGroup().size() > 0){
                optionGroupId = option.getOptionGroup().get(0).getId();
            }
            if (option.getPrices().size()>0){


                // Only the first price is inlined into the option row. toMenuItemPriceDb emits all
                // prices.
                PriceNew price = option.getPrices().get(0);
                result.add(
                        new MenuItemOptionDb(option.getId(),
                                option.getName(),
                                price.getAmount(),
                                price.getCalCount(),
                                price.getSize(),
                                price.getId(),
                                optionGroupId
                        ));
            }else {
                // Without a price, the short constructor is used, so the row is given no price
                // fields.
                result.add(
                        new MenuItemOptionDb(option.getId(),option.getName(),optionGroupId)
                );
            }

        }
        return result;
    }

    public List<MenuItemOptionGroupDb>toItemOptionGroupsDb(@NonNull OptionGroupNew[] groups) {
        List<MenuItemOptionGroupDb>result = new ArrayList<>();

        for (OptionGroupNew group :groups ){
            result.add(    new MenuItemOptionGroupDb(group.getId(),group.getName(),
                            group.getDescription(),
                            group.getMaxQuantity(),
                            group.getMinQuantity(),
                            group.isSingleSelectionFlag()
                    ));

        }
        return result;
    }

    public List<MenuItemOptionGroupOptionMembershipDb>toOptionGroupOptionMembership(@NonNull OptionGroupNew[] groups) {
        List<MenuItemOptionGroupOptionMembershipDb>result = new ArrayList<>();


        // Emits one row per (group, option) pair, using the option's sequence. A group with null
        // options contributes no rows.
        for (OptionGroupNew group :groups ){
            List<OptionNew> options = group.getOptions();
            if (options != null){
                for (OptionNew option : options){
                    result.add(new MenuItemOptionGroupOptionMembershipDb(
                                    group.getId(),
                                    option.getId(),
                                    option.getSequence()));
                }
            }

        }
        return result;
    }

    public List<MenuItemOptionOptionGroupMembershipDb>toMenuItemOptionOptionGroupMembership(@NonNull OptionNew[] options) {
        List<MenuItemOptionOptionGroupMembershipDb> result = new ArrayList<>();


        // Does the same as toOptionGroupOptionMembership from the option side, using the group's
        // sequence. Null group lists are skipped.
        for (OptionNew option :options ){
            List<OptionGroupNew> groups = option.getOptionGroup();
            if (groups != null){
                for (OptionGroupNew group :groups ){


                    result.add(new MenuItemOptionOptionGroupMembershipDb(
                            option.getId(),
                            group.getId(),
                            group.getSequence()));
                }
            }

        }
        return result;

    }

    public List<MenuItemPriceMembershipDb>toMenuItemPriceMembershipDb(@NonNull OptionNew[] options) {
        List<MenuItemPriceMembershipDb>result = new ArrayList<>();


        // Emits one row per (price, option group) pair and sets the owning option's id after
        // construction. A price with null groups is skipped, so an option with two prices, each in
        // one group, yields two rows.
        for (OptionNew option :options ){
            List<PriceNew> prices = option.getPrices();
            if (prices != null){

                for (PriceNew price :prices){
                    List<OptionGroupNew> optionsGroups = price.getOptionGroups();
                    if (optionsGroups == null){
                        continue;
                    }
                    for (OptionGroupNew optionGroup : optionsGroups){
                        MenuItemPriceMembershipDb item = new MenuItemPriceMembershipDb(
                                        optionGroup.getId(),
                                        price.getId(),
                                        optionGroup.getSequence());

                        item.setMenuItemId(option.getId());
                        result.add(item);
                    }

                }
            }

        }
        return result;

    }

    public List<MenuItemPriceDb>toMenuItemPriceDb(OptionNew[] options) {
        List<MenuItemPriceDb>result = new ArrayList<>();

        // Emits every price of every option, each tagged with its option id. Options whose price
        // list is null or empty add nothing.
        for (OptionNew option :options ){
            List<PriceNew> prices = option.getPrices();
            if (prices == null){
                continue;
            }

            if (prices.size() == 0){
                continue;
            }

            for (PriceNew price :prices){

                MenuItemPriceDb item = new MenuItemPriceDb(
                                price.getId(),
                                option.getId(),
                                price.getAmount(),
                                price.getCalCount(),
                                price.getSize());

                item.setMenuItemId(option.getId());
                result.add(item);
            }
        }
        return result;
    }

    public List<OptionGroupNew> toOptionGroups(List<MenuItemOptionGroupDb> groups) {
        List<OptionGroupNew> result = new ArrayList<>();

        for (MenuItemOptionGroupDb group:groups){
            result.add(new OptionGroupNew(group.getId(),
                            group.getName(),
                            group.getDescription(),
                            group.getMaxQuantity(),
                            group.getMinQuantity(),
                            group.isSingleSelectionFlag()));
        }
        return result;
    }

    public List<OptionGroupNew> addMemberShip(List<OptionGroupNew> groups, List<MenuItemOptionGroupOptionMembershipDb> memberships) {


        // memberships are expected to arrive ordered by parent group id
        SparseArray<List<OptionNew>> map = new SparseArray<>();
        // The -1 start forces the first row to open a new list, and each change of parent id
        // starts a fresh list. Rows for one parent must therefore be contiguous, because
        // SparseArray.append on a key already present replaces its list. Rows (5,a), (5,b), (7,c)
        // give 5→[a,b] and 7→[c].
        int id =-1;
        for (MenuItemOptionGroupOptionMembershipDb membership:memberships){
            OptionNew option = new OptionNew(membership.getSequence(), membership.getChildOptionId());
            if(id != membership.getParentMenuItemOptionGroupId()){
                id = membership.getParentMenuItemOptionGroupId();
                List<OptionNew> list = new ArrayList<>();
                list.add(option);
                map.append(id,list);
            }else{
                map.get(id).add(option);
            }

        }

        for (OptionGroupNew group: groups){
            // A group with no membership rows gets a fresh empty list rather than null.
            group.setOptions(map.get(group.getId(),new ArrayList<OptionNew>()));
        }

        return groups;
    }

    public List<OptionNew> toOptions(List<MenuItemOptionDb> options) {
        List<OptionNew> result = new ArrayList<>();
        for(MenuItemOptionDb option:options){
            List<PriceNew> prices = new ArrayList<>();
            // A price id of 0 is read as no price and leaves an empty price list. Otherwise the
            // inlined price is rebuilt with an empty group list.
            if (option.getPriceId() !=0){
                prices.add(new PriceNew(option.getPriceId(),
                        option.getAmount(),
                        option.getCalCount(),
                        option.getSize(),new ArrayList<OptionGroupNew>()));
            }
            result.add(new OptionNew(option.getId(),option.getName(),prices));

        }
        return result;
    }

    public List<OptionNew> addMemberShipOption(List<OptionNew> options, List<MenuItemOptionOptionGroupMembershipDb> memberships) {
        // The elapsed wall-clock milliseconds for the grouping work are logged at debug level.
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "addMemberShipOption Start time: ");

        // memberships are expected to arrive ordered by parent option id
        SparseArray<List<OptionGroupNew>> map = new SparseArray<>();
        int id =-1;
        for (MenuItemOptionOptionGroupMembershipDb membership:memberships){
            OptionGroupNew optionGroup = new OptionGroupNew(membership.getSequence(),
                            membership.getChildMenuItemOptionGroupId());

            // Uses the same run-based grouping as addMemberShip, keyed by parent option id with -1
            // as the start value, so rows for one option must be contiguous.
            if(id != membership.getParentOptionId()){
                id = membership.getParentOptionId();
                List<OptionGroupNew> list = new ArrayList<>();
                list.add(optionGroup);
                map.append(id,list);
            }else{
                map.get(id).add(optionGroup);
            }

        }
        for (OptionNew option: options){
            // Options with no membership rows get an empty list.
            option.setOptionGroup(map.get(option.getId(),new ArrayList<OptionGroupNew>()));
        }
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        Log.d(TAG, "addMemberShipOption Elapsed time:"+ elapsedTime);
        return options;
    }
}
