/*
 * Stores and removes a locally cached restaurant menu tree through Room: menus, item groups, items
 * with their detail rows, option groups and options, schedules, and the registration rows that
 * link menus to restaurants. Writes come in stages: insertMenuData writes menus and groups first,
 * then insertMenuItemsData reads those groups back to turn external group ids into the database's
 * internal ids before storing items and their children. insertOptionGroupsData and
 * insertOptionsData stamp modifier rows with a menu id. Deletes remove child rows before the
 * groups and items their subqueries join through, and most reads return LiveData keyed by
 * restaurant, menu or item ids.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.lorlalin.core.new_arch.data.source.local.db.AllergyFactDb;
import com.lorlalin.core.new_arch.data.source.local.db.AvailabilityScheduleDb;
import com.lorlalin.core.new_arch.data.source.local.db.BadgeDb;
import com.lorlalin.core.new_arch.data.source.local.db.IngredientDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupAndAllItemsDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDigitalAssetsDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupOptionMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionOptionGroupMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemReplaceable;
import com.lorlalin.core.new_arch.data.source.local.db.MenuReplaceable;
import com.lorlalin.core.new_arch.data.source.local.db.NutritionFactDb;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;

import java.util.ArrayList;
import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * Abstract so that Room generates the bodies of the annotated abstract methods, while the concrete
 * methods here combine them into multi-table writes and deletes.
 */
@Dao
public abstract class MenuDao {

    /**
     * Writes a batch of menu-level rows in one transaction, so a failure in any step rolls back
     * all of them. Every insert uses REPLACE, so rows whose primary key already exists are
     * overwritten rather than rejected.
     */
    @Transaction
    @Insert(onConflict = REPLACE)
    public void insertMenuData(
            List<MenuDb> menus,
            List<MenuDigitalAssetDb> menuDigitalAssets, List<AvailabilityScheduleDb> availabilitySchedules,
            List<MenuItemGroupDb> menuItemsGroup,
            List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets,
            List<RegistrationDataDb> registrationDatas) {
        insertMenus(menus);
        insertMenuDigitalAssets(menuDigitalAssets);
        insertMenuAvailabilitySchedules(availabilitySchedules);
        insertMenuItemGroups(menuItemsGroup);
        // Must come after insertMenuItemGroups: the remap reads back the groups just written to
        // swap each asset's external group id for the group's internal id.
        insertMenuItemGroupDigitalAssets(replaceMenuItemGroupIdsToInternal(menus, menuItemGroupDigitalAssets));
        insertRegistrationData(registrationDatas);
    }

    /**
     * Replaces schedules rather than merging them: for each menu id, the old rows for this
     * restaurant are deleted, and then the whole new list is inserted. With an empty menuIds array
     * nothing is deleted. Rows in the new list are inserted whatever menu they name, even one not
     * in menuIds.
     */
    @Transaction
    @Insert(onConflict = REPLACE)
    public void updateSchedules(int restaurantId, int[] menuIds, List<AvailabilityScheduleDb> menuAvailabilitySchedules) {
        for (int menuId : menuIds) {
            deleteAvailabilitySchedules(restaurantId, menuId);
        }
        insertMenuAvailabilitySchedules(menuAvailabilitySchedules);
    }

    /**
     * Collects the menu ids, loads those menus' groups, and for each asset takes the first group
     * whose externalId equals the asset's menuItemGroupId. It writes that group's internal id into
     * the asset. For example, an asset pointing at 7 and a group (id 31, externalId 7) gives an
     * asset pointing at 31. The assets are changed in place and the same list is returned. An
     * asset with no matching group keeps its original value, and this includes groups flagged
     * dontDisplayFlag, because the query leaves those out.
     */
    private List<MenuItemGroupDigitalAssetsDb> replaceMenuItemGroupIdsToInternal(List<MenuDb> menus, List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets) {
        final int[] menuIds = new int[menus.size()];
        for (int i = 0; i < menus.size(); i++) {
            menuIds[i] = menus.get(i).getId();
        }
        List<MenuItemGroupDb> groups = getMenuItemGroupById(menuIds);
        for (MenuItemGroupDigitalAssetsDb menuItemGroupDigitalAsset : menuItemGroupDigitalAssets) {
            for (MenuItemGroupDb group : groups) {
                if (group.getExternalId() == menuItemGroupDigitalAsset.getMenuItemGroupId()) {
                    menuItemGroupDigitalAsset.setMenuItemGroupId(group.getId());
                    break;
                }
            }
        }
        return menuItemGroupDigitalAssets;
    }


