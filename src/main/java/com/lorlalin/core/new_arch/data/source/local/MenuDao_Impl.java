/*
 * Reads and writes the menu tables through a few shared helpers. For IN-list queries, in writes
 * the placeholders and arguments spreads array values into bind order. query acquires and binds a
 * pooled RoomSQLiteQuery. list turns that query's rows into entities through a Row reader and then
 * releases it, and execute runs one write in a transaction and returns its row count. Blocking
 * reads release their statement once read, while each live query hands its bound statement to a
 * ComputableLiveData that keeps it. GroupsAndItemsLiveData calls the relationship fetch at the end
 * of the class from inside its own transaction to fill each group's item list.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SimpleSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Implements MenuDao against one RoomDatabase: one insertion adapter per entity, each statement
 * built and bound per call, and the live queries handed to the ComputableLiveData classes beside
 * this one. The transaction methods of MenuDao run their body in one transaction.
 */
@SuppressWarnings("unchecked")
public class MenuDao_Impl extends MenuDao {
  // Package visible: the live-data classes beside this one run their queries through it.
  final RoomDatabase __db;

  /**
   * Each adapter field is built once in the constructor from a fixed statement and a Columns
   * lambda, and is reused by every call on this DAO.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMenuDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuDigitalAssetDb;

  private final EntityInsertionAdapter __insertionAdapterOfAvailabilityScheduleDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemGroupDb;

  private final EntityInsertionAdapter __insertionAdapterOfRegistrationDataDb;

  private final EntityInsertionAdapter __insertionAdapterOfMenuItemGroupDigitalAssetsDb;

  /**
   * Used by insertMenuItems, which is the only insert here that asks for the row ids back.
   */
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

  /** The values an adapter binds for one entity, in the order of its query's columns. */
  private interface Columns<T> {
    /**
     * The array's length must equal the number of ? in the query, because SimpleSQLiteQuery.bind
     * binds element i to parameter i+1. An element of a type bind does not support, such as a
     * Date, makes it throw IllegalArgumentException.
     */
    Object[] of(T value);
  }

  /** Reads one entity from the cursor's current row. */
  private interface Row<T> {
    /**
     * Readers look columns up by name, so they work with any query whose result holds the needed
     * columns in any order. A missing column throws from getColumnIndexOrThrow.
     */
    T read(Cursor cursor);
  }

