/*
 * Sets up the on-device SQLite store through Room for menus, menu items, their prices, options,
 * assets, allergy, nutrition and badge data, plus registration data and offers. createOpenHelper
 * wraps a RoomOpenHelper delegate that can create, drop and check 21 tables, and hands it to the
 * factory from the DatabaseConfiguration. When the database opens, the delegate stores it in
 * mDatabase and starts the invalidation tracker; the tracker's table list in
 * createInvalidationTracker has to name the same tables as the schema. clearAllTables empties
 * every table in one transaction, then checkpoints and vacuums the file. menuDao and customerDao
 * each lazily build one DAO that is shared by every caller of this database instance.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete subclass that fills in the abstract hooks of RestolinkxDatabase: the open helper, the
 * invalidation tracker, the table wipe and the two DAO accessors. Any schema change must be made
 * in createAllTables, dropAllTables, validateMigration and the tracker list together, or the
 * checks run on open will fail.
 */
public class RestolinkxDatabase_Impl extends RestolinkxDatabase {
  /**
   * Cached MenuDao, null until menuDao first runs. It is volatile so that the unlocked read at the
   * top of menuDao sees an instance that was fully built inside the synchronized block.
   */
  private volatile MenuDao _menuDao;

  /**
   * Cached CustomerDao, null until customerDao first runs; it is volatile for the same
   * unlocked-read reason as _menuDao.
   */
  private volatile CustomerDao _customerDao;