    /**
     * Same in-place remap for menu items, but it searches every group of every menu registered to
     * the restaurant. If two of those groups share an externalId, the first one the query returns
     * wins. Items with no match keep their external group id.
     */
    private List<MenuItemDb> replaceMenuItemGroupIdsForMenuItemToInternal(int restaurantId, List<MenuItemDb> menuItems) {
        List<MenuItemGroupDb> groups = getMenuItemGroupByRestaurantId(restaurantId);
        for (MenuItemDb menuItem : menuItems) {
            for (MenuItemGroupDb group : groups) {
                if (group.getExternalId() == menuItem.getMenuItemGroupId()) {
                    menuItem.setMenuItemGroupId(group.getId());
                    break;
                }
            }
        }
        return menuItems;
    }

    /**
     * Unlike the group remaps, this builds a new list of copies and leaves the input rows as they
     * are. A copy is made for each pair of menu item and row where the item's externalId equals
     * the row's menuItemId. For example, items (id 101, ext 5) and (id 102, ext 6) with badges for
     * 5, 5 and 8 give two badge copies with menuItemId 101. The badge for 8 is dropped. If two
     * items share an externalId, a matching row is copied once for each of them.
     */
    private <T extends MenuItemReplaceable<T>> List<T> replaceMenuItemIds(
            List<MenuItemDb> menuItems, List<T> list) {
        final List<T> listToAdd = new ArrayList<>(menuItems.size());
        for (MenuItemDb menuItem : menuItems) {
            for (T t : list) {
                if (menuItem.getExternalId() == t.getMenuItemId()) {
                    T copyToAdd = t.copy();
                    copyToAdd.setMenuItemId(menuItem.getId());
                    listToAdd.add(copyToAdd);
                }
            }
        }
        return listToAdd;
    }

    /**
     * Overwrites menuId on every row in place and returns the same list, so the caller's objects
     * are changed as well.
     */
    @SuppressWarnings("SameParameterValue")
    private <T extends MenuReplaceable> List<T> replaceMenuId(int menuId, List<T> list) {
        for (T t : list) {
            t.setMenuId(menuId);
        }
        return list;
    }

    /**
     * Only groups with dontDisplayFlag = 0 are returned. The varargs ids fill the IN list, so an
     * empty array matches nothing.
     */
    @Query("SELECT * FROM menuItemGroup WHERE menuId IN (:menuIds) AND dontDisplayFlag = 0")
    public abstract List<MenuItemGroupDb> getMenuItemGroupById(int... menuIds);

    /**
     * Goes from an item to its parent group through the internal menuItemGroupId. Room returns
     * null when no row matches.
     */
    @Query("SELECT menuItemGroup.* FROM menuItemGroup INNER JOIN menuItem ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItem.id = :menuItemId")
    public abstract MenuItemGroupDb getMenuItemGroupByMenuItemId(int menuItemId);

    @Query("SELECT menuItemGroup.* FROM menuItemGroup WHERE menuItemGroup.externalId = :externalMenuItemGroupId")
    public abstract MenuItemGroupDb getMenuItemGroupByExternalGroupId(int externalMenuItemGroupId);

    /**
     * Finds groups through registrationData. If a menu is registered for the restaurant more than
     * once, its groups appear once per registration row.
     */
    @Query("SELECT menuItemGroup.* FROM menuItemGroup INNER JOIN registrationData ON registrationData.menuId = menuItemGroup.menuId WHERE registrationData.restaurantId = :restaurantId ")
    public abstract List<MenuItemGroupDb> getMenuItemGroupByRestaurantId(int restaurantId);

    @Query("SELECT * FROM menuItemGroupDigitalAssets WHERE menuItemGroupId IN (:menuItemGroups)")
    public abstract List<MenuItemGroupDigitalAssetsDb> getMenuItemGroupDigitalAssets(int... menuItemGroups);

