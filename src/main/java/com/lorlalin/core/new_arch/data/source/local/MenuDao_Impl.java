package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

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
import com.lorlalin.core.new_arch.data.source.local.db.NutritionFactDb;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implements MenuDao against one RoomDatabase, the way Room's generated DAOs do: one insertion
 * adapter per entity, shared statements for the fixed delete and update queries, statements built
 * per call for queries with an IN list, and the live queries handed to the ComputableLiveData
 * classes beside this one. The transaction methods of MenuDao run their body in one transaction.
 */
@SuppressWarnings("unchecked")
public class MenuDao_Impl extends MenuDao {
  // Package visible: the live-data classes beside this one run their queries through it.
  final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMenuDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuDigitalAssetDb;

  private final EntityInsertionAdapter __insertionAdapterOfAvailabilityScheduleDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemGroupDb;

  private final EntityInsertionAdapter __insertionAdapterOfRegistrationDataDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemGroupDigitalAssetsDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemDigitalAssetDb;

  private final EntityInsertionAdapter __insertionAdapterOfBadgeDb;

  private final EntityInsertionAdapter __insertionAdapterOfAllergyFactDb;

  private final EntityInsertionAdapter __insertionAdapterOfIngredientDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemPriceDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemMembershipDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemPriceMembershipDb;

  private final EntityInsertionAdapter __insertionAdapterOfNutritionFactDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemOptionGroupDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemOptionDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemOptionOptionGroupMembershipDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemOptionGroupOptionMembershipDb;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMenuDb;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMenuDb;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenu;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenu_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuDigitalAsset;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuDigitalAsset_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRegistrationData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRegistrationData_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRegistrationData_2;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAvailabilitySchedules;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAvailabilitySchedules_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemGroups;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemGroups_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemGroupDigitalAssets;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemGroupDigitalAssets_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRegistrationData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemDigitalAssets;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBadges;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllergyFacts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteIngredients;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemPrices;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemPriceMembership;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNutritionFacts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemMembership;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOptionGroupOptionMembership;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOptionOptionGroupMembership;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemOptionGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemOption;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenus;

