/*
 * Assembles a menu tree from separately loaded flat arrays of menus, menu items, option groups and
 * options. A caller gets a Builder from newBuilder, sets the arrays and calls build. Build stores
 * the menus in the enclosing converter and fills them in place in three passes. First, items are
 * grouped into each menu item group in sequence order. Then option group references on items and
 * their prices are swapped for the full group objects with the same id, and option references
 * inside those groups are swapped for full options, recursing into groups nested under options;
 * each pass walks what the one before it attached, so the order is fixed.
 */
package com.lorlalin.core.new_arch.data.source.mappers;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.new_arch.data.MenuItemGroupNew;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the result of a build; an instance is only made through newBuilder, so getFullMenu returns
 * null until its Builder's build has run.
 */
public class RemoteConverter {
    private Menu[] mFullMenu;

    private RemoteConverter(){

    }

    public static Builder newBuilder(){
        // Builder is an inner class, so each builder is bound to the fresh converter made here,
        // and build returns that same converter.
        return new RemoteConverter().new Builder();
    }

    public Menu[] getFullMenu() {
        return mFullMenu;
    }

    /**
     * Collects the input arrays; the setters only store references, and nothing is checked until
     * build.
     */
    public class Builder{
        private MenuItemNew[] mMenuItems;
        private Menu[] mMenus;
        private OptionGroupNew[] mOptionGroups;
        private OptionNew[] mOptions;

        private Builder(){

        }

        public Builder setMenus(Menu[] menus) {
            mMenus = menus;
            return this;
        }

        public Builder setMenuItems(MenuItemNew[] menuItems) {
            mMenuItems = menuItems;
            return this;
        }

        public Builder setOption(OptionNew[] options) {
            mOptions = options;
            return this;
        }

        public Builder setOptionsGroup(OptionGroupNew[] optionsGroup) {
            mOptionGroups = optionsGroup;
            return this;
        }

        /**
         * Picks one of the two build paths; both require menus to be set and run the same passes
         * in the same order.
         */
        public RemoteConverter build(boolean buildOnlyModifiers){
            if(buildOnlyModifiers){
                return buildModifiers();
            }else{
                return buildFullMenu();
            }
        }

        @NonNull
        protected RemoteConverter buildModifiers() {
            if(mMenus == null){
                throw new RuntimeException("Menus should not be empty");
            }

            // The menus array itself becomes the result, so the Menu objects passed to setMenus
            // are the ones the passes below mutate.
            mFullMenu = mMenus;
            // Each null check stops before the pass that needs that array, so a later array is
            // ignored when an earlier one is missing.
            if(mMenuItems == null){
                return RemoteConverter.this;
            }

            addMenuItems();

            if(mOptionGroups == null){
                return RemoteConverter.this;
            }

            addOptionGroup();

            if(mOptions == null){
                return RemoteConverter.this;
            }

            addOptions();

            return RemoteConverter.this;
        }

        @NonNull
        protected RemoteConverter buildFullMenu() {
            if(mMenus == null){
                throw new RuntimeException("Menus should not be empty");
            }

            mFullMenu = mMenus;
            // Example: with menus and items set but option groups null, the build returns after
            // items are attached, and any options set are not applied.
            if(mMenuItems == null){
                return RemoteConverter.this;
            }

            addMenuItems();

            if(mOptionGroups == null){
                return RemoteConverter.this;
            }

            addOptionGroup();

            if(mOptions == null){
                return RemoteConverter.this;
            }

            addOptions();

            return RemoteConverter.this;
        }

        /**
         * Visits every option group on every menu item in every menu; after addOptionGroup these
         * are the objects from mOptionGroups, so filling options into one of them is seen by every
         * item that shares it.
         */
        private void addOptions() {
            for(Menu menu : mFullMenu){
                for(MenuItemGroup menuItemGroup : menu.getMenuItemGroups()){
                    for(MenuItemNew menuItem: menuItemGroup.getMenuItems()){
                        for (OptionGroupNew optionGroup : menuItem.getOptionGroups()){
                            findAndReplaceOptionsInOptionsGroup(optionGroup);
                        }
                    }
                }
            }
        }

        /**
         * For each option in the group, finds the mOptions entry with the same id, gives it the
         * placeholder's sequence and puts it in the placeholder's slot. It then resolves that
         * option's own groups and price groups, which call back here for nested groups. Options
         * with no match stay as they were. Example: a placeholder with id 7 and sequence 3 is
         * replaced by the mOptions entry with id 7, which now carries sequence 3.
         */
        private void findAndReplaceOptionsInOptionsGroup(OptionGroupNew optionGroup) {
            for(OptionNew optionInGroup : optionGroup.getOptions()){
                for(OptionNew option : mOptions){
                    if(option.getId().equals(optionInGroup.getId())){
                        List<OptionNew> optionsList = optionGroup.getOptions();
                        option.setSequence(optionInGroup.getSequence());
                        optionsList.set(
                                optionsList.indexOf(optionInGroup),
                                option);
                        findAndReplaceOptionGroupInOption(option);
                        findAndReplaceOptionGroupInPrice(option);
                        // The first entry in mOptions with a matching id is used; later entries
                        // with the same id are not reached.
                        break;
                    }
                }
            }

        }

        /**
         * For every menu item, resolves its own option groups and those on its prices, then
         * applies removeEmptyOptionGroup, which therefore sees the names of the resolved groups.
         */
        private void addOptionGroup() {
            for (Menu menu : mFullMenu) {
                for (MenuItemGroup menuItemGroup : menu.getMenuItemGroups()) {
                    for (MenuItemNew menuItem : menuItemGroup.getMenuItems()) {
                        findAndReplaceOptionGroupInMenuItem(menuItem);
                        findAndReplaceOptionGroupInPrice(menuItem);
                        removeEmptyOptionGroup(menuItem);
                    }
                }
            }
        }