    /**
     * Empties every menu-related table in one transaction. Detail and membership tables are
     * cleared before the items, groups and menus they point to.
     */
    @Transaction
    @Delete
    public void deleteAll() {
        deleteMenuItemDigitalAssets();
        deleteBadges();
        deleteAllergyFacts();
        deleteIngredients();
        deleteMenuItemPrices();
        deleteMenuItemPriceMembership();
        deleteNutritionFacts();
        deleteMenuItemMembership();
        deleteMenuItem();
        deleteOptionGroupOptionMembership();
        deleteOptionOptionGroupMembership();
        deleteMenuItemOptionGroup();
        deleteMenuItemOption();
        deleteMenu();
        deleteMenuDigitalAsset();
        deleteMenuItemGroupDigitalAssets();
        deleteMenuItemGroups();
        deleteAvailabilitySchedules();
        deleteRegistrationData();
    }

    /**
     * Order matters: deleteMenuItems finds its rows through menuItemGroup, so deleteMenuData,
     * which removes the groups, has to run last.
     */
    @Transaction
    @Delete
    public void deleteFullMenu(int restaurantId, int[] menuIds) {
        deleteMenuItems(menuIds);
        deleteModifiers(menuIds);
        deleteMenuData(restaurantId, menuIds);
    }

    /**
     * For each menu id, removes the menu row, its assets, group assets, groups, and the schedules
     * and registration rows for this restaurant only. Registrations of the same menu for other
     * restaurants are kept.
     */
    @Transaction
    @Delete
    public void deleteMenuData(int restaurantId, int[] menuIds) {
        for (int id : menuIds) {
            deleteMenu(id);
            deleteMenuDigitalAsset(id);
            // Must run before deleteMenuItemGroups, because its subquery finds the assets through
            // the menu's group ids.
            deleteMenuItemGroupDigitalAssets(id);
            deleteMenuItemGroups(id);
            deleteAvailabilitySchedules(restaurantId, id);
            deleteRegistrationData(id, restaurantId);
        }
    }

    /**
     * Room matches the given entity by its primary key.
     */
    @Delete
    abstract void deleteMenu(MenuDb menuDb);

    @Query("DELETE FROM menu WHERE id = :menuId")
    abstract void deleteMenu(int menuId);

    @Query("DELETE FROM menu")
    abstract void deleteMenu();

    @Query("DELETE FROM menuDigitalAsset WHERE menuId = :menuId")
    abstract void deleteMenuDigitalAsset(int menuId);

    @Query("DELETE FROM menuDigitalAsset")
    abstract void deleteMenuDigitalAsset();

    @Query("DELETE FROM registrationData WHERE menuId = :menuId")
    public abstract void deleteRegistrationData(int menuId);

    @Query("DELETE FROM registrationData WHERE menuId = :menuId AND restaurantId = :restaurantId")
    public abstract void deleteRegistrationData(int menuId, int restaurantId);

    @Query("DELETE FROM registrationData")
    abstract void deleteRegistrationData();

    /**
     * Schedules are keyed by both parent restaurant and parent menu, so this removes one
     * restaurant's schedule for one menu.
     */
    @Query("DELETE FROM availabilitySchedule WHERE parentRestaurantId = :restaurantId AND parentMenuId = :menuId")
    abstract void deleteAvailabilitySchedules(int restaurantId, int menuId);

    @Query("DELETE FROM availabilitySchedule")
    abstract void deleteAvailabilitySchedules();

    @Query("DELETE FROM menuItemGroup WHERE menuId = :menuId")
    abstract void deleteMenuItemGroups(int menuId);

    @Query("DELETE FROM menuItemGroup")
    abstract void deleteMenuItemGroups();

    /**
     * Finds the assets through the groups that belong to the menu, so it finds nothing once those
     * groups are gone.
     */
    @Query("DELETE FROM menuItemGroupDigitalAssets WHERE menuItemGroupId IN (SELECT id FROM menuItemGroup WHERE menuId = :menuId)")
    abstract void deleteMenuItemGroupDigitalAssets(int menuId);

    @Query("DELETE FROM menuItemGroupDigitalAssets")
    abstract void deleteMenuItemGroupDigitalAssets();

    /**
     * With REPLACE, SQLite removes any existing row that has the same primary key or a unique
     * value and then inserts the new one.
     */
    @Insert(onConflict = REPLACE)
    public abstract void insertMenus(List<MenuDb> menus);

    @Insert(onConflict = REPLACE)
    public abstract void insertMenuDigitalAssets(List<MenuDigitalAssetDb> menuDigitalAssets);

