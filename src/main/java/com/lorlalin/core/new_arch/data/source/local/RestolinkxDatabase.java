/*
 * Room database holding the tables of the listed entity classes, with column types mapped through
 * Converters. A single process-wide instance is built lazily under a lock from the application
 * context and stored in the file "Restolinkx.db". Opening a version 1 file runs MIGRATION_1_2,
 * which adds the offer table. DAOs come from abstract accessors that Room implements.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lorlalin.core.new_arch.data.source.local.db.AllergyFactDb;
import com.lorlalin.core.new_arch.data.source.local.db.AvailabilityScheduleDb;
import com.lorlalin.core.new_arch.data.source.local.db.BadgeDb;
import com.lorlalin.core.new_arch.data.source.local.db.IngredientDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDigitalAssetDb;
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
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.new_arch.data.source.local.db.OptionPriceDb;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;

/**
 * Changing this entity list, or any entity's columns, changes the schema. The version must then
 * rise and a matching Migration be added, because Room refuses to open an older file that has no
 * migration path.
 */
@Database(entities = {AllergyFactDb.class, AvailabilityScheduleDb.class, BadgeDb.class, IngredientDb.class,
        MenuDb.class, MenuDigitalAssetDb.class, MenuItemDb.class, MenuItemDigitalAssetDb.class,
        MenuItemGroupDb.class, MenuItemGroupDigitalAssetsDb.class,
        MenuItemOptionDb.class, MenuItemOptionGroupDb.class, OptionPriceDb.class,
        NutritionFactDb.class, MenuItemPriceDb.class, MenuItemPriceMembershipDb.class,
        MenuItemMembershipDb.class, MenuItemOptionOptionGroupMembershipDb.class, MenuItemOptionGroupOptionMembershipDb.class,
        RegistrationDataDb.class,Offer.class}, version = 2)
@TypeConverters({Converters.class})
public abstract class RestolinkxDatabase extends RoomDatabase {
    // Read and written only inside the sLock block of getInstance.
    private static RestolinkxDatabase INSTANCE;

    private static final Object sLock = new Object();

    // Room generates the implementations of these accessors at build time.
    public abstract MenuDao menuDao();

    public abstract CustomerDao customerDao();

    public static RestolinkxDatabase getInstance(Context context) {
        // The lock makes concurrent first calls build a single database instead of each creating
        // one.
        synchronized (sLock) {
            if (INSTANCE == null) {
                // Built from the application context, so the database never keeps an Activity or
                // other short-lived context alive.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        RestolinkxDatabase.class, "Restolinkx.db")
                        .addMigrations(MIGRATION_1_2)
                        .build();
            }
            return INSTANCE;
        }
    }

    // Upgrades version 1 files to version 2 by adding only the offer table. The SQL must match the
    // Offer entity column for column, or Room's schema check fails after migrating.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS lets this run on a file that already holds the table; the primary key
            // is position, not id.
            database.execSQL("CREATE TABLE IF NOT EXISTS `offer` (`position` INTEGER NOT NULL, `id` INTEGER NOT NULL, `link` TEXT, `name` TEXT, `description` TEXT, `type` TEXT, `thresholdType` TEXT, `progressStep` TEXT, `progressCurrentValue` TEXT, `progressCurrentThreshold` TEXT, `earnedDate` INTEGER, `expirationDate` INTEGER, `timeZone` TEXT, `progressValuePercent` INTEGER NOT NULL, `isPromotion` INTEGER NOT NULL, `triggerList` TEXT, PRIMARY KEY(`position`))");
        }
    };
}