        // Only the first option group is checked
        private void removeEmptyOptionGroup(MenuItemNew menuItem) {
            // Removal goes through the iterator of the item's own list, so the item itself loses
            // the group; an empty list leaves the item unchanged.
            List<OptionGroupNew> groups = menuItem.getOptionGroups();
            Iterator<OptionGroupNew> iterator = groups.iterator();
            if (iterator.hasNext()) {
                OptionGroupNew group = iterator.next();
                if(group.getName() == null){
                    System.out.println("Removed" + group.getId());
                    iterator.remove();
                }
            }
        }

        /**
         * Applies the same id lookup as for the item's own groups to the option groups on each of
         * the item's prices, copying the sequence before the shared group takes the placeholder's
         * slot.
         */
        private void findAndReplaceOptionGroupInPrice(MenuItemNew menuItem) {
            List<PriceNew> prices = menuItem.getPrices();
            for(PriceNew price : prices){
                for(OptionGroupNew optionGroupNew : price.getOptionGroups()){
                    for (OptionGroupNew optionGroup : mOptionGroups){
                        if(optionGroup.getId().equals(optionGroupNew.getId())){
                            List<OptionGroupNew> groupOption = price.getOptionGroups();
                            int index = groupOption.indexOf(optionGroupNew);
                            // setSequence changes the shared object from mOptionGroups, so
                            // wherever that group is placed it carries the sequence written last.
                            optionGroup.setSequence(optionGroupNew.getSequence());
                            groupOption.set(index, optionGroup);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Replaces each option group on the item with the mOptionGroups entry of the same id at
         * the same list position; groups with no match stay in place.
         */
        private void findAndReplaceOptionGroupInMenuItem(MenuItemNew menuItem) {
            List<OptionGroupNew> groups = menuItem.getOptionGroups();

            for(OptionGroupNew group : groups){
                for (OptionGroupNew optionGroup : mOptionGroups){
                    if(optionGroup.getId().equals(group.getId())){
                        List<OptionGroupNew> groupOption = menuItem.getOptionGroups();
                        int index = groupOption.indexOf(group);
                        optionGroup.setSequence(group.getSequence());
                        groupOption.set(index, optionGroup);
                        break;
                    }
                }
            }
        }

        /**
         * Resolves the option groups nested under an option, then the options inside each resolved
         * group, so nesting of any depth is filled as the recursion reaches it; a null or empty
         * list is skipped.
         */
        private void findAndReplaceOptionGroupInOption(OptionNew option) {
            if(option.getOptionGroup() != null && option.getOptionGroup().size() > 0){
                List<OptionGroupNew> childGroup = option.getOptionGroup();
                for(OptionGroupNew group : childGroup){
                    for (OptionGroupNew optionGroup : mOptionGroups){
                        if(optionGroup.getId().equals(group.getId())){
                            int index = childGroup.indexOf(group);
                            optionGroup.setSequence(group.getSequence());
                            childGroup.set(index, optionGroup);
                            findAndReplaceOptionsInOptionsGroup(optionGroup);
                            break;
                        }
                    }
                }
            }
        }


        /**
         * Counterpart for option prices: each price's option groups are swapped for catalogue
         * groups by id, and the options inside each swapped group are resolved in turn.
         */
        private void findAndReplaceOptionGroupInPrice(OptionNew option) {
            if(option.getPrices() != null && option.getPrices().size() > 0){
                for(PriceNew priceNew : option.getPrices()){
                    List<OptionGroupNew> childGroup = priceNew.getOptionGroups();
                    for(OptionGroupNew group : childGroup){
                        for (OptionGroupNew optionGroup : mOptionGroups){
                            if(optionGroup.getId().equals(group.getId())){
                                int index = childGroup.indexOf(group);
                                optionGroup.setSequence(group.getSequence());
                                childGroup.set(index, optionGroup);

                                findAndReplaceOptionsInOptionsGroup(optionGroup);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @SuppressLint("UseSparseArrays")
        private void addMenuItems() {
            // Maps each menu item group id to a TreeMap from sequence to item, so values come out
            // in ascending sequence; an item listed under several groups lands in each of them.
            Map<Integer, Map<Integer,MenuItemNew>> menuItemsSortedByGroup = new HashMap<>();

            for(MenuItemNew menuItem : mMenuItems){
                for(MenuItemGroupNew group : menuItem.getMenuItemGroups()){

                    Map<Integer,MenuItemNew> itemsBySequence = menuItemsSortedByGroup.get(group.getId());
                    if(itemsBySequence == null){
                        itemsBySequence = new TreeMap<>();
                    }

                    // A second item with the same sequence in the same group replaces the first.
                    itemsBySequence.put(group.getSequence(), menuItem);
                    // Putting the map back matters only for a newly created TreeMap; for an
                    // existing one it stores the same reference again.
                    menuItemsSortedByGroup.put(group.getId(), itemsBySequence);
                }
            }

            for(Menu menu : mFullMenu){
                for(MenuItemGroup menuItemGroup : menu.getMenuItemGroups()){
                    // Example: items A (sequence 2) and B (sequence 1), both in group 5, give
                    // group 5 the list [B, A]. Groups with no matching items keep the items they
                    // already had.
                    Map<Integer,MenuItemNew> itemsForGroup = menuItemsSortedByGroup.get(menuItemGroup.getId());
                    if(itemsForGroup != null){
                        menuItemGroup.setMenuItems(new ArrayList<>(itemsForGroup.values()));
                    }
                }
            }
        }
    }
}