    @Insert(onConflict = REPLACE)
    public abstract void insertMenuAvailabilitySchedules(List<AvailabilityScheduleDb> availabilitySchedules);

    @Insert(onConflict = REPLACE)
    public abstract void insertMenuItemGroups(List<MenuItemGroupDb> menuItemGroups);

    @Insert(onConflict = REPLACE)
    public abstract void insertRegistrationData(List<RegistrationDataDb> registrationData);

    /**
     * Writes only schedules and registration rows, with no menu or group rows, in one transaction.
     */
    @Transaction
    @Insert(onConflict = REPLACE)
    public void insertMenuPartData(
            List<AvailabilityScheduleDb> availabilitySchedules,
            List<RegistrationDataDb> registrationDatas) {
        insertMenuAvailabilitySchedules(availabilitySchedules);
        insertRegistrationData(registrationDatas);
    }

    @Insert(onConflict = REPLACE)
    public abstract void insertRegistrationData(RegistrationDataDb registrationData);

    @Insert(onConflict = REPLACE)
    public abstract void insertMenuItemGroupDigitalAssets(List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets);

    /**
     * Stores items and all their per-item rows in one transaction. The incoming rows carry
     * external ids, which are turned into internal ids through the groups and items already
     * stored. Groups must already be in the database, from insertMenuData, for the item group ids
     * to resolve.
     */
    @Transaction
    @Insert(onConflict = REPLACE)
    public void insertMenuItemsData(
            int restaurantId,
            List<MenuItemDb> menuItems,
            List<MenuItemDigitalAssetDb> digitalAssets,
            List<BadgeDb> badges,
            List<AllergyFactDb> allergies,
            List<IngredientDb> ingredients,
            List<NutritionFactDb> nutritionFacts,
            List<MenuItemMembershipDb> menuItemMemberships,
            List<MenuItemPriceDb> prices,
            List<MenuItemPriceMembershipDb> menuItemPriceMemberships,
            List<RegistrationDataDb> registrationDatas) {
        // Remaps the group ids, then inserts the items. Room returns the row id of each inserted
        // item in input order.
        List<Long> listIds = insertMenuItems(replaceMenuItemGroupIdsForMenuItemToInternal(restaurantId, menuItems));
        // Reads the items back by those row ids, so that each internal id sits next to its
        // externalId for replaceMenuItemIds to match on.
        List<MenuItemDb> menuItemsWithInternalIds = getMenuItemsById(listIds.toArray(new Long[listIds.size()]));
        // Each child list is copied with internal item ids. Rows whose external item id is not in
        // this batch are dropped rather than stored.
        insertMenuItemDigitalAssets(replaceMenuItemIds(menuItemsWithInternalIds, digitalAssets));
        insertBadges(replaceMenuItemIds(menuItemsWithInternalIds, badges));
        insertAllergyFacts(replaceMenuItemIds(menuItemsWithInternalIds, allergies));
        insertIngredients(replaceMenuItemIds(menuItemsWithInternalIds, ingredients));
        insertNutritionFacts(replaceMenuItemIds(menuItemsWithInternalIds, nutritionFacts));
        insertMenuItemMemberShip(replaceMenuItemIds(menuItemsWithInternalIds, menuItemMemberships));
        insertMenuItemPrices(replaceMenuItemIds(menuItemsWithInternalIds, prices));
        insertMenuItemPriceMembershipDb(replaceMenuItemIds(menuItemsWithInternalIds, menuItemPriceMemberships));
        // The registration rows passed in are not inserted here. Each one only marks its menu as
        // fully cached, and that applies to every restaurant's registration of that menu.
        for (RegistrationDataDb registrationDataDb : registrationDatas) {
            updateRegistrationData(registrationDataDb.getMenuId());
        }
    }

    /**
     * Returns how many registration rows were changed, and it is 0 if the menu has none.
     */
    @Query("UPDATE registrationData SET fullCached = 1 WHERE menuId = :menuId")
    public abstract int updateRegistrationData(int menuId);

    @Query("SELECT * FROM menuItem WHERE id IN (:menuItemIds)")
    public abstract List<MenuItemDb> getMenuItemsById(Long... menuItemIds);