  public MenuDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMenuDb = new EntityInsertionAdapter<MenuDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menu`(`id`,`name`,`description`,`typeId`,`browseOnly`,`doNotDisplay`,`modifiersMenu`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuDb value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.getTypeId());
        final int _tmp;
        _tmp = value.isBrowseOnly() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDoNotDisplay() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isModifiersMenu() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
      }
    };
    this.__insertionAdapterOfMenuDigitalAssetDb = new EntityInsertionAdapter<MenuDigitalAssetDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuDigitalAsset`(`Id`,`menuId`,`sequence`,`imageLink`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuDigitalAssetDb value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMenuId());
        stmt.bindLong(3, value.getSequence());
        if (value.getImageLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageLink());
        }
      }
    };
    this.__insertionAdapterOfAvailabilityScheduleDb = new EntityInsertionAdapter<AvailabilityScheduleDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `availabilitySchedule`(`externalId`,`parentRestaurantId`,`parentMenuId`,`startTime`,`endTime`,`day`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AvailabilityScheduleDb value) {
        stmt.bindLong(1, value.getExternalId());
        stmt.bindLong(2, value.getRestaurantId());
        stmt.bindLong(3, value.getParentMenuId());
        if (value.getStartTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEndTime());
        }
        if (value.getDayOfWeek() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDayOfWeek());
        }
      }
    };
    this.__insertionAdapterOfMenuItemGroupDb = new EntityInsertionAdapter<MenuItemGroupDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemGroup`(`menuId`,`externalId`,`name`,`description`,`drinkPairingsGroupId`,`foodPairingsGroupId`,`sidePairingsGroupId`,`dontDisplayFlag`,`sequence`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemGroupDb value) {
        stmt.bindLong(1, value.getMenuId());
        stmt.bindLong(2, value.getExternalId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getDrinkPairingsGroupId());
        stmt.bindLong(6, value.getFoodPairingsGroupId());
        stmt.bindLong(7, value.getSidePairingsGroupId());
        final int _tmp;
        _tmp = value.isDontDisplayFlag() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getSequence());
        stmt.bindLong(10, value.getId());
      }
    };
    this.__insertionAdapterOfRegistrationDataDb = new EntityInsertionAdapter<RegistrationDataDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `registrationData`(`menuId`,`restaurantId`,`timeStamp`,`fullCached`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RegistrationDataDb value) {
        stmt.bindLong(1, value.getMenuId());
        stmt.bindLong(2, value.getRestaurantId());
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getTimeStamp());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isFullCached() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
      }
    };
    this.__insertionAdapterOfMenuItemGroupDigitalAssetsDb = new EntityInsertionAdapter<MenuItemGroupDigitalAssetsDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemGroupDigitalAssets`(`id`,`sequence`,`imageLink`,`menuItemGroupId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemGroupDigitalAssetsDb value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSequence());
        if (value.getImageLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageLink());
        }
        stmt.bindLong(4, value.getMenuItemGroupId());
      }
    };
    this.__insertionAdapterOfMenuItemDb = new EntityInsertionAdapter<MenuItemDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItem`(`externalId`,`sequence`,`name`,`description`,`isCustomizable`,`youTubeVideoId`,`maxOrderItemQuantity`,`prepTimeInMinutes`,`isDailySpecial`,`expiryDatetime`,`menuItemGroupId`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemDb value) {
        stmt.bindLong(1, value.getExternalId());
        stmt.bindLong(2, value.getSequence());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        final int _tmp;
        _tmp = value.isCustomizable() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getYouTubeVideoId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getYouTubeVideoId());
        }
        stmt.bindLong(7, value.getMaxOrderItemQuantity());
        if (value.getPrepTimeInMinutes() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPrepTimeInMinutes());
        }
        final int _tmp_1;
        _tmp_1 = value.isDailySpecial() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.getExpiryDatetime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExpiryDatetime());
        }
        stmt.bindLong(11, value.getMenuItemGroupId());
        stmt.bindLong(12, value.getId());
      }
    };
    this.__insertionAdapterOfMenuItemDigitalAssetDb = new EntityInsertionAdapter<MenuItemDigitalAssetDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemDigitalAsset`(`id`,`sequence`,`imageLink`,`menuItemId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemDigitalAssetDb value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSequence());
        if (value.getImageLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageLink());
        }
        stmt.bindLong(4, value.getMenuItemId());
      }
    };
    this.__insertionAdapterOfBadgeDb = new EntityInsertionAdapter<BadgeDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `badge`(`name`,`label`,`sequence`,`menuItemId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BadgeDb value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        stmt.bindLong(3, value.getSequence());
        stmt.bindLong(4, value.getMenuItemId());
      }
    };
    this.__insertionAdapterOfAllergyFactDb = new EntityInsertionAdapter<AllergyFactDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `allergyFact`(`code`,`name`,`isPreference`,`menuItemId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AllergyFactDb value) {
        if (value.getCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final int _tmp;
        _tmp = value.isPreference() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getMenuItemId());
      }
    };
    this.__insertionAdapterOfIngredientDb = new EntityInsertionAdapter<IngredientDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ingredient`(`name`,`sequence`,`menuItemId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IngredientDb value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        stmt.bindLong(2, value.getSequence());
        stmt.bindLong(3, value.getMenuItemId());
      }
    };
    this.__insertionAdapterOfMenuItemPriceDb = new EntityInsertionAdapter<MenuItemPriceDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemPrice`(`id`,`amount`,`calCount`,`size`,`menuItemId`,`menuId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemPriceDb value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getAmount());
        if (value.getCalCount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCalCount());
        }
        if (value.getSize() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSize());
        }
        stmt.bindLong(5, value.getMenuItemId());
        stmt.bindLong(6, value.getMenuId());
      }
    };
    this.__insertionAdapterOfMenuItemMembershipDb = new EntityInsertionAdapter<MenuItemMembershipDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemMembership`(`menuItemOptionGroupId`,`sequence`,`menuItemId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemMembershipDb value) {
        stmt.bindLong(1, value.getMenuItemOptionGroupId());
        stmt.bindLong(2, value.getSequence());
        stmt.bindLong(3, value.getMenuItemId());
      }
    };
    this.__insertionAdapterOfMenuItemPriceMembershipDb = new EntityInsertionAdapter<MenuItemPriceMembershipDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemPriceMembership`(`menuItemOptionGroupId`,`menuItemPriceId`,`sequence`,`menuItemId`,`menuId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemPriceMembershipDb value) {
        stmt.bindLong(1, value.getMenuItemOptionGroupId());
        stmt.bindLong(2, value.getMenuItemPriceId());
        stmt.bindLong(3, value.getSequence());
        stmt.bindLong(4, value.getMenuItemId());
        stmt.bindLong(5, value.getMenuId());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__insertionAdapterOfNutritionFactDb = new EntityInsertionAdapter<NutritionFactDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `nutritionFact`(`id`,`decimalAmount`,`label`,`menuItemId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NutritionFactDb value) {
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getDecimalAmount());
        if (value.getLabel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLabel());
        }
        stmt.bindLong(4, value.getMenuItemId());
      }
    };
    this.__insertionAdapterOfMenuItemOptionGroupDb = new EntityInsertionAdapter<MenuItemOptionGroupDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemOptionGroup`(`id`,`name`,`description`,`maxQuantity`,`minQuantity`,`singleSelectionFlag`,`menuId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemOptionGroupDb value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.getMaxQuantity());
        stmt.bindLong(5, value.getMinQuantity());
        final int _tmp;
        _tmp = value.isSingleSelectionFlag() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getMenuId());
      }
    };
    this.__insertionAdapterOfMenuItemOptionDb = new EntityInsertionAdapter<MenuItemOptionDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuItemOption`(`id`,`name`,`amount`,`calCount`,`size`,`priceId`,`menuItemOptionGroupId`,`menuId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemOptionDb value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindDouble(3, value.getAmount());
        if (value.getCalCount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCalCount());
        }
        if (value.getSize() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSize());
        }
        stmt.bindLong(6, value.getPriceId());
        if (value.getMenuItemOptionGroupId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMenuItemOptionGroupId());
        }
        stmt.bindLong(8, value.getMenuId());
      }
    };
    this.__insertionAdapterOfMenuItemOptionOptionGroupMembershipDb = new EntityInsertionAdapter<MenuItemOptionOptionGroupMembershipDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `optionOptionGroupMembership`(`parentOptionId`,`childGroupId`,`sequence`,`menuId`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemOptionOptionGroupMembershipDb value) {
        stmt.bindLong(1, value.getParentOptionId());
        stmt.bindLong(2, value.getChildMenuItemOptionGroupId());
        stmt.bindLong(3, value.getSequence());
        stmt.bindLong(4, value.getMenuId());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__insertionAdapterOfMenuItemOptionGroupOptionMembershipDb = new EntityInsertionAdapter<MenuItemOptionGroupOptionMembershipDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `optionGroupOptionMembership`(`parentGroupId`,`childOptionId`,`sequence`,`menuId`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemOptionGroupOptionMembershipDb value) {
        stmt.bindLong(1, value.getParentMenuItemOptionGroupId());
        stmt.bindLong(2, value.getChildOptionId());
        stmt.bindLong(3, value.getSequence());
        stmt.bindLong(4, value.getMenuId());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__deletionAdapterOfMenuDb = new EntityDeletionOrUpdateAdapter<MenuDb>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `menu` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuDb value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMenuDb = new EntityDeletionOrUpdateAdapter<MenuDb>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `menu` SET `id` = ?,`name` = ?,`description` = ?,`typeId` = ?,`browseOnly` = ?,`doNotDisplay` = ?,`modifiersMenu` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuDb value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        stmt.bindLong(4, value.getTypeId());
        final int _tmp;
        _tmp = value.isBrowseOnly() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDoNotDisplay() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isModifiersMenu() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteMenu = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menu WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenu_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menu";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuDigitalAsset = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuDigitalAsset WHERE menuId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuDigitalAsset_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuDigitalAsset";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRegistrationData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM registrationData WHERE menuId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRegistrationData_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM registrationData WHERE menuId = ? AND restaurantId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRegistrationData_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM registrationData";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAvailabilitySchedules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM availabilitySchedule WHERE parentRestaurantId = ? AND parentMenuId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAvailabilitySchedules_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM availabilitySchedule";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemGroup WHERE menuId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemGroups_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemGroup";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemGroupDigitalAssets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemGroupDigitalAssets WHERE menuItemGroupId IN (SELECT id FROM menuItemGroup WHERE menuId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemGroupDigitalAssets_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemGroupDigitalAssets";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRegistrationData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE registrationData SET fullCached = 1 WHERE menuId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItem";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemDigitalAssets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemDigitalAsset";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBadges = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM badge";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllergyFacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM allergyFact";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIngredients = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ingredient";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemPrices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemPrice";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemPriceMembership = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemPriceMembership";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNutritionFacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM nutritionFact";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemMembership = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemMembership";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOptionGroupOptionMembership = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM optionGroupOptionMembership";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOptionOptionGroupMembership = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM optionOptionGroupMembership";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemOptionGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemOptionGroup";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemOption = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuItemOption";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menu";
        return _query;
      }
    };
  }

  @Override
  public void insertMenuData(List<MenuDb> menus, List<MenuDigitalAssetDb> menuDigitalAssets, List<AvailabilityScheduleDb> availabilitySchedules, List<MenuItemGroupDb> menuItemsGroup, List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets, List<RegistrationDataDb> registrationDatas) {
    __db.beginTransaction();
    try {
      super.insertMenuData(menus, menuDigitalAssets, availabilitySchedules, menuItemsGroup, menuItemGroupDigitalAssets, registrationDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSchedules(int restaurantId, int[] menuIds, List<AvailabilityScheduleDb> menuAvailabilitySchedules) {
    __db.beginTransaction();
    try {
      super.updateSchedules(restaurantId, menuIds, menuAvailabilitySchedules);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.beginTransaction();
    try {
      super.deleteAll();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFullMenu(int restaurantId, int[] menuIds) {
    __db.beginTransaction();
    try {
      super.deleteFullMenu(restaurantId, menuIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMenuData(int restaurantId, int[] menuIds) {
    __db.beginTransaction();
    try {
      super.deleteMenuData(restaurantId, menuIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuPartData(List<AvailabilityScheduleDb> availabilitySchedules, List<RegistrationDataDb> registrationDatas) {
    __db.beginTransaction();
    try {
      super.insertMenuPartData(availabilitySchedules, registrationDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemsData(int restaurantId, List<MenuItemDb> menuItems, List<MenuItemDigitalAssetDb> digitalAssets, List<BadgeDb> badges, List<AllergyFactDb> allergies, List<IngredientDb> ingredients, List<NutritionFactDb> nutritionFacts, List<MenuItemMembershipDb> menuItemMemberships, List<MenuItemPriceDb> prices, List<MenuItemPriceMembershipDb> menuItemPriceMemberships, List<RegistrationDataDb> registrationDatas) {
    __db.beginTransaction();
    try {
      super.insertMenuItemsData(restaurantId, menuItems, digitalAssets, badges, allergies, ingredients, nutritionFacts, menuItemMemberships, prices, menuItemPriceMemberships, registrationDatas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMenuItems(int[] menuIds) {
    __db.beginTransaction();
    try {
      super.deleteMenuItems(menuIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteModifiers(int[] menuIds) {
    __db.beginTransaction();
    try {
      super.deleteModifiers(menuIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOptionGroupsData(int menuId, List<MenuItemOptionGroupDb> optionGroupDbs, List<MenuItemOptionGroupOptionMembershipDb> optionsGroupOptionMembershipDbs) {
    __db.beginTransaction();
    try {
      super.insertOptionGroupsData(menuId, optionGroupDbs, optionsGroupOptionMembershipDbs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOptionsData(int menuId, List<MenuItemOptionDb> options, List<MenuItemOptionOptionGroupMembershipDb> optionOptionGroupMemberships, RegistrationDataDb registrationData) {
    __db.beginTransaction();
    try {
      super.insertOptionsData(menuId, options, optionOptionGroupMemberships, registrationData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MenuItemGroupDb> getMenuItemGroupById(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemGroup WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND dontDisplayFlag = 0");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDrinkPairingsGroupId = _cursor.getColumnIndexOrThrow("drinkPairingsGroupId");
      final int _cursorIndexOfFoodPairingsGroupId = _cursor.getColumnIndexOrThrow("foodPairingsGroupId");
      final int _cursorIndexOfSidePairingsGroupId = _cursor.getColumnIndexOrThrow("sidePairingsGroupId");
      final int _cursorIndexOfDontDisplayFlag = _cursor.getColumnIndexOrThrow("dontDisplayFlag");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<MenuItemGroupDb> _result = new ArrayList<MenuItemGroupDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemGroupDb _item;
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpExternalId;
        _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpDrinkPairingsGroupId;
        _tmpDrinkPairingsGroupId = _cursor.getInt(_cursorIndexOfDrinkPairingsGroupId);
        final int _tmpFoodPairingsGroupId;
        _tmpFoodPairingsGroupId = _cursor.getInt(_cursorIndexOfFoodPairingsGroupId);
        final int _tmpSidePairingsGroupId;
        _tmpSidePairingsGroupId = _cursor.getInt(_cursorIndexOfSidePairingsGroupId);
        final boolean _tmpDontDisplayFlag;
        _tmpDontDisplayFlag = _cursor.getInt(_cursorIndexOfDontDisplayFlag) != 0;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item = new MenuItemGroupDb(_tmpExternalId,_tmpMenuId,_tmpName,_tmpDescription,_tmpDrinkPairingsGroupId,_tmpFoodPairingsGroupId,_tmpSidePairingsGroupId,_tmpDontDisplayFlag,_tmpSequence);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MenuItemGroupDb getMenuItemGroupByMenuItemId(int menuItemId) {
    final String _sql = "SELECT menuItemGroup.* FROM menuItemGroup INNER JOIN menuItem ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItem.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuItemId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDrinkPairingsGroupId = _cursor.getColumnIndexOrThrow("drinkPairingsGroupId");
      final int _cursorIndexOfFoodPairingsGroupId = _cursor.getColumnIndexOrThrow("foodPairingsGroupId");
      final int _cursorIndexOfSidePairingsGroupId = _cursor.getColumnIndexOrThrow("sidePairingsGroupId");
      final int _cursorIndexOfDontDisplayFlag = _cursor.getColumnIndexOrThrow("dontDisplayFlag");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final MenuItemGroupDb _result;
      if(_cursor.moveToFirst()) {
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpExternalId;
        _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpDrinkPairingsGroupId;
        _tmpDrinkPairingsGroupId = _cursor.getInt(_cursorIndexOfDrinkPairingsGroupId);
        final int _tmpFoodPairingsGroupId;
        _tmpFoodPairingsGroupId = _cursor.getInt(_cursorIndexOfFoodPairingsGroupId);
        final int _tmpSidePairingsGroupId;
        _tmpSidePairingsGroupId = _cursor.getInt(_cursorIndexOfSidePairingsGroupId);
        final boolean _tmpDontDisplayFlag;
        _tmpDontDisplayFlag = _cursor.getInt(_cursorIndexOfDontDisplayFlag) != 0;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result = new MenuItemGroupDb(_tmpExternalId,_tmpMenuId,_tmpName,_tmpDescription,_tmpDrinkPairingsGroupId,_tmpFoodPairingsGroupId,_tmpSidePairingsGroupId,_tmpDontDisplayFlag,_tmpSequence);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MenuItemGroupDb getMenuItemGroupByExternalGroupId(int externalMenuItemGroupId) {
    final String _sql = "SELECT menuItemGroup.* FROM menuItemGroup WHERE menuItemGroup.externalId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, externalMenuItemGroupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDrinkPairingsGroupId = _cursor.getColumnIndexOrThrow("drinkPairingsGroupId");
      final int _cursorIndexOfFoodPairingsGroupId = _cursor.getColumnIndexOrThrow("foodPairingsGroupId");
      final int _cursorIndexOfSidePairingsGroupId = _cursor.getColumnIndexOrThrow("sidePairingsGroupId");
      final int _cursorIndexOfDontDisplayFlag = _cursor.getColumnIndexOrThrow("dontDisplayFlag");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final MenuItemGroupDb _result;
      if(_cursor.moveToFirst()) {
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpExternalId;
        _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpDrinkPairingsGroupId;
        _tmpDrinkPairingsGroupId = _cursor.getInt(_cursorIndexOfDrinkPairingsGroupId);
        final int _tmpFoodPairingsGroupId;
        _tmpFoodPairingsGroupId = _cursor.getInt(_cursorIndexOfFoodPairingsGroupId);
        final int _tmpSidePairingsGroupId;
        _tmpSidePairingsGroupId = _cursor.getInt(_cursorIndexOfSidePairingsGroupId);
        final boolean _tmpDontDisplayFlag;
        _tmpDontDisplayFlag = _cursor.getInt(_cursorIndexOfDontDisplayFlag) != 0;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result = new MenuItemGroupDb(_tmpExternalId,_tmpMenuId,_tmpName,_tmpDescription,_tmpDrinkPairingsGroupId,_tmpFoodPairingsGroupId,_tmpSidePairingsGroupId,_tmpDontDisplayFlag,_tmpSequence);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MenuItemGroupDb> getMenuItemGroupByRestaurantId(int restaurantId) {
    final String _sql = "SELECT menuItemGroup.* FROM menuItemGroup INNER JOIN registrationData ON registrationData.menuId = menuItemGroup.menuId WHERE registrationData.restaurantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDrinkPairingsGroupId = _cursor.getColumnIndexOrThrow("drinkPairingsGroupId");
      final int _cursorIndexOfFoodPairingsGroupId = _cursor.getColumnIndexOrThrow("foodPairingsGroupId");
      final int _cursorIndexOfSidePairingsGroupId = _cursor.getColumnIndexOrThrow("sidePairingsGroupId");
      final int _cursorIndexOfDontDisplayFlag = _cursor.getColumnIndexOrThrow("dontDisplayFlag");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<MenuItemGroupDb> _result = new ArrayList<MenuItemGroupDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemGroupDb _item;
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpExternalId;
        _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpDrinkPairingsGroupId;
        _tmpDrinkPairingsGroupId = _cursor.getInt(_cursorIndexOfDrinkPairingsGroupId);
        final int _tmpFoodPairingsGroupId;
        _tmpFoodPairingsGroupId = _cursor.getInt(_cursorIndexOfFoodPairingsGroupId);
        final int _tmpSidePairingsGroupId;
        _tmpSidePairingsGroupId = _cursor.getInt(_cursorIndexOfSidePairingsGroupId);
        final boolean _tmpDontDisplayFlag;
        _tmpDontDisplayFlag = _cursor.getInt(_cursorIndexOfDontDisplayFlag) != 0;
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item = new MenuItemGroupDb(_tmpExternalId,_tmpMenuId,_tmpName,_tmpDescription,_tmpDrinkPairingsGroupId,_tmpFoodPairingsGroupId,_tmpSidePairingsGroupId,_tmpDontDisplayFlag,_tmpSequence);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MenuItemGroupDigitalAssetsDb> getMenuItemGroupDigitalAssets(int... menuItemGroups) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemGroupDigitalAssets WHERE menuItemGroupId IN (");
    final int _inputSize = menuItemGroups.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemGroups) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfImageLink = _cursor.getColumnIndexOrThrow("imageLink");
      final int _cursorIndexOfMenuItemGroupId = _cursor.getColumnIndexOrThrow("menuItemGroupId");
      final List<MenuItemGroupDigitalAssetsDb> _result = new ArrayList<MenuItemGroupDigitalAssetsDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemGroupDigitalAssetsDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpImageLink;
        _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
        final int _tmpMenuItemGroupId;
        _tmpMenuItemGroupId = _cursor.getInt(_cursorIndexOfMenuItemGroupId);
        _item = new MenuItemGroupDigitalAssetsDb(_tmpId,_tmpMenuItemGroupId,_tmpSequence,_tmpImageLink);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  void deleteMenu(MenuDb menuDb) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMenuDb.handle(menuDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenu(int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenu.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenu.release(_stmt);
    }
  }

  @Override
  void deleteMenu() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenu_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenu_1.release(_stmt);
    }
  }

  @Override
  void deleteMenuDigitalAsset(int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuDigitalAsset.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuDigitalAsset.release(_stmt);
    }
  }

  @Override
  void deleteMenuDigitalAsset() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuDigitalAsset_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuDigitalAsset_1.release(_stmt);
    }
  }

  @Override
  public void deleteRegistrationData(int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegistrationData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRegistrationData.release(_stmt);
    }
  }

  @Override
  public void deleteRegistrationData(int menuId, int restaurantId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegistrationData_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, restaurantId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRegistrationData_1.release(_stmt);
    }
  }

  @Override
  void deleteRegistrationData() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegistrationData_2.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRegistrationData_2.release(_stmt);
    }
  }

  @Override
  void deleteAvailabilitySchedules(int restaurantId, int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAvailabilitySchedules.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, restaurantId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, menuId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAvailabilitySchedules.release(_stmt);
    }
  }

  @Override
  void deleteAvailabilitySchedules() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAvailabilitySchedules_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAvailabilitySchedules_1.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemGroups(int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemGroups.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemGroups.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemGroups() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemGroups_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemGroups_1.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemGroupDigitalAssets(int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemGroupDigitalAssets.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemGroupDigitalAssets.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemGroupDigitalAssets() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemGroupDigitalAssets_1.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemGroupDigitalAssets_1.release(_stmt);
    }
  }

  @Override
  public void insertMenus(List<MenuDb> menus) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuDb.insert(menus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuDigitalAssets(List<MenuDigitalAssetDb> menuDigitalAssets) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuDigitalAssetDb.insert(menuDigitalAssets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuAvailabilitySchedules(List<AvailabilityScheduleDb> availabilitySchedules) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAvailabilityScheduleDb.insert(availabilitySchedules);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemGroups(List<MenuItemGroupDb> menuItemGroups) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemGroupDb.insert(menuItemGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRegistrationData(List<RegistrationDataDb> registrationData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRegistrationDataDb.insert(registrationData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRegistrationData(RegistrationDataDb registrationData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRegistrationDataDb.insert(registrationData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemGroupDigitalAssets(List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemGroupDigitalAssetsDb.insert(menuItemGroupDigitalAssets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateRegistrationData(int menuId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRegistrationData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, menuId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRegistrationData.release(_stmt);
    }
  }

  @Override
  public List<MenuItemDb> getMenuItemsById(Long... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItem WHERE id IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : menuItemIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfIsCustomizable = _cursor.getColumnIndexOrThrow("isCustomizable");
      final int _cursorIndexOfYouTubeVideoId = _cursor.getColumnIndexOrThrow("youTubeVideoId");
      final int _cursorIndexOfMaxOrderItemQuantity = _cursor.getColumnIndexOrThrow("maxOrderItemQuantity");
      final int _cursorIndexOfPrepTimeInMinutes = _cursor.getColumnIndexOrThrow("prepTimeInMinutes");
      final int _cursorIndexOfIsDailySpecial = _cursor.getColumnIndexOrThrow("isDailySpecial");
      final int _cursorIndexOfExpiryDatetime = _cursor.getColumnIndexOrThrow("expiryDatetime");
      final int _cursorIndexOfMenuItemGroupId = _cursor.getColumnIndexOrThrow("menuItemGroupId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<MenuItemDb> _result = new ArrayList<MenuItemDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuItemDb _item;
        final int _tmpExternalId;
        _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final boolean _tmpIsCustomizable;
        _tmpIsCustomizable = _cursor.getInt(_cursorIndexOfIsCustomizable) != 0;
        final String _tmpYouTubeVideoId;
        _tmpYouTubeVideoId = _cursor.getString(_cursorIndexOfYouTubeVideoId);
        final int _tmpMaxOrderItemQuantity;
        _tmpMaxOrderItemQuantity = _cursor.getInt(_cursorIndexOfMaxOrderItemQuantity);
        final Integer _tmpPrepTimeInMinutes;
        if (_cursor.isNull(_cursorIndexOfPrepTimeInMinutes)) {
          _tmpPrepTimeInMinutes = null;
        } else {
          _tmpPrepTimeInMinutes = _cursor.getInt(_cursorIndexOfPrepTimeInMinutes);
        }
        final boolean _tmpIsDailySpecial;
        _tmpIsDailySpecial = _cursor.getInt(_cursorIndexOfIsDailySpecial) != 0;
        final String _tmpExpiryDatetime;
        _tmpExpiryDatetime = _cursor.getString(_cursorIndexOfExpiryDatetime);
        final int _tmpMenuItemGroupId;
        _tmpMenuItemGroupId = _cursor.getInt(_cursorIndexOfMenuItemGroupId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item = new MenuItemDb(_tmpExternalId,_tmpMenuItemGroupId,_tmpSequence,_tmpName,_tmpDescription,_tmpIsCustomizable,_tmpYouTubeVideoId,_tmpMaxOrderItemQuantity,_tmpPrepTimeInMinutes,_tmpIsDailySpecial,_tmpExpiryDatetime);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<MenuItemDb>> getMenuItems(Long... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItem WHERE id IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : menuItemIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new MenuDao_Impl$49(this, _statement).getLiveData();
  }

  @Override
  public LiveData<Integer> getMenuItemsCount(Long... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : menuIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new MenuDao_Impl$50(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<Integer>> getMenuIdCountMenuItemsAboveZero(Long... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT menuId FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")\nGROUP BY menuId HAVING count(*)>0");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : menuIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new MenuDao_Impl$51(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<String>> getMenuItemImagesLink() {
    final String _sql = "SELECT menuItemDigitalAsset.imageLink FROM menuItemDigitalAsset";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new MenuDao_Impl$52(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<String>> getMenuAndMenuItemGroupImagesLink() {
    final String _sql = "SELECT menuDigitalAsset.imageLink FROM menuDigitalAsset UNION SELECT menuItemGroupDigitalAssets.imageLink FROM menuItemGroupDigitalAssets";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new MenuDao_Impl$53(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionGroupDb>> getOptionGroupsByRestaurantId(int restaurantId) {
    final String _sql = "SELECT menuItemOptionGroup.* FROM menuItemOptionGroup INNER JOIN menu ON menuItemOptionGroup.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY menuItemOptionGroup.id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    return new MenuDao_Impl$54(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionGroupOptionMembershipDb>> getOptionGroupMembershipByRestaurantId(int restaurantId) {
    final String _sql = "SELECT optionGroupOptionMembership.* FROM optionGroupOptionMembership INNER JOIN menu ON optionGroupOptionMembership.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY optionGroupOptionMembership.parentGroupId ASC, optionGroupOptionMembership.sequence ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    return new MenuDao_Impl$55(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionDb>> getOptionByRestaurantId(int restaurantId) {
    final String _sql = "SELECT menuItemOption.* FROM menuItemOption INNER JOIN menu ON menuItemOption.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY menuItemOption.id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    return new MenuDao_Impl$56(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionOptionGroupMembershipDb>> getOptionMembershipByRestaurantId(int restaurantId) {
    final String _sql = "SELECT optionOptionGroupMembership.* FROM optionOptionGroupMembership INNER JOIN menu ON optionOptionGroupMembership.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY optionOptionGroupMembership.parentOptionId ASC, optionOptionGroupMembership.sequence ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    return new MenuDao_Impl$57(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemDb>> getMenuItemsByGroup(int menuItemGroupId) {
    final String _sql = "SELECT * FROM menuItem WHERE menuItemGroupId = ? ORDER BY sequence ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuItemGroupId);
    return new MenuDao_Impl$58(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemGroupAndAllItemsDb>> getGroupsAndItems(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemGroup WHERE menuId IN(");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY menuId, sequence ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new MenuDao_Impl$59(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemDb>> getMenuItemsByGroupWithAlergyFilter(int menuItemGroupId, String... allergyCodes) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT menuItem.* FROM menuItem INNER JOIN allergyFact on menuItem.id = allergyFact.menuItemId WHERE menuItemGroupId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND allergyFact.code IN (");
    final int _inputSize = allergyCodes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY sequence ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuItemGroupId);
    _argIndex ++;
    for (String _item : allergyCodes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return new MenuDao_Impl$60(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemDigitalAssetDb>> getMenuItemDigitalAssetsById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemDigitalAsset WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new MenuDao_Impl$61(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemPriceDb>> getMenuItemPriceById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemPrice WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new MenuDao_Impl$62(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<AllergyFactDb>> getMenuItemAllergyFactById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM allergyFact WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new MenuDao_Impl$63(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemMembershipDb>> getMenuItemMenuItemMembershipById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemMembership WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY menuItemMembership.sequence ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new MenuDao_Impl$64(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemPriceMembershipDb>> getMenuItemPriceMembershipById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuItemPriceMembership WHERE menuItemPriceMembership.menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY menuItemPriceMembership.sequence ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new MenuDao_Impl$65(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<NutritionFactDb>> getMenuItemNutritionFactById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM nutritionFact WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new NutritionFactLiveData(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<IngredientDb>> getMenuItemIngredientById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ingredient WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new IngredientLiveData(this, _statement).getLiveData();
  }

  @Override
  public LiveData<List<BadgeDb>> getMenuItemsBadgesById(int... menuItemIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM badge WHERE menuItemId IN (");
    final int _inputSize = menuItemIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuItemIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new BadgeLiveData(this, _statement).getLiveData();
  }

  @Override
  List<Long> insertMenuItems(List<MenuItemDb> menuItems) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfMenuItemDb.insertAndReturnIdsList(menuItems);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertMenuItemDigitalAssets(List<MenuItemDigitalAssetDb> menuItemDigitalAssets) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemDigitalAssetDb.insert(menuItemDigitalAssets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertBadges(List<BadgeDb> badges) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBadgeDb.insert(badges);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertAllergyFacts(List<AllergyFactDb> allergyFacts) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAllergyFactDb.insert(allergyFacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertIngredients(List<IngredientDb> ingredients) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfIngredientDb.insert(ingredients);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertMenuItemPrices(List<MenuItemPriceDb> prices) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemPriceDb.insert(prices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertMenuItemMemberShip(List<MenuItemMembershipDb> menuItemMemberships) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemMembershipDb.insert(menuItemMemberships);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertMenuItemPriceMembershipDb(List<MenuItemPriceMembershipDb> menuItemPriceMemberships) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemPriceMembershipDb.insert(menuItemPriceMemberships);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertNutritionFacts(List<NutritionFactDb> nutritionFacts) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNutritionFactDb.insert(nutritionFacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItem(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItem WHERE menuItemGroupId IN (SELECT id FROM menuItemGroup WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItem() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItem.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItem.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemDigitalAssets(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItemDigitalAsset WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItemDigitalAssets() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemDigitalAssets.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemDigitalAssets.release(_stmt);
    }
  }

  @Override
  void deleteBadges(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM badge WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteBadges() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBadges.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBadges.release(_stmt);
    }
  }

  @Override
  void deleteAllergyFacts(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM allergyFact WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteAllergyFacts() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllergyFacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllergyFacts.release(_stmt);
    }
  }

  @Override
  void deleteIngredients(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ingredient WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteIngredients() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIngredients.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIngredients.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemPrices(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItemPrice WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItemPrices() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemPrices.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemPrices.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemPriceMembership(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItemPriceMembership WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItemPriceMembership() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemPriceMembership.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemPriceMembership.release(_stmt);
    }
  }

  @Override
  void deleteNutritionFacts(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM nutritionFact WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteNutritionFacts() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNutritionFacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNutritionFacts.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemMembership(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItemMembership WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItemMembership() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemMembership.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemMembership.release(_stmt);
    }
  }

  @Override
  void deleteOptionGroupOptionMembership(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM optionGroupOptionMembership WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteOptionGroupOptionMembership() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOptionGroupOptionMembership.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOptionGroupOptionMembership.release(_stmt);
    }
  }

  @Override
  void deleteOptionOptionGroupMembership(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM optionOptionGroupMembership WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteOptionOptionGroupMembership() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOptionOptionGroupMembership.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOptionOptionGroupMembership.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemOptionGroup(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItemOptionGroup WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItemOptionGroup() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemOptionGroup.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemOptionGroup.release(_stmt);
    }
  }

  @Override
  void deleteMenuItemOption(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM menuItemOption WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenuItemOption() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemOption.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemOption.release(_stmt);
    }
  }

  @Override
  public void insertOptionGroups(List<MenuItemOptionGroupDb> optionGroups) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemOptionGroupDb.insert(optionGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOption(List<MenuItemOptionDb> options) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemOptionDb.insert(options);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOptionOptionGroupMembership(List<MenuItemOptionOptionGroupMembershipDb> optionOptionGroupMemberships) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemOptionOptionGroupMembershipDb.insert(optionOptionGroupMemberships);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPrice(List<MenuItemPriceDb> prices) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemPriceDb.insert(prices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPriceMembership(List<MenuItemPriceMembershipDb> priceMemberships) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemPriceMembershipDb.insert(priceMemberships);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOptionGroupOptionMembershipDb(List<MenuItemOptionGroupOptionMembershipDb> optionGroupOptionMemberships) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemOptionGroupOptionMembershipDb.insert(optionGroupOptionMemberships);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<MenuDb> getMenuById(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menu WHERE id IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfBrowseOnly = _cursor.getColumnIndexOrThrow("browseOnly");
      final int _cursorIndexOfDoNotDisplay = _cursor.getColumnIndexOrThrow("doNotDisplay");
      final int _cursorIndexOfModifiersMenu = _cursor.getColumnIndexOrThrow("modifiersMenu");
      final List<MenuDb> _result = new ArrayList<MenuDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final boolean _tmpBrowseOnly;
        _tmpBrowseOnly = _cursor.getInt(_cursorIndexOfBrowseOnly) != 0;
        final boolean _tmpDoNotDisplay;
        _tmpDoNotDisplay = _cursor.getInt(_cursorIndexOfDoNotDisplay) != 0;
        final boolean _tmpModifiersMenu;
        _tmpModifiersMenu = _cursor.getInt(_cursorIndexOfModifiersMenu) != 0;
        _item = new MenuDb(_tmpId,_tmpName,_tmpDescription,_tmpTypeId,_tmpBrowseOnly,_tmpDoNotDisplay,_tmpModifiersMenu);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  List<MenuDb> getMenus() {
    final String _sql = "SELECT * FROM menu";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfBrowseOnly = _cursor.getColumnIndexOrThrow("browseOnly");
      final int _cursorIndexOfDoNotDisplay = _cursor.getColumnIndexOrThrow("doNotDisplay");
      final int _cursorIndexOfModifiersMenu = _cursor.getColumnIndexOrThrow("modifiersMenu");
      final List<MenuDb> _result = new ArrayList<MenuDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final boolean _tmpBrowseOnly;
        _tmpBrowseOnly = _cursor.getInt(_cursorIndexOfBrowseOnly) != 0;
        final boolean _tmpDoNotDisplay;
        _tmpDoNotDisplay = _cursor.getInt(_cursorIndexOfDoNotDisplay) != 0;
        final boolean _tmpModifiersMenu;
        _tmpModifiersMenu = _cursor.getInt(_cursorIndexOfModifiersMenu) != 0;
        _item = new MenuDb(_tmpId,_tmpName,_tmpDescription,_tmpTypeId,_tmpBrowseOnly,_tmpDoNotDisplay,_tmpModifiersMenu);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MenuDb> getMenusByRestaurant(int restaurantId) {
    final String _sql = "SELECT menu.* FROM menu INNER JOIN registrationData on registrationData.menuId = menu.id where registrationData.restaurantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfBrowseOnly = _cursor.getColumnIndexOrThrow("browseOnly");
      final int _cursorIndexOfDoNotDisplay = _cursor.getColumnIndexOrThrow("doNotDisplay");
      final int _cursorIndexOfModifiersMenu = _cursor.getColumnIndexOrThrow("modifiersMenu");
      final List<MenuDb> _result = new ArrayList<MenuDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final boolean _tmpBrowseOnly;
        _tmpBrowseOnly = _cursor.getInt(_cursorIndexOfBrowseOnly) != 0;
        final boolean _tmpDoNotDisplay;
        _tmpDoNotDisplay = _cursor.getInt(_cursorIndexOfDoNotDisplay) != 0;
        final boolean _tmpModifiersMenu;
        _tmpModifiersMenu = _cursor.getInt(_cursorIndexOfModifiersMenu) != 0;
        _item = new MenuDb(_tmpId,_tmpName,_tmpDescription,_tmpTypeId,_tmpBrowseOnly,_tmpDoNotDisplay,_tmpModifiersMenu);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MenuDb> getMenusByRestaurantId(int restaurantId, int... deliveryType) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT menu.* FROM menu INNER JOIN registrationData on registrationData.menuId = menu.id where registrationData.restaurantId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND menu.typeId IN (");
    final int _inputSize = deliveryType.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND menu.doNotDisplay = 0");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    _argIndex ++;
    for (int _item : deliveryType) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("typeId");
      final int _cursorIndexOfBrowseOnly = _cursor.getColumnIndexOrThrow("browseOnly");
      final int _cursorIndexOfDoNotDisplay = _cursor.getColumnIndexOrThrow("doNotDisplay");
      final int _cursorIndexOfModifiersMenu = _cursor.getColumnIndexOrThrow("modifiersMenu");
      final List<MenuDb> _result = new ArrayList<MenuDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final int _tmpTypeId;
        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        final boolean _tmpBrowseOnly;
        _tmpBrowseOnly = _cursor.getInt(_cursorIndexOfBrowseOnly) != 0;
        final boolean _tmpDoNotDisplay;
        _tmpDoNotDisplay = _cursor.getInt(_cursorIndexOfDoNotDisplay) != 0;
        final boolean _tmpModifiersMenu;
        _tmpModifiersMenu = _cursor.getInt(_cursorIndexOfModifiersMenu) != 0;
        _item = new MenuDb(_tmpId,_tmpName,_tmpDescription,_tmpTypeId,_tmpBrowseOnly,_tmpDoNotDisplay,_tmpModifiersMenu);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AvailabilityScheduleDb> getMenusSchedulesByRestaurantId(int restaurantId) {
    final String _sql = "SELECT * FROM availabilitySchedule WHERE parentRestaurantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfParentRestaurantId = _cursor.getColumnIndexOrThrow("parentRestaurantId");
      final int _cursorIndexOfParentMenuId = _cursor.getColumnIndexOrThrow("parentMenuId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final List<AvailabilityScheduleDb> _result = new ArrayList<AvailabilityScheduleDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AvailabilityScheduleDb _item;
        final int _tmpExternalId;
        _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
        final int _tmpParentRestaurantId;
        _tmpParentRestaurantId = _cursor.getInt(_cursorIndexOfParentRestaurantId);
        final int _tmpParentMenuId;
        _tmpParentMenuId = _cursor.getInt(_cursorIndexOfParentMenuId);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpDay;
        _tmpDay = _cursor.getString(_cursorIndexOfDay);
        _item = new AvailabilityScheduleDb(_tmpExternalId,_tmpParentRestaurantId,_tmpParentMenuId,_tmpStartTime,_tmpEndTime,_tmpDay);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RegistrationDataDb> getRegistrationDataByRestaurantId(int restaurantId) {
    final String _sql = "SELECT * FROM registrationData WHERE restaurantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfRestaurantId = _cursor.getColumnIndexOrThrow("restaurantId");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfFullCached = _cursor.getColumnIndexOrThrow("fullCached");
      final List<RegistrationDataDb> _result = new ArrayList<RegistrationDataDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RegistrationDataDb _item;
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpRestaurantId;
        _tmpRestaurantId = _cursor.getInt(_cursorIndexOfRestaurantId);
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = Converters.fromTimestamp(_tmp);
        final boolean _tmpFullCached;
        _tmpFullCached = _cursor.getInt(_cursorIndexOfFullCached) != 0;
        _item = new RegistrationDataDb(_tmpRestaurantId,_tmpMenuId,_tmpTimeStamp,_tmpFullCached);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<RegistrationDataDb>> getRegistrationData(int restaurantId) {
    final String _sql = "SELECT * FROM registrationData WHERE restaurantId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, restaurantId);
    return new RegistrationDataLiveData(this, _statement).getLiveData();
  }

  @Override
  public RegistrationDataDb getRegistrationByMenuOne(int menuId) {
    final String _sql = "SELECT * FROM registrationData WHERE menuId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfRestaurantId = _cursor.getColumnIndexOrThrow("restaurantId");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfFullCached = _cursor.getColumnIndexOrThrow("fullCached");
      final RegistrationDataDb _result;
      if(_cursor.moveToFirst()) {
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpRestaurantId;
        _tmpRestaurantId = _cursor.getInt(_cursorIndexOfRestaurantId);
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = Converters.fromTimestamp(_tmp);
        final boolean _tmpFullCached;
        _tmpFullCached = _cursor.getInt(_cursorIndexOfFullCached) != 0;
        _result = new RegistrationDataDb(_tmpRestaurantId,_tmpMenuId,_tmpTimeStamp,_tmpFullCached);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RegistrationDataDb> getRegistrationByMenu(int menuId) {
    final String _sql = "SELECT * FROM registrationData WHERE menuId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, menuId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfRestaurantId = _cursor.getColumnIndexOrThrow("restaurantId");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfFullCached = _cursor.getColumnIndexOrThrow("fullCached");
      final List<RegistrationDataDb> _result = new ArrayList<RegistrationDataDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RegistrationDataDb _item;
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpRestaurantId;
        _tmpRestaurantId = _cursor.getInt(_cursorIndexOfRestaurantId);
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = Converters.fromTimestamp(_tmp);
        final boolean _tmpFullCached;
        _tmpFullCached = _cursor.getInt(_cursorIndexOfFullCached) != 0;
        _item = new RegistrationDataDb(_tmpRestaurantId,_tmpMenuId,_tmpTimeStamp,_tmpFullCached);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RegistrationDataDb> getRegistrationDataByMenus(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM registrationData WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfRestaurantId = _cursor.getColumnIndexOrThrow("restaurantId");
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfFullCached = _cursor.getColumnIndexOrThrow("fullCached");
      final List<RegistrationDataDb> _result = new ArrayList<RegistrationDataDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RegistrationDataDb _item;
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpRestaurantId;
        _tmpRestaurantId = _cursor.getInt(_cursorIndexOfRestaurantId);
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = Converters.fromTimestamp(_tmp);
        final boolean _tmpFullCached;
        _tmpFullCached = _cursor.getInt(_cursorIndexOfFullCached) != 0;
        _item = new RegistrationDataDb(_tmpRestaurantId,_tmpMenuId,_tmpTimeStamp,_tmpFullCached);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MenuDigitalAssetDb> getMenusAsset(int... menuIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM menuDigitalAsset WHERE menuId IN (");
    final int _inputSize = menuIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : menuIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfMenuId = _cursor.getColumnIndexOrThrow("menuId");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfImageLink = _cursor.getColumnIndexOrThrow("imageLink");
      final List<MenuDigitalAssetDb> _result = new ArrayList<MenuDigitalAssetDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MenuDigitalAssetDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpImageLink;
        _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink);
        _item = new MenuDigitalAssetDb(_tmpId,_tmpMenuId,_tmpSequence,_tmpImageLink);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  int updateMenu(MenuDb menuDb) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfMenuDb.handle(menuDb);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteMenus() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenus.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenus.release(_stmt);
    }
  }

  /**
   * Fills each list in the map with the menu items whose menuItemGroupId is the list's key, for the
   * groups of getGroupsAndItems. Keys beyond SQLite's bind-parameter limit are fetched in batches.
   */
  void __fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(final ArrayMap<Long, ArrayList<MenuItemDb>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<Long, ArrayList<MenuItemDb>> _tmpInnerMap = new ArrayMap<Long, ArrayList<MenuItemDb>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _mapIndex = 0;
      int _limit = 0;
      final int _mapSize = _map.size();
      while(_mapIndex < _mapSize) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _limit++;
        if(_limit == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<MenuItemDb>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _limit = 0;
        }
      }
      if(_limit > 0) {
        __fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `externalId`,`sequence`,`name`,`description`,`isCustomizable`,`youTubeVideoId`,`maxOrderItemQuantity`,`prepTimeInMinutes`,`isDailySpecial`,`expiryDatetime`,`menuItemGroupId`,`id` FROM `menuItem` WHERE `menuItemGroupId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      final int _itemKeyIndex = _cursor.getColumnIndex("menuItemGroupId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfExternalId = _cursor.getColumnIndexOrThrow("externalId");
      final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfIsCustomizable = _cursor.getColumnIndexOrThrow("isCustomizable");
      final int _cursorIndexOfYouTubeVideoId = _cursor.getColumnIndexOrThrow("youTubeVideoId");
      final int _cursorIndexOfMaxOrderItemQuantity = _cursor.getColumnIndexOrThrow("maxOrderItemQuantity");
      final int _cursorIndexOfPrepTimeInMinutes = _cursor.getColumnIndexOrThrow("prepTimeInMinutes");
      final int _cursorIndexOfIsDailySpecial = _cursor.getColumnIndexOrThrow("isDailySpecial");
      final int _cursorIndexOfExpiryDatetime = _cursor.getColumnIndexOrThrow("expiryDatetime");
      final int _cursorIndexOfMenuItemGroupId = _cursor.getColumnIndexOrThrow("menuItemGroupId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey = _cursor.getLong(_itemKeyIndex);
          ArrayList<MenuItemDb> _tmpCollection = _map.get(_tmpKey);
          if (_tmpCollection != null) {
            final MenuItemDb _item_1;
            final int _tmpExternalId;
            _tmpExternalId = _cursor.getInt(_cursorIndexOfExternalId);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final boolean _tmpIsCustomizable;
            _tmpIsCustomizable = _cursor.getInt(_cursorIndexOfIsCustomizable) != 0;
            final String _tmpYouTubeVideoId;
            _tmpYouTubeVideoId = _cursor.getString(_cursorIndexOfYouTubeVideoId);
            final int _tmpMaxOrderItemQuantity;
            _tmpMaxOrderItemQuantity = _cursor.getInt(_cursorIndexOfMaxOrderItemQuantity);
            final Integer _tmpPrepTimeInMinutes;
            if (_cursor.isNull(_cursorIndexOfPrepTimeInMinutes)) {
              _tmpPrepTimeInMinutes = null;
            } else {
              _tmpPrepTimeInMinutes = _cursor.getInt(_cursorIndexOfPrepTimeInMinutes);
            }
            final boolean _tmpIsDailySpecial;
            _tmpIsDailySpecial = _cursor.getInt(_cursorIndexOfIsDailySpecial) != 0;
            final String _tmpExpiryDatetime;
            _tmpExpiryDatetime = _cursor.getString(_cursorIndexOfExpiryDatetime);
            final int _tmpMenuItemGroupId;
            _tmpMenuItemGroupId = _cursor.getInt(_cursorIndexOfMenuItemGroupId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item_1 = new MenuItemDb(_tmpExternalId,_tmpMenuItemGroupId,_tmpSequence,_tmpName,_tmpDescription,_tmpIsCustomizable,_tmpYouTubeVideoId,_tmpMaxOrderItemQuantity,_tmpPrepTimeInMinutes,_tmpIsDailySpecial,_tmpExpiryDatetime);
            _item_1.setId(_tmpId);
            _tmpCollection.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
}