  /**
   * Builds the helper that Room uses for every database connection. Nothing is opened here; the
   * delegate methods below run only when the returned helper first opens the file.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version passed to RoomOpenHelper, which compares it with the version
    // stored in the file and runs the configured migrations when they differ. The string passed at
    // the end is the identity hash: on open, RoomOpenHelper compares it with the value in
    // room_master_table and throws if they differ, so it must match the value written by
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs on a brand-new file, and again after dropAllTables during a destructive upgrade. It
      // creates every table and records the identity hash.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key is (code, menuItemId), so the same code can appear on many items but only once
        // per item. For example, code "A" can be stored for items 3 and 4, but a second "A" row
        // for item 3 clashes with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allergyFact` (`code` TEXT NOT NULL, `name` TEXT, `isPreference` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`code`, `menuItemId`))");
        // One row per (restaurant, menu, day). externalId is not part of the key, so two schedules
        // that share all three key values cannot both be stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `availabilitySchedule` (`externalId` INTEGER NOT NULL, `parentRestaurantId` INTEGER NOT NULL, `parentMenuId` INTEGER NOT NULL, `startTime` TEXT, `endTime` TEXT, `day` TEXT NOT NULL, PRIMARY KEY(`parentRestaurantId`, `parentMenuId`, `day`))");
        // Badges are keyed by (name, menuItemId); sequence is stored but plays no part in
        // uniqueness.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `badge` (`name` TEXT NOT NULL, `label` TEXT, `sequence` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`name`, `menuItemId`))");
        // The key lists menuItemId before name. validateMigration expects that same order, giving
        // menuItemId key position 1 and name key position 2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient` (`name` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `name`))");
        // id has no AUTOINCREMENT, so every insert must supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menu` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `typeId` INTEGER NOT NULL, `browseOnly` INTEGER NOT NULL, `doNotDisplay` INTEGER NOT NULL, `modifiersMenu` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuDigitalAsset` (`Id` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `imageLink` TEXT, PRIMARY KEY(`menuId`, `sequence`))");
        // id is a local AUTOINCREMENT key, separate from the item's externalId. A new row gets the
        // next id even if rows were deleted. prepTimeInMinutes and expiryDatetime are the only
        // nullable non-text-and-text fields besides the descriptive strings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItem` (`externalId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `isCustomizable` INTEGER NOT NULL, `youTubeVideoId` TEXT, `maxOrderItemQuantity` INTEGER NOT NULL, `prepTimeInMinutes` INTEGER, `isDailySpecial` INTEGER NOT NULL, `expiryDatetime` TEXT, `menuItemGroupId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The unique index stops the same externalId from appearing twice under one
        // menuItemGroupId; for example, externalId 10 can sit in groups 1 and 2 but only once in
        // each. It has no IF NOT EXISTS, which works because dropping menuItem in SQLite also
        // drops its indexes before createAllTables runs again.
        _db.execSQL("CREATE UNIQUE INDEX `index_menuItem_externalId_menuItemGroupId` ON `menuItem` (`externalId`, `menuItemGroupId`)");
        // Item images are keyed by (id, menuItemId), so the same asset id can be attached to
        // several items.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemDigitalAsset` (`id` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `imageLink` TEXT, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`id`, `menuItemId`))");
        // menuItemGroup has the same layout as menuItem: a local AUTOINCREMENT id plus a unique
        // (externalId, menuId) index, created at the next step. All three pairing group ids are
        // NOT NULL, so callers must store some value even when a group has no pairing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemGroup` (`menuId` INTEGER NOT NULL, `externalId` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `drinkPairingsGroupId` INTEGER NOT NULL, `foodPairingsGroupId` INTEGER NOT NULL, `sidePairingsGroupId` INTEGER NOT NULL, `dontDisplayFlag` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_menuItemGroup_externalId_menuId` ON `menuItemGroup` (`externalId`, `menuId`)");
        // Unlike the other asset tables, this one is keyed by id alone, so one asset id can belong
        // to only one group.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemGroupDigitalAssets` (`id` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `imageLink` TEXT, `menuItemGroupId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // amount is a REAL that cannot be null. menuItemOptionGroupId is the one nullable id
        // column here, so an option may exist with no group.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemOption` (`id` INTEGER NOT NULL, `name` TEXT, `amount` REAL NOT NULL, `calCount` INTEGER, `size` TEXT, `priceId` INTEGER NOT NULL, `menuItemOptionGroupId` INTEGER, `menuId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id only. The min and max quantities and the single-selection flag are stored as
        // NOT NULL integers; booleans map to 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemOptionGroup` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `maxQuantity` INTEGER NOT NULL, `minQuantity` INTEGER NOT NULL, `singleSelectionFlag` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `optionPrice` (`id` INTEGER NOT NULL, `amount` REAL NOT NULL, `calCount` INTEGER, `size` TEXT, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by (id, menuItemId), so one nutrient id can appear once per menu item.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `nutritionFact` (`id` INTEGER NOT NULL, `decimalAmount` REAL NOT NULL, `label` TEXT, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`id`, `menuItemId`))");
        // A price row is unique per (id, menuItemId). menuId is stored but is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemPrice` (`id` INTEGER NOT NULL, `amount` REAL NOT NULL, `calCount` INTEGER, `size` TEXT, `menuItemId` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, PRIMARY KEY(`id`, `menuItemId`))");
        // Link tables whose key is a surrogate AUTOINCREMENT id have no uniqueness on their real
        // columns, so inserting the same membership twice stores two rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemPriceMembership` (`menuItemOptionGroupId` INTEGER NOT NULL, `menuItemPriceId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Here the membership itself is the key (menuItemId, menuItemOptionGroupId, sequence), so
        // exact repeats are rejected or replaced, depending on the DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menuItemMembership` (`menuItemOptionGroupId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `menuItemOptionGroupId`, `sequence`))");
        // This table and the next one mirror each other: options point to child option groups, and
        // groups point to child options. Both use surrogate AUTOINCREMENT ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `optionOptionGroupMembership` (`parentOptionId` INTEGER NOT NULL, `childGroupId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `optionGroupOptionMembership` (`parentGroupId` INTEGER NOT NULL, `childOptionId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // One row per (restaurantId, menuId); timeStamp may be null, while fullCached is a NOT
        // NULL 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `registrationData` (`menuId` INTEGER NOT NULL, `restaurantId` INTEGER NOT NULL, `timeStamp` INTEGER, `fullCached` INTEGER NOT NULL, PRIMARY KEY(`restaurantId`, `menuId`))");
        // Offers are keyed by position, not by id. A list stored by position replaces by slot, and
        // the same offer id may occupy two positions. The date columns are nullable integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offer` (`position` INTEGER NOT NULL, `id` INTEGER NOT NULL, `link` TEXT, `name` TEXT, `description` TEXT, `type` TEXT, `thresholdType` TEXT, `progressStep` TEXT, `progressCurrentValue` TEXT, `progressCurrentThreshold` TEXT, `earnedDate` INTEGER, `expirationDate` INTEGER, `timeZone` TEXT, `progressValuePercent` INTEGER NOT NULL, `isPromotion` INTEGER NOT NULL, `triggerList` TEXT, PRIMARY KEY(`position`))");
        // Room's own bookkeeping table. It is not in dropAllTables, so IF NOT EXISTS is needed
        // when createAllTables runs again after a destructive drop.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id combined with INSERT OR REPLACE keeps a single row, which is
        // overwritten on every recreate. The hash written here must equal the one passed to
        // RoomOpenHelper, or the next open fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fb7fa24327f47acd56ca09700a94d2c3\")");
      }

      // RoomOpenHelper calls this when an upgrade has no migration path and destructive fallback
      // is allowed, then calls createAllTables. All data in the 21 tables is lost, while
      // room_master_table is kept and later overwritten.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `allergyFact`");
        _db.execSQL("DROP TABLE IF EXISTS `availabilitySchedule`");
        _db.execSQL("DROP TABLE IF EXISTS `badge`");
        _db.execSQL("DROP TABLE IF EXISTS `ingredient`");
        _db.execSQL("DROP TABLE IF EXISTS `menu`");
        _db.execSQL("DROP TABLE IF EXISTS `menuDigitalAsset`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItem`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemDigitalAsset`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemGroupDigitalAssets`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemOption`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemOptionGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `optionPrice`");
        _db.execSQL("DROP TABLE IF EXISTS `nutritionFact`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemPrice`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemPriceMembership`");
        _db.execSQL("DROP TABLE IF EXISTS `menuItemMembership`");
        _db.execSQL("DROP TABLE IF EXISTS `optionOptionGroupMembership`");
        _db.execSQL("DROP TABLE IF EXISTS `optionGroupOptionMembership`");
        _db.execSQL("DROP TABLE IF EXISTS `registrationData`");
        _db.execSQL("DROP TABLE IF EXISTS `offer`");
      }

      // Runs after the tables are first created. It forwards to any callbacks registered on the
      // builder; mCallbacks is null when none were added, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after the version and identity checks.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before anything else, because the tracker set-up and the user
        // callbacks that follow work against this instance.
        mDatabase = _db;
        // Attaches the invalidation tracker to this connection so that writes to the tracked
        // tables reach observers. It runs before the user callbacks, so the callbacks see a
        // database with tracking already in place.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // RoomOpenHelper calls this after migrations to prove the migrated file matches the expected
      // schema. Each block builds the expected TableInfo, reads the real one from the database
      // with TableInfo.read, and throws IllegalStateException with both versions on the first
      // mismatch. The remaining tables are not checked after a failure. In each TableInfo.Column,
      // the arguments are the name, the type affinity, whether the column is NOT NULL, and its
      // position in the primary key, where 0 means the column is not in the key.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAllergyFact = new HashMap<String, TableInfo.Column>(4);
        // Key positions follow PRIMARY KEY(code, menuItemId): code is 1 and menuItemId is 2. A
        // migration that builds the key in the other order fails this check.
        _columnsAllergyFact.put("code", new TableInfo.Column("code", "TEXT", true, 1));
        _columnsAllergyFact.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAllergyFact.put("isPreference", new TableInfo.Column("isPreference", "INTEGER", true, 0));
        _columnsAllergyFact.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 2));
        // No foreign keys or indices are expected. If a migration leaves a foreign key on the
        // table, the comparison will not match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllergyFact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllergyFact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllergyFact = new TableInfo("allergyFact", _columnsAllergyFact, _foreignKeysAllergyFact, _indicesAllergyFact);
        final TableInfo _existingAllergyFact = TableInfo.read(_db, "allergyFact");
        // TableInfo equality covers the table name, columns and foreign keys, so a changed type,
        // nullability or key position on any column raises the exception.
        if (! _infoAllergyFact.equals(_existingAllergyFact)) {
          throw new IllegalStateException("Migration didn't properly handle allergyFact(com.lorlalin.core.new_arch.data.source.local.db.AllergyFactDb).\n"
                  + " Expected:\n" + _infoAllergyFact + "\n"
                  + " Found:\n" + _existingAllergyFact);
        }
        // The six columns mirror the CREATE statement; day is the third key part, after
        // parentRestaurantId and parentMenuId.
        final HashMap<String, TableInfo.Column> _columnsAvailabilitySchedule = new HashMap<String, TableInfo.Column>(6);
        _columnsAvailabilitySchedule.put("externalId", new TableInfo.Column("externalId", "INTEGER", true, 0));
        _columnsAvailabilitySchedule.put("parentRestaurantId", new TableInfo.Column("parentRestaurantId", "INTEGER", true, 1));
        _columnsAvailabilitySchedule.put("parentMenuId", new TableInfo.Column("parentMenuId", "INTEGER", true, 2));
        _columnsAvailabilitySchedule.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0));
        _columnsAvailabilitySchedule.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0));
        _columnsAvailabilitySchedule.put("day", new TableInfo.Column("day", "TEXT", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAvailabilitySchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAvailabilitySchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAvailabilitySchedule = new TableInfo("availabilitySchedule", _columnsAvailabilitySchedule, _foreignKeysAvailabilitySchedule, _indicesAvailabilitySchedule);
        final TableInfo _existingAvailabilitySchedule = TableInfo.read(_db, "availabilitySchedule");
        if (! _infoAvailabilitySchedule.equals(_existingAvailabilitySchedule)) {
          throw new IllegalStateException("Migration didn't properly handle availabilitySchedule(com.lorlalin.core.new_arch.data.source.local.db.AvailabilityScheduleDb).\n"
                  + " Expected:\n" + _infoAvailabilitySchedule + "\n"
                  + " Found:\n" + _existingAvailabilitySchedule);
        }
        // badge: name is key position 1 and menuItemId is position 2, while label is the only
        // nullable column.
        final HashMap<String, TableInfo.Column> _columnsBadge = new HashMap<String, TableInfo.Column>(4);
        _columnsBadge.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsBadge.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsBadge.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsBadge.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBadge = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBadge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBadge = new TableInfo("badge", _columnsBadge, _foreignKeysBadge, _indicesBadge);
        final TableInfo _existingBadge = TableInfo.read(_db, "badge");
        if (! _infoBadge.equals(_existingBadge)) {
          throw new IllegalStateException("Migration didn't properly handle badge(com.lorlalin.core.new_arch.data.source.local.db.BadgeDb).\n"
                  + " Expected:\n" + _infoBadge + "\n"
                  + " Found:\n" + _existingBadge);
        }
        // ingredient lists name with key position 2 and menuItemId with position 1, matching
        // PRIMARY KEY(menuItemId, name) rather than the column order.
        final HashMap<String, TableInfo.Column> _columnsIngredient = new HashMap<String, TableInfo.Column>(3);
        _columnsIngredient.put("name", new TableInfo.Column("name", "TEXT", true, 2));
        _columnsIngredient.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsIngredient.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIngredient = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIngredient = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIngredient = new TableInfo("ingredient", _columnsIngredient, _foreignKeysIngredient, _indicesIngredient);
        final TableInfo _existingIngredient = TableInfo.read(_db, "ingredient");
        if (! _infoIngredient.equals(_existingIngredient)) {
          throw new IllegalStateException("Migration didn't properly handle ingredient(com.lorlalin.core.new_arch.data.source.local.db.IngredientDb).\n"
                  + " Expected:\n" + _infoIngredient + "\n"
                  + " Found:\n" + _existingIngredient);
        }
        // menu: id is the whole key. Only name and description may be null.
        final HashMap<String, TableInfo.Column> _columnsMenu = new HashMap<String, TableInfo.Column>(7);
        _columnsMenu.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenu.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMenu.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMenu.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 0));
        _columnsMenu.put("browseOnly", new TableInfo.Column("browseOnly", "INTEGER", true, 0));
        _columnsMenu.put("doNotDisplay", new TableInfo.Column("doNotDisplay", "INTEGER", true, 0));
        _columnsMenu.put("modifiersMenu", new TableInfo.Column("modifiersMenu", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenu = new TableInfo("menu", _columnsMenu, _foreignKeysMenu, _indicesMenu);
        final TableInfo _existingMenu = TableInfo.read(_db, "menu");
        if (! _infoMenu.equals(_existingMenu)) {
          throw new IllegalStateException("Migration didn't properly handle menu(com.lorlalin.core.new_arch.data.source.local.db.MenuDb).\n"
                  + " Expected:\n" + _infoMenu + "\n"
                  + " Found:\n" + _existingMenu);
        }
        final HashMap<String, TableInfo.Column> _columnsMenuDigitalAsset = new HashMap<String, TableInfo.Column>(4);
        _columnsMenuDigitalAsset.put("Id", new TableInfo.Column("Id", "INTEGER", true, 0));
        _columnsMenuDigitalAsset.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 1));
        _columnsMenuDigitalAsset.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 2));
        _columnsMenuDigitalAsset.put("imageLink", new TableInfo.Column("imageLink", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuDigitalAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuDigitalAsset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuDigitalAsset = new TableInfo("menuDigitalAsset", _columnsMenuDigitalAsset, _foreignKeysMenuDigitalAsset, _indicesMenuDigitalAsset);
        final TableInfo _existingMenuDigitalAsset = TableInfo.read(_db, "menuDigitalAsset");
        if (! _infoMenuDigitalAsset.equals(_existingMenuDigitalAsset)) {
          throw new IllegalStateException("Migration didn't properly handle menuDigitalAsset(com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb).\n"
                  + " Expected:\n" + _infoMenuDigitalAsset + "\n"
                  + " Found:\n" + _existingMenuDigitalAsset);
        }
        // menuItem expects twelve columns, with only id in the key. externalId and menuItemGroupId
        // have key position 0 even though the unique index covers them.
        final HashMap<String, TableInfo.Column> _columnsMenuItem = new HashMap<String, TableInfo.Column>(12);
        _columnsMenuItem.put("externalId", new TableInfo.Column("externalId", "INTEGER", true, 0));
        _columnsMenuItem.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsMenuItem.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMenuItem.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMenuItem.put("isCustomizable", new TableInfo.Column("isCustomizable", "INTEGER", true, 0));
        _columnsMenuItem.put("youTubeVideoId", new TableInfo.Column("youTubeVideoId", "TEXT", false, 0));
        _columnsMenuItem.put("maxOrderItemQuantity", new TableInfo.Column("maxOrderItemQuantity", "INTEGER", true, 0));
        // prepTimeInMinutes is expected to be nullable. A migration that adds it as NOT NULL would
        // fail here.
        _columnsMenuItem.put("prepTimeInMinutes", new TableInfo.Column("prepTimeInMinutes", "INTEGER", false, 0));
        _columnsMenuItem.put("isDailySpecial", new TableInfo.Column("isDailySpecial", "INTEGER", true, 0));
        _columnsMenuItem.put("expiryDatetime", new TableInfo.Column("expiryDatetime", "TEXT", false, 0));
        _columnsMenuItem.put("menuItemGroupId", new TableInfo.Column("menuItemGroupId", "INTEGER", true, 0));
        // The AUTOINCREMENT id is reported as a NOT NULL INTEGER at key position 1.
        _columnsMenuItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItem = new HashSet<TableInfo.Index>(1);
        // The index is expected by name, as unique, and with columns in the order externalId then
        // menuItemGroupId. This has to match the CREATE UNIQUE INDEX statement in createAllTables.
        _indicesMenuItem.add(new TableInfo.Index("index_menuItem_externalId_menuItemGroupId", true, Arrays.asList("externalId","menuItemGroupId")));
        final TableInfo _infoMenuItem = new TableInfo("menuItem", _columnsMenuItem, _foreignKeysMenuItem, _indicesMenuItem);
        final TableInfo _existingMenuItem = TableInfo.read(_db, "menuItem");
        if (! _infoMenuItem.equals(_existingMenuItem)) {
          throw new IllegalStateException("Migration didn't properly handle menuItem(com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb).\n"
                  + " Expected:\n" + _infoMenuItem + "\n"
                  + " Found:\n" + _existingMenuItem);
        }
        // Item assets: id is key position 1 and menuItemId is position 2, matching PRIMARY KEY(id,
        // menuItemId).
        final HashMap<String, TableInfo.Column> _columnsMenuItemDigitalAsset = new HashMap<String, TableInfo.Column>(4);
        _columnsMenuItemDigitalAsset.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenuItemDigitalAsset.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsMenuItemDigitalAsset.put("imageLink", new TableInfo.Column("imageLink", "TEXT", false, 0));
        _columnsMenuItemDigitalAsset.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemDigitalAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemDigitalAsset = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemDigitalAsset = new TableInfo("menuItemDigitalAsset", _columnsMenuItemDigitalAsset, _foreignKeysMenuItemDigitalAsset, _indicesMenuItemDigitalAsset);
        final TableInfo _existingMenuItemDigitalAsset = TableInfo.read(_db, "menuItemDigitalAsset");
        if (! _infoMenuItemDigitalAsset.equals(_existingMenuItemDigitalAsset)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemDigitalAsset(com.lorlalin.core.new_arch.data.source.local.db.MenuItemDigitalAssetDb).\n"
                  + " Expected:\n" + _infoMenuItemDigitalAsset + "\n"
                  + " Found:\n" + _existingMenuItemDigitalAsset);
        }
        // menuItemGroup expects ten columns with the AUTOINCREMENT id as its only key column, plus
        // one unique index.
        final HashMap<String, TableInfo.Column> _columnsMenuItemGroup = new HashMap<String, TableInfo.Column>(10);
        _columnsMenuItemGroup.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("externalId", new TableInfo.Column("externalId", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMenuItemGroup.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMenuItemGroup.put("drinkPairingsGroupId", new TableInfo.Column("drinkPairingsGroupId", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("foodPairingsGroupId", new TableInfo.Column("foodPairingsGroupId", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("sidePairingsGroupId", new TableInfo.Column("sidePairingsGroupId", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("dontDisplayFlag", new TableInfo.Column("dontDisplayFlag", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsMenuItemGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemGroup = new HashSet<TableInfo.Index>(1);
        // The index columns are externalId then menuId; reversing the order in a migration would
        // not match.
        _indicesMenuItemGroup.add(new TableInfo.Index("index_menuItemGroup_externalId_menuId", true, Arrays.asList("externalId","menuId")));
        final TableInfo _infoMenuItemGroup = new TableInfo("menuItemGroup", _columnsMenuItemGroup, _foreignKeysMenuItemGroup, _indicesMenuItemGroup);
        final TableInfo _existingMenuItemGroup = TableInfo.read(_db, "menuItemGroup");
        if (! _infoMenuItemGroup.equals(_existingMenuItemGroup)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemGroup(com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb).\n"
                  + " Expected:\n" + _infoMenuItemGroup + "\n"
                  + " Found:\n" + _existingMenuItemGroup);
        }
        // Group assets are keyed by id alone, so menuItemGroupId has key position 0.
        final HashMap<String, TableInfo.Column> _columnsMenuItemGroupDigitalAssets = new HashMap<String, TableInfo.Column>(4);
        _columnsMenuItemGroupDigitalAssets.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenuItemGroupDigitalAssets.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsMenuItemGroupDigitalAssets.put("imageLink", new TableInfo.Column("imageLink", "TEXT", false, 0));
        _columnsMenuItemGroupDigitalAssets.put("menuItemGroupId", new TableInfo.Column("menuItemGroupId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemGroupDigitalAssets = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemGroupDigitalAssets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemGroupDigitalAssets = new TableInfo("menuItemGroupDigitalAssets", _columnsMenuItemGroupDigitalAssets, _foreignKeysMenuItemGroupDigitalAssets, _indicesMenuItemGroupDigitalAssets);
        final TableInfo _existingMenuItemGroupDigitalAssets = TableInfo.read(_db, "menuItemGroupDigitalAssets");
        if (! _infoMenuItemGroupDigitalAssets.equals(_existingMenuItemGroupDigitalAssets)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemGroupDigitalAssets(com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDigitalAssetsDb).\n"
                  + " Expected:\n" + _infoMenuItemGroupDigitalAssets + "\n"
                  + " Found:\n" + _existingMenuItemGroupDigitalAssets);
        }
        // Options expect amount as a NOT NULL REAL, and calCount, size and menuItemOptionGroupId
        // as nullable.
        final HashMap<String, TableInfo.Column> _columnsMenuItemOption = new HashMap<String, TableInfo.Column>(8);
        _columnsMenuItemOption.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenuItemOption.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMenuItemOption.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        _columnsMenuItemOption.put("calCount", new TableInfo.Column("calCount", "INTEGER", false, 0));
        _columnsMenuItemOption.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        _columnsMenuItemOption.put("priceId", new TableInfo.Column("priceId", "INTEGER", true, 0));
        _columnsMenuItemOption.put("menuItemOptionGroupId", new TableInfo.Column("menuItemOptionGroupId", "INTEGER", false, 0));
        _columnsMenuItemOption.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemOption = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemOption = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemOption = new TableInfo("menuItemOption", _columnsMenuItemOption, _foreignKeysMenuItemOption, _indicesMenuItemOption);
        final TableInfo _existingMenuItemOption = TableInfo.read(_db, "menuItemOption");
        if (! _infoMenuItemOption.equals(_existingMenuItemOption)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemOption(com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionDb).\n"
                  + " Expected:\n" + _infoMenuItemOption + "\n"
                  + " Found:\n" + _existingMenuItemOption);
        }
        // Option groups: id is the whole key, and the quantity and flag columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMenuItemOptionGroup = new HashMap<String, TableInfo.Column>(7);
        _columnsMenuItemOptionGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenuItemOptionGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMenuItemOptionGroup.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMenuItemOptionGroup.put("maxQuantity", new TableInfo.Column("maxQuantity", "INTEGER", true, 0));
        _columnsMenuItemOptionGroup.put("minQuantity", new TableInfo.Column("minQuantity", "INTEGER", true, 0));
        _columnsMenuItemOptionGroup.put("singleSelectionFlag", new TableInfo.Column("singleSelectionFlag", "INTEGER", true, 0));
        _columnsMenuItemOptionGroup.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemOptionGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemOptionGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemOptionGroup = new TableInfo("menuItemOptionGroup", _columnsMenuItemOptionGroup, _foreignKeysMenuItemOptionGroup, _indicesMenuItemOptionGroup);
        final TableInfo _existingMenuItemOptionGroup = TableInfo.read(_db, "menuItemOptionGroup");
        if (! _infoMenuItemOptionGroup.equals(_existingMenuItemOptionGroup)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemOptionGroup(com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupDb).\n"
                  + " Expected:\n" + _infoMenuItemOptionGroup + "\n"
                  + " Found:\n" + _existingMenuItemOptionGroup);
        }
        // optionPrice has the same price columns as menuItemPrice but a single-column key on id.
        final HashMap<String, TableInfo.Column> _columnsOptionPrice = new HashMap<String, TableInfo.Column>(5);
        _columnsOptionPrice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOptionPrice.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        _columnsOptionPrice.put("calCount", new TableInfo.Column("calCount", "INTEGER", false, 0));
        _columnsOptionPrice.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        _columnsOptionPrice.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOptionPrice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOptionPrice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOptionPrice = new TableInfo("optionPrice", _columnsOptionPrice, _foreignKeysOptionPrice, _indicesOptionPrice);
        final TableInfo _existingOptionPrice = TableInfo.read(_db, "optionPrice");
        if (! _infoOptionPrice.equals(_existingOptionPrice)) {
          throw new IllegalStateException("Migration didn't properly handle optionPrice(com.lorlalin.core.new_arch.data.source.local.db.OptionPriceDb).\n"
                  + " Expected:\n" + _infoOptionPrice + "\n"
                  + " Found:\n" + _existingOptionPrice);
        }
        // nutritionFact: decimalAmount is a NOT NULL REAL, and the key is (id, menuItemId).
        final HashMap<String, TableInfo.Column> _columnsNutritionFact = new HashMap<String, TableInfo.Column>(4);
        _columnsNutritionFact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNutritionFact.put("decimalAmount", new TableInfo.Column("decimalAmount", "REAL", true, 0));
        _columnsNutritionFact.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsNutritionFact.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNutritionFact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNutritionFact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNutritionFact = new TableInfo("nutritionFact", _columnsNutritionFact, _foreignKeysNutritionFact, _indicesNutritionFact);
        final TableInfo _existingNutritionFact = TableInfo.read(_db, "nutritionFact");
        if (! _infoNutritionFact.equals(_existingNutritionFact)) {
          throw new IllegalStateException("Migration didn't properly handle nutritionFact(com.lorlalin.core.new_arch.data.source.local.db.NutritionFactDb).\n"
                  + " Expected:\n" + _infoNutritionFact + "\n"
                  + " Found:\n" + _existingNutritionFact);
        }
        // menuItemPrice: id is key position 1 and menuItemId is position 2, while menuId is stored
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsMenuItemPrice = new HashMap<String, TableInfo.Column>(6);
        _columnsMenuItemPrice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenuItemPrice.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        _columnsMenuItemPrice.put("calCount", new TableInfo.Column("calCount", "INTEGER", false, 0));
        _columnsMenuItemPrice.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        _columnsMenuItemPrice.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 2));
        _columnsMenuItemPrice.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemPrice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemPrice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemPrice = new TableInfo("menuItemPrice", _columnsMenuItemPrice, _foreignKeysMenuItemPrice, _indicesMenuItemPrice);
        final TableInfo _existingMenuItemPrice = TableInfo.read(_db, "menuItemPrice");
        if (! _infoMenuItemPrice.equals(_existingMenuItemPrice)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemPrice(com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceDb).\n"
                  + " Expected:\n" + _infoMenuItemPrice + "\n"
                  + " Found:\n" + _existingMenuItemPrice);
        }
        // Five data columns plus the surrogate id, which is the only key column. None of the
        // membership fields are nullable.
        final HashMap<String, TableInfo.Column> _columnsMenuItemPriceMembership = new HashMap<String, TableInfo.Column>(6);
        _columnsMenuItemPriceMembership.put("menuItemOptionGroupId", new TableInfo.Column("menuItemOptionGroupId", "INTEGER", true, 0));
        _columnsMenuItemPriceMembership.put("menuItemPriceId", new TableInfo.Column("menuItemPriceId", "INTEGER", true, 0));
        _columnsMenuItemPriceMembership.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsMenuItemPriceMembership.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 0));
        _columnsMenuItemPriceMembership.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        _columnsMenuItemPriceMembership.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemPriceMembership = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemPriceMembership = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemPriceMembership = new TableInfo("menuItemPriceMembership", _columnsMenuItemPriceMembership, _foreignKeysMenuItemPriceMembership, _indicesMenuItemPriceMembership);
        final TableInfo _existingMenuItemPriceMembership = TableInfo.read(_db, "menuItemPriceMembership");
        if (! _infoMenuItemPriceMembership.equals(_existingMenuItemPriceMembership)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemPriceMembership(com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceMembershipDb).\n"
                  + " Expected:\n" + _infoMenuItemPriceMembership + "\n"
                  + " Found:\n" + _existingMenuItemPriceMembership);
        }
        // All three columns form the key, in the order menuItemId 1, menuItemOptionGroupId 2,
        // sequence 3, even though the map lists them in a different order.
        final HashMap<String, TableInfo.Column> _columnsMenuItemMembership = new HashMap<String, TableInfo.Column>(3);
        _columnsMenuItemMembership.put("menuItemOptionGroupId", new TableInfo.Column("menuItemOptionGroupId", "INTEGER", true, 2));
        _columnsMenuItemMembership.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 3));
        _columnsMenuItemMembership.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemMembership = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemMembership = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuItemMembership = new TableInfo("menuItemMembership", _columnsMenuItemMembership, _foreignKeysMenuItemMembership, _indicesMenuItemMembership);
        final TableInfo _existingMenuItemMembership = TableInfo.read(_db, "menuItemMembership");
        if (! _infoMenuItemMembership.equals(_existingMenuItemMembership)) {
          throw new IllegalStateException("Migration didn't properly handle menuItemMembership(com.lorlalin.core.new_arch.data.source.local.db.MenuItemMembershipDb).\n"
                  + " Expected:\n" + _infoMenuItemMembership + "\n"
                  + " Found:\n" + _existingMenuItemMembership);
        }
        // The option-to-child-group link table: every column is NOT NULL, and only the surrogate
        // id is in the key.
        final HashMap<String, TableInfo.Column> _columnsOptionOptionGroupMembership = new HashMap<String, TableInfo.Column>(5);
        _columnsOptionOptionGroupMembership.put("parentOptionId", new TableInfo.Column("parentOptionId", "INTEGER", true, 0));
        _columnsOptionOptionGroupMembership.put("childGroupId", new TableInfo.Column("childGroupId", "INTEGER", true, 0));
        _columnsOptionOptionGroupMembership.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsOptionOptionGroupMembership.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        _columnsOptionOptionGroupMembership.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOptionOptionGroupMembership = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOptionOptionGroupMembership = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOptionOptionGroupMembership = new TableInfo("optionOptionGroupMembership", _columnsOptionOptionGroupMembership, _foreignKeysOptionOptionGroupMembership, _indicesOptionOptionGroupMembership);
        final TableInfo _existingOptionOptionGroupMembership = TableInfo.read(_db, "optionOptionGroupMembership");
        if (! _infoOptionOptionGroupMembership.equals(_existingOptionOptionGroupMembership)) {
          throw new IllegalStateException("Migration didn't properly handle optionOptionGroupMembership(com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionOptionGroupMembershipDb).\n"
                  + " Expected:\n" + _infoOptionOptionGroupMembership + "\n"
                  + " Found:\n" + _existingOptionOptionGroupMembership);
        }
        // The group-to-child-option link table, with the same shape as the previous one but with
        // the parent and child roles swapped.
        final HashMap<String, TableInfo.Column> _columnsOptionGroupOptionMembership = new HashMap<String, TableInfo.Column>(5);
        _columnsOptionGroupOptionMembership.put("parentGroupId", new TableInfo.Column("parentGroupId", "INTEGER", true, 0));
        _columnsOptionGroupOptionMembership.put("childOptionId", new TableInfo.Column("childOptionId", "INTEGER", true, 0));
        _columnsOptionGroupOptionMembership.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
        _columnsOptionGroupOptionMembership.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 0));
        _columnsOptionGroupOptionMembership.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOptionGroupOptionMembership = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOptionGroupOptionMembership = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOptionGroupOptionMembership = new TableInfo("optionGroupOptionMembership", _columnsOptionGroupOptionMembership, _foreignKeysOptionGroupOptionMembership, _indicesOptionGroupOptionMembership);
        final TableInfo _existingOptionGroupOptionMembership = TableInfo.read(_db, "optionGroupOptionMembership");
        if (! _infoOptionGroupOptionMembership.equals(_existingOptionGroupOptionMembership)) {
          throw new IllegalStateException("Migration didn't properly handle optionGroupOptionMembership(com.lorlalin.core.new_arch.data.source.local.db.MenuItemOptionGroupOptionMembershipDb).\n"
                  + " Expected:\n" + _infoOptionGroupOptionMembership + "\n"
                  + " Found:\n" + _existingOptionGroupOptionMembership);
        }
        // menuId is listed first but is key position 2. restaurantId is position 1, matching
        // PRIMARY KEY(restaurantId, menuId).
        final HashMap<String, TableInfo.Column> _columnsRegistrationData = new HashMap<String, TableInfo.Column>(4);
        _columnsRegistrationData.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 2));
        _columnsRegistrationData.put("restaurantId", new TableInfo.Column("restaurantId", "INTEGER", true, 1));
        _columnsRegistrationData.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        _columnsRegistrationData.put("fullCached", new TableInfo.Column("fullCached", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegistrationData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegistrationData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegistrationData = new TableInfo("registrationData", _columnsRegistrationData, _foreignKeysRegistrationData, _indicesRegistrationData);
        final TableInfo _existingRegistrationData = TableInfo.read(_db, "registrationData");
        if (! _infoRegistrationData.equals(_existingRegistrationData)) {
          throw new IllegalStateException("Migration didn't properly handle registrationData(com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb).\n"
                  + " Expected:\n" + _infoRegistrationData + "\n"
                  + " Found:\n" + _existingRegistrationData);
        }
        // Offers expect sixteen columns. position is the only key column, and only id,
        // progressValuePercent and isPromotion are NOT NULL among the rest.
        final HashMap<String, TableInfo.Column> _columnsOffer = new HashMap<String, TableInfo.Column>(16);
        _columnsOffer.put("position", new TableInfo.Column("position", "INTEGER", true, 1));
        _columnsOffer.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsOffer.put("link", new TableInfo.Column("link", "TEXT", false, 0));
        _columnsOffer.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsOffer.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsOffer.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsOffer.put("thresholdType", new TableInfo.Column("thresholdType", "TEXT", false, 0));
        _columnsOffer.put("progressStep", new TableInfo.Column("progressStep", "TEXT", false, 0));
        _columnsOffer.put("progressCurrentValue", new TableInfo.Column("progressCurrentValue", "TEXT", false, 0));
        _columnsOffer.put("progressCurrentThreshold", new TableInfo.Column("progressCurrentThreshold", "TEXT", false, 0));
        _columnsOffer.put("earnedDate", new TableInfo.Column("earnedDate", "INTEGER", false, 0));
        _columnsOffer.put("expirationDate", new TableInfo.Column("expirationDate", "INTEGER", false, 0));
        _columnsOffer.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0));
        _columnsOffer.put("progressValuePercent", new TableInfo.Column("progressValuePercent", "INTEGER", true, 0));
        _columnsOffer.put("isPromotion", new TableInfo.Column("isPromotion", "INTEGER", true, 0));
        _columnsOffer.put("triggerList", new TableInfo.Column("triggerList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOffer = new TableInfo("offer", _columnsOffer, _foreignKeysOffer, _indicesOffer);
        final TableInfo _existingOffer = TableInfo.read(_db, "offer");
        if (! _infoOffer.equals(_existingOffer)) {
          throw new IllegalStateException("Migration didn't properly handle offer(com.lorlalin.core.new_arch.data.source.local.db.Offer).\n"
                  + " Expected:\n" + _infoOffer + "\n"
                  + " Found:\n" + _existingOffer);
        }
      }
    }, "fb7fa24327f47acd56ca09700a94d2c3");
    // Passes the database file name from the builder and the RoomOpenHelper above as the callback.
    // That callback is how createAllTables, onOpen and the migration checks run.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the helper implementation that opens the file
    // can be swapped there without touching this class.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * The tracker watches exactly these 21 table names, and observers are notified only about writes
   * to listed tables. A new table must be added here as well as to the schema.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "allergyFact","availabilitySchedule","badge","ingredient","menu","menuDigitalAsset","menuItem","menuItemDigitalAsset","menuItemGroup","menuItemGroupDigitalAssets","menuItemOption","menuItemOptionGroup","optionPrice","nutritionFact","menuItemPrice","menuItemPriceMembership","menuItemMembership","optionOptionGroupMembership","optionGroupOptionMembership","registrationData","offer");
  }

  /**
   * Deletes every row of every table but keeps the schema. Afterwards it tries to return the space
   * to the file system.
   */
  @Override
  public void clearAllTables() {
    // Room throws here when the call is made on the main thread, unless main-thread queries were
    // enabled on the builder.
    super.assertNotMainThread();
    // Getting the writable database may open the file first, which runs the create, migrate and
    // open callbacks before any delete happens.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All 21 deletes share one transaction, so either every table is emptied or, if any statement
    // throws, none are.
    try {
      super.beginTransaction();
      // No foreign keys are declared, so the delete order has no effect. DELETE does not reset
      // AUTOINCREMENT counters: if menuItem last issued id 57, the next insert after clearing gets
      // 58.
      _db.execSQL("DELETE FROM `allergyFact`");
      _db.execSQL("DELETE FROM `availabilitySchedule`");
      _db.execSQL("DELETE FROM `badge`");
      _db.execSQL("DELETE FROM `ingredient`");
      _db.execSQL("DELETE FROM `menu`");
      _db.execSQL("DELETE FROM `menuDigitalAsset`");
      _db.execSQL("DELETE FROM `menuItem`");
      _db.execSQL("DELETE FROM `menuItemDigitalAsset`");
      _db.execSQL("DELETE FROM `menuItemGroup`");
      _db.execSQL("DELETE FROM `menuItemGroupDigitalAssets`");
      _db.execSQL("DELETE FROM `menuItemOption`");
      _db.execSQL("DELETE FROM `menuItemOptionGroup`");
      _db.execSQL("DELETE FROM `optionPrice`");
      _db.execSQL("DELETE FROM `nutritionFact`");
      _db.execSQL("DELETE FROM `menuItemPrice`");
      _db.execSQL("DELETE FROM `menuItemPriceMembership`");
      _db.execSQL("DELETE FROM `menuItemMembership`");
      _db.execSQL("DELETE FROM `optionOptionGroupMembership`");
      _db.execSQL("DELETE FROM `optionGroupOptionMembership`");
      _db.execSQL("DELETE FROM `registrationData`");
      _db.execSQL("DELETE FROM `offer`");
      // Only reached when every delete succeeded. If an exception skips it, endTransaction in the
      // finally block rolls all deletes back.
      super.setTransactionSuccessful();
    } finally {
      // This has to come before the checkpoint and VACUUM, which are meant to run outside the
      // transaction.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log pages into the main file. The cursor is closed at
      // once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller wrapped this method in an outer
      // transaction, that transaction is still open after endTransaction, so the vacuum is
      // skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that pages freed by the deletes are released and the file shrinks.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The unlocked read returns quickly once the DAO exists, and the
   * second check inside the lock stops two racing threads from each building one. The lock is this
   * database object, which customerDao also uses.
   */
  @Override
  public MenuDao menuDao() {
    if (_menuDao != null) {
      return _menuDao;
    } else {
      synchronized(this) {
        if(_menuDao == null) {
          // The DAO receives this database, so every caller shares the same connection handling
          // and the same invalidation tracker.
          _menuDao = new MenuDao_Impl(this);
        }
        return _menuDao;
      }
    }
  }

  /**
   * Same double-checked pattern as menuDao. It locks on the same object, so the first calls to the
   * two accessors serialize briefly.
   */
  @Override
  public CustomerDao customerDao() {
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized(this) {
        if(_customerDao == null) {
          // Built at most once per database instance; later calls return this same object.
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }
}