    /**
     * Same query as getMenuItemsById, but observable: Room queries it again when the menuItem
     * table changes.
     */
    @Query("SELECT * FROM menuItem WHERE id IN (:menuItemIds)")
    public abstract LiveData<List<MenuItemDb>> getMenuItems(Long... menuItemIds);

    /**
     * Counts items across every group of the given menus by joining each item to its group.
     */
    @Query("SELECT COUNT(*) FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)")
    public abstract LiveData<Integer> getMenuItemsCount(Long... menuIds);

    /**
     * The inner join yields only items that have a group in the given menus, so grouping by menuId
     * returns each requested menu that has at least one item, once. Menus with no items are
     * absent.
     */
    @Query("SELECT menuId FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)\n" +
            "GROUP BY menuId HAVING count(*)>0")
    public abstract LiveData<List<Integer>> getMenuIdCountMenuItemsAboveZero(Long... menuIds);

    @Query("SELECT menuItemDigitalAsset.imageLink FROM menuItemDigitalAsset")
    public abstract LiveData<List<String>> getMenuItemImagesLink();

    /**
     * UNION removes duplicates, so a link used by both a menu and a group appears once.
     */
    @Query("SELECT menuDigitalAsset.imageLink FROM menuDigitalAsset UNION SELECT menuItemGroupDigitalAssets.imageLink FROM menuItemGroupDigitalAssets")
    public abstract LiveData<List<String>> getMenuAndMenuItemGroupImagesLink();

    /**
     * Returns only option groups of menus flagged modifiersMenu and registered to the restaurant,
     * in id order.
     */
    @Query("SELECT menuItemOptionGroup.* FROM menuItemOptionGroup INNER JOIN menu ON menuItemOptionGroup.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = :restaurantId ORDER BY menuItemOptionGroup.id ASC")
    public abstract LiveData<List<MenuItemOptionGroupDb>> getOptionGroupsByRestaurantId(int restaurantId);

    /**
     * Ordered by parent group and then sequence, so each group's memberships sit together in
     * sequence order.
     */
    @Query("SELECT optionGroupOptionMembership.* FROM optionGroupOptionMembership INNER JOIN menu ON optionGroupOptionMembership.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = :restaurantId ORDER BY optionGroupOptionMembership.parentGroupId ASC, optionGroupOptionMembership.sequence ASC")
    public abstract LiveData<List<MenuItemOptionGroupOptionMembershipDb>> getOptionGroupMembershipByRestaurantId(int restaurantId);

    @Query("SELECT menuItemOption.* FROM menuItemOption INNER JOIN menu ON menuItemOption.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = :restaurantId ORDER BY menuItemOption.id ASC")
    public abstract LiveData<List<MenuItemOptionDb>> getOptionByRestaurantId(int restaurantId);

    /**
     * Ordered by parent option and then sequence, so each option's memberships sit together in
     * sequence order.
     */
    @Query("SELECT optionOptionGroupMembership.* FROM optionOptionGroupMembership INNER JOIN menu ON optionOptionGroupMembership.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = :restaurantId ORDER BY optionOptionGroupMembership.parentOptionId ASC, optionOptionGroupMembership.sequence ASC")
    public abstract LiveData<List<MenuItemOptionOptionGroupMembershipDb>> getOptionMembershipByRestaurantId(int restaurantId);

    @Query("SELECT * FROM menuItem WHERE menuItemGroupId = :menuItemGroupId "
            + "ORDER BY sequence ASC")
    public abstract LiveData<List<MenuItemDb>> getMenuItemsByGroup(int menuItemGroupId);

    @Transaction
    @Query("SELECT * FROM menuItemGroup WHERE menuId IN(:menuIds) "
            + "ORDER BY menuId, sequence ASC")
    public abstract LiveData<List<MenuItemGroupAndAllItemsDb>> getGroupsAndItems(int... menuIds);

