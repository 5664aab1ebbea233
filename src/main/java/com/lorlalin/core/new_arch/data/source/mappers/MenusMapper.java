/*
 * Converts between the remote Menu model and local database rows in both directions. The to...Db
 * methods flatten an array of remote menus into separate row lists: registration data, menus,
 * per-day schedules, menu assets, item groups and group assets. Each row carries the menu or group
 * id it belongs to. The reverse path starts with toMenus, which rebuilds Menu objects from menu
 * and schedule rows. Then addMenuDigitalAssets, addMenuItemsGroup and addLastUpdateTime attach the
 * other rows by matching ids, mutating and returning the same array. Delivery types travel as int
 * codes, translated by getDeliveryTypeId and getDeliveryTypeById.
 */
package com.lorlalin.core.new_arch.data.source.mappers;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.DeliveryType;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.new_arch.data.source.local.db.AvailabilityScheduleDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDigitalAssetsDb;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenusMapper {
    private static final String TAG =MenusMapper.class.getSimpleName();

    public MenusMapper(){

    }

    /**
     * Produces one row per menu, in array order, with the given restaurant id and the parsed
     * last-updated datetime. An empty array yields an empty list.
     */
    public List<RegistrationDataDb>toRegistrationData(int restaurantId, @NonNull Menu[] remoteMenus) {
        List<RegistrationDataDb>result = new ArrayList<>();
        for (Menu menu:remoteMenus){
            result.add(new RegistrationDataDb(restaurantId,menu.getId(), Utils.parseDate(menu.getLastUpdatedDatetime()),false));
        }

        return result;
    }

    public List<MenuDb> toMenusDb(@NonNull Menu[] remoteMenu) {
        List<MenuDb>result = new ArrayList<>();

        for (Menu menu:remoteMenu){
            // The delivery type must not be null, because getDeliveryTypeId switches on it and
            // equals is called on it; a null throws NullPointerException. The last argument is
            // true only for Modifiers menus.
            result.add(new MenuDb(menu.getId(),menu.getName(),menu.getDescription(),
                            getDeliveryTypeId(menu.getDeliveryType()),
                            menu.getBrowseOnlyFlag(),
                    menu.getDoNotDisplayFlag(),menu.getDeliveryType().equals(DeliveryType.Modifiers)));
        }
        return result;
    }


    public List<AvailabilityScheduleDb> toAvailableSchedulesDb(Menu[] remoteMenu,int restaurantId) {
        // The initial capacity is only a size hint, since every schedule expands to one row per
        // day and the result usually holds more rows than menus.
        List<AvailabilityScheduleDb>result = new ArrayList<>(remoteMenu.length);
        for (Menu menu:remoteMenu){
            for (AvailabilitySchedule availabilitySchedule:menu.getAvailabilitySchedule()){

                result.addAll(toAvailabilityScheduleDb(availabilitySchedule,restaurantId, menu.getId()));
            }
        }
        return result;
    }

    /**
     * Builds one row per entry in daysOfWeek, each repeating the schedule id, start time and end
     * time. A schedule with days Mon and Wed gives two rows sharing one id, and toMenus later
     * regroups rows on that id. An empty day list produces no rows.
     */
    public List<AvailabilityScheduleDb>toAvailabilityScheduleDb(AvailabilitySchedule availabilitySchedule, int restaurantId, int menuId){
        List<AvailabilityScheduleDb>result = new ArrayList<>();
        for (String day:availabilitySchedule.getDaysOfWeek()){
            result.add(new AvailabilityScheduleDb(
                                    availabilitySchedule.getId(), restaurantId, menuId,
                                    availabilitySchedule.getStartTime(),availabilitySchedule.getEndTime(),day));
        }
        return result;
    }

    public List<MenuDigitalAssetDb> toMenuDigitalAssetsDb(Menu[] remoteMenu) {
        List<MenuDigitalAssetDb>result = new ArrayList<>();

        for (Menu menu:remoteMenu){
            // Each menu's asset rows are tagged with that menu's id so addMenuDigitalAssets can
            // match them back.
            result.addAll(toMenuDigitalAssetsDb(menu.getDigitalAssets(),menu.getId()));
        }
        return result;
    }

    private List<MenuDigitalAssetDb> toMenuDigitalAssetsDb(List<DigitalAsset> digitalAssets,int menuId) {
        List<MenuDigitalAssetDb>result = new ArrayList<>();

        for (DigitalAsset digitalAsset:digitalAssets){

            result.add(new MenuDigitalAssetDb(digitalAsset.getId(),menuId,digitalAsset.getSequence(),
                    digitalAsset.getName()));
        }

        return result;
    }

    private List<MenuItemGroupDb> toMenuItemGroupsDb(List<MenuItemGroup> menuItemGroups,int menuId){
        List<MenuItemGroupDb>result = new ArrayList<>();
        // Starting at -1 and incrementing before use gives the first group sequence 0, so sequence
        // is the zero-based position in this menu's list. It restarts for each menu because this
        // method runs once per menu; three groups get 0, 1 and 2.
        int sequence = -1;
        for (MenuItemGroup menuItemGroup:menuItemGroups){
            sequence++;
            result.add(new MenuItemGroupDb(menuItemGroup.getId(),
                    menuId,
                    menuItemGroup.getName(),
                    menuItemGroup.getDescription(),
                    menuItemGroup.getDrinkPairingsGroupId(),
                    menuItemGroup.getFoodPairingsGroupId(),
                    menuItemGroup.getSidePairingsGroupId(),
                    menuItemGroup.isDontDisplayFlag(),
                    sequence));

        }
        return result;
    }

    public List<MenuItemGroupDb> toMenuItemGroupsDb(Menu[] remoteMenu) {
        List<MenuItemGroupDb>result = new ArrayList<>();
        for (Menu menu:remoteMenu){
            result.addAll(toMenuItemGroupsDb(menu.getMenuItemGroups(),menu.getId()));
        }
        return result;
    }

    public List<MenuItemGroupDigitalAssetsDb> toMenuItemGroupDigitalAssetsDb(Menu[] remoteMenu) {
        List<MenuItemGroupDigitalAssetsDb>result = new ArrayList<>();

        for (Menu menu:remoteMenu){
            for (MenuItemGroup menuItemGroup:menu.getMenuItemGroups()){
                // Group asset rows are keyed by the group id rather than the menu id, so
                // filterDigitalAssets can pick them per group later.
                result.addAll(toMenuItemGroupsDigitalAssetDb(menuItemGroup.getDigitalAssets(),menuItemGroup.getId()));
            }

        }
        return result;
    }

    private List<MenuItemGroupDigitalAssetsDb> toMenuItemGroupsDigitalAssetDb(List<DigitalAsset> digitalAssets, int id) {
        List<MenuItemGroupDigitalAssetsDb>result = new ArrayList<>();

        for(DigitalAsset digitalAsset:digitalAssets){
            result.add(new MenuItemGroupDigitalAssetsDb(digitalAsset.getId(),id,digitalAsset.getSequence(),digitalAsset.getName()));
        }
        return result;
    }

    /**
     * Returns menus in the same order as menusDb, with i tracking the slot. Every schedule row is
     * scanned for every menu, so cost is menus times rows.
     */
    public Menu[] toMenus(List<MenuDb> menusDb,List<AvailabilityScheduleDb> schedulesDb) {

        Menu[] menus = new Menu[menusDb.size()];
        int i =0;
        for (MenuDb menuDb:menusDb) {
            ArrayList<AvailabilitySchedule> schedules = new ArrayList<>();
            // schedule rows are stored one per day; group them back by their schedule id
            Map<Integer,List<AvailabilityScheduleDb>> scheduleGroupingDb = new HashMap<>();
            for (AvailabilityScheduleDb scheduleDb:schedulesDb){
                if (scheduleDb.getParentMenuId() == menuDb.getId()){
                        if (! scheduleGroupingDb.containsKey(scheduleDb.getExternalId())){
                            scheduleGroupingDb.put(scheduleDb.getExternalId(),new ArrayList<AvailabilityScheduleDb>());
                        }
                        scheduleGroupingDb.get(scheduleDb.getExternalId()).add(scheduleDb);
                }
            }


            // HashMap iteration order is unspecified, so rebuilt schedules may come back in a
            // different order than they were stored.
            for (Map.Entry<Integer,List<AvailabilityScheduleDb>> entry :scheduleGroupingDb.entrySet()  ){
                List<AvailabilityScheduleDb> entryValue = entry.getValue() ;
                // Start and end time come from the first row only; toAvailabilityScheduleDb writes
                // the same times into every row of one schedule. Days are collected in row order,
                // so rows (7, Mon) and (7, Wed) rebuild schedule 7 with days [Mon, Wed].
                AvailabilityScheduleDb scheduleUnit = entryValue.get(0);
                List<String> daysOfWeek = new ArrayList<>();

                for(AvailabilityScheduleDb availabilityScheduleDb :entryValue){
                    daysOfWeek.add(availabilityScheduleDb.getDayOfWeek());
                }
                schedules.add(new AvailabilitySchedule(entry.getKey(),
                        scheduleUnit.getStartTime(),
                        scheduleUnit.getEndTime(),
                        daysOfWeek));
            }


            // Only schedules are attached here. Digital assets, item groups and the last-update
            // time are added afterwards by the add methods.
            menus[i] = new Menu(
                            menuDb.getName(),
                            menuDb.getDescription(),
                            null,
                            null,
                            schedules,
                            menuDb.getId(),
                            getDeliveryTypeById(menuDb.getTypeId()),
                            menuDb.isBrowseOnly(),
                            menuDb.isDoNotDisplay()
                            );

            i++;
        }


        return menus;
    }


    /**
     * Maps each enum value to its stored int code, and the result stays 0 if no case matches. A
     * null argument throws NullPointerException at the switch.
     */
    public int getDeliveryTypeId( DeliveryType deliveryType){
        int result = 0;

        switch (deliveryType){
            case PickUp:
                result = DeliveryType.DELIVERY_TYPE_TAKE_OUT;
                break;
            case Delivery:
                result = DeliveryType.DELIVERY_TYPE_DELIVERY;
                break;
            case Quick:
                result = DeliveryType.DELIVERY_TYPE_DINE_IN_QUICK;
                break;
            case EatIn:
                result = DeliveryType.DELIVERY_TYPE_DINE_IN_EAT_IN;
                break;
            case Modifiers:
                result = DeliveryType.DELIVERY_TYPE_MODIFIERS;
                break;
            case Unknown:
                result =DeliveryType.DELIVERY_TYPE_NONE;
                break;
        }
        return result;
    }

    /**
     * This is the inverse of getDeliveryTypeId. Any code not listed falls back to Unknown instead
     * of failing.
     */
    private DeliveryType getDeliveryTypeById(int typeId) {
        DeliveryType result = DeliveryType.Unknown;

        switch (typeId){
            case DeliveryType.DELIVERY_TYPE_TAKE_OUT:
                result = DeliveryType.PickUp;
                break;
            case DeliveryType.DELIVERY_TYPE_DELIVERY:
                result = DeliveryType.Delivery;
                break;
            case DeliveryType.DELIVERY_TYPE_DINE_IN_QUICK:
                result = DeliveryType.Quick;
                break;
            case DeliveryType.DELIVERY_TYPE_DINE_IN_EAT_IN:
                result = DeliveryType.EatIn;
                break;
            case DeliveryType.DELIVERY_TYPE_MODIFIERS:
                result = DeliveryType.Modifiers;
                break;
            case DeliveryType.DELIVERY_TYPE_NONE:
                result = DeliveryType.Unknown;
                break;
        }
        return result;
    }



    /**
     * Each matching row is appended to the menu's asset list, which is created if it is null, so
     * a menu holds all its rows in list order. Cost is menus times rows.
     */
    public Menu[] addMenuDigitalAssets(Menu[] menus, List<MenuDigitalAssetDb> menuDigitalAssetDbs) {
        for (Menu menu:menus){
            for (MenuDigitalAssetDb asset:menuDigitalAssetDbs){
                if(asset.getMenuId()==menu.getId()){
                    if (menu.getDigitalAssets() == null){
                        menu.setDigitalAssets(new ArrayList<DigitalAsset>());
                    }
                    menu.getDigitalAssets().add(toDigitalAsset(asset));
                }
            }

        }
        return menus;
    }

    @NonNull
    protected DigitalAsset toDigitalAsset(MenuDigitalAssetDb asset) {
        return new DigitalAsset(asset.getId(),asset.getImageLink(), asset.getSequence());
    }

    /**
     * Builds one group per row, in input order, each holding only the asset rows whose group id
     * matches. Scanning all assets for each group costs groups times assets.
     */
    public List<MenuItemGroup> toMenuItemGroups(List<MenuItemGroupDb> menuItemGroups, List<MenuItemGroupDigitalAssetsDb> digitalAssets) {
        List<MenuItemGroup> result = new ArrayList<>();

        for (MenuItemGroupDb group:menuItemGroups){
            List<MenuItemGroupDigitalAssetsDb> groupAssets = filterDigitalAssets(digitalAssets, group);

            result.add(toMenuItemGroup(group, groupAssets));
        }
        return result;
    }

    /**
     * Asset rows become DigitalAsset objects with id, image link and sequence. The empty list and
     * false are fixed values, not read from the row. The menu id is carried over so
     * addMenuItemsGroup can attach the group to its menu.
     */
    private MenuItemGroup toMenuItemGroup(MenuItemGroupDb group, List<MenuItemGroupDigitalAssetsDb> assets) {
        List<DigitalAsset> list = new ArrayList<>();


        for(MenuItemGroupDigitalAssetsDb asset:assets){
            list.add(new DigitalAsset(asset.getId(),asset.getImageLink(), asset.getSequence()));
        }
        return new MenuItemGroup(
                group.getExternalId(),
                group.getName(),
                list,
                group.getDrinkPairingsGroupId(),
                group.getFoodPairingsGroupId(),
                group.getSidePairingsGroupId(),
                group.getDescription(),
                group.isDontDisplayFlag(),
                new ArrayList<>(),
                false,
                group.getMenuId(),
                group.getId());
    }

    @NonNull
    protected List<MenuItemGroupDigitalAssetsDb> filterDigitalAssets(List<MenuItemGroupDigitalAssetsDb> digitalAssets, MenuItemGroupDb group) {
        // Returns a new list, which is empty when no row matches, so callers never receive null.
        List<MenuItemGroupDigitalAssetsDb>groupAssets = new ArrayList<>();
        for (MenuItemGroupDigitalAssetsDb asset:digitalAssets){
            if (asset.getMenuItemGroupId()==group.getId()){
                groupAssets.add(asset);
            }
        }
        return groupAssets;
    }

    /**
     * Appends each group to the menu whose id equals the group's menu id, creating the list when
     * it is null. Groups keep their input order, and a group matching no menu is left out.
     */
    public Menu[] addMenuItemsGroup(Menu[] menus, List<MenuItemGroup> menuItemGroups) {

        for (Menu menu:menus){
            for (MenuItemGroup group:menuItemGroups){

                if(group.getMenuId()==menu.getId()){

                    if (menu.getMenuItemGroups() == null){
                        menu.setMenuItemGroups(new ArrayList<MenuItemGroup>());
                    }
                    menu.getMenuItemGroups().add(group);
                }
            }
        }


        return menus;
    }

    public Menu[] addLastUpdateTime(Menu[] menus, List<RegistrationDataDb> registrationData) {
        // A null list leaves every menu unchanged. If several rows carry the same menu id, the
        // last one in the list sets the date.
        for (Menu menu:menus){
            if(registrationData!=null) {
                for (RegistrationDataDb dataDb : registrationData) {
                    if (dataDb.getMenuId() == menu.getId()) {
                        menu.setLastUpdatedDate(dataDb.getTimeStamp());
                    }
                }
            }
        }

        return menus;
    }
}