  /**
   * Only builds the adapters. Room's adapters compile their statement when first used, not here.
   */
  public MenuDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE deletes a row that clashes on a unique or primary key and writes the new
    // one, so storing a fetched menu again updates it instead of failing. Booleans are bound as
    // Boolean, which bind stores as 1 or 0. getBoolean reads those back as true for non-zero.
    this.__insertionAdapterOfMenuDb = insertion("INSERT OR REPLACE INTO `menu`(`id`,`name`,`description`,`typeId`,`browseOnly`,`doNotDisplay`,`modifiersMenu`) VALUES (?,?,?,?,?,?,?)",
        (MenuDb value) -> new Object[] {value.getId(), value.getName(), value.getDescription(), value.getTypeId(), value.isBrowseOnly(), value.isDoNotDisplay(), value.isModifiersMenu()});
    // The key column is spelled Id, and menuDigitalAsset reads it back under the same spelling.
    this.__insertionAdapterOfMenuDigitalAssetDb = insertion("INSERT OR REPLACE INTO `menuDigitalAsset`(`Id`,`menuId`,`sequence`,`imageLink`) VALUES (?,?,?,?)",
        (MenuDigitalAssetDb value) -> new Object[] {value.getId(), value.getMenuId(), value.getSequence(), value.getImageLink()});
    // The entity's restaurant id and day of week go into the parentRestaurantId and day columns,
    // which availabilitySchedule reads back by those names.
    this.__insertionAdapterOfAvailabilityScheduleDb = insertion("INSERT OR REPLACE INTO `availabilitySchedule`(`externalId`,`parentRestaurantId`,`parentMenuId`,`startTime`,`endTime`,`day`) VALUES (?,?,?,?,?,?)",
        (AvailabilityScheduleDb value) -> new Object[] {value.getExternalId(), value.getRestaurantId(), value.getParentMenuId(), value.getStartTime(), value.getEndTime(), value.getDayOfWeek()});
    // nullif(?, 0) stores an id of 0 as NULL. For example, getId() 0 binds 0 and the row is
    // written with a NULL id, while getId() 12 is written as 12 and, through OR REPLACE, replaces
    // any row with key 12.
    this.__insertionAdapterOfMenuItemGroupDb = insertion("INSERT OR REPLACE INTO `menuItemGroup`(`menuId`,`externalId`,`name`,`description`,`drinkPairingsGroupId`,`foodPairingsGroupId`,`sidePairingsGroupId`,`dontDisplayFlag`,`sequence`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))",
        (MenuItemGroupDb value) -> new Object[] {value.getMenuId(), value.getExternalId(), value.getName(), value.getDescription(), value.getDrinkPairingsGroupId(), value.getFoodPairingsGroupId(), value.getSidePairingsGroupId(), value.isDontDisplayFlag(), value.getSequence(), value.getId()});
    // The Date is turned into epoch milliseconds first because bind takes no Date. A null Date
    // binds NULL, and registrationData turns the column back into a Date.
    this.__insertionAdapterOfRegistrationDataDb = insertion("INSERT OR REPLACE INTO `registrationData`(`menuId`,`restaurantId`,`timeStamp`,`fullCached`) VALUES (?,?,?,?)",
        (RegistrationDataDb value) -> new Object[] {value.getMenuId(), value.getRestaurantId(), Converters.dateToTimestamp(value.getTimeStamp()), value.isFullCached()});
    this.__insertionAdapterOfMenuItemGroupDigitalAssetsDb = insertion("INSERT OR REPLACE INTO `menuItemGroupDigitalAssets`(`id`,`sequence`,`imageLink`,`menuItemGroupId`) VALUES (?,?,?,?)",
        (MenuItemGroupDigitalAssetsDb value) -> new Object[] {value.getId(), value.getSequence(), value.getImageLink(), value.getMenuItemGroupId()});
    // Same nullif rule for the item id as for groups.
    this.__insertionAdapterOfMenuItemDb = insertion("INSERT OR REPLACE INTO `menuItem`(`externalId`,`sequence`,`name`,`description`,`isCustomizable`,`youTubeVideoId`,`maxOrderItemQuantity`,`prepTimeInMinutes`,`isDailySpecial`,`expiryDatetime`,`menuItemGroupId`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))",
        (MenuItemDb value) -> new Object[] {value.getExternalId(), value.getSequence(), value.getName(), value.getDescription(), value.isCustomizable(), value.getYouTubeVideoId(), value.getMaxOrderItemQuantity(), value.getPrepTimeInMinutes(), value.isDailySpecial(), value.getExpiryDatetime(), value.getMenuItemGroupId(), value.getId()});
    this.__insertionAdapterOfMenuItemDigitalAssetDb = insertion("INSERT OR REPLACE INTO `menuItemDigitalAsset`(`id`,`sequence`,`imageLink`,`menuItemId`) VALUES (?,?,?,?)",
        (MenuItemDigitalAssetDb value) -> new Object[] {value.getId(), value.getSequence(), value.getImageLink(), value.getMenuItemId()});
    this.__insertionAdapterOfBadgeDb = insertion("INSERT OR REPLACE INTO `badge`(`name`,`label`,`sequence`,`menuItemId`) VALUES (?,?,?,?)",
        (BadgeDb value) -> new Object[] {value.getName(), value.getLabel(), value.getSequence(), value.getMenuItemId()});
    this.__insertionAdapterOfAllergyFactDb = insertion("INSERT OR REPLACE INTO `allergyFact`(`code`,`name`,`isPreference`,`menuItemId`) VALUES (?,?,?,?)",
        (AllergyFactDb value) -> new Object[] {value.getCode(), value.getName(), value.isPreference(), value.getMenuItemId()});
    this.__insertionAdapterOfIngredientDb = insertion("INSERT OR REPLACE INTO `ingredient`(`name`,`sequence`,`menuItemId`) VALUES (?,?,?)",
        (IngredientDb value) -> new Object[] {value.getName(), value.getSequence(), value.getMenuItemId()});
    // Prices get their id bound as given, with no nullif, so an id of 0 is stored as 0.
    this.__insertionAdapterOfMenuItemPriceDb = insertion("INSERT OR REPLACE INTO `menuItemPrice`(`id`,`amount`,`calCount`,`size`,`menuItemId`,`menuId`) VALUES (?,?,?,?,?,?)",
        (MenuItemPriceDb value) -> new Object[] {value.getId(), value.getAmount(), value.getCalCount(), value.getSize(), value.getMenuItemId(), value.getMenuId()});
    this.__insertionAdapterOfMenuItemMembershipDb = insertion("INSERT OR REPLACE INTO `menuItemMembership`(`menuItemOptionGroupId`,`sequence`,`menuItemId`) VALUES (?,?,?)",
        (MenuItemMembershipDb value) -> new Object[] {value.getMenuItemOptionGroupId(), value.getSequence(), value.getMenuItemId()});
    // Price memberships use the nullif rule on id as well.
    this.__insertionAdapterOfMenuItemPriceMembershipDb = insertion("INSERT OR REPLACE INTO `menuItemPriceMembership`(`menuItemOptionGroupId`,`menuItemPriceId`,`sequence`,`menuItemId`,`menuId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))",
        (MenuItemPriceMembershipDb value) -> new Object[] {value.getMenuItemOptionGroupId(), value.getMenuItemPriceId(), value.getSequence(), value.getMenuItemId(), value.getMenuId(), value.getId()});
    this.__insertionAdapterOfNutritionFactDb = insertion("INSERT OR REPLACE INTO `nutritionFact`(`id`,`decimalAmount`,`label`,`menuItemId`) VALUES (?,?,?,?)",
        (NutritionFactDb value) -> new Object[] {value.getId(), value.getDecimalAmount(), value.getLabel(), value.getMenuItemId()});
    this.__insertionAdapterOfMenuItemOptionGroupDb = insertion("INSERT OR REPLACE INTO `menuItemOptionGroup`(`id`,`name`,`description`,`maxQuantity`,`minQuantity`,`singleSelectionFlag`,`menuId`) VALUES (?,?,?,?,?,?,?)",
        (MenuItemOptionGroupDb value) -> new Object[] {value.getId(), value.getName(), value.getDescription(), value.getMaxQuantity(), value.getMinQuantity(), value.isSingleSelectionFlag(), value.getMenuId()});
    this.__insertionAdapterOfMenuItemOptionDb = insertion("INSERT OR REPLACE INTO `menuItemOption`(`id`,`name`,`amount`,`calCount`,`size`,`priceId`,`menuItemOptionGroupId`,`menuId`) VALUES (?,?,?,?,?,?,?,?)",
        (MenuItemOptionDb value) -> new Object[] {value.getId(), value.getName(), value.getAmount(), value.getCalCount(), value.getSize(), value.getPriceId(), value.getMenuItemOptionGroupId(), value.getMenuId()});
    // Both option membership tables apply the same nullif rule to their id.
    this.__insertionAdapterOfMenuItemOptionOptionGroupMembershipDb = insertion("INSERT OR REPLACE INTO `optionOptionGroupMembership`(`parentOptionId`,`childGroupId`,`sequence`,`menuId`,`id`) VALUES (?,?,?,?,nullif(?, 0))",
        (MenuItemOptionOptionGroupMembershipDb value) -> new Object[] {value.getParentOptionId(), value.getChildMenuItemOptionGroupId(), value.getSequence(), value.getMenuId(), value.getId()});
    this.__insertionAdapterOfMenuItemOptionGroupOptionMembershipDb = insertion("INSERT OR REPLACE INTO `optionGroupOptionMembership`(`parentGroupId`,`childOptionId`,`sequence`,`menuId`,`id`) VALUES (?,?,?,?,nullif(?, 0))",
        (MenuItemOptionGroupOptionMembershipDb value) -> new Object[] {value.getParentMenuItemOptionGroupId(), value.getChildOptionId(), value.getSequence(), value.getMenuId(), value.getId()});
    // Binds only the id, so handle deletes the row with that id whatever the entity's other fields
    // hold.
    this.__deletionAdapterOfMenuDb = deletionOrUpdate("DELETE FROM `menu` WHERE `id` = ?",
        (MenuDb value) -> new Object[] {value.getId()});
    // The id is bound twice, once as the new value and once in the WHERE, so the row keeps its
    // key. OR ABORT makes a constraint conflict fail the statement.
    this.__updateAdapterOfMenuDb = deletionOrUpdate("UPDATE OR ABORT `menu` SET `id` = ?,`name` = ?,`description` = ?,`typeId` = ?,`browseOnly` = ?,`doNotDisplay` = ?,`modifiersMenu` = ? WHERE `id` = ?",
        (MenuDb value) -> new Object[] {value.getId(), value.getName(), value.getDescription(), value.getTypeId(), value.isBrowseOnly(), value.isDoNotDisplay(), value.isModifiersMenu(), value.getId()});
  }

  /**
   * Wraps a fixed statement in Room's insertion adapter. The adapter binds columns.of(value) for
   * each entity in array order; for example, a MenuDb with id 3 binds 3 to the first ?.
   */
  private <T> EntityInsertionAdapter<T> insertion(final String query, final Columns<T> columns) {
    return new EntityInsertionAdapter<T>(__db) {
      @Override
      public String createQuery() {
        return query;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        SimpleSQLiteQuery.bind(stmt, columns.of(value));
      }
    };
  }

  /**
   * Same as insertion but for DELETE and UPDATE statements. The adapter's handle answers how many
   * rows were changed.
   */
  private <T> EntityDeletionOrUpdateAdapter<T> deletionOrUpdate(final String query, final Columns<T> columns) {
    return new EntityDeletionOrUpdateAdapter<T>(__db) {
      @Override
      public String createQuery() {
        return query;
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, T value) {
        SimpleSQLiteQuery.bind(stmt, columns.of(value));
      }
    };
  }

  /** The query with "?, ?, ..." for an IN list of size values between before and after. */
  private static String in(String before, int size, String after) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(before);
    // Appends size question marks joined by commas without spaces. For example, in("... IN (", 3,
    // ")") gives "... IN (?,?,?)". A size of 0 appends nothing and leaves an empty IN list.
    StringUtil.appendPlaceholders(_stringBuilder, size);
    _stringBuilder.append(after);
    return _stringBuilder.toString();
  }

  /** The bind arguments in order; an int[] or array among the values stands for its elements. */
  private static Object[] arguments(Object[] values) {
    // Built fresh on every call, so its length is the true placeholder count that query passes to
    // acquire.
    final List<Object> _arguments = new ArrayList<Object>();
    for (Object value : values) {
      // An int... parameter arrives as one int[] value and is spread out. For example,
      // getMenusByRestaurantId(7, {1,2}) binds 7, 1, 2, which matches restaurantId = ? followed by
      // IN (?,?).
      if (value instanceof int[]) {
        for (int _item : (int[]) value) {
          _arguments.add(_item);
        }
      } else if (value instanceof Object[]) {
        Collections.addAll(_arguments, (Object[]) value);
      } else {
        _arguments.add(value);
      }
    }
    return _arguments.toArray();
  }

  private static RoomSQLiteQuery query(String sql, Object... values) {
    // The spread count, not values.length, decides how many arguments the pooled statement is
    // acquired for.
    final Object[] _arguments = arguments(values);
    // The statement comes from Room's pool and belongs to the caller until released. list releases
    // it after reading, and the live-data classes release it in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, _arguments.length);
    SimpleSQLiteQuery.bind(_statement, _arguments);
    return _statement;
  }

  /** Runs the delete or update in a transaction and answers how many rows it changed. */
  private int execute(String sql, Object... values) {
    // A new statement is compiled on each call instead of a shared one, which is why it is closed
    // in the finally below.
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    try {
      SimpleSQLiteQuery.bind(_stmt, arguments(values));
      // The Callable's result is executeUpdateDelete's count of changed rows, returned out of the
      // transaction. If the statement throws, the transaction ends without success and the
      // exception propagates. The void delete methods drop this count.
      return __db.runInTransaction(_stmt::executeUpdateDelete);
    } finally {
      // close can declare IOException. It is swallowed so a close problem cannot replace the
      // returned count or an exception already propagating.
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
    }
  }

  private <T> List<T> list(RoomSQLiteQuery statement, Row<T> row) {
    final Cursor _cursor = __db.query(statement);
    try {
      // The list is presized to the cursor's row count, and rows are added in cursor order.
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(row.read(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released even when reading throws. Each RoomSQLiteQuery passed in can
      // therefore be run only once and must not be used afterwards.
      statement.release();
    }
  }

  /**
   * Answers null when nothing matched. For queries without ORDER BY or LIMIT, it returns whichever
   * row SQLite produced first.
   */
  private static <T> T first(List<T> rows) {
    return rows.isEmpty() ? null : rows.get(0);
  }

  /**
   * The column index is looked up by name on every call. This costs one lookup per field per row
   * but frees the readers from the query's column order.
   */
  private static int getInt(Cursor cursor, String column) {
    return cursor.getInt(cursor.getColumnIndexOrThrow(column));
  }

  /**
   * Any non-zero value reads as true, which matches the 1 and 0 that the adapters bind for
   * Booleans.
   */
  private static boolean getBoolean(Cursor cursor, String column) {
    return getInt(cursor, column) != 0;
  }

  private static String getString(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndexOrThrow(column));
  }

  private static MenuDb menu(Cursor cursor) {
    return new MenuDb(getInt(cursor, "id"), getString(cursor, "name"), getString(cursor, "description"), getInt(cursor, "typeId"), getBoolean(cursor, "browseOnly"), getBoolean(cursor, "doNotDisplay"), getBoolean(cursor, "modifiersMenu"));
  }

  /**
   * Reads the key from Id, spelled the way the menuDigitalAsset insert writes it.
   */
  private static MenuDigitalAssetDb menuDigitalAsset(Cursor cursor) {
    return new MenuDigitalAssetDb(getInt(cursor, "Id"), getInt(cursor, "menuId"), getInt(cursor, "sequence"), getString(cursor, "imageLink"));
  }

  private static AvailabilityScheduleDb availabilitySchedule(Cursor cursor) {
    return new AvailabilityScheduleDb(getInt(cursor, "externalId"), getInt(cursor, "parentRestaurantId"), getInt(cursor, "parentMenuId"), getString(cursor, "startTime"), getString(cursor, "endTime"), getString(cursor, "day"));
  }

  private static RegistrationDataDb registrationData(Cursor cursor) {
    final int _cursorIndexOfTimeStamp = cursor.getColumnIndexOrThrow("timeStamp");
    // timeStamp is checked for NULL first, so a missing time becomes a null Long and then a null
    // Date, not whatever getLong would give for NULL.
    final Long _tmp = cursor.isNull(_cursorIndexOfTimeStamp) ? null : cursor.getLong(_cursorIndexOfTimeStamp);
    // The constructor takes restaurantId before menuId, the reverse of the insert's column order.
    return new RegistrationDataDb(getInt(cursor, "restaurantId"), getInt(cursor, "menuId"), Converters.fromTimestamp(_tmp), getBoolean(cursor, "fullCached"));
  }

  private static MenuItemGroupDb menuItemGroup(Cursor cursor) {
    final MenuItemGroupDb _item = new MenuItemGroupDb(getInt(cursor, "externalId"), getInt(cursor, "menuId"), getString(cursor, "name"), getString(cursor, "description"), getInt(cursor, "drinkPairingsGroupId"), getInt(cursor, "foodPairingsGroupId"), getInt(cursor, "sidePairingsGroupId"), getBoolean(cursor, "dontDisplayFlag"), getInt(cursor, "sequence"));
    // The id is not a constructor argument, so it is set after construction.
    // GroupsAndItemsLiveData builds groups the same way.
    _item.setId(getInt(cursor, "id"));
    return _item;
  }

  private static MenuItemGroupDigitalAssetsDb menuItemGroupDigitalAssets(Cursor cursor) {
    return new MenuItemGroupDigitalAssetsDb(getInt(cursor, "id"), getInt(cursor, "menuItemGroupId"), getInt(cursor, "sequence"), getString(cursor, "imageLink"));
  }

  private static MenuItemDb menuItem(Cursor cursor) {
    final int _cursorIndexOfPrepTimeInMinutes = cursor.getColumnIndexOrThrow("prepTimeInMinutes");
    // prepTimeInMinutes is nullable, so a NULL column stays null instead of being read as a
    // number.
    final Integer _tmpPrepTimeInMinutes = cursor.isNull(_cursorIndexOfPrepTimeInMinutes) ? null : cursor.getInt(_cursorIndexOfPrepTimeInMinutes);
    final MenuItemDb _item = new MenuItemDb(getInt(cursor, "externalId"), getInt(cursor, "menuItemGroupId"), getInt(cursor, "sequence"), getString(cursor, "name"), getString(cursor, "description"), getBoolean(cursor, "isCustomizable"), getString(cursor, "youTubeVideoId"), getInt(cursor, "maxOrderItemQuantity"), _tmpPrepTimeInMinutes, getBoolean(cursor, "isDailySpecial"), getString(cursor, "expiryDatetime"));
    // As with groups, the item's id is set after construction.
    _item.setId(getInt(cursor, "id"));
    return _item;
  }

  /**
   * Runs the MenuDao body inside one transaction, so everything it writes commits together. If it
   * throws, all of it is rolled back and the exception propagates.
   */
  @Override
  public void insertMenuData(List<MenuDb> menus, List<MenuDigitalAssetDb> menuDigitalAssets, List<AvailabilityScheduleDb> availabilitySchedules, List<MenuItemGroupDb> menuItemsGroup, List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets, List<RegistrationDataDb> registrationDatas) {
    __db.runInTransaction(() -> super.insertMenuData(menus, menuDigitalAssets, availabilitySchedules, menuItemsGroup, menuItemGroupDigitalAssets, registrationDatas));
  }

  /**
   * Same wrapping. The schedules for the given restaurant and menus are changed together or not at
   * all.
   */
  @Override
  public void updateSchedules(int restaurantId, int[] menuIds, List<AvailabilityScheduleDb> menuAvailabilitySchedules) {
    __db.runInTransaction(() -> super.updateSchedules(restaurantId, menuIds, menuAvailabilitySchedules));
  }

  /**
   * The whole body shares one transaction, so a failure midway leaves no table half cleared.
   */
  @Override
  public void deleteAll() {
    __db.runInTransaction(() -> super.deleteAll());
  }

  /**
   * Same wrapping. Any runInTransaction calls made by the body nest inside this transaction and
   * commit only with it.
   */
  @Override
  public void deleteFullMenu(int restaurantId, int[] menuIds) {
    __db.runInTransaction(() -> super.deleteFullMenu(restaurantId, menuIds));
  }

  @Override
  public void deleteMenuData(int restaurantId, int[] menuIds) {
    __db.runInTransaction(() -> super.deleteMenuData(restaurantId, menuIds));
  }

  @Override
  public void insertMenuPartData(List<AvailabilityScheduleDb> availabilitySchedules, List<RegistrationDataDb> registrationDatas) {
    __db.runInTransaction(() -> super.insertMenuPartData(availabilitySchedules, registrationDatas));
  }

  /**
   * The body receives all ten lists plus restaurantId and runs inside one transaction, so the item
   * data is stored as a whole or not at all.
   */
  @Override
  public void insertMenuItemsData(int restaurantId, List<MenuItemDb> menuItems, List<MenuItemDigitalAssetDb> digitalAssets, List<BadgeDb> badges, List<AllergyFactDb> allergies, List<IngredientDb> ingredients, List<NutritionFactDb> nutritionFacts, List<MenuItemMembershipDb> menuItemMemberships, List<MenuItemPriceDb> prices, List<MenuItemPriceMembershipDb> menuItemPriceMemberships, List<RegistrationDataDb> registrationDatas) {
    __db.runInTransaction(() -> super.insertMenuItemsData(restaurantId, menuItems, digitalAssets, badges, allergies, ingredients, nutritionFacts, menuItemMemberships, prices, menuItemPriceMemberships, registrationDatas));
  }

  @Override
  public void deleteMenuItems(int[] menuIds) {
    __db.runInTransaction(() -> super.deleteMenuItems(menuIds));
  }

  /**
   * Same single-transaction wrapping as deleteMenuItems, applied to the modifier data of the given
   * menus.
   */
  @Override
  public void deleteModifiers(int[] menuIds) {
    __db.runInTransaction(() -> super.deleteModifiers(menuIds));
  }

  @Override
  public void insertOptionGroupsData(int menuId, List<MenuItemOptionGroupDb> optionGroupDbs, List<MenuItemOptionGroupOptionMembershipDb> optionsGroupOptionMembershipDbs) {
    __db.runInTransaction(() -> super.insertOptionGroupsData(menuId, optionGroupDbs, optionsGroupOptionMembershipDbs));
  }

  @Override
  public void insertOptionsData(int menuId, List<MenuItemOptionDb> options, List<MenuItemOptionOptionGroupMembershipDb> optionOptionGroupMemberships, RegistrationDataDb registrationData) {
    __db.runInTransaction(() -> super.insertOptionsData(menuId, options, optionOptionGroupMemberships, registrationData));
  }

  @Override
  public List<MenuItemGroupDb> getMenuItemGroupById(int... menuIds) {
    // Groups with dontDisplayFlag set are left out. For example, menuIds {4,9} give "menuId IN
    // (?,?)" bound with 4 and 9.
    return list(query(in("SELECT * FROM menuItemGroup WHERE menuId IN (", menuIds.length, ") AND dontDisplayFlag = 0"), menuIds), MenuDao_Impl::menuItemGroup);
  }

  @Override
  public MenuItemGroupDb getMenuItemGroupByMenuItemId(int menuItemId) {
    // first answers null when no item has that id or the item's group row is missing, since the
    // inner join then yields nothing.
    return first(list(query("SELECT menuItemGroup.* FROM menuItemGroup INNER JOIN menuItem ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItem.id = ?", menuItemId), MenuDao_Impl::menuItemGroup));
  }

  @Override
  public MenuItemGroupDb getMenuItemGroupByExternalGroupId(int externalMenuItemGroupId) {
    // If several groups share the external id, first takes whichever one SQLite returns first.
    return first(list(query("SELECT menuItemGroup.* FROM menuItemGroup WHERE menuItemGroup.externalId = ?", externalMenuItemGroupId), MenuDao_Impl::menuItemGroup));
  }

  @Override
  public List<MenuItemGroupDb> getMenuItemGroupByRestaurantId(int restaurantId) {
    // A group is repeated once for each registrationData row that links its menu to the
    // restaurant.
    return list(query("SELECT menuItemGroup.* FROM menuItemGroup INNER JOIN registrationData ON registrationData.menuId = menuItemGroup.menuId WHERE registrationData.restaurantId = ?", restaurantId), MenuDao_Impl::menuItemGroup);
  }

  @Override
  public List<MenuItemGroupDigitalAssetsDb> getMenuItemGroupDigitalAssets(int... menuItemGroups) {
    // Assets come back in SQLite's order, since the query has no ORDER BY.
    return list(query(in("SELECT * FROM menuItemGroupDigitalAssets WHERE menuItemGroupId IN (", menuItemGroups.length, ")"), menuItemGroups), MenuDao_Impl::menuItemGroupDigitalAssets);
  }

  @Override
  void deleteMenu(MenuDb menuDb) {
    // The adapter deletes by id only, inside its own transaction.
    __db.runInTransaction(() -> __deletionAdapterOfMenuDb.handle(menuDb));
  }

  @Override
  void deleteMenu(int menuId) {
    // Binds the single id through execute. The changed-row count that execute returns is dropped
    // here.
    execute("DELETE FROM menu WHERE id = ?", menuId);
  }

  @Override
  void deleteMenu() {
    execute("DELETE FROM menu");
  }

  @Override
  void deleteMenuDigitalAsset(int menuId) {
    execute("DELETE FROM menuDigitalAsset WHERE menuId = ?", menuId);
  }

  @Override
  void deleteMenuDigitalAsset() {
    execute("DELETE FROM menuDigitalAsset");
  }

  @Override
  public void deleteRegistrationData(int menuId) {
    execute("DELETE FROM registrationData WHERE menuId = ?", menuId);
  }

  @Override
  public void deleteRegistrationData(int menuId, int restaurantId) {
    execute("DELETE FROM registrationData WHERE menuId = ? AND restaurantId = ?", menuId, restaurantId);
  }

  @Override
  void deleteRegistrationData() {
    execute("DELETE FROM registrationData");
  }

  @Override
  void deleteAvailabilitySchedules(int restaurantId, int menuId) {
    execute("DELETE FROM availabilitySchedule WHERE parentRestaurantId = ? AND parentMenuId = ?", restaurantId, menuId);
  }

  @Override
  void deleteAvailabilitySchedules() {
    execute("DELETE FROM availabilitySchedule");
  }

  @Override
  void deleteMenuItemGroups(int menuId) {
    execute("DELETE FROM menuItemGroup WHERE menuId = ?", menuId);
  }

  @Override
  void deleteMenuItemGroups() {
    execute("DELETE FROM menuItemGroup");
  }

  @Override
  void deleteMenuItemGroupDigitalAssets(int menuId) {
    // Assets are tied to groups, not menus, so a subquery finds this menu's group ids. The assets
    // must be deleted before deleteMenuItemGroups runs for the same menu, or the subquery finds no
    // groups and the assets stay.
    execute("DELETE FROM menuItemGroupDigitalAssets WHERE menuItemGroupId IN (SELECT id FROM menuItemGroup WHERE menuId = ?)", menuId);
  }

  @Override
  void deleteMenuItemGroupDigitalAssets() {
    execute("DELETE FROM menuItemGroupDigitalAssets");
  }

  @Override
  public void insertMenus(List<MenuDb> menus) {
    // Each insert method runs in its own transaction. Inside it, the adapter inserts the list one
    // row at a time with the shared statement.
    __db.runInTransaction(() -> __insertionAdapterOfMenuDb.insert(menus));
  }

  @Override
  public void insertMenuDigitalAssets(List<MenuDigitalAssetDb> menuDigitalAssets) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuDigitalAssetDb.insert(menuDigitalAssets));
  }

  @Override
  public void insertMenuAvailabilitySchedules(List<AvailabilityScheduleDb> availabilitySchedules) {
    __db.runInTransaction(() -> __insertionAdapterOfAvailabilityScheduleDb.insert(availabilitySchedules));
  }

  @Override
  public void insertMenuItemGroups(List<MenuItemGroupDb> menuItemGroups) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemGroupDb.insert(menuItemGroups));
  }

  @Override
  public void insertRegistrationData(List<RegistrationDataDb> registrationData) {
    __db.runInTransaction(() -> __insertionAdapterOfRegistrationDataDb.insert(registrationData));
  }

  @Override
  public void insertRegistrationData(RegistrationDataDb registrationData) {
    // The single-entity overload uses the same adapter and statement as the list overload.
    __db.runInTransaction(() -> __insertionAdapterOfRegistrationDataDb.insert(registrationData));
  }

  @Override
  public void insertMenuItemGroupDigitalAssets(List<MenuItemGroupDigitalAssetsDb> menuItemGroupDigitalAssets) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemGroupDigitalAssetsDb.insert(menuItemGroupDigitalAssets));
  }

  @Override
  public int updateRegistrationData(int menuId) {
    // Returns how many registration rows were marked as fully cached. 0 means no row had that menu
    // id.
    return execute("UPDATE registrationData SET fullCached = 1 WHERE menuId = ?", menuId);
  }

  @Override
  public List<MenuItemDb> getMenuItemsById(Long... menuItemIds) {
    // The cast passes the Long[] itself as the varargs array, so each id is already its own value
    // and arguments has nothing to spread.
    return list(query(in("SELECT * FROM menuItem WHERE id IN (", menuItemIds.length, ")"), (Object[]) menuItemIds), MenuDao_Impl::menuItem);
  }

  @Override
  public LiveData<List<MenuItemDb>> getMenuItems(Long... menuItemIds) {
    // Same query as getMenuItemsById, but the bound statement goes to a live-data object that runs
    // it on each compute. It is not released here.
    return new MenuItemsLiveData(this, query(in("SELECT * FROM menuItem WHERE id IN (", menuItemIds.length, ")"), (Object[]) menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<Integer> getMenuItemsCount(Long... menuIds) {
    // Counts items across all groups of the given menus, and the live value is a single total.
    // Menus with no groups or items add nothing to it.
    return new MenuItemsCountLiveData(this, query(in("SELECT COUNT(*) FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, ")"), (Object[]) menuIds)).getLiveData();
  }

  @Override
  public LiveData<List<Integer>> getMenuIdCountMenuItemsAboveZero(Long... menuIds) {
    // The inner join already drops menus without items, so HAVING keeps every grouped menu. For
    // example, menus {1,2} where only 2 has items yield [2].
    return new MenuIdCountMenuItemsAboveZeroLiveData(this, query(in("SELECT menuId FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id = menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, ")\nGROUP BY menuId HAVING count(*)>0"), (Object[]) menuIds)).getLiveData();
  }

  @Override
  public LiveData<List<String>> getMenuItemImagesLink() {
    // Has no parameters, so the statement is acquired with zero arguments.
    return new MenuItemImagesLinkLiveData(this, query("SELECT menuItemDigitalAsset.imageLink FROM menuItemDigitalAsset")).getLiveData();
  }

  @Override
  public LiveData<List<String>> getMenuAndMenuItemGroupImagesLink() {
    // UNION drops links that occur in both tables or twice in one of them, so each link string
    // appears once in the list.
    return new MenuAndMenuItemGroupImagesLinkLiveData(this, query("SELECT menuDigitalAsset.imageLink FROM menuDigitalAsset UNION SELECT menuItemGroupDigitalAssets.imageLink FROM menuItemGroupDigitalAssets")).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionGroupDb>> getOptionGroupsByRestaurantId(int restaurantId) {
    // Only modifier menus registered for the restaurant count. An option group is repeated for
    // each registration row that links its menu to that restaurant.
    return new OptionGroupsByRestaurantIdLiveData(this, query("SELECT menuItemOptionGroup.* FROM menuItemOptionGroup INNER JOIN menu ON menuItemOptionGroup.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY menuItemOptionGroup.id ASC", restaurantId)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionGroupOptionMembershipDb>> getOptionGroupMembershipByRestaurantId(int restaurantId) {
    // Sorted by parent group and then by sequence, so each group's options are adjacent and in
    // order.
    return new OptionGroupMembershipByRestaurantIdLiveData(this, query("SELECT optionGroupOptionMembership.* FROM optionGroupOptionMembership INNER JOIN menu ON optionGroupOptionMembership.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY optionGroupOptionMembership.parentGroupId ASC, optionGroupOptionMembership.sequence ASC", restaurantId)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionDb>> getOptionByRestaurantId(int restaurantId) {
    // Sorted by option id, with the same modifier-menu and restaurant filter as the option groups.
    return new OptionByRestaurantIdLiveData(this, query("SELECT menuItemOption.* FROM menuItemOption INNER JOIN menu ON menuItemOption.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY menuItemOption.id ASC", restaurantId)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemOptionOptionGroupMembershipDb>> getOptionMembershipByRestaurantId(int restaurantId) {
    // Sorted by parent option and then by sequence, so the child groups of one option are
    // adjacent.
    return new OptionMembershipByRestaurantIdLiveData(this, query("SELECT optionOptionGroupMembership.* FROM optionOptionGroupMembership INNER JOIN menu ON optionOptionGroupMembership.menuId = menu.id INNER JOIN registrationData ON registrationData.menuId = menu.id WHERE menu.modifiersMenu = 1 AND registrationData.restaurantId = ? ORDER BY optionOptionGroupMembership.parentOptionId ASC, optionOptionGroupMembership.sequence ASC", restaurantId)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemDb>> getMenuItemsByGroup(int menuItemGroupId) {
    return new MenuItemsByGroupLiveData(this, query("SELECT * FROM menuItem WHERE menuItemGroupId = ? ORDER BY sequence ASC", menuItemGroupId)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemGroupAndAllItemsDb>> getGroupsAndItems(int... menuIds) {
    // Groups come out sorted by menuId and then sequence, whatever the order of menuIds; for
    // example, {5,3} lists menu 3's groups first. Their items are filled in later by the
    // relationship fetch at the end of this class.
    return new GroupsAndItemsLiveData(this, query(in("SELECT * FROM menuItemGroup WHERE menuId IN(", menuIds.length, ") ORDER BY menuId, sequence ASC"), menuIds)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemDb>> getMenuItemsByGroupWithAlergyFilter(int menuItemGroupId, String... allergyCodes) {
    // Bind order follows the placeholders: menuItemGroupId first, then each allergy code. Because
    // of the join, an item that matches two of the codes is returned twice.
    return new MenuItemsByGroupWithAlergyFilterLiveData(this, query(in("SELECT menuItem.* FROM menuItem INNER JOIN allergyFact on menuItem.id = allergyFact.menuItemId WHERE menuItemGroupId = ? AND allergyFact.code IN (", allergyCodes.length, ") ORDER BY sequence ASC"), menuItemGroupId, allergyCodes)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemDigitalAssetDb>> getMenuItemDigitalAssetsById(int... menuItemIds) {
    // Same IN-list pattern as the other per-item lookups, with no ORDER BY.
    return new MenuItemDigitalAssetsByIdLiveData(this, query(in("SELECT * FROM menuItemDigitalAsset WHERE menuItemId IN (", menuItemIds.length, ")"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemPriceDb>> getMenuItemPriceById(int... menuItemIds) {
    return new MenuItemPriceByIdLiveData(this, query(in("SELECT * FROM menuItemPrice WHERE menuItemId IN (", menuItemIds.length, ")"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<AllergyFactDb>> getMenuItemAllergyFactById(int... menuItemIds) {
    return new MenuItemAllergyFactByIdLiveData(this, query(in("SELECT * FROM allergyFact WHERE menuItemId IN (", menuItemIds.length, ")"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemMembershipDb>> getMenuItemMenuItemMembershipById(int... menuItemIds) {
    // Rows are ordered by sequence across all the given items, not grouped per item.
    return new MenuItemMenuItemMembershipByIdLiveData(this, query(in("SELECT * FROM menuItemMembership WHERE menuItemId IN (", menuItemIds.length, ") ORDER BY menuItemMembership.sequence ASC"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<MenuItemPriceMembershipDb>> getMenuItemPriceMembershipById(int... menuItemIds) {
    // As with item memberships, the ordering is by sequence alone, so rows of different items
    // interleave.
    return new MenuItemPriceMembershipByIdLiveData(this, query(in("SELECT * FROM menuItemPriceMembership WHERE menuItemPriceMembership.menuItemId IN (", menuItemIds.length, ") ORDER BY menuItemPriceMembership.sequence ASC"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<NutritionFactDb>> getMenuItemNutritionFactById(int... menuItemIds) {
    return new NutritionFactLiveData(this, query(in("SELECT * FROM nutritionFact WHERE menuItemId IN (", menuItemIds.length, ")"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<IngredientDb>> getMenuItemIngredientById(int... menuItemIds) {
    return new IngredientLiveData(this, query(in("SELECT * FROM ingredient WHERE menuItemId IN (", menuItemIds.length, ")"), menuItemIds)).getLiveData();
  }

  @Override
  public LiveData<List<BadgeDb>> getMenuItemsBadgesById(int... menuItemIds) {
    return new BadgeLiveData(this, query(in("SELECT * FROM badge WHERE menuItemId IN (", menuItemIds.length, ")"), menuItemIds)).getLiveData();
  }

  @Override
  List<Long> insertMenuItems(List<MenuItemDb> menuItems) {
    // insertAndReturnIdsList answers the row id from executeInsert for each item, in list order.
    return __db.runInTransaction(() -> __insertionAdapterOfMenuItemDb.insertAndReturnIdsList(menuItems));
  }

  @Override
  void insertMenuItemDigitalAssets(List<MenuItemDigitalAssetDb> menuItemDigitalAssets) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemDigitalAssetDb.insert(menuItemDigitalAssets));
  }

  @Override
  void insertBadges(List<BadgeDb> badges) {
    __db.runInTransaction(() -> __insertionAdapterOfBadgeDb.insert(badges));
  }

  @Override
  void insertAllergyFacts(List<AllergyFactDb> allergyFacts) {
    __db.runInTransaction(() -> __insertionAdapterOfAllergyFactDb.insert(allergyFacts));
  }

  @Override
  void insertIngredients(List<IngredientDb> ingredients) {
    __db.runInTransaction(() -> __insertionAdapterOfIngredientDb.insert(ingredients));
  }

  @Override
  void insertMenuItemPrices(List<MenuItemPriceDb> prices) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemPriceDb.insert(prices));
  }

  @Override
  void insertMenuItemMemberShip(List<MenuItemMembershipDb> menuItemMemberships) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemMembershipDb.insert(menuItemMemberships));
  }

  @Override
  void insertMenuItemPriceMembershipDb(List<MenuItemPriceMembershipDb> menuItemPriceMemberships) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemPriceMembershipDb.insert(menuItemPriceMemberships));
  }

  @Override
  void insertNutritionFacts(List<NutritionFactDb> nutritionFacts) {
    __db.runInTransaction(() -> __insertionAdapterOfNutritionFactDb.insert(nutritionFacts));
  }

  @Override
  void deleteMenuItem(int... menuIds) {
    // Items are reached through the groups of these menus, so this must run before
    // deleteMenuItemGroups for the same menus, or the subquery finds no groups and the items stay.
    execute(in("DELETE FROM menuItem WHERE menuItemGroupId IN (SELECT id FROM menuItemGroup WHERE menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteMenuItem() {
    execute("DELETE FROM menuItem");
  }

  @Override
  void deleteMenuItemDigitalAssets(int... menuIds) {
    // Finds items by joining them to their groups. It must run before deleteMenuItem and
    // deleteMenuItemGroups for the same menus, or the join finds no items and these rows stay.
    execute(in("DELETE FROM menuItemDigitalAsset WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteMenuItemDigitalAssets() {
    execute("DELETE FROM menuItemDigitalAsset");
  }

  @Override
  void deleteBadges(int... menuIds) {
    // Same join as deleteMenuItemDigitalAssets, with the same need to run before the items and
    // groups are deleted.
    execute(in("DELETE FROM badge WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteBadges() {
    execute("DELETE FROM badge");
  }

  @Override
  void deleteAllergyFacts(int... menuIds) {
    // Same join and ordering need as the other item-child deletes.
    execute(in("DELETE FROM allergyFact WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteAllergyFacts() {
    execute("DELETE FROM allergyFact");
  }

  @Override
  void deleteIngredients(int... menuIds) {
    execute(in("DELETE FROM ingredient WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteIngredients() {
    execute("DELETE FROM ingredient");
  }

  @Override
  void deleteMenuItemPrices(int... menuIds) {
    // Same join, so the prices of these menus must be removed while their items and groups still
    // exist.
    execute(in("DELETE FROM menuItemPrice WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteMenuItemPrices() {
    execute("DELETE FROM menuItemPrice");
  }

  @Override
  void deleteMenuItemPriceMembership(int... menuIds) {
    // Same join and ordering need as deleteMenuItemPrices.
    execute(in("DELETE FROM menuItemPriceMembership WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteMenuItemPriceMembership() {
    execute("DELETE FROM menuItemPriceMembership");
  }

  @Override
  void deleteNutritionFacts(int... menuIds) {
    execute(in("DELETE FROM nutritionFact WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteNutritionFacts() {
    execute("DELETE FROM nutritionFact");
  }

  @Override
  void deleteMenuItemMembership(int... menuIds) {
    // Same join and ordering need as the other item-child deletes.
    execute(in("DELETE FROM menuItemMembership WHERE menuItemId IN (SELECT menuItem.id FROM menuItem INNER JOIN menuItemGroup ON menuItemGroup.id=menuItem.menuItemGroupId WHERE menuItemGroup.menuId IN (", menuIds.length, "))"), menuIds);
  }

  @Override
  void deleteMenuItemMembership() {
    execute("DELETE FROM menuItemMembership");
  }

  @Override
  void deleteOptionGroupOptionMembership(int... menuIds) {
    // The option tables carry menuId themselves, so these deletes use no subquery and do not
    // depend on the order in which tables are cleared.
    execute(in("DELETE FROM optionGroupOptionMembership WHERE menuId IN (", menuIds.length, ")"), menuIds);
  }

  @Override
  void deleteOptionGroupOptionMembership() {
    execute("DELETE FROM optionGroupOptionMembership");
  }

  @Override
  void deleteOptionOptionGroupMembership(int... menuIds) {
    execute(in("DELETE FROM optionOptionGroupMembership WHERE menuId IN (", menuIds.length, ")"), menuIds);
  }

  @Override
  void deleteOptionOptionGroupMembership() {
    execute("DELETE FROM optionOptionGroupMembership");
  }

  @Override
  void deleteMenuItemOptionGroup(int... menuIds) {
    execute(in("DELETE FROM menuItemOptionGroup WHERE menuId IN (", menuIds.length, ")"), menuIds);
  }

  @Override
  void deleteMenuItemOptionGroup() {
    execute("DELETE FROM menuItemOptionGroup");
  }

  @Override
  void deleteMenuItemOption(int... menuIds) {
    execute(in("DELETE FROM menuItemOption WHERE menuId IN (", menuIds.length, ")"), menuIds);
  }

  @Override
  void deleteMenuItemOption() {
    execute("DELETE FROM menuItemOption");
  }

  @Override
  public void insertOptionGroups(List<MenuItemOptionGroupDb> optionGroups) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemOptionGroupDb.insert(optionGroups));
  }

  @Override
  public void insertOption(List<MenuItemOptionDb> options) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemOptionDb.insert(options));
  }

  @Override
  public void insertOptionOptionGroupMembership(List<MenuItemOptionOptionGroupMembershipDb> optionOptionGroupMemberships) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemOptionOptionGroupMembershipDb.insert(optionOptionGroupMemberships));
  }

  @Override
  public void insertPrice(List<MenuItemPriceDb> prices) {
    // Uses the same adapter as insertMenuItemPrices, so both write menuItemPrice the same way.
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemPriceDb.insert(prices));
  }

  @Override
  public void insertPriceMembership(List<MenuItemPriceMembershipDb> priceMemberships) {
    // Uses the same adapter as insertMenuItemPriceMembershipDb.
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemPriceMembershipDb.insert(priceMemberships));
  }

  @Override
  public void insertOptionGroupOptionMembershipDb(List<MenuItemOptionGroupOptionMembershipDb> optionGroupOptionMemberships) {
    __db.runInTransaction(() -> __insertionAdapterOfMenuItemOptionGroupOptionMembershipDb.insert(optionGroupOptionMemberships));
  }

  @Override
  List<MenuDb> getMenuById(int... menuIds) {
    return list(query(in("SELECT * FROM menu WHERE id IN (", menuIds.length, ")"), menuIds), MenuDao_Impl::menu);
  }

  @Override
  List<MenuDb> getMenus() {
    return list(query("SELECT * FROM menu"), MenuDao_Impl::menu);
  }

  @Override
  public List<MenuDb> getMenusByRestaurant(int restaurantId) {
    // A menu is listed once for each registration row that links it to the restaurant.
    return list(query("SELECT menu.* FROM menu INNER JOIN registrationData on registrationData.menuId = menu.id where registrationData.restaurantId = ?", restaurantId), MenuDao_Impl::menu);
  }

  @Override
  public List<MenuDb> getMenusByRestaurantId(int restaurantId, int... deliveryType) {
    // restaurantId binds before the delivery types because its ? comes first in the SQL. Menus
    // marked doNotDisplay are left out.
    return list(query(in("SELECT menu.* FROM menu INNER JOIN registrationData on registrationData.menuId = menu.id where registrationData.restaurantId = ? AND menu.typeId IN (", deliveryType.length, ") AND menu.doNotDisplay = 0"), restaurantId, deliveryType), MenuDao_Impl::menu);
  }

  @Override
  public List<AvailabilityScheduleDb> getMenusSchedulesByRestaurantId(int restaurantId) {
    return list(query("SELECT * FROM availabilitySchedule WHERE parentRestaurantId = ?", restaurantId), MenuDao_Impl::availabilitySchedule);
  }

  @Override
  public List<RegistrationDataDb> getRegistrationDataByRestaurantId(int restaurantId) {
    return list(query("SELECT * FROM registrationData WHERE restaurantId = ?", restaurantId), MenuDao_Impl::registrationData);
  }

  @Override
  public LiveData<List<RegistrationDataDb>> getRegistrationData(int restaurantId) {
    return new RegistrationDataLiveData(this, query("SELECT * FROM registrationData WHERE restaurantId = ?", restaurantId)).getLiveData();
  }

  @Override
  public RegistrationDataDb getRegistrationByMenuOne(int menuId) {
    // With LIMIT 1 the list holds at most one row, so first returns that row or null.
    return first(list(query("SELECT * FROM registrationData WHERE menuId = ? LIMIT 1", menuId), MenuDao_Impl::registrationData));
  }

  @Override
  public List<RegistrationDataDb> getRegistrationByMenu(int menuId) {
    return list(query("SELECT * FROM registrationData WHERE menuId = ?", menuId), MenuDao_Impl::registrationData);
  }

  @Override
  public List<RegistrationDataDb> getRegistrationDataByMenus(int... menuIds) {
    return list(query(in("SELECT * FROM registrationData WHERE menuId IN (", menuIds.length, ")"), menuIds), MenuDao_Impl::registrationData);
  }

  @Override
  public List<MenuDigitalAssetDb> getMenusAsset(int... menuIds) {
    return list(query(in("SELECT * FROM menuDigitalAsset WHERE menuId IN (", menuIds.length, ")"), menuIds), MenuDao_Impl::menuDigitalAsset);
  }

  @Override
  int updateMenu(MenuDb menuDb) {
    // Returns the number of rows updated, which is 0 when no menu has that id.
    return __db.runInTransaction(() -> __updateAdapterOfMenuDb.handle(menuDb));
  }

  @Override
  void deleteMenus() {
    // Runs the same statement as deleteMenu().
    execute("DELETE FROM menu");
  }

  /**
   * Fills each list in the map with the menu items whose menuItemGroupId is the list's key, for the
   * groups of getGroupsAndItems. Keys beyond SQLite's bind-parameter limit are fetched in batches.
   */
  void __fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(final ArrayMap<Long, ArrayList<MenuItemDb>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // An empty map means there are no groups to fill, so no query is run.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More keys than RoomDatabase.MAX_BIND_PARAMETER_CNT (999) cannot be bound in one statement,
    // so the keys are sent in batches of that size through recursive calls. For example, 2000 keys
    // go as 999, 999 and 2.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<Long, ArrayList<MenuItemDb>> _tmpInnerMap = new ArrayMap<Long, ArrayList<MenuItemDb>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _mapIndex = 0;
      int _limit = 0;
      final int _mapSize = _map.size();
      while(_mapIndex < _mapSize) {
        // The batch map holds the same list objects as _map, so filling a batch fills the caller's
        // lists in place.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _limit++;
        if(_limit == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(_tmpInnerMap);
          // A new map is started for each batch because the previous one has just been consumed.
          _tmpInnerMap = new ArrayMap<Long, ArrayList<MenuItemDb>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _limit = 0;
        }
      }
      // Sends the last partial batch, such as the 2 keys left over from 2000.
      if(_limit > 0) {
        __fetchRelationshipmenuItemAscomLorlalinCoreNewArchDataSourceLocalDbMenuItemDb(_tmpInnerMap);
      }
      return;
    }
    // The key set's Object[] is passed straight as the varargs array, so each key binds as one
    // value. Here the size never exceeds the limit, and list releases the statement after reading.
    final RoomSQLiteQuery _stmt = query(in("SELECT `externalId`,`sequence`,`name`,`description`,`isCustomizable`,`youTubeVideoId`,`maxOrderItemQuantity`,`prepTimeInMinutes`,`isDailySpecial`,`expiryDatetime`,`menuItemGroupId`,`id` FROM `menuItem` WHERE `menuItemGroupId` IN (", __mapKeySet.size(), ")"), __mapKeySet.toArray());
    for (MenuItemDb _item : list(_stmt, MenuDao_Impl::menuItem)) {
      // The cast makes the lookup key a Long. An Integer key would never equal the map's Long
      // keys, and every item would be dropped.
      final ArrayList<MenuItemDb> _tmpCollection = _map.get((long) _item.getMenuItemGroupId());
      if (_tmpCollection != null) {
        _tmpCollection.add(_item);
      }
    }
  }
}