    /**
     * Keeps items that have at least one of the given allergy codes. Because of the join, an item
     * that matches two of the codes is returned twice.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Query("SELECT menuItem.* FROM menuItem INNER JOIN allergyFact on menuItem.id = allergyFact.menuItemId " +
            "WHERE menuItemGroupId = :menuItemGroupId AND allergyFact.code IN (:allergyCodes) " +
            "ORDER BY sequence ASC")
    public abstract LiveData<List<MenuItemDb>> getMenuItemsByGroupWithAlergyFilter(int menuItemGroupId, String... allergyCodes);

    @Query("SELECT * FROM menuItemDigitalAsset WHERE menuItemId IN (:menuItemIds)")
    public abstract LiveData<List<MenuItemDigitalAssetDb>> getMenuItemDigitalAssetsById(int... menuItemIds);

    @Query("SELECT * FROM menuItemPrice WHERE menuItemId IN (:menuItemIds)")
    public abstract LiveData<List<MenuItemPriceDb>> getMenuItemPriceById(int... menuItemIds);

    @Query("SELECT * FROM allergyFact WHERE menuItemId IN (:menuItemIds)")
    public abstract LiveData<List<AllergyFactDb>> getMenuItemAllergyFactById(int... menuItemIds);

    /**
     * Ordered by sequence across all the requested items, not per item.
     */
    @Query("SELECT * FROM menuItemMembership WHERE menuItemId IN (:menuItemIds) "
            + "ORDER BY menuItemMembership.sequence ASC")
    public abstract LiveData<List<MenuItemMembershipDb>> getMenuItemMenuItemMembershipById(int... menuItemIds);

    @Query("SELECT * FROM menuItemPriceMembership WHERE menuItemPriceMembership.menuItemId IN (:menuItemIds) "
            + "ORDER BY menuItemPriceMembership.sequence ASC")
    public abstract LiveData<List<MenuItemPriceMembershipDb>> getMenuItemPriceMembershipById(int... menuItemIds);

    @Query("SELECT * FROM nutritionFact WHERE menuItemId IN (:menuItemIds)")
    public abstract LiveData<List<NutritionFactDb>> getMenuItemNutritionFactById(int... menuItemIds);

    @Query("SELECT * FROM ingredient WHERE menuItemId IN (:menuItemIds)")
    public abstract LiveData<List<IngredientDb>> getMenuItemIngredientById(int... menuItemIds);

    @Query("SELECT * FROM badge WHERE menuItemId IN (:menuItemIds)")
    public abstract LiveData<List<BadgeDb>> getMenuItemsBadgesById(int... menuItemIds);

    /**
     * The returned row ids are what insertMenuItemsData uses to read back the internal item ids.
     */
    @Insert(onConflict = REPLACE)
    abstract List<Long> insertMenuItems(List<MenuItemDb> menuItems);

    @Insert(onConflict = REPLACE)
    abstract void insertMenuItemDigitalAssets(List<MenuItemDigitalAssetDb> menuItemDigitalAssets);

    @Insert(onConflict = REPLACE)
    abstract void insertBadges(List<BadgeDb> badges);

    @Insert(onConflict = REPLACE)
    abstract void insertAllergyFacts(List<AllergyFactDb> allergyFacts);

    @Insert(onConflict = REPLACE)
    abstract void insertIngredients(List<IngredientDb> ingredients);

    @Insert(onConflict = REPLACE)
    abstract void insertMenuItemPrices(List<MenuItemPriceDb> prices);

    @Insert(onConflict = REPLACE)
    abstract void insertMenuItemMemberShip(List<MenuItemMembershipDb> menuItemMemberships);

    @Insert(onConflict = REPLACE)
    abstract void insertMenuItemPriceMembershipDb(List<MenuItemPriceMembershipDb> menuItemPriceMemberships);

    @Insert(onConflict = REPLACE)
    abstract void insertNutritionFacts(List<NutritionFactDb> nutritionFacts);

    /**
     * Detail and membership rows are deleted first, because each of those deletes finds its items
     * by joining menuItem to menuItemGroup. deleteMenuItem runs last.
     */
    @Transaction
    @Delete
    public void deleteMenuItems(int[] menuIds) {
        deleteMenuItemDigitalAssets(menuIds);
        deleteBadges(menuIds);
        deleteAllergyFacts(menuIds);
        deleteIngredients(menuIds);
        deleteMenuItemPrices(menuIds);
        deleteMenuItemPriceMembership(menuIds);
        deleteNutritionFacts(menuIds);
        deleteMenuItemMembership(menuIds);
        deleteMenuItem(menuIds);
    }

    /**
     * All four modifier tables are deleted directly by their own menuId column, so these deletes
     * do not depend on each other's rows.
     */
    @Transaction
    @Delete
    public void deleteModifiers(int[] menuIds) {
        deleteOptionGroupOptionMembership(menuIds);
        deleteOptionOptionGroupMembership(menuIds);
        deleteMenuItemOptionGroup(menuIds);
        deleteMenuItemOption(menuIds);
    }

    /**
     * Items have no menuId, so they are found through the groups that belong to the given menus.
     */
    @Query("DELETE FROM menuItem WHERE menuItemGroupId IN (SELECT id FROM menuItemGroup WHERE menuId IN (:menuIds))")
    abstract void deleteMenuItem(int... menuIds);

    @Query("DELETE FROM menuItem")
    abstract void deleteMenuItem();

    /**
     * Finds the menu's items through the join of item and group and deletes their assets. Badges,
     * allergy facts, ingredients, prices, price memberships, nutrition facts and memberships below
     * use the same pattern.
     */
    @Query("DELETE FROM menuItemDigitalAsset WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteMenuItemDigitalAssets(int... menuIds);


    @Query("DELETE FROM menuItemDigitalAsset")
    abstract void deleteMenuItemDigitalAssets();

    @Query("DELETE FROM badge WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteBadges(int... menuIds);

    @Query("DELETE FROM badge")
    abstract void deleteBadges();

    @Query("DELETE FROM allergyFact WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteAllergyFacts(int... menuIds);

    @Query("DELETE FROM allergyFact")
    abstract void deleteAllergyFacts();

    @Query("DELETE FROM ingredient WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteIngredients(int... menuIds);

    @Query("DELETE FROM ingredient")
    abstract void deleteIngredients();

    @Query("DELETE FROM menuItemPrice WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteMenuItemPrices(int... menuIds);

    @Query("DELETE FROM menuItemPrice")
    abstract void deleteMenuItemPrices();

    @Query("DELETE FROM menuItemPriceMembership WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteMenuItemPriceMembership(int... menuIds);

    @Query("DELETE FROM menuItemPriceMembership")
    abstract void deleteMenuItemPriceMembership();

    @Query("DELETE FROM nutritionFact WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteNutritionFacts(int... menuIds);

    @Query("DELETE FROM nutritionFact")
    abstract void deleteNutritionFacts();

    @Query("DELETE FROM menuItemMembership WHERE menuItemId IN " +
            "(SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON " +
            "menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (:menuIds)" +
            ")")
    abstract void deleteMenuItemMembership(int... menuIds);

    @Query("DELETE FROM menuItemMembership")
    abstract void deleteMenuItemMembership();

    /**
     * Option memberships, option groups and options carry a menuId of their own, so they are
     * deleted without a join.
     */
    @Query("DELETE FROM optionGroupOptionMembership WHERE menuId IN (:menuIds)")
    abstract void deleteOptionGroupOptionMembership(int... menuIds);

    @Query("DELETE FROM optionGroupOptionMembership")
    abstract void deleteOptionGroupOptionMembership();

    @Query("DELETE FROM optionOptionGroupMembership WHERE menuId IN (:menuIds)")
    abstract void deleteOptionOptionGroupMembership(int... menuIds);

    @Query("DELETE FROM optionOptionGroupMembership")
    abstract void deleteOptionOptionGroupMembership();

    @Query("DELETE FROM menuItemOptionGroup WHERE menuId IN (:menuIds)")
    abstract void deleteMenuItemOptionGroup(int... menuIds);

    @Query("DELETE FROM menuItemOptionGroup")
    abstract void deleteMenuItemOptionGroup();

    @Query("DELETE FROM menuItemOption WHERE menuId IN (:menuIds)")
    abstract void deleteMenuItemOption(int... menuIds);

    @Query("DELETE FROM menuItemOption")
    abstract void deleteMenuItemOption();

    /**
     * Stamps every option group and group membership with menuId, which changes the caller's
     * objects, and inserts both lists in one transaction.
     */
    @Transaction
    @Insert(onConflict = REPLACE)
    public void insertOptionGroupsData(
            int menuId,
            List<MenuItemOptionGroupDb> optionGroupDbs,
            List<MenuItemOptionGroupOptionMembershipDb> optionsGroupOptionMembershipDbs) {
        insertOptionGroups(replaceMenuId(menuId, optionGroupDbs));
        insertOptionGroupOptionMembershipDb(replaceMenuId(menuId, optionsGroupOptionMembershipDbs));
    }

    @Insert(onConflict = REPLACE)
    public abstract void insertOptionGroups(List<MenuItemOptionGroupDb> optionGroups);

    @Insert(onConflict = REPLACE)
    public abstract void insertOption(List<MenuItemOptionDb> options);

    @Insert(onConflict = REPLACE)
    public abstract void insertOptionOptionGroupMembership(List<MenuItemOptionOptionGroupMembershipDb> optionOptionGroupMemberships);

    @Insert(onConflict = REPLACE)
    public abstract void insertPrice(List<MenuItemPriceDb> prices);

    @Insert(onConflict = REPLACE)
    public abstract void insertPriceMembership(List<MenuItemPriceMembershipDb> priceMemberships);

    @Insert(onConflict = REPLACE)
    public abstract void insertOptionGroupOptionMembershipDb(List<MenuItemOptionGroupOptionMembershipDb> optionGroupOptionMemberships);

    /**
     * Stamps options and their memberships with menuId and inserts them. It then inserts the
     * registration and sets fullCached = 1 for the registration's own menu id, which may differ
     * from menuId, so the stored flag ends up 1 whatever the object held.
     */
    @Transaction
    @Insert(onConflict = REPLACE)
    public void insertOptionsData(
            int menuId,
            List<MenuItemOptionDb> options,
            List<MenuItemOptionOptionGroupMembershipDb> optionOptionGroupMemberships,
            RegistrationDataDb registrationData) {
        insertOption(replaceMenuId(menuId, options));
        insertOptionOptionGroupMembership(replaceMenuId(menuId, optionOptionGroupMemberships));
        insertRegistrationData(registrationData);
        updateRegistrationData(registrationData.getMenuId());
    }

    @Query("SELECT * FROM menu WHERE id IN (:menuIds)")
    abstract List<MenuDb> getMenuById(int... menuIds);

    @Query("SELECT * FROM menu")
    abstract List<MenuDb> getMenus();

    @Query("SELECT menu.* FROM menu INNER JOIN registrationData on registrationData.menuId = menu.id where registrationData.restaurantId = "
            + ":restaurantId")
    public abstract List<MenuDb> getMenusByRestaurant(int restaurantId);

    /**
     * Filters to the given menu type ids and leaves out menus flagged doNotDisplay. An empty
     * deliveryType array matches nothing.
     */
    @Query("SELECT menu.* FROM menu INNER JOIN registrationData on registrationData.menuId = menu.id where registrationData.restaurantId = "
            + ":restaurantId AND menu.typeId IN (:deliveryType) AND menu.doNotDisplay = 0")
    public abstract List<MenuDb> getMenusByRestaurantId(int restaurantId, int... deliveryType);

    @Query("SELECT * FROM availabilitySchedule WHERE parentRestaurantId = :restaurantId")
    public abstract List<AvailabilityScheduleDb> getMenusSchedulesByRestaurantId(int restaurantId);

    @Query("SELECT * FROM registrationData WHERE restaurantId = :restaurantId")
    public abstract List<RegistrationDataDb> getRegistrationDataByRestaurantId(int restaurantId);

    @Query("SELECT * FROM registrationData WHERE restaurantId = :restaurantId")
    public abstract LiveData<List<RegistrationDataDb>> getRegistrationData(int restaurantId);

    /**
     * Returns the first registration of the menu, or null when it has none.
     */
    @Query("SELECT * FROM registrationData WHERE menuId = :menuId LIMIT 1")
    public abstract RegistrationDataDb getRegistrationByMenuOne(int menuId);

    @Query("SELECT * FROM registrationData WHERE menuId = :menuId")
    public abstract List<RegistrationDataDb> getRegistrationByMenu(int menuId);

    @Query("SELECT * FROM registrationData WHERE menuId IN (:menuIds)")
    public abstract List<RegistrationDataDb> getRegistrationDataByMenus(int... menuIds);

    @Query("SELECT * FROM menuDigitalAsset WHERE menuId IN (:menuIds)")
    public abstract List<MenuDigitalAssetDb> getMenusAsset(int... menuIds);

    /**
     * Matches the menu by primary key and returns the number of rows changed, which is 0 if the
     * menu is not stored.
     */
    @Update
    abstract int updateMenu(MenuDb menuDb);

    /**
     * Runs the same statement as the no-argument deleteMenu.
     */
    @Query("DELETE FROM menu")
    abstract void deleteMenus();
}
